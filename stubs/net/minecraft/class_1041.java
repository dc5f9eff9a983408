// Stand-in for Minecraft's net.minecraft.client.util.Window (class_1041): only the scaled (GUI) size.
package net.minecraft;

public class class_1041 {
    private int scaledWidth;
    private int scaledHeight;

    /** host side: a window of the given scaled size (e.g. 854x480). */
    public class_1041(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public int method_4486() { // getScaledWidth()
        return scaledWidth;
    }

    public int method_4502() { // getScaledHeight()
        return scaledHeight;
    }

    /** host side: resize the scaled window. */
    public void setScaledSize(int width, int height) {
        // Minecraft derives this from framebuffer and scale.
        this.scaledWidth = width;
        this.scaledHeight = height;
    }
}
