// Stand-in for Minecraft's net.minecraft.client.util.InputUtil (class_3675): only the key type the mod names.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    /** Stand-in for InputUtil.Type (class_3675.class_307). */
    public enum class_307 {
        field_1668, // KEYSYM (a keyboard key code)
        SCANCODE, // host side
        MOUSE // host side
    }
}
