// Stand-in for Minecraft's net.minecraft.entity.effect.StatusEffects (class_1294): the vanilla status
// effects, registered in Registries.STATUS_EFFECT. Constants the mod names carry their intermediary names.
package net.minecraft;

import net.minecraft.class_1291.Category;

/**
 * Registers the vanilla status effects under minecraft ids in the status effect registry when the
 * class initializes, and keeps thirteen of them as constants. Each is a plain class_1291 with only
 * a category and a colour, unlike Minecraft, whose effects add attribute modifiers or act each
 * tick.
 */
public final class class_1294 {
    private class_1294() {
    }

    /**
     * Static field initializers run in text order before the static block, so these thirteen
     * register first; Minecraft registers haste and mining fatigue right after slowness, so the
     * order of registration here differs from Minecraft's.
     */
    public static final class_6880<class_1291> field_5904 = register("speed", Category.BENEFICIAL, 0x33EBFF); // SPEED
    public static final class_6880<class_1291> field_5909 = register("slowness", Category.HARMFUL, 0x8BAFE0); // SLOWNESS
    public static final class_6880<class_1291> field_5910 = register("strength", Category.BENEFICIAL, 0xFFC700); // STRENGTH
    public static final class_6880<class_1291> field_5913 = register("jump_boost", Category.BENEFICIAL, 0xFDFF84); // JUMP_BOOST
    public static final class_6880<class_1291> field_5924 = register("regeneration", Category.BENEFICIAL, 0xCD5CAB); // REGENERATION
    public static final class_6880<class_1291> field_5907 = register("resistance", Category.BENEFICIAL, 0x9146F0); // RESISTANCE
    public static final class_6880<class_1291> field_5918 = register("fire_resistance", Category.BENEFICIAL, 0xFF9900); // FIRE_RESISTANCE
    public static final class_6880<class_1291> field_5905 = register("invisibility", Category.BENEFICIAL, 0xF6F6F6); // INVISIBILITY
    public static final class_6880<class_1291> field_5925 = register("night_vision", Category.BENEFICIAL, 0xC2FF66); // NIGHT_VISION
    public static final class_6880<class_1291> field_5911 = register("weakness", Category.HARMFUL, 0x484D48); // WEAKNESS
    public static final class_6880<class_1291> field_5912 = register("glowing", Category.NEUTRAL, 0x94A061); // GLOWING
    public static final class_6880<class_1291> field_5926 = register("luck", Category.BENEFICIAL, 0x59C106); // LUCK
    public static final class_6880<class_1291> field_5908 = register("unluck", Category.HARMFUL, 0xC0A44D); // UNLUCK

    static {
        // The other vanilla effects, reachable by id only.
        register("haste", Category.BENEFICIAL, 0xD9C043);
        register("mining_fatigue", Category.HARMFUL, 0x4A4217);
        register("instant_health", Category.BENEFICIAL, 0xF82423);
        register("instant_damage", Category.HARMFUL, 0xA9656A);
        register("nausea", Category.HARMFUL, 0x551D4A);
        register("water_breathing", Category.BENEFICIAL, 0x98DAC0);
        register("blindness", Category.HARMFUL, 0x1F1F23);
        register("hunger", Category.HARMFUL, 0x587653);
        register("poison", Category.HARMFUL, 0x87A363);
        register("wither", Category.HARMFUL, 0x736156);
        register("health_boost", Category.BENEFICIAL, 0xF87D23);
        register("absorption", Category.BENEFICIAL, 0x2552A5);
        register("saturation", Category.BENEFICIAL, 0xF82423);
        register("levitation", Category.HARMFUL, 0xCEFFFF);
        register("slow_falling", Category.BENEFICIAL, 0xF3CFB9);
        register("conduit_power", Category.BENEFICIAL, 0x1DC2D1);
        register("dolphins_grace", Category.BENEFICIAL, 0x88A3BE);
        register("bad_omen", Category.NEUTRAL, 0x0B6138);
        register("hero_of_the_village", Category.BENEFICIAL, 0x44FF44);
        register("darkness", Category.HARMFUL, 0x292721);
        register("trial_omen", Category.NEUTRAL, 0x16A6A6);
        register("raid_omen", Category.NEUTRAL, 0xDE4058);
        register("wind_charged", Category.HARMFUL, 0xBDC9FF);
        register("weaving", Category.HARMFUL, 0x78695A);
        register("oozing", Category.HARMFUL, 0x99FFA3);
        register("infested", Category.HARMFUL, 0x8C9B8C);
    }

    private static class_6880<class_1291> register(String id, Category category, int color) {
        return class_7923.field_41174.register(class_2960.method_60655("minecraft", id), new class_1291(category, color));
    }

    /** Forces the constants above to be registered. Host side. */
    static void bootstrap() {
    }
}
