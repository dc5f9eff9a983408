// Stand-in for Minecraft's net.minecraft.component.DataComponentTypes (class_9334): the component kinds the
// mod reads and writes on item stacks.
package net.minecraft;

public final class class_9334 {
    private class_9334() {
    }

    public static final class_9331<class_9279> field_49628 = of("custom_data"); // CUSTOM_DATA
    public static final class_9331<class_2561> field_49631 = of("custom_name"); // CUSTOM_NAME
    public static final class_9331<class_9290> field_49632 = of("lore"); // LORE
    public static final class_9331<Boolean> field_49641 = of("enchantment_glint_override"); // ENCHANTMENT_GLINT_OVERRIDE
    public static final class_9331<class_9302> field_49606 = of("written_book_content"); // WRITTEN_BOOK_CONTENT

    private static <T> class_9331<T> of(String id) {
        return new class_9331<>(class_2960.method_60655("minecraft", id));
    }
}
