// Stand-in for Minecraft's net.minecraft.network.PacketByteBuf (class_2540): a real byte buffer (a growable
// byte array with a reader index). Ints and floats are 4 big-endian bytes, booleans 1 byte, strings a
// VarInt byte length followed by UTF-8 bytes.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private static final int MAX_STRING_LENGTH = 32767;

    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    /** An empty buffer to write into. Host side. */
    public class_2540() {
        this.data = new byte[64];
    }

    /** A buffer to read the given bytes from. Host side. */
    public class_2540(byte[] bytes) {
        this.data = Arrays.copyOf(bytes, Math.max(bytes.length, 1));
        this.writerIndex = bytes.length;
    }

    // ---- writing ----

    public class_2540 method_10814(String string) { // writeString(String)
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        // Minecraft throws Netty's EncoderException here; this stub throws
        // IllegalArgumentException.
        if (string.length() > MAX_STRING_LENGTH || bytes.length > MAX_STRING_LENGTH * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + MAX_STRING_LENGTH * 3 + ")");
        }
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public class_2540 method_53002(int value) { // writeInt(int)
        ensure(4);
        data[writerIndex++] = (byte) (value >>> 24);
        data[writerIndex++] = (byte) (value >>> 16);
        data[writerIndex++] = (byte) (value >>> 8);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public class_2540 method_52964(boolean value) { // writeBoolean(boolean)
        writeByte(value ? 1 : 0);
        return this;
    }

    /** writeFloat(float). Host side. */
    public class_2540 writeFloat(float value) {
        return method_53002(Float.floatToIntBits(value));
    }

    /** writeLong(long). Host side. */
    public class_2540 writeLong(long value) {
        method_53002((int) (value >>> 32));
        return method_53002((int) value);
    }

    /** writeDouble(double). Host side. */
    public class_2540 writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    /** writeByte(int). Host side. */
    public class_2540 writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    /** writeBytes(byte[]). Host side. */
    public class_2540 writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /** writeVarInt(int): 7 bits per byte, high bit set while more follow. Host side. */
    public class_2540 writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    // ---- reading ----

    public String method_19772() { // readString()
        int length = readVarInt();
        // Minecraft throws DecoderException and also rejects a decoded string over 32767 chars;
        // this stub checks only the byte length.
        if (length < 0 || length > MAX_STRING_LENGTH * 3) {
            throw new IllegalStateException("The received encoded string buffer length is not allowed: " + length);
        }
        need(length);
        String string = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return string;
    }

    public int readInt() { // readInt()
        need(4);
        int value = ((data[readerIndex] & 0xFF) << 24) | ((data[readerIndex + 1] & 0xFF) << 16)
                | ((data[readerIndex + 2] & 0xFF) << 8) | (data[readerIndex + 3] & 0xFF);
        readerIndex += 4;
        return value;
    }

    public boolean readBoolean() { // readBoolean()
        return readByte() != 0;
    }

    /** readFloat(). Host side. */
    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    /** readLong(). Host side. */
    public long readLong() {
        long high = readInt() & 0xFFFFFFFFL;
        long low = readInt() & 0xFFFFFFFFL;
        return (high << 32) | low;
    }

    /** readDouble(). Host side. */
    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** readByte(). Host side. */
    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    /** readVarInt(). Host side. */
    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    // ---- host side ----

    /** readableBytes(): bytes written but not read yet. Host side. */
    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    /** toByteArray(): every byte written so far. Host side. */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, writerIndex);
    }

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
        }
    }

    private void need(int count) {
        if (readerIndex + count > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + count
                    + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }
}
