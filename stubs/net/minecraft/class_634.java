// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayNetworkHandler (class_634): the client's
// connection. A chat command is handed to the host-side sink the launcher sets (which dispatches it on the
// server); the player list is a plain list the launcher fills.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public class class_634 {
    /** host side: receives each command line sent with sendChatCommand (without the leading "/"). */
    public Consumer<String> commandSink;
    /** host side: every command line sent, in order. */
    public final List<String> sentCommands = new ArrayList<>();
    private final List<class_640> playerList = new ArrayList<>();

    /** host side */
    public class_634() {
    }

    /** host side: a handler whose commands go to the given sink. */
    public class_634(Consumer<String> commandSink) {
        this.commandSink = commandSink;
    }

    public void method_45730(String command) { // sendChatCommand(String)
        sentCommands.add(command);
        // Without a sink the command is only recorded, while the game sends it to the server.
        if (commandSink != null) {
            commandSink.accept(command);
        }
    }

    public Collection<class_640> method_2880() { // getPlayerList()
        return playerList;
    }

    public class_640 method_2871(UUID uuid) { // getPlayerListEntry(UUID)
        for (class_640 entry : playerList) {
            if (entry.method_2966() != null && uuid != null && uuid.equals(entry.method_2966().id())) {
                return entry;
            }
        }
        return null;
    }

    /** host side: adds a player to the player list. */
    public void addPlayer(class_640 entry) {
        playerList.add(entry);
    }
}
