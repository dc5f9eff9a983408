// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: owns the worlds, the player
// manager, the one command manager (class_2170), the advancement loader, the registries, the data-pack resource manager
// (set by the launcher) and the run directory. execute(Runnable) runs the task at once; what a client sends
// waits in a queue until the server next handles its network input (runIncoming), as packets do in the game.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.class_2170;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3300;
import net.minecraft.class_3324;
import net.minecraft.class_5455;

public class MinecraftServer {
    private static MinecraftServer current;

    private final Path runDirectory;
    private final List<class_3218> worlds = new ArrayList<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_2989 advancementLoader = new class_2989();
    private final class_5455 registryManager = class_5455.createDefault();
    private class_3300 resourceManager;
    private final Queue<Runnable> incoming = new ArrayDeque<>();

    /** host side: a server whose world data lives under runDir; it becomes MinecraftServer.getCurrent(). */
    public MinecraftServer(Path runDir) {
        this.runDirectory = runDir;
        current = this;
    }

    /** host side: the server created last, or null. */
    public static MinecraftServer getCurrent() {
        return current;
    }

    public Iterable<class_3218> method_3738() { // getWorlds()
        return worlds;
    }

    /** host side: the first world (the overworld), or null before one is created. */
    public class_3218 getOverworld() {
        return worlds.isEmpty() ? null : worlds.get(0);
    }

    /** host side: called by the class_3218 constructor. */
    public void addWorld(class_3218 world) {
        if (!worlds.contains(world)) {
            worlds.add(world);
        }
    }

    public class_3324 method_3760() { // getPlayerManager()
        return playerManager;
    }

    public class_2170 method_3734() { // getCommandManager()
        return commandManager;
    }

    public class_2989 method_3851() { // getAdvancementLoader()
        return advancementLoader;
    }

    /** host side: the registries every world of this server uses. */
    public class_5455 getRegistryManager() {
        return registryManager;
    }

    public class_3300 method_34864() { // getResourceManager()
        return resourceManager;
    }

    /** host side: the data-pack resources (set before firing the reload listeners). */
    public void setResourceManager(class_3300 resourceManager) {
        this.resourceManager = resourceManager;
    }

    public Path method_3831() { // getRunDirectory()
        return runDirectory;
    }

    /** execute(Runnable): runs the task at once (everything is on one thread here). */
    public void execute(Runnable task) {
        // Unlike the game's server, which queues a task sent from another thread and runs it later
        // on the server thread, this stub always runs the task at once on the caller's thread.
        task.run();
    }

    /** host side: a packet or chat command from the client, handled at the server's next runIncoming(). */
    public void queueFromClient(Runnable task) {
        incoming.add(task);
    }

    /** host side: handles everything the client has sent, in order. */
    public void runIncoming() {
        Runnable task;
        while ((task = incoming.poll()) != null) {
            task.run();
        }
    }
}
