// Stand-in for Minecraft's net.minecraft.client.render.RenderTickCounter (class_9779): passed to HUD callbacks;
// the mod reads nothing from it.
package net.minecraft;

public interface class_9779 {
    /** host side: the counter the launcher passes to HUD callbacks. */
    class_9779 DEFAULT = new class_9779() {
    };
}
