// Stand-in for Minecraft's net.minecraft.entity.mob.WardenEntity (class_7260): the warden, a living entity with nothing of its own
// (the mod only tells it apart by its class when naming a killed boss).
package net.minecraft;

public class class_7260 extends class_1309 {
    public class_7260(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
