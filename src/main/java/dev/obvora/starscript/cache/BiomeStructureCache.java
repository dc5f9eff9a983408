package dev.obvora.starscript.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Cache for biome checks to avoid expensive repeated lookups.
 * Caches results per-player with movement sensitivity to invalidate when player
 * moves significantly.
 */
public class BiomeStructureCache {

    /**
     * Three maps keyed by player UUID. clearPlayer and clearAll always touch all three together,
     * so they stay in step.
     */
    private static final Map<UUID, CachedPosition> LAST_CHECK_POSITIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, String> CURRENT_BIOMES = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_CHECK_TIMES = new ConcurrentHashMap<>();

    /** Minimum distance (blocks) player must move before recheck */
    private static final double MIN_MOVE_DISTANCE = 8.0;

    /** Minimum ticks between cache checks */
    private static final long MIN_CHECK_INTERVAL = 20;

    private static class CachedPosition {
        final double x, y, z;

        CachedPosition(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        double distanceTo(double otherX, double otherY, double otherZ) {
            double dx = x - otherX;
            double dy = y - otherY;
            double dz = z - otherZ;
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
    }

    /**
     * Not supported; always throws {@link UnsupportedOperationException}.
     * Use {@link #isPlayerInBiome(class_3222, class_3218, String, long)}.
     */
    public static boolean isPlayerInBiome(net.minecraft.class_3222 player, String requiredBiomeId, long currentTick) {
        // Kept so callers get a clear error naming the overload that also takes the world.
        throw new UnsupportedOperationException("Use isPlayerInBiome(player, world, biomeName, currentTick) instead");
    }

    /**
     * Not supported; always throws {@link UnsupportedOperationException}.
     * Use {@link #getCurrentBiome(class_3222, class_3218, long)}.
     */
    public static String getCurrentBiome(net.minecraft.class_3222 player, long currentTick) {
        throw new UnsupportedOperationException("Use getCurrentBiome(player, world, currentTick) instead");
    }

    /**
     * Checks if the player is in the given biome (e.g. "minecraft:plains"), re-reading it only when the
     * time and distance limits allow.
     */
    public static boolean isPlayerInBiome(class_3222 player, class_3218 world, String biomeName, long currentTick) {
        return biomeName.equals(getCurrentBiome(player, world, currentTick));
    }

    /**
     * The player's biome id, from the cache unless the time and distance limits allow a new read.
     */
    public static String getCurrentBiome(class_3222 player, class_3218 world, long currentTick) {
        net.minecraft.class_2338 playerPos = player.method_24515();
        if (shouldUpdateCache(player.method_5667(), playerPos, currentTick)) {
            updateBiomeCache(player, world, playerPos, currentTick);
        }
        return CURRENT_BIOMES.get(player.method_5667());
    }

    /**
     * Determines if cache should be updated based on movement and time.
     */
    private static boolean shouldUpdateCache(UUID playerId, net.minecraft.class_2338 pos, long currentTick) {
        // A missing time means this player was never checked, so the time limit is skipped.
        Long lastCheckTime = LAST_CHECK_TIMES.get(playerId);

        // Check if enough time has passed
        if (lastCheckTime != null && currentTick - lastCheckTime < MIN_CHECK_INTERVAL) {
            return false;
        }

        // Check if player has moved significantly
        CachedPosition lastPos = LAST_CHECK_POSITIONS.get(playerId);
        // With no stored position the player counts as having moved far enough.
        if (lastPos != null) {
            double distance = lastPos.distanceTo(pos.method_10263(), pos.method_10264(), pos.method_10260());
            // Block coordinates are compared, so going from (0,64,0) to (6,64,6) covers about 8.49
            // blocks and passes the 8.0 limit.
            if (distance < MIN_MOVE_DISTANCE) {
                return false;
            }
        }

        // Both the time limit and the distance limit have passed.
        return true;
    }

    /**
     * Updates the cached biome for a player.
     */
    private static void updateBiomeCache(net.minecraft.class_3222 player, class_3218 world, net.minecraft.class_2338 playerPos, long currentTick) {
        UUID playerId = player.method_5667();

        // Look up the biome entry at the player's block position
        net.minecraft.class_6880<net.minecraft.class_1959> biomeEntry =
            world.method_23753(playerPos);
        // An entry with no registry key is stored as "unknown" rather than null.
        String biomeId = biomeEntry.method_40230()
            .map(key -> key.method_29177().toString())
            .orElse("unknown");

        // Update cache
        CURRENT_BIOMES.put(playerId, biomeId);
        // The position is saved together with the biome, so later distance checks measure from
        // where the biome was read.
        LAST_CHECK_POSITIONS.put(playerId, new CachedPosition(playerPos.method_10263(), playerPos.method_10264(), playerPos.method_10260()));
        LAST_CHECK_TIMES.put(playerId, currentTick);
    }

    /**
     * Clears cache for a specific player.
     */
    public static void clearPlayer(UUID playerId) {
        LAST_CHECK_POSITIONS.remove(playerId);
        CURRENT_BIOMES.remove(playerId);
        LAST_CHECK_TIMES.remove(playerId);
    }

    /**
     * Clears all cached data.
     */
    public static void clearAll() {
        LAST_CHECK_POSITIONS.clear();
        CURRENT_BIOMES.clear();
        LAST_CHECK_TIMES.clear();
    }

    /**
     * @deprecated Use {@link #forceUpdate(class_3222, class_3218, long)} instead
     */
    @Deprecated
    public static void forceUpdate(net.minecraft.class_3222 player, long currentTick) {
        throw new UnsupportedOperationException("Use forceUpdate(player, world, currentTick) instead");
    }

    /**
     * Forces immediate cache update for a player.
     *
     * @param player Player to update
     * @param world The player's world
     * @param currentTick Current tick
     */
    public static void forceUpdate(net.minecraft.class_3222 player, class_3218 world, long currentTick) {
        // Reads the biome at once, without the time or distance limits.
        net.minecraft.class_2338 playerPos = player.method_24515();
        updateBiomeCache(player, world, playerPos, currentTick);
    }

    /**
     * Gets statistics about cache usage (for debugging).
     */
    public static Map<String, Integer> getStatistics() {
        Map<String, Integer> stats = new HashMap<>();
        // The two counts can differ only while a put or remove across the maps is still in
        // progress.
        stats.put("cached_players", CURRENT_BIOMES.size());
        stats.put("positions_cached", LAST_CHECK_POSITIONS.size());
        return stats;
    }
}
