// Stand-in for Minecraft's net.minecraft.registry.Registry (class_2378): a real id -> entry map in
// registration order. Each value gets one RegistryEntry.Reference, shared by every lookup.
package net.minecraft;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();

    /** A new empty registry with the given key. Host side. */
    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /** register(id, value): adds (or replaces) the entry and returns its reference. Host side. */
    public class_6880.class_6883<T> register(class_2960 id, T value) {
        // Registering an id a second time replaces its entry here, unlike Minecraft's registries,
        // which throw on a duplicate key.
        class_6880.class_6883<T> old = byId.get(id);
        if (old != null) {
            byValue.remove(old.comp_349());
        }
        class_6880.class_6883<T> reference = new class_6880.class_6883<>(class_5321.of(key, id), value);
        byId.put(id, reference);
        byValue.put(value, reference);
        return reference;
    }

    /** register("ns:path", value) convenience. Host side. */
    public class_6880.class_6883<T> register(String id, T value) {
        return register(class_2960.method_60654(id), value);
    }

    /** get(Identifier): the value, or null for an unknown id. */
    public T method_63535(class_2960 id) { // get(Identifier)
        class_6880.class_6883<T> reference = id == null ? null : byId.get(id);
        return reference == null ? null : reference.comp_349();
    }

    /** getId(value): the value's id, or null when it is not registered. */
    public class_2960 method_10221(T value) { // getId(T)
        class_6880.class_6883<T> reference = value == null ? null : byValue.get(value);
        return reference == null ? null : reference.registryKey().method_29177();
    }

    /** getEntry(Identifier): the registered reference, or empty for an unknown id. */
    public Optional<class_6880.class_6883<T>> method_10223(class_2960 id) { // getEntry(Identifier)
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    /** getEntrySet(): each registered key with its value, in registration order. */
    public Set<Map.Entry<class_5321<T>, T>> method_29722() { // getEntrySet()
        Set<Map.Entry<class_5321<T>, T>> set = new LinkedHashSet<>();
        for (class_6880.class_6883<T> reference : byId.values()) {
            set.add(new AbstractMap.SimpleImmutableEntry<>(reference.registryKey(), reference.comp_349()));
        }
        return Collections.unmodifiableSet(set);
    }

    /** getEntry(value): the reference of a registered value, or null. Host side. */
    public class_6880.class_6883<T> getEntry(T value) {
        return value == null ? null : byValue.get(value);
    }

    /** containsId(id). Host side. */
    public boolean containsId(class_2960 id) {
        return byId.containsKey(id);
    }

    /** getIds(): every registered id, in registration order. Host side. */
    public Set<class_2960> getIds() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** getKey(): this registry's own key. Host side. */
    public class_5321<? extends class_2378<T>> getKey() {
        return key;
    }

    /** size(). Host side. */
    public int size() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(class_6880.class_6883::comp_349).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + " (" + byId.size() + " entries)]";
    }
}
