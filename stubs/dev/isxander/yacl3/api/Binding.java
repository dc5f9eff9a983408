// Stand-in for YACL's dev.isxander.yacl3.api.Binding: how an option reads and writes its value (default, getter, setter).
package dev.isxander.yacl3.api;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Binding<T> {
    private final T defaultValue;
    private final Supplier<T> getter;
    private final Consumer<T> setter;

    private Binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
        this.defaultValue = defaultValue;
        this.getter = getter;
        this.setter = setter;
    }

    /** generic(default, getter, setter) */
    public static <T> Binding<T> generic(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
        return new Binding<>(defaultValue, getter, setter);
    }

    /** getValue() */
    public T getValue() {
        return getter.get();
    }

    /** setValue(T) */
    public void setValue(T value) {
        setter.accept(value);
    }

    /** defaultValue() */
    public T defaultValue() {
        return defaultValue;
    }
}
