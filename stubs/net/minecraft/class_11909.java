// Stand-in for Minecraft's net.minecraft.client.gui.Click (class_11909, newer than 1.21.3):
// one mouse click at a position in scaled screen coordinates with the mouse button that was pressed.
package net.minecraft;

public final class class_11909 {
    private final double x;
    private final double y;
    private final int button;

    /** host side: a click at (x, y) with button (0 = left, 1 = right, 2 = middle). */
    public class_11909(double x, double y, int button) {
        this.x = x;
        this.y = y;
        this.button = button;
    }

    public int method_74245() { // button()
        return button;
    }

    public double comp_4798() { // x()
        return x;
    }

    public double comp_4799() { // y()
        return y;
    }

    @Override
    public String toString() {
        return "Click[" + x + ", " + y + ", button " + button + "]";
    }
}
