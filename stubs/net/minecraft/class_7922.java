// Stand-in for Minecraft's net.minecraft.registry.DefaultedRegistry (class_7922): a registry whose get
// and getId fall back to a default entry (air for items and blocks, pig for entity types).
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    /** A new empty registry whose unknown lookups give the entry registered under defaultId. Host side. */
    public class_7922(class_5321<? extends class_2378<T>> key, String defaultId) {
        super(key);
        this.defaultId = class_2960.method_60654(defaultId);
    }

    /** get(Identifier): the value, or the default value for an unknown id. */
    @Override
    public T method_63535(class_2960 id) { // get(Identifier)
        T value = super.method_63535(id);
        return value != null ? value : super.method_63535(defaultId);
    }

    /** getId(value): the value's id, or the default id when it is not registered. */
    @Override
    public class_2960 method_10221(T value) { // getId(T)
        class_2960 id = super.method_10221(value);
        return id != null ? id : defaultId;
    }

    /** getDefaultId(). Host side. */
    public class_2960 getDefaultId() {
        return defaultId;
    }
}
