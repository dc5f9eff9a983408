// Stand-in for Minecraft's net.minecraft.nbt.NbtDouble (class_2489): a double NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2489 extends class_2514 {
    private final double value;

    private class_2489(double value) {
        this.value = value;
    }

    /** of(double). Host side. */
    public static class_2489 of(double value) {
        return new class_2489(value);
    }

    @Override
    public Number numberValue() { // host side
        return value;
    }

    @Override
    public byte getType() { // host side
        return DOUBLE_TYPE;
    }

    @Override
    public class_2489 copy() { // host side
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException { // host side
        output.writeDouble(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
