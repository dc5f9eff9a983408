// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PacketSender: sends payloads to the other side
// of one connection (handed to the JOIN event).
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

public interface PacketSender {
    void sendPacket(class_8710 payload);
}
