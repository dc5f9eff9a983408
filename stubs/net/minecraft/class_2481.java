// Stand-in for Minecraft's net.minecraft.nbt.NbtByte (class_2481): a byte NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2481 extends class_2514 {
    private final byte value;

    private class_2481(byte value) {
        this.value = value;
    }

    /** of(byte). Host side. */
    public static class_2481 of(byte value) {
        return new class_2481(value);
    }

    @Override
    public Number numberValue() { // host side
        return value;
    }

    @Override
    public byte getType() { // host side
        return BYTE_TYPE;
    }

    @Override
    public class_2481 copy() { // host side
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException { // host side
        output.writeByte(value);
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
