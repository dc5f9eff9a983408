// Stand-in for Minecraft's net.minecraft.entity.ItemEntity (class_1542): a stack lying in the
// world, as made by PlayerEntity.dropItem. It is recorded on the world (World.getDroppedItems()),
// nothing else.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;

    /** host side: an item entity at a position. */
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_7923.field_41177.method_63535(class_2960.method_60655("minecraft", "item")), world);
        this.stack = stack;
        setPosition(x, y, z);
    }

    /** host side: the dropped stack. */
    public class_1799 getStack() {
        return stack;
    }

    @Override
    public String toString() {
        return "ItemEntity[" + stack + " at " + String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f",
            method_23317(), method_23318(), method_23321()) + "]";
    }
}
