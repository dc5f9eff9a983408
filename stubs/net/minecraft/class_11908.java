// Stand-in for Minecraft's net.minecraft.client.input.KeyInput (class_11908, newer than 1.21.3):
// one key press as the screens' key method receives it, holding the GLFW key code, scan code and modifiers.
package net.minecraft;

public final class class_11908 {
    private final int key;
    private final int scancode;
    private final int modifiers;

    /** host side: a key press with a GLFW key code (e.g. 256 Escape, 257 Enter, 32 Space). */
    public class_11908(int key, int scancode, int modifiers) {
        this.key = key;
        this.scancode = scancode;
        this.modifiers = modifiers;
    }

    /** host side: a key press with only a key code. */
    public class_11908(int key) {
        this(key, 0, 0);
    }

    public int comp_4795() { // key(): the GLFW key code
        return key;
    }

    /** host side: scancode() */
    public int scancode() {
        return scancode;
    }

    /** host side: modifiers() */
    public int modifiers() {
        return modifiers;
    }

    @Override
    public String toString() {
        // Key only; the real record's toString shows all three.
        return "KeyInput[" + key + "]";
    }
}
