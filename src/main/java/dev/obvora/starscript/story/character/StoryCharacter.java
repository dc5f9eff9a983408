/*
 * Holds one character's settings as parsed by the loader, all fixed at construction. Only color
 * gets a default. The two has-methods treat empty strings as missing, so callers should check them
 * rather than only test for null.
 */
package dev.obvora.starscript.story.character;

public class StoryCharacter {
    private final String id;
    private final String displayName;
    private final String color;
    private final String portraitTexture;
    private final String skinSource;
    private final String skinValue;
    private final boolean use3DModel;

    public StoryCharacter(String id, String displayName, String color, String portraitTexture, String skinSource, String skinValue, boolean use3DModel) {
        this.id = id;
        this.displayName = displayName;
        // A missing color becomes "#FFFFFF", so getColor never returns null.
        this.color = color != null ? color : "#FFFFFF";
        this.portraitTexture = portraitTexture;
        this.skinSource = skinSource;
        this.skinValue = skinValue;
        this.use3DModel = use3DModel;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getColor() {
        return color;
    }

    public String getPortraitTexture() {
        return portraitTexture;
    }

    public String getSkinSource() {
        return skinSource;
    }

    public String getSkinValue() {
        return skinValue;
    }

    public boolean isUse3DModel() {
        return use3DModel;
    }

    public boolean hasPortrait() {
        // An empty string counts as no portrait, just like null.
        return portraitTexture != null && !portraitTexture.isEmpty();
    }

    public boolean hasSkin() {
        // Only skinValue is checked for emptiness; a non-null but empty skinSource still counts as
        // a skin.
        return skinSource != null && skinValue != null && !skinValue.isEmpty();
    }
}
