// Stand-in for Minecraft's net.minecraft.registry.entry.RegistryEntry (class_6880): a holder of a
// registry value, either a registered Reference (with its key) or a direct value (no key).
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T comp_349(); // value()

    Optional<class_5321<T>> method_40230(); // getKey()

    /** of(value): a direct entry with no registry key. */
    static <T> class_6880<T> method_40223(T value) { // of(T)
        return new Direct<>(value);
    }

    /** A direct (unregistered) entry. Host side. */
    record Direct<T>(T value) implements class_6880<T> {
        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "Direct{" + value + "}";
        }
    }

    /** Stand-in for RegistryEntry.Reference (class_6883): a registered entry with its key. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        /** Host side: registries create these when a value is registered. */
        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() { // value()
            return value;
        }

        @Override
        public Optional<class_5321<T>> method_40230() { // getKey()
            return Optional.of(key);
        }

        /** registryKey(): the key (never absent for a reference). Host side. */
        public class_5321<T> registryKey() {
            return key;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
