// Stand-in for Minecraft's net.minecraft.registry.DynamicRegistryManager (class_5455): the registries of a
// world, looked up by registry key.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5455 {
    private final Map<class_5321<?>, class_2378<?>> registries = new LinkedHashMap<>();

    /** An empty manager. Host side. */
    public class_5455() {
    }

    /**
     * A manager holding the static registries (items, blocks, entity types, effects, sounds) plus new
     * empty structure and biome registries. Host side.
     */
    public static class_5455 createDefault() {
        class_5455 manager = new class_5455();
        manager.add(class_7923.field_41178);
        manager.add(class_7923.field_41175);
        manager.add(class_7923.field_41177);
        manager.add(class_7923.field_41174);
        manager.add(class_7923.field_41172);
        manager.add(new class_2378<>(class_7924.field_41246));
        manager.add(new class_2378<>(class_7924.BIOME));
        return manager;
    }

    /** add(registry): makes the registry reachable under its own key. Host side. */
    public <E> class_5455 add(class_2378<E> registry) {
        registries.put(registry.getKey(), registry);
        return this;
    }

    /** get(key): the registry with that key; throws when the manager has none. */
    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) { // get(RegistryKey) / getOrThrow
        class_2378<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (class_2378<E>) registry;
    }
}
