// Stand-in for Minecraft's net.minecraft.client.gui.widget.TextFieldWidget (class_342): an editable line of text
// with a maximum length; drawing it records "[field] <text>". The launcher types into it with write(String).
package net.minecraft;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) { // TextFieldWidget(TextRenderer, x, y, w, h, Text)
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public void method_1852(String text) { // setText(String)
        String t = text == null ? "" : text;
        this.text = t.length() > maxLength ? t.substring(0, maxLength) : t;
    }

    public String method_1882() { // getText()
        return text;
    }

    public void method_1880(int maxLength) { // setMaxLength(int)
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
    }

    public void method_1862(boolean visible) { // setVisible(boolean)
        this.visible = visible;
    }

    /** host side: typing - appends the characters, up to the maximum length. */
    public void write(String typed) {
        method_1852(text + (typed == null ? "" : typed));
    }

    /** host side: removes the last character (Backspace). */
    public void erase() {
        // This always drops the last character; Minecraft's field erases at the cursor.
        if (!text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
        }
    }

    @Override
    protected void onClick(class_11909 click) {
        method_25365(true);
    }

    @Override
    protected void renderWidget(class_332 context) {
        context.recordWidget(this, "field", text);
    }

    @Override
    public String toString() {
        return "TextField[" + text + "]";
    }
}
