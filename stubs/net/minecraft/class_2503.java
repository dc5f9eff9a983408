// Stand-in for Minecraft's net.minecraft.nbt.NbtLong (class_2503): a long NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2503 extends class_2514 {
    private final long value;

    private class_2503(long value) {
        this.value = value;
    }

    /** of(long). Host side. */
    public static class_2503 of(long value) {
        return new class_2503(value);
    }

    @Override
    public Number numberValue() { // host side
        return value;
    }

    @Override
    public byte getType() { // host side
        return LONG_TYPE;
    }

    @Override
    public class_2503 copy() { // host side
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException { // host side
        output.writeLong(value);
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
