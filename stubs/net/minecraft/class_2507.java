// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (class_2507): writes and reads a compound as
// GZIP-compressed binary NBT (root: type byte 10, empty name, compound payload). A write prints "[nbt] wrote <file>".
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {
    }

    public static void method_30614(class_2487 nbt, Path path) throws IOException { // writeCompressed(NbtCompound, Path)
        try (OutputStream file = Files.newOutputStream(path);
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(file)))) {
            out.writeByte(class_2520.COMPOUND_TYPE);
            out.writeUTF("");
            nbt.write(out);
        }
        // NbtIo itself prints nothing on a write; this stub logs each written file name.
        System.out.println("[nbt] wrote " + path.getFileName());
    }

    public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException { // readCompressed(Path, NbtSizeTracker)
        long size = Files.size(path);
        // Checks the compressed file size once, unlike NbtIo, which counts decoded bytes as it
        // reads.
        if (size > tracker.getMaxBytes()) {
            throw new IOException("Tried to read NBT tag that was too big; tried to allocate: " + size + " bytes where max allowed: " + tracker.getMaxBytes());
        }
        try (InputStream file = Files.newInputStream(path);
             DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(file)))) {
            byte type = in.readByte();
            if (type != class_2520.COMPOUND_TYPE) {
                throw new IOException("Root tag must be a named compound tag");
            }
            in.readUTF();
            return (class_2487) readPayload(in, type, 0);
        }
    }

    /** Reads one payload of the given type. Host side. */
    private static class_2520 readPayload(DataInput in, byte type, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case class_2520.BYTE_TYPE:
                return class_2481.of(in.readByte());
            case class_2520.INT_TYPE:
                return class_2497.of(in.readInt());
            case class_2520.LONG_TYPE:
                return class_2503.of(in.readLong());
            case class_2520.DOUBLE_TYPE:
                return class_2489.of(in.readDouble());
            case class_2520.STRING_TYPE:
                return class_2519.method_23256(in.readUTF());
            case class_2520.LIST_TYPE: {
                int count = in.readInt();
                if (count < 0) throw new IOException("Negative NBT list size: " + count);
                class_2499 list = new class_2499();
                for (int i = 0; i < count; i++) {
                    // Reads a type byte per list element; real NBT stores one element type before
                    // the count.
                    byte elementType = in.readByte();
                    list.add(readPayload(in, elementType, depth + 1));
                }
                return list;
            }
            case class_2520.COMPOUND_TYPE: {
                class_2487 compound = new class_2487();
                byte entryType;
                while ((entryType = in.readByte()) != class_2520.END_TYPE) {
                    String key = in.readUTF();
                    compound.method_10566(key, readPayload(in, entryType, depth + 1));
                }
                return compound;
            }
            // Short, float and the array types are unsupported here, though NbtIo reads them.
            default:
                throw new IOException("Unknown NBT type id " + type);
        }
    }
}
