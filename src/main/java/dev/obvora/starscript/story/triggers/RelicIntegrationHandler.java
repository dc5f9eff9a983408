package dev.obvora.starscript.story.triggers;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryState;
import dev.obvora.starscript.story.items.ItemBindingManager;
import dev.obvora.starscript.story.items.RelicManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Handles Starscript relic-related story triggers:
 * - Item usage (relic_use trigger) - triggers for ALL items
 * - Relic usage (relic_used and relic_equipped triggers)
 * - Item obtaining (relic_obtain trigger)
 */
public class RelicIntegrationHandler {

    // Structure: PlayerUUID -> StoryID -> Set of item IDs
    private static final Map<UUID, Map<String, java.util.Set<String>>> obtainedItemsPerStory = new HashMap<>();

    /**
     * Registers three listeners; calling this twice registers each one twice and doubles every
     * trigger.
     */
    public static void register() {
        StarscriptConfig.debug("=== REGISTERING RELIC INTEGRATION HANDLERS ===");

        // Register item/relic use handler
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Only process server-side
            if (!(player instanceof class_3222 serverPlayer)) {
                // PASS lets other handlers and vanilla use proceed; this handler only cancels a
                // use that an item binding denies.
                return class_1269.field_5811;
            }

            class_1799 stack = player.method_5998(hand);
            if (stack.method_7960()) {
                // Empty hands give no item id, so nothing is triggered.
                return class_1269.field_5811;
            }
            // FAIL refuses a use that an item binding denies; no story sees it.
            if (!ItemBindingManager.canUseItem(serverPlayer, stack)) {
                return class_1269.field_5814;
            }

            // Get item ID in namespace:path format; a relic is reported by its relic id, as relic triggers name it
            String itemId = RelicManager.isRelic(stack) ? RelicManager.getRelicId(stack) : class_7923.field_41178.method_10221(stack.method_7909()).toString();
            StarscriptConfig.debug("[RELIC USE] Player '" + player.method_5477().getString() + "' used item: " + itemId);

            // ALWAYS trigger relic_use for ALL items (check each active story)
            for (String storyId : dev.obvora.starscript.story.StoryLoader.getAllStoryIds()) {
                // Unlike the item handler, this tolerates a null state from the state manager.
                StoryState state = dev.obvora.starscript.story.StoryStateManager.getState(serverPlayer, storyId);
                if (state != null && state.getCurrentNode() != null) {
                    StarscriptConfig.debug("[RELIC USE] Checking story '" + storyId + "' for item '" + itemId + "'");
                    // Fires on every use of any item, not only relics, and again on each repeated
                    // use.
                    dev.obvora.starscript.story.StoryEngine.checkTrigger(serverPlayer, storyId, "relic_use", itemId);
                }
            }

            // If it's a Starscript relic, also trigger specific relic events
            if (RelicManager.isRelic(stack)) {
                String relicFullId = RelicManager.getRelicId(stack);

                // Notify relic manager
                RelicManager.onRelicUse(serverPlayer, stack);

                // Trigger relic_used and relic_equipped for Starscript relics
                for (String storyId : dev.obvora.starscript.story.StoryLoader.getAllStoryIds()) {
                    StoryState state = dev.obvora.starscript.story.StoryStateManager.getState(serverPlayer, storyId);
                    if (state != null && state.getCurrentNode() != null) {
                        // relic_used and relic_equipped are fired together with the same id on
                        // every use.
                        dev.obvora.starscript.story.StoryEngine.checkTrigger(serverPlayer, storyId, "relic_used", relicFullId);
                        dev.obvora.starscript.story.StoryEngine.checkTrigger(serverPlayer, storyId, "relic_equipped", relicFullId);
                    }
                }
            }

            // Allow vanilla behavior
            return class_1269.field_5811;
        });

        // Tick relics for every online player
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs every server tick for each online player, so tickPlayerRelics must stay cheap.
            for (class_3222 player : server.method_3760().method_14571()) {
                RelicManager.tickPlayerRelics(player);
            }
        });

        // Only respawn rescans the inventory; other inventory changes must go through
        // onRelicObtained.
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // Player respawned, check inventory for any new items
            checkPlayerInventoryForNewItems(newPlayer);
        });

        StarscriptConfig.debug("✓ Relic integration handlers registered!");
    }
    
    /**
     * Check a full inventory for new items (used on respawn)
     */
    public static void checkPlayerInventoryForNewItems(class_3222 player) {
        // Any failure stops the scan for the remaining slots; triggers already fired for earlier
        // slots stay fired.
        try {
            class_1661 inventory = player.method_31548();
            // Walks every slot the inventory reports, armour and offhand included if the container
            // exposes them.
            for (int i = 0; i < inventory.method_5439(); i++) {
                class_1799 stack = inventory.method_5438(i);
                if (!stack.method_7960()) {
                    // A relic is reported by its relic id, as relic triggers name it
                    String itemId = RelicManager.isRelic(stack) ? RelicManager.getRelicId(stack) : class_7923.field_41178.method_10221(stack.method_7909()).toString();
                    
                    // Trigger relic_obtain for this item once per story
                    for (String storyId : dev.obvora.starscript.story.StoryLoader.getAllStoryIds()) {
                        StoryState state = dev.obvora.starscript.story.StoryStateManager.getState(player, storyId);
                        if (state != null && state.getCurrentNode() != null) {
                            // Shares the same seen-set as onRelicObtained, so an item reported
                            // there is not fired again on respawn.
                            java.util.Map<String, java.util.Set<String>> playerItems = obtainedItemsPerStory.computeIfAbsent(player.method_5667(), k -> new HashMap<>());
                            java.util.Set<String> storyItems = playerItems.computeIfAbsent(storyId, k -> new java.util.HashSet<>());
                            
                            // Fires relic_obtain at most once per item id per story for this
                            // player until clearPlayerData; a second stack of the same item adds
                            // nothing.
                            if (!storyItems.contains(itemId)) {
                                storyItems.add(itemId);
                                StarscriptConfig.debug("[RELIC OBTAIN] Player '" + player.method_5477().getString() + "' obtained NEW item '" + itemId + "' for story '" + storyId + "'");
                                dev.obvora.starscript.story.StoryEngine.checkTrigger(player, storyId, "relic_obtain", itemId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            StarscriptConfig.debugError("[RELIC OBTAIN] Error checking player inventory");
            e.printStackTrace();
        }
    }
    
    /**
     * Call this when a player obtains an item
     */
    public static void onRelicObtained(class_3222 player, class_1799 stack) {
        // Empty stacks have no meaningful id and are ignored.
        if (stack.method_7960()) return;
        
        // Get item ID in namespace:path format; a relic is reported by its relic id, as relic triggers name it
        String itemId = RelicManager.isRelic(stack) ? RelicManager.getRelicId(stack) : class_7923.field_41178.method_10221(stack.method_7909()).toString();
        
        StarscriptConfig.debug("[RELIC OBTAIN] Player '" + player.method_5477().getString() + "' obtained item: " + itemId);
        
        // Trigger relic_obtain for ALL items (check each active story)
        for (String storyId : dev.obvora.starscript.story.StoryLoader.getAllStoryIds()) {
            StoryState state = dev.obvora.starscript.story.StoryStateManager.getState(player, storyId);
            if (state != null && state.getCurrentNode() != null) {
                // Get or create nested map for this player and story
                java.util.Map<String, java.util.Set<String>> playerItems = obtainedItemsPerStory.computeIfAbsent(player.method_5667(), k -> new HashMap<>());
                java.util.Set<String> storyItems = playerItems.computeIfAbsent(storyId, k -> new java.util.HashSet<>());
                
                // Only trigger if this item hasn't been obtained before for this story
                if (!storyItems.contains(itemId)) {
                    storyItems.add(itemId);
                    
                    StarscriptConfig.debug("[RELIC OBTAIN] Triggering relic_obtain for story '" + storyId + "' with item '" + itemId + "'");
                    dev.obvora.starscript.story.StoryEngine.checkTrigger(player, storyId, "relic_obtain", itemId);
                }
            }
        }
    }
    
    /**
     * Clear player data
     */
    public static void clearPlayerData(java.util.UUID playerId) {
        // After clearing, every item can fire relic_obtain once more in each active story.
        obtainedItemsPerStory.remove(playerId);
        StarscriptConfig.debug("[CLEANUP] Cleared relic data for player: " + playerId);
    }
}
