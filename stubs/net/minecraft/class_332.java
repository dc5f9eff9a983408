// Stand-in for Minecraft's net.minecraft.client.gui.DrawContext (class_332): nothing is rendered; every draw call
// the mod makes is recorded, in order, so the launcher can print what a screen or HUD callback drew.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    /**
     * host side: one recorded draw call. kind is "text", "fill", "gradient", "button", "field", "skin",
     * "scissor" or "endScissor"; text is the drawn string (button label, field text, skin owner) or null;
     * (x1, y1)-(x2, y2) the rectangle (for text: the start point and its width-based end); color the ARGB colour
     * (color2 the bottom colour of a gradient).
     */
    public record Entry(String kind, String text, int x1, int y1, int x2, int y2, int color, int color2) {
        @Override
        public String toString() {
            return switch (kind) {
                case "text" -> "[text] " + text;
                case "button", "field" -> "[" + kind + "] " + text;
                case "skin" -> "[skin] " + text + " at " + x1 + "," + y1 + " size " + (x2 - x1);
                case "fill" -> String.format("[fill] %d,%d-%d,%d #%08X", x1, y1, x2, y2, color);
                case "gradient" -> String.format("[gradient] %d,%d-%d,%d #%08X-#%08X", x1, y1, x2, y2, color, color2);
                case "scissor" -> String.format("[scissor] %d,%d-%d,%d", x1, y1, x2, y2);
                default -> "[" + kind + "]";
            };
        }
    }

    private final int scaledWidth;
    private final int scaledHeight;

    /** host side: every draw call in order. */
    public final List<Entry> entries = new ArrayList<>();
    /** host side: the drawn text strings in order (Text via getString(), formatting codes kept). */
    public final List<String> texts = new ArrayList<>();
    /** host side: the fills and gradients in order. */
    public final List<Entry> fills = new ArrayList<>();
    /** host side: the widgets (buttons, text fields) drawn, in order. */
    public final List<class_339> widgets = new ArrayList<>();

    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    /** host side: a context for a window of the given scaled size. */
    public class_332(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    /** host side: a context for the client's window. */
    public class_332(class_310 client) {
        this(client.method_22683().method_4486(), client.method_22683().method_4502());
    }

    public int method_51421() { // getScaledWindowWidth()
        return scaledWidth;
    }

    public int method_51443() { // getScaledWindowHeight()
        return scaledHeight;
    }

    public Matrix3x2fStack method_51448() { // getMatrices(): the transform the mod may scale; text is recorded where it puts it, other drawing unchanged
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) { // fill(x1, y1, x2, y2, color)
        Entry e = new Entry("fill", null, x1, y1, x2, y2, color, color);
        entries.add(e);
        fills.add(e);
    }

    public void method_25296(int startX, int startY, int endX, int endY, int colorStart, int colorEnd) { // fillGradient
        Entry e = new Entry("gradient", null, startX, startY, endX, endY, colorStart, colorEnd);
        entries.add(e);
        fills.add(e);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) { // drawCenteredTextWithShadow(TextRenderer, String, ...)
        recordText(textRenderer, text, centerX - width(textRenderer, text) / 2, y, color);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) { // drawCenteredTextWithShadow(TextRenderer, Text, ...)
        // A null Text records an empty string here; Minecraft would fail on it.
        String s = text == null ? "" : text.getString();
        recordText(textRenderer, s, centerX - width(textRenderer, s) / 2, y, color);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) { // drawTextWithShadow(TextRenderer, String, ...)
        return recordText(textRenderer, text, x, y, color);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) { // drawTextWithShadow(TextRenderer, Text, ...)
        return recordText(textRenderer, text == null ? "" : text.getString(), x, y, color);
    }

    /**
     * The shadow flag is ignored here; Minecraft draws a drop shadow when it is true.
     */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) { // drawText(TextRenderer, String, ..., shadow)
        return recordText(textRenderer, text, x, y, color);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) { // drawText(TextRenderer, Text, ..., shadow)
        return recordText(textRenderer, text == null ? "" : text.getString(), x, y, color);
    }

    public void method_44379(int x1, int y1, int x2, int y2) { // enableScissor(x1, y1, x2, y2)
        // The box is kept as given, neither transformed nor intersected with an outer scissor,
        // unlike Minecraft.
        scissors.push(new int[] {x1, y1, x2, y2});
        entries.add(new Entry("scissor", null, x1, y1, x2, y2, 0, 0));
    }

    public void method_44380() { // disableScissor()
        // An unmatched disable is ignored here; Minecraft throws on a scissor stack underflow.
        if (!scissors.isEmpty()) {
            scissors.pop();
        }
        entries.add(new Entry("endScissor", null, 0, 0, 0, 0, 0, 0));
    }

    /** host side: called by a widget's render to record itself. */
    public void recordWidget(class_339 widget, String kind, String text) {
        widgets.add(widget);
        entries.add(new Entry(kind, text, widget.getX(), widget.getY(),
                widget.getX() + widget.getWidth(), widget.getY() + widget.getHeight(), 0, 0));
    }

    /** host side: called by PlayerSkinDrawer to record a drawn head. */
    public void recordSkin(String owner, int x, int y, int size) {
        entries.add(new Entry("skin", owner, x, y, x + size, y + size, 0, 0));
    }

    /** host side: the recorded text strings and widgets as printable lines ("[text] ...", "[button] ..."), in order. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (Entry e : entries) {
            switch (e.kind()) {
                case "text", "button", "field" -> lines.add("[" + e.kind() + "] " + plain(e.text()));
                default -> { }
            }
        }
        return lines;
    }

    /** host side: a string without its section-sign formatting codes (e.g. "\u00a76Title" -> "Title"). */
    public static String plain(String s) {
        return s == null ? "" : s.replaceAll("\u00a7.", "");
    }

    private static int width(class_327 textRenderer, String text) {
        return textRenderer != null ? textRenderer.method_1727(text) : class_327.widthOf(text);
    }

    private int recordText(class_327 textRenderer, String text, int x, int y, int color) {
        String s = text == null ? "" : text;
        int w = width(textRenderer, s);
        texts.add(s);
        Vector2f start = matrices.transformPosition(x, y, new Vector2f());
        Vector2f end = matrices.transformPosition(x + w, y + class_327.FONT_HEIGHT, new Vector2f());
        entries.add(new Entry("text", s, Math.round(start.x), Math.round(start.y), Math.round(end.x), Math.round(end.y), color, color));
        return x + w;
    }
}
