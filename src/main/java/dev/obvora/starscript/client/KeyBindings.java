package dev.obvora.starscript.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public class KeyBindings {
    /**
     * Null until register runs at client start.
     */
    public static class_304 skipTextAnimation;

    public static void register() {
        // 32 is the GLFW key code for Space.
        skipTextAnimation = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.starscript.skip_text", // Translation key
                class_3675.class_307.field_1668,
                32, // Default key: Space
                class_304.class_11900.field_62556
        ));
    }
}
