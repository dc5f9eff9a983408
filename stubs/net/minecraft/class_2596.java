// Stand-in for Minecraft's net.minecraft.network.packet.Packet (class_2596): a vanilla packet sent over a
// player's connection; a stand-in packet's toString is the line printed when it is sent.
package net.minecraft;

public interface class_2596<T> {
}
