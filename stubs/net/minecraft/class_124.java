// Stand-in for Minecraft's net.minecraft.util.Formatting (class_124): chat colours and modifiers
// (only the constants the mod names, with their section-sign code and colour value).
package net.minecraft;

public enum class_124 {
    field_1065("GOLD", '6', 0xFFAA00), // GOLD
    field_1061("RED", 'c', 0xFF5555), // RED
    field_1067("BOLD", 'l', null); // BOLD (a modifier, no colour)

    private final String formattingName;
    private final char code;
    private final Integer colorValue;

    class_124(String formattingName, char code, Integer colorValue) {
        this.formattingName = formattingName;
        this.code = code;
        this.colorValue = colorValue;
    }

    /** getName(): lower-case name, e.g. "gold". Host side. */
    public String getName() {
        return formattingName.toLowerCase(java.util.Locale.ROOT);
    }

    /** getCode(): the character after the section sign. Host side. */
    public char getCode() {
        return code;
    }

    /** getColorValue(): RGB colour, or null for a modifier. Host side. */
    public Integer getColorValue() {
        return colorValue;
    }

    /** isColor(): true for a colour, false for a modifier such as bold. Host side. */
    public boolean isColor() {
        return colorValue != null;
    }

    /** isModifier(): true for bold/italic/... Host side. */
    public boolean isModifier() {
        return colorValue == null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
