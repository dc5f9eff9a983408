// Stand-in for Minecraft's net.minecraft.nbt.NbtCompound (class_2487): named NBT elements in insertion
// order, with the newer Optional-returning getters (empty when the key is missing or of another type).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class class_2487 implements class_2520 {
    /**
     * Keeps insertion order, so getKeys, write and toString follow it; Minecraft's NbtCompound
     * stores its entries in a HashMap, whose order is unspecified.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    public class_2520 method_10566(String key, class_2520 element) { // put(String, NbtElement)
        if (element == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return entries.put(key, element);
    }

    public void method_10569(String key, int value) { // putInt(String, int)
        entries.put(key, class_2497.of(value));
    }

    public void method_10544(String key, long value) { // putLong(String, long)
        entries.put(key, class_2503.of(value));
    }

    public void method_10549(String key, double value) { // putDouble(String, double)
        entries.put(key, class_2489.of(value));
    }

    public void method_10556(String key, boolean value) { // putBoolean(String, boolean)
        entries.put(key, class_2481.of((byte) (value ? 1 : 0)));
    }

    public void method_10582(String key, String value) { // putString(String, String)
        entries.put(key, class_2519.method_23256(value));
    }

    /** get(String): the raw element or null. Host side. */
    public class_2520 get(String key) {
        return entries.get(key);
    }

    public Optional<Integer> method_10550(String key) { // getInt(String)
        return entries.get(key) instanceof class_2514 n ? Optional.of(n.intValue()) : Optional.empty();
    }

    public Optional<Long> method_10537(String key) { // getLong(String)
        return entries.get(key) instanceof class_2514 n ? Optional.of(n.longValue()) : Optional.empty();
    }

    public Optional<Double> method_10574(String key) { // getDouble(String)
        return entries.get(key) instanceof class_2514 n ? Optional.of(n.doubleValue()) : Optional.empty();
    }

    public Optional<Boolean> method_10577(String key) { // getBoolean(String)
        return entries.get(key) instanceof class_2514 n ? Optional.of(n.byteValue() != 0) : Optional.empty();
    }

    public Optional<String> method_10558(String key) { // getString(String)
        return entries.get(key) instanceof class_2519 s ? Optional.of(s.value()) : Optional.empty();
    }

    public Optional<class_2487> method_10562(String key) { // getCompound(String)
        return entries.get(key) instanceof class_2487 c ? Optional.of(c) : Optional.empty();
    }

    public Optional<class_2499> method_10554(String key) { // getList(String)
        return entries.get(key) instanceof class_2499 l ? Optional.of(l) : Optional.empty();
    }

    public boolean method_10545(String key) { // contains(String)
        return entries.containsKey(key);
    }

    public Set<String> method_10541() { // getKeys()
        return entries.keySet();
    }

    public int method_10546() { // getSize()
        return entries.size();
    }

    public boolean method_33133() { // isEmpty()
        return entries.isEmpty();
    }

    /** remove(String). Host side. */
    public void remove(String key) {
        entries.remove(key);
    }

    @Override
    public byte getType() { // host side
        return COMPOUND_TYPE;
    }

    @Override
    public class_2487 copy() { // host side
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.copy()));
        return copy;
    }

    @Override
    public void write(DataOutput output) throws IOException { // host side
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            output.writeByte(e.getValue().getType());
            output.writeUTF(e.getKey());
            e.getValue().write(output);
        }
        output.writeByte(END_TYPE);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_2487 c && entries.equals(c.entries));
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            // Keys are appended unquoted here; the real compound's text form quotes a key that
            // holds characters other than letters, digits and _-.+.
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
