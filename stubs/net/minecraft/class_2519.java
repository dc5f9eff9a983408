// Stand-in for Minecraft's net.minecraft.nbt.NbtString (class_2519): a string NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = value;
    }

    public static class_2519 method_23256(String value) { // of(String)
        if (value == null) throw new NullPointerException("Null string not allowed");
        return new class_2519(value);
    }

    public String value() { // host side
        return value;
    }

    @Override
    public byte getType() { // host side
        return STRING_TYPE;
    }

    @Override
    public class_2519 copy() { // host side
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException { // host side
        output.writeUTF(value);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_2519 s && value.equals(s.value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Always double-quotes; the real NbtString uses single quotes when the text holds a double
        // quote but no single quote.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
