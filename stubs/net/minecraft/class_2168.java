// Stand-in for Minecraft's net.minecraft.server.command.ServerCommandSource (class_2168): who runs a command
// (a player, or the console when the player is null), its server and permission level; feedback and errors
// are printed ("[chat] ..." to a player, "[console] ..." for the console, "[error] ..." for errors).
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int permissionLevel;

    /** host side: a source for the player (or for the console when player is null) with this permission level. */
    public class_2168(MinecraftServer server, class_3222 player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer method_9211() { // getServer()
        return server;
    }

    /** getPlayer(): the player running the command, or null for the console. */
    public class_3222 method_44023() { // getPlayer()
        return player;
    }

    public boolean method_9259(int level) { // hasPermissionLevel(int): whether this source may run commands needing that level
        return permissionLevel >= level;
    }

    /** host side: the permission level of this source. */
    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** sendFeedback(Supplier<Text>, boolean broadcastToOps): a chat message to the player, or a console line. */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) { // sendFeedback
        class_2561 text = feedbackSupplier.get();
        // broadcastToOps is ignored here; Minecraft, when it is true, also tells other online
        // operators.
        if (player != null) {
            player.method_7353(text, false);
        } else {
            System.out.println("[console] " + text.getString().replaceAll("\u00a7.", ""));
        }
    }

    /** sendError(Text): printed as "[error] <text>". */
    public void method_9213(class_2561 message) { // sendError(Text)
        System.out.println("[error] " + message.getString().replaceAll("\u00a7.", ""));
    }
}
