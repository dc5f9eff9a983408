// Stand-in for Minecraft's net.minecraft.client.gui.widget.ClickableWidget (class_339): a widget with a position,
// size and message; drawing it records it on the DrawContext, and a left click inside it while visible and active
// calls onClick.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private class_2561 message;
    /** host side: visible flag (not drawn or clickable when false). */
    public boolean visible = true;
    /** host side: active flag (not clickable when false). */
    public boolean active = true;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) { // setMessage(Text)
        this.message = message;
    }

    /** host side: getMessage() */
    public class_2561 getMessage() {
        return message;
    }

    /** host side: the message as a string (getString()). */
    public String getMessageString() {
        return message == null ? "" : message.getString();
    }

    public void method_48229(int x, int y) { // setPosition(int, int)
        this.x = x;
        this.y = y;
    }

    /** host side: getX() */
    public int getX() {
        return x;
    }

    /** host side: getY() */
    public int getY() {
        return y;
    }

    /** host side: getWidth() */
    public int getWidth() {
        return width;
    }

    /** host side: getHeight() */
    public int getHeight() {
        return height;
    }

    @Override
    public void method_25365(boolean focused) { // setFocused(boolean)
        this.focused = focused;
    }

    @Override
    public boolean isFocused() { // host side
        return focused;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) { // host side
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { // render(DrawContext, int, int, float)
        if (visible) {
            renderWidget(context);
        }
    }

    /** host side: records this widget on the context. */
    protected abstract void renderWidget(class_332 context);

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) { // mouseClicked(Click, boolean)
        if (active && visible && click.method_74245() == 0 && isMouseOver(click.comp_4798(), click.comp_4799())) {
            // Unlike Minecraft, no click sound plays before onClick runs.
            onClick(click);
            return true;
        }
        return false;
    }

    /** host side: what a left click on this widget does. */
    protected void onClick(class_11909 click) {
    }
}
