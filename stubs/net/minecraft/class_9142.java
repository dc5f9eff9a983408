// Stand-in for Minecraft's net.minecraft.network.codec.PacketEncoder (class_9142): writes a value to a buffer.
package net.minecraft;

@FunctionalInterface
public interface class_9142<O, T> {
    void encode(O buf, T value); // encode(buf, value)
}
