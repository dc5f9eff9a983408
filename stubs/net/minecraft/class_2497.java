// Stand-in for Minecraft's net.minecraft.nbt.NbtInt (class_2497): a int NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2497 extends class_2514 {
    private final int value;

    private class_2497(int value) {
        this.value = value;
    }

    /** of(int). Host side. */
    public static class_2497 of(int value) {
        return new class_2497(value);
    }

    @Override
    public Number numberValue() { // host side
        return value;
    }

    @Override
    public byte getType() { // host side
        return INT_TYPE;
    }

    @Override
    public class_2497 copy() { // host side
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException { // host side
        output.writeInt(value);
    }

    @Override
    public String toString() {
        return value + "";
    }
}
