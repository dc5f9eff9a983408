// Stand-in for Minecraft's net.minecraft.client.gui.screen.Screen (class_437): a screen with a title, its size, and
// the widgets its init() added. Rendering draws the drawable children in order; a left click presses the first
// visible, active widget under the mouse; Escape closes the screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785; // title
    protected class_310 field_22787; // client
    public int field_22789; // width
    public int field_22790; // height
    protected class_327 field_22793; // textRenderer

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** host side: init(client, width, height) - sets the client, size and text renderer, clears the children and calls init(). */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client == null ? new class_327() : client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() { // init()
    }

    protected <T extends class_364 & class_4068> T method_37063(T child) { // addDrawableChild(T)
        drawables.add(child);
        children.add(child);
        return child;
    }

    protected <T extends class_364> T method_25429(T child) { // addSelectableChild(T): an input element the screen does not draw
        children.add(child);
        return child;
    }

    protected void method_37067() { // clearChildren()
        drawables.clear();
        children.clear();
    }

    /** host side: children() - the input elements in the order they were added. */
    public List<class_364> children() {
        return Collections.unmodifiableList(children);
    }

    /** host side: the buttons among the children, in the order they were added. */
    public List<class_4185> buttons() {
        List<class_4185> buttons = new ArrayList<>();
        for (class_364 child : children) {
            if (child instanceof class_4185 b) {
                buttons.add(b);
            }
        }
        return buttons;
    }

    /** host side: the visible, active buttons, in the order they were added (numbering for "press button n"). */
    public List<class_4185> visibleButtons() {
        List<class_4185> buttons = new ArrayList<>();
        for (class_4185 b : buttons()) {
            if (b.visible && b.active) {
                buttons.add(b);
            }
        }
        return buttons;
    }

    /** host side: presses visible button index (0-based) of visibleButtons(); false if there is none. */
    public boolean pressButton(int index) {
        List<class_4185> buttons = visibleButtons();
        if (index < 0 || index >= buttons.size()) {
            return false;
        }
        buttons.get(index).onPress();
        return true;
    }

    /** host side: clicks visible button index (0-based) at its centre through mouseClicked (so the screen's own click handling runs too). */
    public boolean clickButton(int index) {
        List<class_4185> buttons = visibleButtons();
        if (index < 0 || index >= buttons.size()) {
            return false;
        }
        class_4185 b = buttons.get(index);
        return method_25402(new class_11909(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0, 0), false);
    }

    /** host side: a left click at (x, y) through mouseClicked. */
    public boolean click(double x, double y) {
        return method_25402(new class_11909(x, y, 0), false);
    }

    /** host side: types text into the focused, visible text field; false if there is none. */
    public boolean typeText(String text) {
        for (class_364 child : children) {
            if (child instanceof class_342 field && field.visible && field.isFocused()) {
                field.write(text);
                return true;
            }
        }
        return false;
    }

    /** host side: getTitle() */
    public class_2561 getTitle() {
        return field_22785;
    }

    /** host side: getClient() */
    public class_310 getClient() {
        return field_22787;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { // render(DrawContext, int, int, float)
        for (class_4068 drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) { // renderBackground(DrawContext, int, int, float)
        context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    public void method_25393() { // tick()
    }

    public void method_25419() { // close()
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    public boolean method_25421() { // shouldPause()
        return true;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) { // mouseClicked(Click, boolean)
        for (class_364 child : new ArrayList<>(children)) {
            // The clicked child does not become the screen's focused element, unlike Minecraft's.
            if (child.method_25402(click, doubled)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { // mouseScrolled
        // Minecraft passes the scroll to the hovered child; this stub never does.
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) { // keyPressed(KeyInput) - name inferred (newer form)
        // Escape always closes here, and other keys never reach the children; Minecraft checks
        // shouldCloseOnEsc() and forwards keys to the focused element.
        if (input.comp_4795() == 256) { // Escape
            method_25419();
            return true;
        }
        return false;
    }
}
