// Stand-in for Minecraft's net.minecraft.client.font.TextRenderer (class_327): a fixed-width font, 6 px per
// character (section-sign formatting codes take no room) and 9 px line height.
package net.minecraft;

public class class_327 {
    /** host side: the fixed width of one character in pixels. */
    public static final int CHAR_WIDTH = 6;
    /** host side: the line height in pixels. */
    public static final int FONT_HEIGHT = 9;

    public final int field_2000 = FONT_HEIGHT; // fontHeight

    /** host side */
    public class_327() {
    }

    public int method_1727(String text) { // getWidth(String)
        return widthOf(text);
    }

    public String method_27523(String text, int maxWidth) { // trimToWidth(String, int)
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                out.append(c).append(text.charAt(++i));
                continue;
            }
            if (width + CHAR_WIDTH > maxWidth) {
                break;
            }
            width += CHAR_WIDTH;
            out.append(c);
        }
        return out.toString();
    }

    /** host side: the width of a string: 6 px per character, formatting codes excluded. */
    public static int widthOf(String text) {
        if (text == null) {
            return 0;
        }
        String plain = text.replaceAll("\u00a7.", "");
        return plain.codePointCount(0, plain.length()) * CHAR_WIDTH;
    }
}
