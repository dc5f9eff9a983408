// Stand-in for Minecraft's net.minecraft.entity.boss.ServerBossBar (class_3213): a boss bar the server
// shows to its players. Prints "[bossbar] <name> <percent>% shown to <player>" when a player is added,
// "[bossbar] <name> <percent>%" when its fill changes and "[bossbar] <name> removed" when cleared.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3213 extends class_1259 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(name, color, style);
    }

    public void method_14088(class_3222 player) { // addPlayer(ServerPlayerEntity)
        // The list keeps a player added twice, while the game keeps players in a set and ignores
        // the repeat.
        players.add(player);
        System.out.println("[bossbar] " + name.getString() + " " + Math.round(percent * 100) + "% shown to " + player.method_5477().getString());
    }

    @Override
    public void method_5408(float percent) { // setPercent(float): sent to its players when it changes
        if (percent != this.percent && !players.isEmpty()) {
            System.out.println("[bossbar] " + name.getString() + " " + Math.round(percent * 100) + "%");
        }
        super.method_5408(percent);
    }

    public void method_14094() { // clearPlayers()
        if (!players.isEmpty()) {
            System.out.println("[bossbar] " + name.getString() + " removed");
        }
        players.clear();
    }
}
