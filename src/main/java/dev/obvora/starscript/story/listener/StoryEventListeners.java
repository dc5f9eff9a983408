/*
 * Wires server events into the story system. Item uses, block uses and dimension changes, plus
 * advancements handed to onAdvancementGranted, are each turned into an event type and an id
 * string. That pair is passed to StoryEngine.checkTrigger for each story that
 * TriggerEventHandler.shouldEvaluateStoryTriggers accepts for the player. register starts the
 * trigger handlers and adds a disconnect hook that clears each manager's per-player state by UUID.
 * getRegisteredTriggerCount sums node triggers across loaded stories.
 */
package dev.obvora.starscript.story.listener;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryLoader;
import dev.obvora.starscript.story.StoryNode;
import dev.obvora.starscript.story.analytics.StoryAnalytics;
import dev.obvora.starscript.story.bosses.BossPhaseManager;
import dev.obvora.starscript.story.combat.ArenaManager;
import dev.obvora.starscript.story.combat.StoryDeathHandler;
import dev.obvora.starscript.story.items.ItemBindingManager;
import dev.obvora.starscript.story.items.RelicManager;
import dev.obvora.starscript.story.lore.LoreManager;
import dev.obvora.starscript.story.triggers.AdvancedTriggerHandler;
import dev.obvora.starscript.story.triggers.BlockTriggerHandler;
import dev.obvora.starscript.story.triggers.ItemTriggerHandler;
import dev.obvora.starscript.story.triggers.RelicIntegrationHandler;
import dev.obvora.starscript.story.triggers.TriggerEventHandler;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8779;

/**
 * Centralizes all story event listeners (advancements, items, blocks, dimensions).
 */
public class StoryEventListeners {

    /**
     * Register all story-related event listeners
     */
    public static void register() {
        // Initialize trigger handlers
        TriggerEventHandler.register();
        BlockTriggerHandler.register();
        ItemTriggerHandler.register();
        AdvancedTriggerHandler.register();
        RelicIntegrationHandler.register();

        // Player disconnect cleanup
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The leaving player's UUID is taken once and used as the key for every cleanup call
            // below.
            UUID uuid = handler.method_32311().method_5667();
            TriggerEventHandler.clearPlayerData(uuid);
            RelicIntegrationHandler.clearPlayerData(uuid);
            ItemTriggerHandler.clearPlayerData(uuid);
            AdvancedTriggerHandler.clearPlayerData(uuid);
            ArenaManager.cleanup(uuid);
            StoryDeathHandler.cleanup(uuid);
            BossPhaseManager.clearPlayerBoss(uuid);
            LoreManager.clearPlayerData(uuid);
            // Analytics sessions are ended per story, so every known story id gets an end call
            // rather than only the stories this player touched.
            for (String storyId : StoryLoader.getAllStoryIds()) {
                StoryAnalytics.endPlayerSession(uuid, storyId);
            }
        });

        // Listen for item uses
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Only server players are handled; otherwise the callback falls through to the pass
            // result at the end.
            if (player instanceof class_3222 serverPlayer) {
                class_1799 stack = player.method_5998(hand);
                // A refused binding returns the failing result before any trigger is checked, so a
                // bound item never fires item_used triggers for a player who may not use it.
                if (!ItemBindingManager.canUseItem(serverPlayer, stack)) {
                    return class_1269.field_5814;
                }
                // The value matched by item_used triggers is the item's registry id as a string,
                // such as "minecraft:stick".
                String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                Starscript.LOGGER.debug("Player {} used item: {}",
                        player.method_5477().getString(), itemId);

                // Check all active stories for item-based triggers
                for (Story story : StoryLoader.getAllStories().values()) {
                    // Stories neither under way nor waiting on an auto-start are skipped.
                    if (TriggerEventHandler.shouldEvaluateStoryTriggers(serverPlayer, story.getId())) {
                        StoryEngine.checkTrigger(serverPlayer, story.getId(),
                                "item_used", itemId);
                    }
                }
            }
            // A use that an item binding refuses fails above; otherwise this result lets the item
            // use go on to other handlers and normal handling.
            return class_1269.field_5811;
        });

        // Listen for world changes: the dimension entered
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> {
            // The dimension id comes from the destination world's registry key, in the same
            // namespace:path form as item and block ids.
            String dimensionId = destination.method_27983().method_29177().toString(); // getRegistryKey().getValue()
            for (Story story : StoryLoader.getAllStories().values()) {
                // This event already supplies a server player, so no instanceof check is needed
                // before the trigger check.
                if (TriggerEventHandler.shouldEvaluateStoryTriggers(player, story.getId())) {
                    StoryEngine.checkTrigger(player, story.getId(), "dimension_enter", dimensionId);
                }
            }
        });

        // Listen for block uses
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (player instanceof class_3222 serverPlayer) {
                // The block state is read at the position that was hit, and its block's registry
                // id becomes the block_interact value.
                class_2680 blockState =
                        world.method_8320(hitResult.method_17777());
                String blockId = class_7923.field_41175.method_10221(blockState.method_26204()).toString();
                // This is null when the held stack is not a relic, and the relic_used check below
                // is then skipped.
                String heldRelicId = RelicManager.getRelicId(player.method_5998(hand));
                Starscript.LOGGER.debug("Player {} interacted with block: {}",
                        player.method_5477().getString(), blockId);

                // Check all active stories for block-based triggers
                for (Story story : StoryLoader.getAllStories().values()) {
                    if (TriggerEventHandler.shouldEvaluateStoryTriggers(serverPlayer, story.getId())) {
                        StoryEngine.checkTrigger(serverPlayer, story.getId(),
                                "block_interact", blockId);
                        // Each accepted story gets block_interact first, then relic_used whose
                        // value joins both ids. For example, relic "sun_key" on "minecraft:stone"
                        // gives "sun_key@minecraft:stone".
                        if (heldRelicId != null) {
                            StoryEngine.checkTrigger(serverPlayer, story.getId(),
                                    "relic_used", heldRelicId + "@" + blockId);
                        }
                    }
                }
            }
            // Block triggers never cancel the interaction, so the block's normal use still runs.
            return class_1269.field_5811;
        });
    }

    /**
     * Called when a player earns an advancement.
     *
     * @param player The player who earned the advancement
     * @param advancement The advancement holder
     */
    public static void onAdvancementGranted(class_3222 player, class_8779 advancement) {
        // The advancement id, as a string, is the value matched by "advancement" triggers.
        String advancementId = advancement.comp_1919().toString();

        Starscript.LOGGER.info("Player {} earned advancement: {}",
                player.method_5477().getString(), advancementId);

        // Check all active stories for advancement triggers
        for (Story story : StoryLoader.getAllStories().values()) {
            if (TriggerEventHandler.shouldEvaluateStoryTriggers(player, story.getId())) {
                StoryEngine.checkTrigger(player, story.getId(),
                        "advancement", advancementId);
            }
        }
    }

    /**
     * Get statistics about registered triggers
     */
    public static int getRegisteredTriggerCount() {
        // The triggers of every node of the loaded stories
        int count = 0;
        // This sums over getLoadedStories rather than getAllStories, and a trigger repeated on
        // several nodes is counted once per node.
        for (Story story : StoryLoader.getLoadedStories().values()) {
            for (StoryNode node : story.getNodes().values()) {
                count += node.getTriggers().size();
            }
        }
        return count;
    }
}
