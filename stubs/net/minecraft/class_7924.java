// Stand-in for Minecraft's net.minecraft.registry.RegistryKeys (class_7924): the keys of registries.
package net.minecraft;

/**
 * Builds every key as a root-registry key with a minecraft-namespaced id, for only the registries
 * this host builds, far fewer than Minecraft's RegistryKeys.
 */
public final class class_7924 {
    private class_7924() {
    }

    public static final class_5321<class_2378<class_3195>> field_41246 = class_5321.ofRegistry(id("worldgen/structure")); // STRUCTURE

    // Host side: keys of the other registries this host builds.
    public static final class_5321<class_2378<class_1792>> ITEM = class_5321.ofRegistry(id("item"));
    public static final class_5321<class_2378<class_2248>> BLOCK = class_5321.ofRegistry(id("block"));
    public static final class_5321<class_2378<class_1299<?>>> ENTITY_TYPE = class_5321.ofRegistry(id("entity_type"));
    public static final class_5321<class_2378<class_1291>> STATUS_EFFECT = class_5321.ofRegistry(id("mob_effect"));
    public static final class_5321<class_2378<class_3414>> SOUND_EVENT = class_5321.ofRegistry(id("sound_event"));
    public static final class_5321<class_2378<class_1959>> BIOME = class_5321.ofRegistry(id("worldgen/biome"));
    public static final class_5321<class_2378<class_1937>> DIMENSION = class_5321.ofRegistry(id("dimension"));
    public static final class_5321<class_2378<class_3852>> VILLAGER_PROFESSION = class_5321.ofRegistry(id("villager_profession"));

    private static class_2960 id(String path) {
        return class_2960.method_60655("minecraft", path);
    }
}
