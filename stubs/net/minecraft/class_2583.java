// Stand-in for Minecraft's net.minecraft.text.Style (class_2583): an immutable text style kept as data
// (colour, bold, italic, underlined, strikethrough, obfuscated; null means "not set").
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null); // EMPTY

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;

    private class_2583(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public class_2583 method_10982(Boolean bold) { // withBold(Boolean)
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    /** withColor(int rgb). Host side. */
    public class_2583 withColor(Integer rgb) {
        return new class_2583(rgb, bold, italic, underlined, strikethrough, obfuscated);
    }

    /** withFormatting(Formatting): a colour replaces the colour, a modifier switches itself on. Host side. */
    public class_2583 withFormatting(class_124 formatting) {
        if (formatting.isColor()) {
            return withColor(formatting.getColorValue());
        }
        return switch (formatting) {
            case field_1067 -> method_10982(true);
            default -> this;
        };
    }

    public Integer getColor() { // host side
        return color;
    }

    public boolean isBold() { // host side
        return Boolean.TRUE.equals(bold);
    }

    public boolean isItalic() { // host side
        return Boolean.TRUE.equals(italic);
    }

    public boolean isUnderlined() { // host side
        return Boolean.TRUE.equals(underlined);
    }

    public boolean isStrikethrough() { // host side
        return Boolean.TRUE.equals(strikethrough);
    }

    public boolean isObfuscated() { // host side
        return Boolean.TRUE.equals(obfuscated);
    }

    public boolean isEmpty() { // host side
        // Compares by value, while Style.isEmpty checks identity with EMPTY.
        return this.equals(field_24360);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated));
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "null" : String.format("#%06X", color)) + ", bold=" + bold
                + ", italic=" + italic + ", underlined=" + underlined + ", strikethrough=" + strikethrough
                + ", obfuscated=" + obfuscated + "}";
    }
}
