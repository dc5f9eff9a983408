// Stand-in for Minecraft's net.minecraft.network.codec.ValueFirstEncoder (class_9143): writes a value to a
// buffer, taking the value first.
package net.minecraft;

@FunctionalInterface
public interface class_9143<O, T> {
    void encode(T value, O buf); // encode(value, buf)
}
