// Stand-in for Minecraft's net.minecraft.entity.SpawnReason (class_3730): why an entity is created.
package net.minecraft;

public enum class_3730 {
    field_16461 // the reason the mod passes when it summons a boss or a relic's mob (a triggered/summoned spawn)
}
