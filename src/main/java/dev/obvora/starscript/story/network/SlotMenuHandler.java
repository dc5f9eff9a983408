/*
 * Handles a player's slot-menu requests for one story. Each SlotMenuPayload is routed by its
 * action string to a routine that saves, loads, deletes, renames, copies or lists slots through
 * StoryStateManager's per-player, per-story slots. Slot indices are checked against the fixed menu
 * size before any slot-specific action runs, and bad input is reported to the player in red chat
 * text. A successful save, delete, rename or copy ends with sendSlotData, which sends a fresh
 * SlotDataPayload listing every slot and the active one. Loading also switches the active slot and
 * hands the saved node to StoryEngine.
 */
package dev.obvora.starscript.story.network;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryLoader;
import dev.obvora.starscript.story.StoryState;
import dev.obvora.starscript.story.StoryStateManager;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Handles slot menu actions
 */
public class SlotMenuHandler {

    /**
     * Number of slots in the menu: valid indices run 0 to 9, players see them as 1 to 10, and
     * sendSlotData always lists exactly this many entries.
     */
    private static final int SLOT_COUNT = 10;

    /**
     * Handle a slot menu action
     */
    public static void handle(class_3222 player, SlotMenuPayload payload) {
        // These fields come straight from the client, so slotId and extraData are checked below
        // before use.
        String storyId = payload.storyId();
        String action = payload.action();
        int slotId = payload.slotId();
        String extraData = payload.extraData();

        Starscript.LOGGER.info("Handling slot action: {} for story {} in slot {}", action, storyId, slotId);

        // request_slots ignores slotId, so it skips the range check; any other action with slotId
        // 10 or -1 stops here with an "Invalid slot" message.
        if (!"request_slots".equals(action) && !isValidSlot(slotId)) {
            Starscript.LOGGER.warn("Slot {} is out of range for action {}", slotId, action);
            player.method_7353(class_2561.method_43470("§cInvalid slot"), false);
            return;
        }

        // Actions are matched exactly and case-sensitively; an unknown action is only logged, and
        // the player gets no reply.
        switch (action) {
            case "request_slots":
                sendSlotData(player, storyId);
                break;

            case "save":
                saveToSlot(player, storyId, slotId);
                break;

            case "load":
                loadFromSlot(player, storyId, slotId);
                break;

            case "delete":
                deleteSlot(player, storyId, slotId);
                break;

            case "rename":
                renameSlot(player, storyId, slotId, extraData);
                break;

            case "copy":
                try {
                    // extraData carries the target index as decimal text: "3" copies into index 3
                    // (shown as slot 4), while non-numeric or null text throws
                    // NumberFormatException and lands in the catch below.
                    int targetSlot = Integer.parseInt(extraData);
                    // A parsed but out-of-range target such as 12 gets the same message as
                    // unparsable text; the break inside the try leaves the switch and skips
                    // copySlot.
                    if (!isValidSlot(targetSlot)) {
                        player.method_7353(class_2561.method_43470("§cInvalid target slot"), false);
                        break;
                    }
                    copySlot(player, storyId, slotId, targetSlot);
                } catch (NumberFormatException e) {
                    player.method_7353(class_2561.method_43470("§cInvalid target slot"), false);
                }
                break;

            default:
                Starscript.LOGGER.warn("Unknown slot action: {}", action);
        }
    }

    /**
     * Send slot data to client for menu display
     */
    private static void sendSlotData(class_3222 player, String storyId) {
        // Builds one entry per index in order, filled from stored metadata when the slot exists
        // and from placeholders otherwise, and marks the entry whose index equals the active slot.
        List<SlotDataPayload.SlotData> slots = new ArrayList<>();
        int activeSlot = StoryStateManager.getActiveSlot(player, storyId);

        for (int i = 0; i < SLOT_COUNT; i++) {
            boolean exists = StoryStateManager.slotExists(player, storyId, i);
            boolean isActive = (i == activeSlot);

            if (exists) {
                StoryStateManager.SlotMetadata metadata =
                    StoryStateManager.getSlotMetadata(player, storyId, i);

                slots.add(new SlotDataPayload.SlotData(
                    i,
                    metadata.getSlotName(),
                    metadata.getCurrentNodeId(),
                    metadata.getProgressPercent(),
                    formatTimestamp(metadata.getLastPlayed()),
                    true,
                    isActive
                ));
            } else {
                // Empty slots get a default name from their 1-based position (index 0 becomes
                // "Slot 1"), no node, zero progress and "Never" as last played.
                slots.add(new SlotDataPayload.SlotData(
                    i,
                    "Slot " + (i + 1),
                    null,
                    0,
                    "Never",
                    false,
                    isActive
                ));
            }
        }

        // The active slot index travels both in each entry's flag and on the payload itself.
        ServerPlayNetworking.send(player,
            new SlotDataPayload(storyId, slots, activeSlot));
    }

    /**
     * Save current progress to a slot
     */
    private static void saveToSlot(class_3222 player, String storyId, int slotId) {
        // A missing story stops the save before any slot is read or written.
        if (StoryLoader.getStory(storyId) == null) {
            player.method_7353(class_2561.method_43470("§cStory not found!"), false);
            return;
        }

        try {
            // Read the state of the ACTIVE slot, not the requested slot,
            // and copy it into the target slot
            int currentActiveSlot = StoryStateManager.getActiveSlot(player, storyId);
            StoryState currentState = StoryStateManager.getState(player, storyId, currentActiveSlot);

            Starscript.LOGGER.info("Saving to slot {} for story {} (from active slot {})",
                slotId, storyId, currentActiveSlot);
            Starscript.LOGGER.info("Current state - Node: {}, Completed nodes: {}, Flags: {}",
                currentState.getCurrentNode(),
                currentState.getCompletedNodes().size(),
                currentState.getFlags().size());

            // An active state with no current node means the story has not started, so nothing is
            // written and the target slot keeps its old contents.
            if (currentState.getCurrentNode() == null) {
                player.method_7353(class_2561.method_43470("§cNo progress to save! Start the story first."), false);
                return;
            }

            // Create a deep copy via an NBT round-trip
            StoryState copiedState = StoryState.fromNbt(currentState.toNbt());

            // From here on the target slot receives copiedState, a StoryState rebuilt from the NBT
            // form, so it does not share an object with the active slot's state.
            Starscript.LOGGER.info("Copied state - Node: {}, Completed nodes: {}, Flags: {}",
                copiedState.getCurrentNode(),
                copiedState.getCompletedNodes().size(),
                copiedState.getFlags().size());

            // Save the state to the target slot
            StoryStateManager.saveState(player, storyId, slotId, copiedState);

            // Messages show 1-based slot numbers, so index 2 is reported as "slot 3".
            player.method_7353(class_2561.method_43470("§aGame saved to slot " + (slotId + 1)), false);
            Starscript.LOGGER.info("Successfully saved to slot {}", slotId);

            // Refresh slot data
            sendSlotData(player, storyId);
        } catch (Exception e) {
            // Any exception from reading, copying or writing state is logged and reported, and the
            // slot list is not re-sent.
            Starscript.LOGGER.error("Failed to save to slot", e);
            player.method_7353(class_2561.method_43470("§cFailed to save game!"), false);
        }
    }

    /**
     * Load from a saved slot
     */
    private static void loadFromSlot(class_3222 player, String storyId, int slotId) {
        Starscript.LOGGER.info("Attempting to load from slot {} for story {}", slotId, storyId);

        // Store the previous active slot before switching
        int previousActiveSlot = StoryStateManager.getActiveSlot(player, storyId);
        Starscript.LOGGER.info("Previous active slot: {}", previousActiveSlot);

        // The existence check comes before the active slot changes, so asking to load an empty
        // slot leaves the player's active slot untouched.
        if (!StoryStateManager.slotExists(player, storyId, slotId)) {
            Starscript.LOGGER.warn("Slot {} does not exist for story {}", slotId, storyId);
            player.method_7353(class_2561.method_43470("§cThis slot is empty!"), false);
            return;
        }

        try {
            StoryState state = StoryStateManager.getState(player, storyId, slotId);
            Starscript.LOGGER.info("Loaded state from slot {} - Node: {}, Completed nodes: {}, Flags: {}",
                slotId, state.getCurrentNode(), state.getCompletedNodes().size(), state.getFlags().size());

            // Set the active slot before restoring the state
            StoryStateManager.setActiveSlot(player, storyId, slotId);

            // Restore the saved state after setting the active slot
            if (state.getCurrentNode() != null) {
                Story story = StoryLoader.getStory(storyId);
                if (story != null) {
                    // StoryEngine receives only the saved node id from the loaded state.
                    StoryEngine.restoreSavedState(player, storyId, state.getCurrentNode());
                    player.method_7353(
                        class_2561.method_43470("§aLoaded game from slot " + (slotId + 1) + " (now active)"), false);
                    Starscript.LOGGER.info("Successfully loaded slot {} and restored node {} (switched from slot {})",
                        slotId, state.getCurrentNode(), previousActiveSlot);
                } else {
                    // Nothing was loaded, so the previous slot stays active
                    StoryStateManager.setActiveSlot(player, storyId, previousActiveSlot);
                    player.method_7353(class_2561.method_43470("§cStory not found!"), false);
                    Starscript.LOGGER.error("Story not found: {}", storyId);
                }
            } else {
                // A slot that exists but holds no current node is treated like an empty one, and
                // the earlier switch is undone so the active slot ends where it started.
                StoryStateManager.setActiveSlot(player, storyId, previousActiveSlot);
                player.method_7353(class_2561.method_43470("§cSlot has no saved progress!"), false);
                Starscript.LOGGER.warn("Slot {} has no current node", slotId);
            }
        } catch (Exception e) {
            Starscript.LOGGER.error("Failed to load from slot", e);
            player.method_7353(class_2561.method_43470("§cFailed to load game!"), false);
        }
    }

    /**
     * Delete a slot
     */
    private static void deleteSlot(class_3222 player, String storyId, int slotId) {
        try {
            // No existence check precedes the delete, so the confirmation is sent whenever
            // deleteSlot returns without throwing.
            StoryStateManager.deleteSlot(player, storyId, slotId);
            player.method_7353(class_2561.method_43470("§cDeleted save slot " + (slotId + 1)), false);

            // Refresh slot data
            sendSlotData(player, storyId);
        } catch (Exception e) {
            Starscript.LOGGER.error("Failed to delete slot", e);
            player.method_7353(class_2561.method_43470("§cFailed to delete slot!"), false);
        }
    }

    /**
     * Rename a slot
     */
    private static void renameSlot(class_3222 player, String storyId, int slotId, String newName) {
        if (!StoryStateManager.slotExists(player, storyId, slotId)) {
            player.method_7353(class_2561.method_43470("§cThis slot doesn't exist!"), false);
            return;
        }

        try {
            StoryStateManager.SlotMetadata metadata =
                StoryStateManager.getSlotMetadata(player, storyId, slotId);
            // The name is the payload's extraData as sent, set on the metadata returned for this
            // slot; the refreshed list below reads names through getSlotMetadata again.
            metadata.setSlotName(newName);

            player.method_7353(class_2561.method_43470("§aRenamed slot " + (slotId + 1) + " to: " + newName), false);

            // Refresh slot data
            sendSlotData(player, storyId);
        } catch (Exception e) {
            Starscript.LOGGER.error("Failed to rename slot", e);
            player.method_7353(class_2561.method_43470("§cFailed to rename slot!"), false);
        }
    }

    /**
     * Copy a slot to another slot
     */
    private static void copySlot(class_3222 player, String storyId, int fromSlot, int toSlot) {
        // Both indices were range-checked in handle; this only confirms the story exists before
        // StoryStateManager does the copy.
        if (StoryLoader.getStory(storyId) == null) {
            player.method_7353(class_2561.method_43470("§cStory not found!"), false);
            return;
        }

        try {
            StoryStateManager.copySlot(player, storyId, fromSlot, toSlot);
            player.method_7353(
                class_2561.method_43470("§aCopied slot " + (fromSlot + 1) + " to slot " + (toSlot + 1)),
                false);

            // Refresh slot data
            sendSlotData(player, storyId);
        } catch (Exception e) {
            Starscript.LOGGER.error("Failed to copy slot", e);
            player.method_7353(class_2561.method_43470("§cFailed to copy slot!"), false);
        }
    }

    /**
     * Check that a slot index is one of the menu's slots
     */
    private static boolean isValidSlot(int slotId) {
        // Indices 0 and 9 pass; 10 and -1 fail.
        return slotId >= 0 && slotId < SLOT_COUNT;
    }

    /**
     * Format timestamp for display
     */
    private static String formatTimestamp(long epochMilli) {
        // Each unit comes from integer division of the elapsed milliseconds, and the largest
        // non-zero unit is shown. For example, 90,000 ms gives 90 s, 1 minute and 0 hours, so "1
        // minute ago"; 3 days and 5 hours gives "3 days ago".
        long now = Instant.now().toEpochMilli();
        long diff = now - epochMilli;

        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        if (days > 0) {
            return days + " day" + (days > 1 ? "s" : "") + " ago";
        } else if (hours > 0) {
            return hours + " hour" + (hours > 1 ? "s" : "") + " ago";
        } else if (minutes > 0) {
            return minutes + " minute" + (minutes > 1 ? "s" : "") + " ago";
        } else {
            // Anything under a minute reads as "Just now". So does a timestamp ahead of the
            // current clock, because its negative difference fails every check above.
            return "Just now";
        }
    }
}
