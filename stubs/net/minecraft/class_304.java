// Stand-in for Minecraft's net.minecraft.client.option.KeyBinding (class_304): a named key binding. Registered
// bindings are kept in a host-side list so the launcher can press one by its translation key.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_304 {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final class_11900 category;
    private int timesPressed;
    private boolean pressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) { // KeyBinding(String, InputUtil.Type, int, Category)
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    /** host side: registers a binding (called by KeyBindingHelper.registerKeyBinding); returns it. */
    public static class_304 register(class_304 binding) {
        REGISTERED.add(binding);
        return binding;
    }

    /** host side: all registered bindings, in registration order. */
    public static List<class_304> registered() {
        return Collections.unmodifiableList(REGISTERED);
    }

    /** host side: the registered binding with this translation key (e.g. "key.starscript.skip_text"), or null. */
    public static class_304 byTranslationKey(String translationKey) {
        for (class_304 binding : REGISTERED) {
            if (binding.translationKey.equals(translationKey)) {
                return binding;
            }
        }
        return null;
    }

    /** host side: one press and release of the key. */
    public void press() {
        timesPressed++;
    }

    public boolean method_1436() { // wasPressed(): true once per recorded press
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** host side: isPressed() - whether the key is held. */
    public boolean isPressed() {
        return pressed;
    }

    /** host side: holds or releases the key. */
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean method_1417(class_11908 input) { // matchesKey(KeyInput): whether a key press is this binding's key
        // Only KEYSYM bindings ever match here, while the game also matches a SCANCODE binding by
        // its scancode when the key code is unknown.
        return type == class_3675.class_307.field_1668 && input.comp_4795() == code;
    }

    /** host side: getTranslationKey() */
    public String getTranslationKey() {
        return translationKey;
    }

    /** host side: the key code (a GLFW key code for KEYSYM). */
    public int getCode() {
        return code;
    }

    /** host side: the key type. */
    public class_3675.class_307 getType() {
        return type;
    }

    /** host side: the category. */
    public class_11900 getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "KeyBinding[" + translationKey + " " + type + " " + code + "]";
    }

    /** Stand-in for KeyBinding.Category (class_304.class_11900, newer than 1.21.3): the group a binding is listed under. */
    public static final class class_11900 {
        public static final class_11900 field_62556 = new class_11900("misc"); // a built-in category (which one is not known from the caller)

        private final String id;

        /** host side */
        public class_11900(String id) {
            this.id = id;
        }

        /** host side: the category id. */
        public String id() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
