// Stand-in for Minecraft's net.minecraft.registry.RegistryKey (class_5321): the id of a value inside a
// given registry (the registry's own id plus the value's id).
package net.minecraft;

import java.util.Objects;

public final class class_5321<T> {
    private static final class_2960 ROOT = class_2960.method_60655("minecraft", "root");

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** of(registryKey, id): the key of the value id inside that registry. Host side. */
    public static <T> class_5321<T> of(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        // A new key on each call, unlike the game's interned keys, so compare keys with equals,
        // not ==.
        return new class_5321<>(registry.value, value);
    }

    /** ofRegistry(id): the key of a registry itself. Host side. */
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 registryId) {
        return new class_5321<>(ROOT, registryId);
    }

    public class_2960 method_29177() { // getValue()
        return value;
    }

    /** getRegistry(): the id of the registry this key belongs to. Host side. */
    public class_2960 getRegistry() {
        return registry;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_5321<?> k && registry.equals(k.registry) && value.equals(k.value));
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, value);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
