// Stand-in for Minecraft's net.minecraft.server.world.ServerWorld (class_3218): a world on the
// server. It holds its players and spawned entities; spawnEntity prints
// "[spawn] <entity type id> <custom name, item stack or -> at <x> <y> <z>", particles are recorded and printed
// ("[particle] <id> x<count> at <x> <y> <z>"), and the
// structure accessor holds the structures the launcher places.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_5138 structureAccessor = new class_5138();

    /** host side: particles the mod asked for. */
    public record SpawnedParticles(class_2394 particle, double x, double y, double z, int count,
            double deltaX, double deltaY, double deltaZ, double speed) {
    }

    private final List<SpawnedParticles> particles = new ArrayList<>();

    /** host side: a world of this server, using the server's registries; it joins server.getWorlds(). */
    public class_3218(MinecraftServer server) {
        super(server.getRegistryManager());
        this.server = server;
        server.addWorld(this);
    }

    /** host side: the server this world belongs to. */
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<class_3222> method_18456() { // getPlayers()
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity instanceof class_3222 player) {
                players.add(player);
            }
        }
        return players;
    }

    /** host side: put a player into this world (no [spawn] line). */
    public void addPlayer(class_3222 player) {
        addEntity(player);
    }

    @Override
    public boolean method_8649(class_1297 entity) { // spawnEntity(Entity)
        addEntity(entity);
        class_2561 name = entity.getCustomName();
        System.out.println("[spawn] " + entity.typeIdString() + " " + (entity instanceof class_1542 item ? item.getStack()
            : name == null ? "-" : name.getString())
            + " at " + class_1297.formatCoordinates(entity.method_23317(), entity.method_23318(), entity.method_23321()));
        // This is always true here, while the game returns false when it rejects the entity, for
        // example for a duplicate UUID.
        return true;
    }

    public class_1297 method_66347(UUID uuid) { // getEntity(UUID) (newer id), null when none
        for (class_1297 entity : entities) {
            if (entity.method_5667().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public <T extends class_2394> int method_65096(T particle, double x, double y, double z, int count,
            double deltaX, double deltaY, double deltaZ, double speed) { // spawnParticles(ParticleEffect, x, y, z, count, dx, dy, dz, speed) (newer id): recorded; returns the players it reached
        particles.add(new SpawnedParticles(particle, x, y, z, count, deltaX, deltaY, deltaZ, speed));
        System.out.println("[particle] " + particle + " x" + count + " at " + class_1297.formatCoordinates(x, y, z));
        // Every player in the world is counted here, while the game counts only the players close
        // enough to be sent the particles.
        return method_18456().size();
    }

    /** host side: the particles spawned so far. */
    public List<SpawnedParticles> getParticles() {
        return particles;
    }

    public class_5138 method_27056() { // getStructureAccessor()
        return structureAccessor;
    }

    /**
     * host side: place a structure (e.g. "minecraft:village_plains") covering the given box, registering
     * the structure in this world's structure registry on first use.
     */
    public class_3449 placeStructure(class_2960 structureId, class_3341 box) {
        class_2378<class_3195> registry = method_30349().method_30530(class_7924.field_41246);
        class_3195 structure = registry.method_63535(structureId);
        if (structure == null) {
            structure = new class_3195();
            registry.register(structureId, structure);
        }
        return structureAccessor.place(structure, box);
    }

    /** host side: place a structure as a cube of the given radius around a position (e.g. the player's). */
    public class_3449 placeStructure(class_2960 structureId, class_2338 center, int radius) {
        return placeStructure(structureId, new class_3341(
            center.method_10263() - radius, center.method_10264() - radius, center.method_10260() - radius,
            center.method_10263() + radius, center.method_10264() + radius, center.method_10260() + radius));
    }

    /** host side: tick every entity of this world once (players included). */
    public void tickEntities() {
        for (class_1297 entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) {
                entity.method_5773();
            }
        }
    }

    @Override
    public String toString() {
        return "ServerWorld[overworld]";
    }
}
