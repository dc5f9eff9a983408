/*
 * Declares the mod's client key bindings and registers them with Fabric's key binding helper. The
 * public fields stay null until register() runs, so any code that polls them must run after client
 * setup has called it.
 */
package dev.obvora.starscript.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public class KeyBindings {
    /**
     * Polled by client code to skip a running text animation.
     */
    public static class_304 skipTextAnimation;
    /** The debug overlay's keys: next page, scroll up and scroll down. */
    public static class_304 debugNextPage;
    public static class_304 debugScrollUp;
    public static class_304 debugScrollDown;

    public static void register() {
        // The helper returns the registered binding, which is kept so callers can poll it. All
        // four bindings use the same input type and category constants.
        skipTextAnimation = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.starscript.skip_text", // Translation key
                class_3675.class_307.field_1668,
                32, // Default key: Space
                class_304.class_11900.field_62556
        ));
        // GLFW key codes: 295 F6, 266 Page Up, 267 Page Down.
        debugNextPage = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.starscript.debug_page", class_3675.class_307.field_1668, 295, class_304.class_11900.field_62556));
        debugScrollUp = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.starscript.debug_scroll_up", class_3675.class_307.field_1668, 266, class_304.class_11900.field_62556));
        debugScrollDown = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.starscript.debug_scroll_down", class_3675.class_307.field_1668, 267, class_304.class_11900.field_62556));
    }
}
