// Stand-in for Minecraft's net.minecraft.server.network.ServerPlayNetworkHandler (class_3244): a player's
// connection, as handed to the join and disconnect events; only its player is kept, and a vanilla packet
// sent through it is printed.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;

    /** host side: the connection of this player. */
    public class_3244(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() { // getPlayer() (PlayerAssociatedNetworkHandler)
        return player;
    }

    public void method_14364(class_2596<?> packet) { // sendPacket(Packet): prints the packet's line
        System.out.println(packet);
    }
}
