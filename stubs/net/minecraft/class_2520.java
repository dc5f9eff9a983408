// Stand-in for Minecraft's net.minecraft.nbt.NbtElement (class_2520): a node of an NBT tree.
// The binary form (host side) is: a type byte, then the payload, as written by NbtIo.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte END_TYPE = 0; // host side
    byte BYTE_TYPE = 1; // host side
    byte INT_TYPE = 3; // host side
    byte LONG_TYPE = 4; // host side
    byte DOUBLE_TYPE = 6; // host side
    byte STRING_TYPE = 8; // host side
    byte LIST_TYPE = 9; // host side
    byte COMPOUND_TYPE = 10; // host side

    /** getType(): the NBT type id. Host side. */
    byte getType();

    /** copy(): a deep copy. Host side. */
    class_2520 copy();

    /** write(DataOutput): the payload (without the type byte). Host side. */
    void write(DataOutput output) throws IOException;
}
