// Stand-in for Minecraft's net.minecraft.client.gui.Element (class_364): something on a screen that takes input.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubled) { // mouseClicked(Click, boolean)
        return false;
    }

    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { // mouseScrolled
        return false;
    }

    default boolean method_25404(class_11908 input) { // keyPressed(KeyInput) - name inferred (newer form)
        return false;
    }

    default void method_25365(boolean focused) { // setFocused(boolean)
    }

    /** host side: isFocused() */
    default boolean isFocused() {
        return false;
    }

    /** host side: isMouseOver(x, y) */
    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }
}
