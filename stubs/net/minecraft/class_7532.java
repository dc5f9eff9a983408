// Stand-in for Minecraft's net.minecraft.client.gui.PlayerSkinDrawer (class_7532): drawing a head is only recorded.
package net.minecraft;

public final class class_7532 {
    private class_7532() {
    }

    public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) { // draw(DrawContext, SkinTextures, x, y, size)
        context.recordSkin(textures == null ? "?" : textures.owner(), x, y, size);
    }
}
