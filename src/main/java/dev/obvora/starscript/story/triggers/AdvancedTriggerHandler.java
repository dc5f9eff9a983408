package dev.obvora.starscript.story.triggers;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Handles crafting, trading, timed, proximity, and other advanced triggers
 */
public class AdvancedTriggerHandler {

    // Track crafted items per player
    private static final Map<UUID, Map<String, Map<String, Integer>>> craftedItems = new ConcurrentHashMap<>();
    // Track villager trades per player, story and profession
    private static final Map<UUID, Map<String, Map<String, Integer>>> villagerTrades = new ConcurrentHashMap<>();
    // Track time-based triggers
    private static final Map<UUID, Map<String, Integer>> storyTimers = new ConcurrentHashMap<>();
    // Track last known player state for change detection
    private static final Map<UUID, Integer> lastPlayerLevel = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, Float>> lastPlayerHealth = new ConcurrentHashMap<>();
    // Track custom event listeners
    private static final Map<String, Set<UUID>> customEventListeners = new ConcurrentHashMap<>();

    /**
     * Tick counters are kept per world, so each world's own ticks advance its counter.
     */
    private static final Map<class_3218, Integer> proximityCheckTick = new ConcurrentHashMap<>();
    /**
     * 20 ticks at the normal server rate of 20 ticks per second is one second.
     */
    private static final int PROXIMITY_CHECK_INTERVAL = 20; // Check every 1 second (20 ticks)
    private static final Map<class_3218, Integer> entityCheckTick = new ConcurrentHashMap<>();
    private static final int ENTITY_CHECK_INTERVAL = 10; // Check every 0.5 seconds

    /**
     * Register all advanced trigger handlers
     */
    public static void register() {
        StarscriptConfig.debug("Registering advanced trigger handlers...");

        // Register world tick (for timed triggers)
        ServerTickEvents.END_WORLD_TICK.register(AdvancedTriggerHandler::onWorldTick);

        StarscriptConfig.debug("✓ Advanced trigger handlers registered");
    }

    /**
     * Handle an item being crafted by a player
     */
    public static void onItemCrafted(class_3222 player, String itemId, int count) {
        StarscriptConfig
                .debug("[CRAFTING] Player " + player.method_5477().getString() + " crafted " + itemId + " x" + count);

        UUID playerId = player.method_5667();

        // Track crafted items
        craftedItems.computeIfAbsent(playerId, k -> new HashMap<>());

        // Check all stories for this player
        for (Story story : StoryLoader.getAllStories().values()) {
            // Only stories under way, or waiting on an auto-start, count crafts; progress made while
            // a story is inactive is not recorded for it.
            if (TriggerEventHandler.shouldEvaluateStoryTriggers(player, story.getId())) {
                String storyId = story.getId();

                // Increment count
                Map<String, Integer> storyItems = craftedItems.get(playerId).computeIfAbsent(storyId,
                        k -> new HashMap<>());
                int currentCount = storyItems.getOrDefault(itemId, 0);
                storyItems.put(itemId, currentCount + count);

                // Check trigger
                StoryEngine.checkTrigger(player, storyId, "crafting", itemId + "@" + (currentCount + count));
            }
        }
    }

    /**
     * Handle villager trading.
     */
    public static void onVillageTrade(class_3222 player, class_1646 villager) {
        String profession = villager.method_7231().comp_3521().method_40230().orElseThrow().method_29177().toString(); // profession().getKey().getValue()
        StarscriptConfig.debug("[VILLAGE_TRADE] Player " + player.method_5477().getString() + " traded with " + profession);

        UUID playerId = player.method_5667();
        Map<String, Map<String, Integer>> playerTrades = villagerTrades.computeIfAbsent(playerId, k -> new HashMap<>());

        // Check all stories for this player
        for (Story story : StoryLoader.getAllStories().values()) {
            if (TriggerEventHandler.shouldEvaluateStoryTriggers(player, story.getId())) {
                String storyId = story.getId();

                // Increment trade count
                int tradeCount = playerTrades.computeIfAbsent(storyId, k -> new HashMap<>()).merge(profession, 1, Integer::sum);

                // Check trigger
                StoryEngine.checkTrigger(player, storyId, "village_trade", profession + "@" + tradeCount);
            }
        }
    }

    /**
     * Handle world tick - check timed triggers
     */
    private static void onWorldTick(class_3218 world) {
        // Check timed triggers for all players
        for (class_3222 player : world.method_18456()) {
            UUID playerId = player.method_5667();
            // The timer belongs to the player, not the world, and is incremented on each world's
            // tick while the player is in that world.
            Map<String, Integer> playerTimers = storyTimers.computeIfAbsent(playerId, k -> new HashMap<>());

            for (Story story : StoryLoader.getAllStories().values()) {
                if (TriggerEventHandler.shouldEvaluateStoryTriggers(player, story.getId())) {
                    String storyId = story.getId();

                    // Increment timer
                    int currentTime = playerTimers.getOrDefault(storyId, 0) + 1;
                    playerTimers.put(storyId, currentTime);

                    // Check trigger (every second = every 20 ticks)
                    if (currentTime % 20 == 0) {
                        int seconds = currentTime / 20;
                        StoryEngine.checkTrigger(player, storyId, "timed", String.valueOf(seconds));
                    }
                }
            }
        }

        // Check proximity triggers every 1 second
        // Proximity is sampled, not checked every tick, so triggers see positions at most once per
        // interval.
        if (proximityCheckTick.merge(world, 1, Integer::sum) >= PROXIMITY_CHECK_INTERVAL) {
            proximityCheckTick.put(world, 0);
            checkProximityTriggers(world);
        }

        // Check nearby entities, health and inventory every 0.5 seconds
        if (entityCheckTick.merge(world, 1, Integer::sum) >= ENTITY_CHECK_INTERVAL) {
            entityCheckTick.put(world, 0);
            checkEntityNearbyTriggers(world);
            for (class_3222 player : world.method_18456()) {
                for (Story story : StoryLoader.getAllStories().values()) {
                    if (TriggerEventHandler.shouldEvaluateStoryTriggers(player, story.getId())) {
                        checkHealthThreshold(player, story.getId());
                        checkInventory(player, story.getId());
                    }
                }
            }
        }
    }

    /**
     * Check proximity-based triggers
     */
    private static void checkProximityTriggers(class_3218 world) {
        for (class_3222 player : world.method_18456()) {
            for (Story story : StoryLoader.getAllStories().values()) {
                if (TriggerEventHandler.shouldEvaluateStoryTriggers(player, story.getId())) {
                    // Check for proximity triggers in current position
                    String position = String.format(Locale.ROOT, "%.1f,%.1f,%.1f",
                            player.method_23317(), player.method_23318(), player.method_23321());
                    StoryEngine.checkTrigger(player, story.getId(), "proximity", position);
                }
            }
        }
    }

    /**
     * Check for entities nearby player
     */
    private static void checkEntityNearbyTriggers(class_3218 world) {
        for (class_3222 player : world.method_18456()) {
            for (Story story : StoryLoader.getAllStories().values()) {
                if (TriggerEventHandler.shouldEvaluateStoryTriggers(player, story.getId())) {
                    // Find living entities within 32 blocks
                    List<class_1297> nearbyEntities = world.method_8333(
                            player,
                            player.method_5829().method_1014(32.0),
                            (entity) -> entity instanceof class_1309);

                    for (class_1297 entity : nearbyEntities) {
                        String entityType = class_7923.field_41177.method_10221(entity.method_5864()).toString();
                        double distance = player.method_5739(entity);

                        // Format: "entity_type:distance"
                        String triggerData = String.format(Locale.ROOT, "%s:%.1f", entityType, distance);
                        StoryEngine.checkTrigger(player, story.getId(), "entity_nearby", triggerData);
                    }
                }
            }
        }
    }

    /**
     * Check if player level changed
     */
    private static void checkPlayerLevel(class_3222 player, String storyId) {
        UUID playerId = player.method_5667();
        int currentLevel = player.field_7520;

        Integer lastLevel = lastPlayerLevel.get(playerId);
        // The first observation only records the level, so no trigger fires for the starting
        // value.
        if (lastLevel == null || lastLevel != currentLevel) {
            lastPlayerLevel.put(playerId, currentLevel);

            if (lastLevel != null) {
                // Level changed
                StoryEngine.checkTrigger(player, storyId, "player_level", String.valueOf(currentLevel));
            }
        }
    }

    /**
     * Check if player health percentage changed by at least 5 points
     */
    private static void checkHealthThreshold(class_3222 player, String storyId) {
        UUID playerId = player.method_5667();
        float currentHealth = player.method_6032();
        float maxHealth = player.method_6063();
        // Stored as a percentage, so 15 of 20 health gives 75.0.
        float healthPercent = (currentHealth / maxHealth) * 100;

        Map<String, Float> storyHealth = lastPlayerHealth.computeIfAbsent(playerId, k -> new HashMap<>());
        Float lastHealth = storyHealth.get(storyId);
        // The first reading always triggers; afterwards a change of 5 or more percentage points
        // from the last reported value is needed, so slow drift of under 5 per check accumulates
        // until it crosses.
        if (lastHealth == null || Math.abs(lastHealth - healthPercent) >= 5.0f) {
            storyHealth.put(storyId, healthPercent);

            // Trigger with the new health percentage
            StoryEngine.checkTrigger(player, storyId, "health_threshold", String.format(Locale.ROOT, "%.1f", healthPercent));
        }
    }

    /**
     * Check player's inventory for specific items
     */
    private static void checkInventory(class_3222 player, String storyId) {
        Map<String, Integer> inventorySnapshot = new HashMap<>();

        // Count all items in inventory
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960()) {
                String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                int count = stack.method_7947();
                // Stacks of the same item are summed, so two stacks of 64 report "id:128".
                inventorySnapshot.merge(itemId, count, Integer::sum);
            }
        }

        // Check trigger for each item type found
        for (Map.Entry<String, Integer> entry : inventorySnapshot.entrySet()) {
            String triggerData = entry.getKey() + ":" + entry.getValue();
            StoryEngine.checkTrigger(player, storyId, "inventory_check", triggerData);
        }
    }

    /**
     * Register a custom event listener.
     */
    public static void registerCustomEventListener(String eventName, UUID playerId) {
        // Uses a concurrent key set so listeners can be added while triggerCustomEvent iterates.
        customEventListeners.computeIfAbsent(eventName, k -> ConcurrentHashMap.newKeySet()).add(playerId);
        StarscriptConfig.debug("Registered player " + playerId + " for custom event '" + eventName + "'");
    }

    /**
     * Unregister a custom event listener.
     */
    public static void unregisterCustomEventListener(String eventName, UUID playerId) {
        Set<UUID> listeners = customEventListeners.get(eventName);
        if (listeners != null) {
            listeners.remove(playerId);
        }
    }

    /**
     * Trigger a custom event for all listening players.
     */
    public static void triggerCustomEvent(class_3218 world, String eventName, String eventData) {
        Set<UUID> listeners = customEventListeners.get(eventName);
        if (listeners == null || listeners.isEmpty())
            return;

        StarscriptConfig.debug("Triggering custom event '" + eventName + "' with data '" + eventData + "' for "
                + listeners.size() + " listeners");

        for (UUID playerId : listeners) {
            // Only players in the given world are reached; listeners elsewhere are skipped for
            // this event.
            class_3222 player = (class_3222) world.method_18470(playerId);
            if (player != null) {
                // Find all active stories for this player and check triggers
                for (Story story : StoryLoader.getAllStories().values()) {
                    if (TriggerEventHandler.shouldEvaluateStoryTriggers(player, story.getId())) {
                        // Trigger is stored as "eventName:eventData"
                        StoryEngine.checkTrigger(player, story.getId(), "custom_event", eventName + ":" + eventData);
                    }
                }
            }
        }
    }

    /**
     * Clear tracked data for a player
     */
    public static void clearPlayerData(UUID playerId) {
        craftedItems.remove(playerId);
        villagerTrades.remove(playerId);
        storyTimers.remove(playerId);
        lastPlayerLevel.remove(playerId);
        lastPlayerHealth.remove(playerId);

        // Remove from all custom event listeners
        for (Set<UUID> listeners : customEventListeners.values()) {
            listeners.remove(playerId);
        }
    }
}
