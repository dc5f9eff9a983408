// Stand-in for Minecraft's net.minecraft.world.World (class_1937): weather, time of day, block
// states (air unless set), one biome, its entities (players included) and the registries. Sounds
// (also printed as "[sound] <id>"), explosions and dropped items are recorded in lists the launcher can read.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1922 {
    public final class_5819 field_9229 = class_5819.create(); // random

    private boolean raining;
    private boolean thundering;
    private long timeOfDay;
    private final Map<class_2338, class_2680> blockStates = new HashMap<>();
    private class_6880<class_1959> biome;
    private class_5455 registryManager;
    private class_5321<class_1937> dimension = class_5321.of(class_7924.DIMENSION, class_2960.method_60655("minecraft", "overworld"));
    /** host side: every entity in this world, players included, in the order they came in. */
    protected final List<class_1297> entities = new ArrayList<>();

    /** host side: a sound the mod asked for. category is null for an entity's own sound. */
    public record PlayedSound(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    /** host side: an explosion the mod asked for. */
    public record Explosion(class_1297 source, double x, double y, double z, float power, boolean createFire, class_7867 sourceType) {
    }

    private final List<PlayedSound> sounds = new ArrayList<>();
    private final List<Explosion> explosions = new ArrayList<>();
    private final List<class_1542> droppedItems = new ArrayList<>();

    /** host side: a world using the given registries (class_5455.createDefault() when null). */
    protected class_1937(class_5455 registryManager) {
        this.registryManager = registryManager != null ? registryManager : class_5455.createDefault();
    }

    // ---- weather and time ----

    public boolean method_8419() { // isRaining()
        return raining;
    }

    public boolean method_8546() { // isThundering()
        return thundering;
    }

    public long method_8532() { // getTimeOfDay()
        return timeOfDay;
    }

    /** host side: set the weather (thunder implies rain). */
    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining || thundering;
        this.thundering = thundering;
    }

    /** host side: set the time of day in ticks (0 = sunrise, 6000 = noon, 13000 = night, 18000 = midnight). */
    public void setTimeOfDay(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public class_5321<class_1937> method_27983() { // getRegistryKey(): the dimension, minecraft:overworld unless set
        return dimension;
    }

    /** host side: make this world the given dimension. */
    public void setDimension(class_2960 id) {
        dimension = class_5321.of(class_7924.DIMENSION, id);
    }

    // ---- blocks ----

    @Override
    public class_2680 method_8320(class_2338 pos) { // getBlockState(BlockPos): air where nothing was put
        class_2680 state = blockStates.get(pos);
        return state != null ? state : airState();
    }

    /**
     * Always true here, and the flags are ignored; Minecraft returns false when the state is
     * unchanged or the position is outside the world, and uses the flags for neighbour and client
     * updates.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) { // setBlockState(BlockPos, BlockState, flags)
        setBlockStateAt(pos, state);
        return true;
    }

    /** host side: put a block state at a position (null or air clears it). */
    public void setBlockStateAt(class_2338 pos, class_2680 state) {
        class_2338 key = new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260());
        if (state == null || state.isAir()) {
            blockStates.remove(key);
        } else {
            blockStates.put(key, state);
        }
    }

    /** host side: the positions holding a block other than air. */
    public Map<class_2338, class_2680> getPlacedBlocks() {
        return blockStates;
    }

    private static class_2680 airState() {
        return class_7923.field_41175.method_63535(class_2960.method_60655("minecraft", "air")).method_9564();
    }

    // ---- biome ----

    public class_6880<class_1959> method_23753(class_2338 pos) { // getBiome(BlockPos): the world's one biome (plains unless set)
        if (biome == null) {
            biome = biomeEntry(class_2960.method_60655("minecraft", "plains"));
        }
        return biome;
    }

    /** host side: the biome everywhere in this world, e.g. setBiome(Identifier.of("minecraft:desert")). */
    public void setBiome(class_2960 biomeId) {
        this.biome = biomeEntry(biomeId);
    }

    /** host side: the registered entry for a biome id, registering a new biome on first use. */
    public class_6880<class_1959> biomeEntry(class_2960 biomeId) {
        class_2378<class_1959> registry = registryManager.method_30530(class_7924.BIOME);
        return registry.method_10223(biomeId).orElseGet(() -> registry.register(biomeId, new class_1959()));
    }

    // ---- registries ----

    public class_5455 method_30349() { // getRegistryManager()
        return registryManager;
    }

    // ---- entities ----

    public boolean method_8649(class_1297 entity) { // spawnEntity(Entity)
        // Always true in this stub; Minecraft's world refuses, returning false, an entity whose
        // UUID is already loaded.
        addEntity(entity);
        return true;
    }

    /** host side: put an entity into this world without any message. */
    public void addEntity(class_1297 entity) {
        if (entity.getWorld() != null && entity.getWorld() != this) {
            entity.getWorld().removeEntity(entity);
        }
        entity.setWorld(this);
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    /** host side: take an entity out of this world. */
    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    /** host side: all entities in this world, players included. */
    public List<class_1297> getEntities() {
        return entities;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) { // getOtherEntities(Entity, Box, Predicate)
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.method_5829().intersects(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<class_1297> method_8335(class_1297 except, class_238 box) { // getOtherEntities(Entity, Box)
        return method_8333(except, box, entity -> true);
    }

    public List<? extends class_1657> method_18456() { // getPlayers()
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity instanceof class_1657 player) {
                players.add(player);
            }
        }
        return players;
    }

    public class_1657 method_18470(UUID uuid) { // getPlayerByUuid(UUID), null when none
        for (class_1657 player : method_18456()) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    // ---- effects (recorded) ----

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) { // playSound(PlayerEntity, BlockPos, SoundEvent, SoundCategory, volume, pitch)
        // Only recorded and printed here; Minecraft sends the sound to nearby players other than
        // except.
        recordSound(except, pos, sound, category, volume, pitch);
    }

    /** host side: record (and print) a sound. */
    public void recordSound(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        sounds.add(new PlayedSound(except, pos, sound, category, volume, pitch));
        System.out.println("[sound] " + sound);
    }

    public void method_8537(class_1297 entity, double x, double y, double z, float power, boolean createFire, class_7867 sourceType) { // createExplosion(Entity, x, y, z, power, createFire, ExplosionSourceType)
        // Only recorded; unlike Minecraft, no block is broken, no entity is hurt and no fire is
        // set.
        explosions.add(new Explosion(entity, x, y, z, power, createFire, sourceType));
    }

    /** host side: record an item dropped by a player. */
    public void recordDroppedItem(class_1542 item) {
        droppedItems.add(item);
    }

    /** host side: the sounds played so far. */
    public List<PlayedSound> getSounds() {
        return sounds;
    }

    /** host side: the explosions created so far. */
    public List<Explosion> getExplosions() {
        return explosions;
    }

    /** host side: the items dropped so far. */
    public List<class_1542> getDroppedItems() {
        return droppedItems;
    }

    // Stand-in for World.ExplosionSourceType (class_1937$class_7867): what caused an explosion.
    public enum class_7867 {
        /**
         * Only this constant exists here; Minecraft's enum has several source types.
         */
        field_40888 // the source type the mod gives a boss's explosion (a mob)
    }
}
