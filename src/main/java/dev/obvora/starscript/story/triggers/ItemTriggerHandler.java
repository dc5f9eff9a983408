/*
 * Counts item pickups per player and per story, and reports each pickup to the story engine along
 * with a running total. onItemPickup updates a shared static map from player UUID to story id to
 * item id to count, but only for stories that TriggerEventHandler says should evaluate triggers.
 * clearPlayerData drops the whole map for a player. The level handler passes the new level to each
 * story whose state has a current node.
 */
package dev.obvora.starscript.story.triggers;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryLoader;
import dev.obvora.starscript.story.StoryState;
import dev.obvora.starscript.story.StoryStateManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Handles item-related story triggers.
 * 
 * For Starscript relics, see RelicIntegrationHandler.
 */
public class ItemTriggerHandler {

    // Structure: PlayerUUID -> StoryID -> Item -> Count
    private static final Map<UUID, Map<String, Map<String, Integer>>> pickedUpItems = new HashMap<>();

    /**
     * Register item trigger handlers
     */
    public static void register() {
        StarscriptConfig.debug("Registering item trigger handlers...");
        

        StarscriptConfig.debug("✓ Item trigger handlers registered");
    }

    /**
     * Handle item pickup event with story-specific tracking
     */
    public static void onItemPickup(class_3222 player, class_1799 stack) {
        // The item's registry id string keys the count map and also begins each trigger value.
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        // This is the full stack size, so picking up a stack of 16 adds 16 in one call.
        int count = stack.method_7947();

        StarscriptConfig.debug("[ITEM_PICKUP] Player " + player.method_5477().getString() +
            " picked up " + itemId + " x" + count);

        UUID playerId = player.method_5667();
        Map<String, Map<String, Integer>> playerData = pickedUpItems.computeIfAbsent(playerId, k -> new java.util.HashMap<>());

        for (Story story : StoryLoader.getAllStories().values()) {
            // Only stories under way, or waiting on an auto-start, count pickups.
            if (TriggerEventHandler.shouldEvaluateStoryTriggers(player, story.getId())) {
                String storyId = story.getId();
                // Totals are kept separately for each story, so a story that did not qualify at
                // pickup time never counts that pickup.
                Map<String, Integer> storyItems = playerData.computeIfAbsent(storyId, k -> new java.util.HashMap<>());
                int currentCount = storyItems.getOrDefault(itemId, 0);
                // Example: with a stored total of 3 and a stack of 5, this stores 8, and both
                // triggers get itemId@8.
                storyItems.put(itemId, currentCount + count);

                // Fire both item_pickup and item_obtain triggers with the running count
                StoryEngine.checkTrigger(player, storyId,
                    "item_pickup", itemId + "@" + (currentCount + count));
                StoryEngine.checkTrigger(player, storyId,
                    "item_obtain", itemId + "@" + (currentCount + count));
            }
        }
    }

    /**
     * Handle player level up
     */
    private static void onPlayerLevel(class_3222 player, int level) {
        StarscriptConfig.debug("[PLAYER_LEVEL] Player " + player.method_5477().getString() +
            " is now level " + level);

        // Notify story engine for all ACTIVE stories
        for (Story story : StoryLoader.getAllStories().values()) {
            StoryState state = StoryStateManager.getState(player, story.getId());
            // Unlike the pickup path, this check uses only the current node and does not call
            // shouldEvaluateStoryTriggers.
            if (state.getCurrentNode() != null) {
                StoryEngine.checkTrigger(player, story.getId(), "player_level", String.valueOf(level));
            }
        }
    }

    /**
     * Clear player data
     */
    public static void clearPlayerData(UUID playerId) {
        // Removing the entry drops every per-story total, so later pickups count up from zero
        // again.
        pickedUpItems.remove(playerId);
    }
}
