// Stand-in for Minecraft's net.minecraft.network.codec.PacketDecoder (class_9141): reads a value from a buffer.
package net.minecraft;

@FunctionalInterface
public interface class_9141<I, T> {
    T decode(I buf); // decode(buf)
}
