// Stand-in for Minecraft's net.minecraft.server.PlayerManager (class_3324): the players connected
// to the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /** host side */
    public class_3324() {
    }

    public List<class_3222> method_14571() { // getPlayerList()
        return players;
    }

    /** host side: connect a player: it joins the list and its world (fire the join event afterwards). */
    public void addPlayer(class_3222 player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        if (player.method_51469() != null) {
            player.method_51469().addPlayer(player);
        }
    }

    /** host side: disconnect a player: it leaves the list and its world. */
    public void removePlayer(class_3222 player) {
        players.remove(player);
        if (player.method_51469() != null) {
            player.method_51469().removeEntity(player);
        }
    }
}
