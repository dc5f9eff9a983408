// Stand-in for Minecraft's net.minecraft.particle.ParticleTypes (class_2398): the particle types the mod
// names (all parameterless).
package net.minecraft;

public final class class_2398 {
    private class_2398() {
    }

    /**
     * Unlike Minecraft, these types are not put in any registry; each only carries its id.
     */
    public static final class_2400 field_11207 = of("end_rod"); // END_ROD
    public static final class_2400 field_11214 = of("portal"); // PORTAL
    public static final class_2400 field_11215 = of("enchant"); // ENCHANT
    public static final class_2400 field_11221 = of("explosion_emitter"); // EXPLOSION_EMITTER
    public static final class_2400 field_11236 = of("explosion"); // EXPLOSION
    public static final class_2400 field_11237 = of("large_smoke"); // LARGE_SMOKE
    public static final class_2400 field_11239 = of("lava"); // LAVA
    public static final class_2400 field_11240 = of("flame"); // FLAME
    public static final class_2400 field_11249 = of("witch"); // WITCH
    public static final class_2400 field_11251 = of("smoke"); // SMOKE
    public static final class_2400 field_22246 = of("soul_fire_flame"); // SOUL_FIRE_FLAME
    public static final class_2400 field_23114 = of("soul"); // SOUL
    public static final class_2400 field_28479 = of("glow"); // GLOW
    public static final class_2400 field_29644 = of("electric_spark"); // ELECTRIC_SPARK
    public static final class_2400 field_29645 = of("scrape"); // SCRAPE
    public static final class_2400 field_46911 = of("white_smoke"); // WHITE_SMOKE

    private static class_2400 of(String id) {
        return new class_2400(class_2960.method_60655("minecraft", id));
    }
}
