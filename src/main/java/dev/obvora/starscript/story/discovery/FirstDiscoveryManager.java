/*
 * Records which player first reached each story location, keyed by storyId + ":" + locationId in
 * two static maps shared by all players. checkFirstDiscovery claims a key once, setting a story
 * flag and messaging the winner; later callers get false, and getDiscoveryNodeId uses that result
 * to choose between two node ids. saveData and loadData persist only discoverer UUIDs, and
 * timestamps are rebuilt at load time.
 */
package dev.obvora.starscript.story.discovery;

import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryStateManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class FirstDiscoveryManager {
    /**
     * Key to the first discoverer's UUID; an entry here means the location counts as discovered.
     */
    private static final Map<String, UUID> FIRST_DISCOVERERS = new HashMap<>();
    /**
     * Key to discovery millis, or to load time for restored entries.
     */
    private static final Map<String, Long> DISCOVERY_TIMESTAMPS = new HashMap<>();

    /**
     * The first caller for a key wins and gets true, and the flag name is first_discoverer_ plus
     * locationId. Later calls return false, even from the same player.
     */
    public static boolean checkFirstDiscovery(class_3222 player, String storyId, String locationId) {
        String key = storyId + ":" + locationId;

        if (!FIRST_DISCOVERERS.containsKey(key)) {
            FIRST_DISCOVERERS.put(key, player.method_5667());
            DISCOVERY_TIMESTAMPS.put(key, System.currentTimeMillis());

            StoryStateManager.setFlag(player, storyId, "first_discoverer_" + locationId);

            StarscriptConfig.info("FirstDiscoveryManager",
                player.method_5477().getString() + " is the first to discover: " +
                locationId + " in story " + storyId);

            player.method_7353(class_2561.method_43470("§6§l✦ First Discovery! ✦"), false);
            player.method_7353(class_2561.method_43470("§7You are the first to discover this location!"), false);

            return true;
        }

        return false;
    }

    public static boolean isFirstDiscoverer(UUID playerId, String storyId, String locationId) {
        String key = storyId + ":" + locationId;
        // False when nobody has discovered the key, since equals(null) is false.
        return playerId.equals(FIRST_DISCOVERERS.get(key));
    }

    public static UUID getFirstDiscoverer(String storyId, String locationId) {
        String key = storyId + ":" + locationId;
        return FIRST_DISCOVERERS.get(key);
    }

    public static long getDiscoveryTimestamp(String storyId, String locationId) {
        String key = storyId + ":" + locationId;
        // 0 when no timestamp is stored.
        return DISCOVERY_TIMESTAMPS.getOrDefault(key, 0L);
    }

    public static boolean hasBeenDiscovered(String storyId, String locationId) {
        String key = storyId + ":" + locationId;
        return FIRST_DISCOVERERS.containsKey(key);
    }

    /**
     * Not a pure lookup: it calls checkFirstDiscovery, so the first call for a key claims it, sets
     * the flag and sends the messages.
     */
    public static String getDiscoveryNodeId(class_3222 player, String storyId, String locationId,
                                            String firstNodeId, String alteredNodeId) {
        if (checkFirstDiscovery(player, storyId, locationId)) {
            return firstNodeId;
        } else {
            return alteredNodeId;
        }
    }

    public static void resetDiscovery(String storyId, String locationId) {
        String key = storyId + ":" + locationId;
        FIRST_DISCOVERERS.remove(key);
        DISCOVERY_TIMESTAMPS.remove(key);
    }

    public static void clearAll() {
        FIRST_DISCOVERERS.clear();
        DISCOVERY_TIMESTAMPS.clear();
    }

    /**
     * Builds a new map from location id to UUID by stripping the "storyId:" prefix; with storyId
     * a, keys a:cave and ab:hill give only cave.
     */
    public static Map<String, UUID> getStoryDiscoveries(String storyId) {
        Map<String, UUID> discoveries = new HashMap<>();
        String prefix = storyId + ":";

        for (Map.Entry<String, UUID> entry : FIRST_DISCOVERERS.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                String locationId = entry.getKey().substring(prefix.length());
                discoveries.put(locationId, entry.getValue());
            }
        }

        return discoveries;
    }

    public static JsonObject saveData() {
        JsonObject data = new JsonObject();

        for (Map.Entry<String, UUID> entry : FIRST_DISCOVERERS.entrySet()) {
            data.addProperty(entry.getKey(), entry.getValue().toString());
        }

        return data;
    }

    /**
     * Replaces all state: both maps are cleared first, and entries whose value is not a UUID
     * string are skipped with a warning.
     */
    public static void loadData(JsonObject data) {
        FIRST_DISCOVERERS.clear();
        DISCOVERY_TIMESTAMPS.clear();

        for (String key : data.keySet()) {
            try {
                UUID uuid = UUID.fromString(data.get(key).getAsString());
                FIRST_DISCOVERERS.put(key, uuid);
                // The discovery time is not saved, so load time stands in for it.
                DISCOVERY_TIMESTAMPS.put(key, System.currentTimeMillis());
            } catch (Exception e) {
                StarscriptConfig.warn("FirstDiscoveryManager", "Failed to load discovery: " + key);
            }
        }
    }
}
