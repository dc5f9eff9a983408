// Stand-in for Minecraft's net.minecraft.nbt.NbtList (class_2499): an ordered list of NBT elements,
// with the newer Optional-returning typed getters.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    public class_2499() {
    }

    /** getCompound(int): the compound at index, or empty when out of range or not a compound. */
    public Optional<class_2487> method_10602(int index) { // getCompound(int)
        return index >= 0 && index < elements.size() && elements.get(index) instanceof class_2487 c
                ? Optional.of(c) : Optional.empty();
    }

    /** getString(int): the string at index, or empty when out of range or not a string. */
    public Optional<String> method_10608(int index) { // getString(int)
        return index >= 0 && index < elements.size() && elements.get(index) instanceof class_2519 s
                ? Optional.of(s.value()) : Optional.empty();
    }

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        return elements.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        if (element == null) throw new NullPointerException("null NBT element");
        elements.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return elements.remove(index);
    }

    @Override
    public byte getType() { // host side
        return LIST_TYPE;
    }

    @Override
    public class_2499 copy() { // host side
        class_2499 copy = new class_2499();
        for (class_2520 e : elements) copy.add(e.copy());
        return copy;
    }

    /**
     * Minecraft's list writes one element type before the count; this tags every element, so files
     * differ.
     */
    @Override
    public void write(DataOutput output) throws IOException { // host side
        // Each element carries its own type byte, so mixed lists round-trip.
        output.writeInt(elements.size());
        for (class_2520 e : elements) {
            output.writeByte(e.getType());
            e.write(output);
        }
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
