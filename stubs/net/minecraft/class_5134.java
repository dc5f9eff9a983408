// Stand-in for Minecraft's net.minecraft.entity.attribute.EntityAttributes (class_5134): the
// attributes the mod changes on a boss (max health, attack damage, movement speed).
package net.minecraft;

/**
 * Unregistered, keyless entries, unlike the game's.
 */
public final class class_5134 {
    private class_5134() {
    }

    public static final class_6880<class_1320> field_23716 = class_6880.method_40223(new class_1320("minecraft:max_health", 20.0)); // MAX_HEALTH
    public static final class_6880<class_1320> field_23721 = class_6880.method_40223(new class_1320("minecraft:attack_damage", 2.0)); // ATTACK_DAMAGE
    public static final class_6880<class_1320> field_23719 = class_6880.method_40223(new class_1320("minecraft:movement_speed", 0.1)); // MOVEMENT_SPEED
}
