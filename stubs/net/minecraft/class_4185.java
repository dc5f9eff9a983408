// Stand-in for Minecraft's net.minecraft.client.gui.widget.ButtonWidget (class_4185): a button with a label that
// runs its press action when clicked; drawing it records "[button] <label>".
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { // builder(Text, PressAction)
        return new class_7840(message, onPress);
    }

    /** host side: onPress() - runs the press action (as a click on the button does). */
    public void onPress() {
        if (onPress != null) {
            onPress.onPress(this);
        }
    }

    /** host side: press() - same as onPress(). */
    public void press() {
        onPress();
    }

    @Override
    protected void onClick(class_11909 click) {
        onPress();
    }

    @Override
    protected void renderWidget(class_332 context) {
        context.recordWidget(this, "button", getMessageString());
    }

    @Override
    public String toString() {
        return "Button[" + getMessageString() + " at " + getX() + "," + getY() + " " + getWidth() + "x" + getHeight() + "]";
    }

    /** Stand-in for ButtonWidget.PressAction (class_4185.class_4241). */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button); // onPress(ButtonWidget)
    }

    /** Stand-in for ButtonWidget.Builder (class_4185.class_7840). */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) { // dimensions(x, y, width, height)
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() { // build()
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
