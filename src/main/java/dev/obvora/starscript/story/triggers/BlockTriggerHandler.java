package dev.obvora.starscript.story.triggers;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Handles block-related triggers
 */
public class BlockTriggerHandler {

    // Track blocks broken per player per story per block type
    private static final Map<UUID, Map<String, Map<String, Integer>>> brokenBlocks = new HashMap<>();

    /**
     * Register block break event (block placement comes from BlockItemMixin)
     */
    public static void register() {
        StarscriptConfig.debug("Registering block trigger handlers...");

        // Register block break event
        PlayerBlockBreakEvents.AFTER.register(BlockTriggerHandler::onBlockBreak);

        StarscriptConfig.debug("✓ Block trigger handlers registered");
    }

    /**
     * Handle block break event
     */
    private static void onBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity) {
        // Only server players are tracked; the client side of the event is ignored.
        if (!(player instanceof class_3222 serverPlayer)) {
            return;
        }

        String blockId = class_7923.field_41175.method_10221(state.method_26204()).toString();
        StarscriptConfig.debug("[BLOCK_BREAK] Player " + player.method_5477().getString() + " broke block: " + blockId);

        UUID playerId = serverPlayer.method_5667();

        // Track broken blocks
        brokenBlocks.computeIfAbsent(playerId, k -> new HashMap<>());

        // Check all stories for this player
        for (Story story : StoryLoader.getAllStories().values()) {
            // A break counts only toward stories under way or waiting on an auto-start.
            if (TriggerEventHandler.shouldEvaluateStoryTriggers(serverPlayer, story.getId())) {
                String storyId = story.getId();

                // Increment count
                Map<String, Integer> storyBlocks = brokenBlocks.get(playerId).computeIfAbsent(storyId, k -> new HashMap<>());
                int currentCount = storyBlocks.getOrDefault(blockId, 0);
                storyBlocks.put(blockId, currentCount + 1);

                // Check trigger
                StoryEngine.checkTrigger(serverPlayer, storyId, "block_break", blockId + "@" + (currentCount + 1));
            }
        }
    }

    /**
     * Handle a block placed by a player (from the block item mixin)
     */
    public static void onBlockPlace(class_3222 player, String blockId) {
        for (Story story : StoryLoader.getAllStories().values()) {
            if (TriggerEventHandler.shouldEvaluateStoryTriggers(player, story.getId())) {
                StoryEngine.checkTrigger(player, story.getId(), "block_place", blockId);
            }
        }
    }
}
