// Stand-in for Minecraft's net.minecraft.client.gui.Drawable (class_4068): something a screen draws each frame.
package net.minecraft;

public interface class_4068 {
    void method_25394(class_332 context, int mouseX, int mouseY, float delta); // render(DrawContext, int, int, float)
}
