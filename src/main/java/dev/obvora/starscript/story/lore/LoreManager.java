package dev.obvora.starscript.story.lore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Manages the lore system for Starscript stories.
 * Handles lore discovery, unlocking, and tracking player progress.
 */
public class LoreManager {

    // Story ID -> Lore ID -> LoreEntry
    private static final Map<String, Map<String, LoreEntry>> STORY_LORE = new HashMap<>();

    // UUID -> Story ID -> Set of discovered Lore IDs
    private static final Map<UUID, Map<String, Set<String>>> PLAYER_DISCOVERIES = new HashMap<>();

    // Proximity-based lore triggers (story ID -> list of proximity lores)
    private static final Map<String, List<ProximityLore>> PROXIMITY_LORE = new HashMap<>();

    /**
     * Represents a lore entry discoverable by proximity.
     */
    private static class ProximityLore {
        final String loreId;
        final class_2338 position;
        final double radius;

        ProximityLore(String loreId, class_2338 position, double radius) {
            this.loreId = loreId;
            this.position = position;
            this.radius = radius;
        }

        boolean isInRange(class_2338 playerPos) {
            // Compares squared distance against radius squared to avoid a square root; with radius
            // 5.0 a block 3, 4, 0 away gives 25, which is just in range.
            return position.method_10262(playerPos) <= radius * radius;
        }
    }

    /**
     * Registers lore entries for a story.
     *
     * @param storyId The story ID
     * @param loreArray JSON array of lore definitions
     */
    public static void registerLore(String storyId, JsonArray loreArray) {
        // A null or empty array leaves the story with no lore and no proximity list registered at
        // all.
        if (loreArray == null || loreArray.isEmpty()) {
            return;
        }

        Map<String, LoreEntry> loreMap = STORY_LORE.computeIfAbsent(storyId, k -> new HashMap<>());
        List<ProximityLore> proximityList = PROXIMITY_LORE.computeIfAbsent(storyId, k -> new ArrayList<>());

        for (int i = 0; i < loreArray.size(); i++) {
            JsonObject loreJson = loreArray.get(i).getAsJsonObject();
            // Every lore object must carry an "id"; a missing one throws here and stops
            // registration of the remaining entries.
            String loreId = loreJson.get("id").getAsString();

            LoreEntry entry = LoreEntry.fromJson(loreId, loreJson);
            // A repeated ID replaces the earlier entry in the map, but a proximity lore is still
            // added to the list for each occurrence.
            loreMap.put(loreId, entry);

            // Register proximity lores
            if ("proximity".equals(entry.getDiscoveryMethod())) {
                JsonObject discoveryData = entry.getDiscoveryData();
                // A proximity lore without a position is stored as an entry but can never be found
                // by proximity, only by an explicit unlock.
                if (discoveryData.has("position")) {
                    JsonArray posArray = discoveryData.getAsJsonArray("position");
                    class_2338 pos = new class_2338(
                        posArray.get(0).getAsInt(),
                        posArray.get(1).getAsInt(),
                        posArray.get(2).getAsInt()
                    );
                    // When no radius is given, the player must come within 5 blocks of the
                    // position.
                    double radius = discoveryData.has("radius") ?
                        discoveryData.get("radius").getAsDouble() : 5.0;
                    proximityList.add(new ProximityLore(loreId, pos, radius));
                }
            }

            StarscriptConfig.debug("LoreManager",
                "Registered lore: " + loreId + " for story " + storyId);
        }

        StarscriptConfig.info("LoreManager",
            "Registered " + loreMap.size() + " lore entries for story " + storyId);
    }

    /**
     * Triggers unlocking of a lore entry.
     *
     * @param player The player
     * @param data Action data containing lore_id
     */
    public static void unlockLore(class_3222 player, JsonObject data) {
        try {
            // Without a story_id the lookup uses "unknown", which normally finds no entry and only
            // logs a warning; a missing lore_id throws and is caught and logged below.
            String storyId = data.has("story_id") ? data.get("story_id").getAsString() : "unknown";
            String loreId = data.get("lore_id").getAsString();

            discoverLore(player, storyId, loreId, true);
        } catch (Exception e) {
            StarscriptConfig.error("LoreManager", "Failed to unlock lore", e);
        }
    }

    /**
     * Discovers a lore entry for a player.
     *
     * @param player The player
     * @param storyId The story ID
     * @param loreId The lore ID
     * @param showMessage Whether to show a discovery message
     */
    public static void discoverLore(class_3222 player, String storyId, String loreId, boolean showMessage) {
        LoreEntry entry = getLoreEntry(storyId, loreId);
        if (entry == null) {
            StarscriptConfig.warn("LoreManager", "Lore entry not found: " + loreId);
            return;
        }

        Set<String> discovered = getDiscoveredLore(player.method_5667(), storyId);
        // Discovery is one-time: a repeat call returns before the flag, sound, message and
        // trigger, so each fires at most once per player and lore.
        if (discovered.contains(loreId)) {
            StarscriptConfig.debug("LoreManager", "Lore already discovered: " + loreId);
            return;
        }

        // Mark as discovered
        discovered.add(loreId);

        // Set flag for other systems
        StoryStateManager.setFlag(player, storyId, "lore_" + loreId);

        // Show notification
        if (showMessage) {
            player.method_7353(class_2561.method_43470("§6§l✦ Lore Discovered ✦"), false);
            player.method_7353(class_2561.method_43470(entry.getFormattedTitle()), false);
            player.method_7353(class_2561.method_43470("§7Check your journal to read it."), false);
        }
        // The sound plays even when showMessage is false, so silent unlocks still give audible
        // feedback. Played through the world with no player left out: a player's own playSound
        // leaves that player out.
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14627, class_3419.field_15248, 1.0F, 1.0F); // playSound(..., PLAYERS, ...)

        StarscriptConfig.info("LoreManager",
            "Player " + player.method_5477().getString() + " discovered lore: " + loreId);

        // Check if this triggers other actions
        StoryEngine.checkTrigger(player, storyId, "lore_discover", loreId);
    }

    /**
     * Checks for proximity-based lore discovery.
     *
     * @param player The player to check
     * @param storyId The story ID
     */
    public static void checkProximityDiscovery(class_3222 player, String storyId) {
        List<ProximityLore> proximityLore = PROXIMITY_LORE.get(storyId);
        if (proximityLore == null || proximityLore.isEmpty()) {
            return;
        }

        class_2338 playerPos = player.method_24515();
        Set<String> discovered = getDiscoveredLore(player.method_5667(), storyId);

        for (ProximityLore proxLore : proximityLore) {
            // The discovered check is repeated here to skip entries cheaply; discoverLore adds to
            // the same set, so later entries in this loop see it updated.
            if (!discovered.contains(proxLore.loreId) && proxLore.isInRange(playerPos)) {
                discoverLore(player, storyId, proxLore.loreId, true);
            }
        }
    }

    /**
     * Gets a specific lore entry.
     */
    public static LoreEntry getLoreEntry(String storyId, String loreId) {
        Map<String, LoreEntry> loreMap = STORY_LORE.get(storyId);
        return loreMap != null ? loreMap.get(loreId) : null;
    }

    /**
     * Gets all lore entries for a story.
     */
    public static Map<String, LoreEntry> getAllLore(String storyId) {
        return STORY_LORE.getOrDefault(storyId, Collections.emptyMap());
    }

    /**
     * Gets discovered lore IDs for a player.
     */
    public static Set<String> getDiscoveredLore(UUID playerUuid, String storyId) {
        // Creates empty maps and sets on first access, so even a read-only query for a player who
        // has gone offline adds an entry again until the next disconnect.
        return PLAYER_DISCOVERIES
            .computeIfAbsent(playerUuid, k -> new HashMap<>())
            .computeIfAbsent(storyId, k -> new HashSet<>());
    }

    /**
     * Checks if a lore entry is discovered by a player.
     */
    public static boolean isDiscovered(UUID playerUuid, String storyId, String loreId) {
        return getDiscoveredLore(playerUuid, storyId).contains(loreId);
    }

    /**
     * Gets the completion percentage for a player's lore collection.
     */
    public static double getCompletionPercent(UUID playerUuid, String storyId) {
        Map<String, LoreEntry> allLore = getAllLore(storyId);
        if (allLore.isEmpty()) {
            // A story without lore counts as fully complete, which also avoids dividing by zero.
            return 100.0;
        }

        Set<String> discovered = getDiscoveredLore(playerUuid, storyId);
        // For example, 3 discovered of 8 entries gives 37.5; discovered IDs that are no longer
        // registered still count here, so this can go above 100.
        return (discovered.size() * 100.0) / allLore.size();
    }

    /**
     * Gets lore entries grouped by category.
     */
    public static Map<String, List<LoreEntry>> getLoreByCategory(String storyId) {
        Map<String, LoreEntry> allLore = getAllLore(storyId);

        return allLore.values().stream()
            .collect(Collectors.groupingBy(LoreEntry::getCategory));
    }

    /**
     * Gets discovered lore entries for a player, sorted by unlock order.
     */
    public static List<LoreEntry> getDiscoveredEntries(UUID playerUuid, String storyId) {
        Set<String> discoveredIds = getDiscoveredLore(playerUuid, storyId);
        Map<String, LoreEntry> allLore = getAllLore(storyId);

        return discoveredIds.stream()
            .map(allLore::get)
            .filter(Objects::nonNull)
            .sorted(Comparator.comparingInt(LoreEntry::getUnlockOrder))
            .collect(Collectors.toList());
    }

    /**
     * Gets undiscovered lore count for a player.
     */
    public static int getUndiscoveredCount(UUID playerUuid, String storyId) {
        Map<String, LoreEntry> allLore = getAllLore(storyId);
        Set<String> discovered = getDiscoveredLore(playerUuid, storyId);
        // Uses raw set size, so discovered IDs that are no longer registered can make this count
        // smaller than the true number, or even negative.
        return allLore.size() - discovered.size();
    }

    /**
     * Resets lore progress for a player.
     */
    public static void resetProgress(UUID playerUuid, String storyId) {
        Map<String, Set<String>> playerLore = PLAYER_DISCOVERIES.get(playerUuid);
        if (playerLore != null) {
            playerLore.remove(storyId);
        }
        StarscriptConfig.info("LoreManager", "Reset lore progress for player " + playerUuid);
    }

    /**
     * Clears all data for a player (disconnect cleanup).
     */
    public static void clearPlayerData(UUID playerUuid) {
        // Discoveries live only in memory and are dropped on disconnect, so anything not saved
        // elsewhere is gone when the player rejoins.
        PLAYER_DISCOVERIES.remove(playerUuid);
    }

    /**
     * Clears all loaded lore data.
     */
    public static void clear() {
        STORY_LORE.clear();
        PLAYER_DISCOVERIES.clear();
        PROXIMITY_LORE.clear();
    }

    /**
     * Gets statistics about lore for a player.
     */
    public static LoreStats getStats(UUID playerUuid, String storyId) {
        Map<String, LoreEntry> allLore = getAllLore(storyId);
        Set<String> discovered = getDiscoveredLore(playerUuid, storyId);

        int total = allLore.size();
        int discoveredCount = discovered.size();
        // Matches getCompletionPercent: 100 when a story has no lore, otherwise discovered over
        // total times 100.
        double percent = total > 0 ? (discoveredCount * 100.0) / total : 100.0;

        Map<LoreEntry.LoreType, Integer> byType = new HashMap<>();
        for (LoreEntry entry : allLore.values()) {
            // Only registered entries are counted by type, so byType can add up to less than
            // discoveredCount.
            if (discovered.contains(entry.getId())) {
                byType.merge(entry.getType(), 1, Integer::sum);
            }
        }

        return new LoreStats(total, discoveredCount, percent, byType);
    }

    /**
     * Statistics about lore discovery for a player.
     */
    public static class LoreStats {
        public final int totalLore;
        public final int discoveredLore;
        public final double completionPercent;
        public final Map<LoreEntry.LoreType, Integer> byType;

        public LoreStats(int total, int discovered, double percent, Map<LoreEntry.LoreType, Integer> byType) {
            this.totalLore = total;
            this.discoveredLore = discovered;
            this.completionPercent = percent;
            this.byType = byType;
        }

        @Override
        public String toString() {
            return String.format("LoreStats{%d/%d (%.1f%%)}", discoveredLore, totalLore, completionPercent);
        }
    }
}
