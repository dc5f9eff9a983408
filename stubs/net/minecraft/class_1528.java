// Stand-in for Minecraft's net.minecraft.entity.boss.WitherEntity (class_1528): the wither boss, a living entity with nothing of its own
// (the mod only tells it apart by its class when naming a killed boss).
package net.minecraft;

public class class_1528 extends class_1309 {
    public class_1528(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
