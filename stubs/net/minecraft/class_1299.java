// Stand-in for Minecraft's net.minecraft.entity.EntityType (class_1299): an entity kind, registered in
// Registries.ENTITY_TYPE, with an "is living" flag and a factory that builds a plain entity of it.
package net.minecraft;

import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    /**
     * Host side: when set, create() asks this instead of the type's own factory (the world side may
     * install one to build entities of its own).
     */
    public static BiFunction<class_1299<?>, class_1937, class_1297> factory;

    public static final class_1299<class_1309> field_6093 = register("pig", true, class_1309::new); // PIG (the registry default)
    public static final class_1299<class_1657> field_6097 = register("player", true, null); // PLAYER (never created by create())

    static {
        // Living mobs the stories and tests name.
        for (String id : new String[] {"zombie", "skeleton", "creeper", "spider", "cave_spider", "enderman", "cow",
                "sheep", "chicken", "iron_golem", "snow_golem", "blaze", "ravager", "witch", "pillager", "vindicator",
                "evoker", "illusioner", "husk", "stray", "drowned", "phantom", "slime", "magma_cube", "ghast", "piglin",
                "piglin_brute", "zombified_piglin", "hoglin", "zoglin", "wither_skeleton", "guardian", "shulker",
                "silverfish", "endermite", "vex", "wolf", "cat", "fox", "horse", "donkey", "bat", "squid", "bee",
                "llama", "goat", "frog", "axolotl", "allay", "camel", "sniffer", "breeze", "bogged", "armadillo",
                "rabbit", "polar_bear", "panda", "parrot", "turtle", "dolphin", "wandering_trader", "zombie_villager",
                "armor_stand"}) {
            register(id, true, class_1309::new);
        }
        register("villager", true, class_1646::new);
        register("wither", true, class_1528::new);
        register("ender_dragon", true, class_1510::new);
        register("elder_guardian", true, class_1550::new);
        register("warden", true, class_7260::new);
        // Non-living entities.
        for (String id : new String[] {"item", "arrow", "lightning_bolt", "experience_orb", "tnt", "falling_block",
                "fireball", "small_fireball", "snowball", "end_crystal", "ender_pearl", "eye_of_ender", "boat",
                "minecart", "item_frame", "painting", "area_effect_cloud", "marker", "text_display", "block_display",
                "item_display", "interaction"}) {
            // Each builds a plain entity here, where Minecraft gives most of these their own
            // classes.
            register(id, false, class_1297::new);
        }
    }

    private final boolean living;
    private final BiFunction<class_1299<T>, class_1937, T> constructor;

    private class_1299(boolean living, BiFunction<class_1299<T>, class_1937, T> constructor) {
        this.living = living;
        this.constructor = constructor;
    }

    /** Registers a new type under minecraft:id. Host side. */
    public static <T extends class_1297> class_1299<T> register(String id, boolean living,
            BiFunction<class_1299<T>, class_1937, T> constructor) {
        // Only the living flag and factory are kept; Minecraft's types also hold a spawn group,
        // dimensions and feature flags.
        class_1299<T> type = new class_1299<>(living, constructor);
        class_7923.field_41177.register(class_2960.method_60655("minecraft", id), type);
        return type;
    }

    /** Forces the constants above to be registered. Host side. */
    static void bootstrap() {
    }

    /**
     * create(world, reason): a new entity of this type, not yet in the world; null for a type that
     * cannot be created this way (the player).
     */
    public T method_5883(class_1937 world, class_3730 reason) { // create(World, SpawnReason)
        if (factory != null) {
            @SuppressWarnings("unchecked")
            T made = (T) factory.apply(this, world);
            return made;
        }
        return constructor == null ? null : constructor.apply(this, world);
    }

    /** isLiving(): whether entities of this type are living entities. Host side. */
    public boolean isLiving() {
        return living;
    }

    /** getId(): the registry id. Host side. */
    public class_2960 getId() {
        return class_7923.field_41177.method_10221(this);
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return "entity.minecraft." + (id == null ? "unknown" : id.method_12832());
    }
}
