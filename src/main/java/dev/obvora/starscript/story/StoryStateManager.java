package dev.obvora.starscript.story;

import dev.obvora.starscript.config.StarscriptConfig;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * In-memory player story state management with save slot support.
 *
 * Each player can hold up to MAX_SLOTS slots per story. States, slot metadata
 * and the active slot per story are kept in memory only.
 */
public class StoryStateManager {
    // Maximum number of save slots per story
    public static final int MAX_SLOTS = 10;
    /**
     * Slot used when no active slot has been recorded for a player and story.
     */
    public static final int DEFAULT_SLOT = 0;

    // In-memory cache: PlayerUUID -> StoryID -> Slot -> State
    private static final Map<UUID, Map<String, Map<Integer, StoryState>>> PLAYER_STATES = new HashMap<>();

    // Slot metadata cache: PlayerUUID -> StoryID -> Slot -> Metadata
    private static final Map<UUID, Map<String, Map<Integer, SlotMetadata>>> SLOT_METADATA = new HashMap<>();

    // Active slot tracking: PlayerUUID -> StoryID -> ActiveSlot
    private static final Map<UUID, Map<String, Integer>> ACTIVE_SLOTS = new HashMap<>();

    /**
     * Metadata for a save slot
     */
    public static class SlotMetadata {
        private String slotName;
        private long lastPlayed;
        private String currentNodeId;
        private int progressPercent;

        /**
         * Starts with no current node and 0% progress, and is stamped with the creation time as
         * last played.
         */
        public SlotMetadata(String slotName) {
            this.slotName = slotName;
            this.lastPlayed = Instant.now().toEpochMilli();
            this.currentNodeId = null;
            this.progressPercent = 0;
        }

        public String getSlotName() { return slotName; }
        public void setSlotName(String name) { this.slotName = name; }

        public long getLastPlayed() { return lastPlayed; }
        public void updateLastPlayed() { this.lastPlayed = Instant.now().toEpochMilli(); }
        public void setLastPlayed(long lastPlayed) { this.lastPlayed = lastPlayed; }

        public String getCurrentNodeId() { return currentNodeId; }
        public void setCurrentNodeId(String nodeId) { this.currentNodeId = nodeId; }

        public int getProgressPercent() { return progressPercent; }
        /**
         * Clamps to 0..100, so a value of 150 is stored as 100 and -5 as 0.
         */
        public void setProgressPercent(int percent) { this.progressPercent = Math.min(100, Math.max(0, percent)); }
    }

    /**
     * Get the active slot for a story (but don't auto-create a state yet)
     */
    public static int getActiveSlot(class_3222 player, String storyId) {
        UUID playerUuid = player.method_5667();
        // Creates an empty per-player map as a side effect, even on a read, but never records a
        // slot for the story.
        return ACTIVE_SLOTS
                .computeIfAbsent(playerUuid, k -> new HashMap<>())
                .getOrDefault(storyId, DEFAULT_SLOT);
    }

    /**
     * Set the active slot for a story
     * (IN-MEMORY ONLY)
     */
    public static void setActiveSlot(class_3222 player, String storyId, int slotId) {
        // Only the range is checked; the slot does not have to hold a state before it becomes
        // active.
        if (slotId < 0 || slotId >= MAX_SLOTS) {
            throw new IllegalArgumentException("Slot ID must be between 0 and " + (MAX_SLOTS - 1));
        }

        UUID playerUuid = player.method_5667();
        ACTIVE_SLOTS
                .computeIfAbsent(playerUuid, k -> new HashMap<>())
                .put(storyId, slotId);

        StarscriptConfig.info("StateManager", "Set active slot to " + slotId + " for story " + storyId +
                " for player " + player.method_5477().getString());
    }

    /**
     * Get the story state for a player (for the active slot)
     */
    public static StoryState getState(class_3222 player, String storyId) {
        return getState(player, storyId, getActiveSlot(player, storyId));
    }

    /**
     * Get the story state for a specific slot
     */
    public static StoryState getState(class_3222 player, String storyId, int slotId) {
        // Lazily creates an empty state for an unused slot, so reading a slot makes it present in
        // the map without making slotExists true.
        if (slotId < 0 || slotId >= MAX_SLOTS) {
            throw new IllegalArgumentException("Slot ID must be between 0 and " + (MAX_SLOTS - 1));
        }

        UUID playerUuid = player.method_5667();
        return PLAYER_STATES
                .computeIfAbsent(playerUuid, k -> new HashMap<>())
                .computeIfAbsent(storyId, k -> new HashMap<>())
                .computeIfAbsent(slotId, k -> new StoryState());
    }

    /**
     * Save the state to the active slot
     */
    public static void saveState(class_3222 player, String storyId, StoryState state) {
        saveState(player, storyId, getActiveSlot(player, storyId), state);
    }

    /**
     * Save the state to a specific slot and update its metadata
     */
    public static void saveState(class_3222 player, String storyId, int slotId, StoryState state) {
        if (slotId < 0 || slotId >= MAX_SLOTS) {
            throw new IllegalArgumentException("Slot ID must be between 0 and " + (MAX_SLOTS - 1));
        }

        UUID playerUuid = player.method_5667();
        // Replaces whatever object was stored before; callers that mutated the object from
        // getState are saving the same instance back.
        PLAYER_STATES
                .computeIfAbsent(playerUuid, k -> new HashMap<>())
                .computeIfAbsent(storyId, k -> new HashMap<>())
                .put(slotId, state);

        // Update metadata
        SlotMetadata metadata = getSlotMetadata(player, storyId, slotId);
        // Fetching the metadata creates it with the default name if the slot had none yet.
        metadata.updateLastPlayed();
        metadata.setCurrentNodeId(state.getCurrentNode());

        // Calculate progress (rough estimate based on completed nodes)
        Story story = StoryLoader.getStory(storyId);
        // Progress is only recomputed for a story StoryLoader knows; otherwise the previous
        // percent is kept.
        if (story != null) {
            int totalNodes = story.getAllNodes().size();
            int completedNodes = state.getCompletedNodes().size();
            // Integer division rounds down, e.g. 7 completed of 9 nodes gives 700 / 9 = 77
            // percent. A zero node count yields 0 instead of dividing by zero.
            metadata.setProgressPercent(totalNodes > 0 ? (completedNodes * 100) / totalNodes : 0);
        }
    }

    /**
     * Get metadata for a slot
     */
    public static SlotMetadata getSlotMetadata(class_3222 player, String storyId, int slotId) {
        if (slotId < 0 || slotId >= MAX_SLOTS) {
            throw new IllegalArgumentException("Slot ID must be between 0 and " + (MAX_SLOTS - 1));
        }

        UUID playerUuid = player.method_5667();
        // Default names are one-based, so slot 0 is named "Slot 1".
        return SLOT_METADATA
                .computeIfAbsent(playerUuid, k -> new HashMap<>())
                .computeIfAbsent(storyId, k -> new HashMap<>())
                .computeIfAbsent(slotId, k -> new SlotMetadata("Slot " + (slotId + 1)));
    }

    /**
     * Check if a slot exists (has been used)
     */
    public static boolean slotExists(class_3222 player, String storyId, int slotId) {
        // Unlike the other slot methods, an out-of-range slot returns false here instead of
        // throwing.
        if (slotId < 0 || slotId >= MAX_SLOTS) {
            return false;
        }

        UUID playerUuid = player.method_5667();
        Map<String, Map<Integer, StoryState>> playerStates = PLAYER_STATES.get(playerUuid);
        if (playerStates == null) {
            return false;
        }

        Map<Integer, StoryState> storySlots = playerStates.get(storyId);
        if (storySlots == null) {
            return false;
        }

        StoryState state = storySlots.get(slotId);
        // A slot counts as used only once it has a current node, so an empty state created by
        // getState does not count.
        return state != null && state.getCurrentNode() != null;
    }

    /**
     * Get list of all used slots for a story
     */
    public static List<Integer> getUsedSlots(class_3222 player, String storyId) {
        // Results come out in ascending slot order because slots are probed from 0 upward.
        List<Integer> usedSlots = new ArrayList<>();
        for (int i = 0; i < MAX_SLOTS; i++) {
            if (slotExists(player, storyId, i)) {
                usedSlots.add(i);
            }
        }
        return usedSlots;
    }

    /**
     * Delete a save slot
     */
    public static void deleteSlot(class_3222 player, String storyId, int slotId) {
        if (slotId < 0 || slotId >= MAX_SLOTS) {
            throw new IllegalArgumentException("Slot ID must be between 0 and " + (MAX_SLOTS - 1));
        }

        UUID playerUuid = player.method_5667();

        // Remove state
        Map<String, Map<Integer, StoryState>> playerStates = PLAYER_STATES.get(playerUuid);
        if (playerStates != null) {
            Map<Integer, StoryState> storySlots = playerStates.get(storyId);
            if (storySlots != null) {
                storySlots.remove(slotId);
            }
        }

        // Remove metadata
        Map<String, Map<Integer, SlotMetadata>> playerMetadata = SLOT_METADATA.get(playerUuid);
        if (playerMetadata != null) {
            Map<Integer, SlotMetadata> storyMetadata = playerMetadata.get(storyId);
            if (storyMetadata != null) {
                storyMetadata.remove(slotId);
            }
        }

        // If this was the active slot, reset to default
        if (getActiveSlot(player, storyId) == slotId) {
            setActiveSlot(player, storyId, DEFAULT_SLOT);
        }

        StarscriptConfig.info("StateManager", "Deleted slot " + slotId + " for story " + storyId +
                " for player " + player.method_5477().getString());
    }

    /**
     * Copy a save slot to another slot
     */
    public static void copySlot(class_3222 player, String storyId, int fromSlot, int toSlot) {
        if (fromSlot < 0 || fromSlot >= MAX_SLOTS || toSlot < 0 || toSlot >= MAX_SLOTS) {
            throw new IllegalArgumentException("Slot IDs must be between 0 and " + (MAX_SLOTS - 1));
        }

        // Checked before getState so that an unused source is rejected rather than silently
        // created empty.
        if (!slotExists(player, storyId, fromSlot)) {
            throw new IllegalArgumentException("Source slot " + fromSlot + " does not exist");
        }

        // Get source state
        StoryState sourceState = getState(player, storyId, fromSlot);

        // Deep copy using NBT serialization
        StoryState copiedState = StoryState.fromNbt(sourceState.toNbt());

        // Save to target slot
        saveState(player, storyId, toSlot, copiedState);

        // Copy metadata
        SlotMetadata sourceMetadata = getSlotMetadata(player, storyId, fromSlot);
        SlotMetadata copiedMetadata = getSlotMetadata(player, storyId, toSlot);
        // Each copy appends another suffix, so copying a copy yields "Slot 1 (Copy) (Copy)".
        copiedMetadata.setSlotName(sourceMetadata.getSlotName() + " (Copy)");
        copiedMetadata.setCurrentNodeId(sourceMetadata.getCurrentNodeId());
        copiedMetadata.setProgressPercent(sourceMetadata.getProgressPercent());
        copiedMetadata.updateLastPlayed();

        StarscriptConfig.info("StateManager", "Copied slot " + fromSlot + " to slot " + toSlot +
                " for story " + storyId + " for player " + player.method_5477().getString());
    }

    /**
     * Start a story for a player (uses active slot)
     * (IN-MEMORY ONLY)
     */
    public static void startStory(class_3222 player, String storyId) {
        Story story = StoryLoader.getStory(storyId);
        if (story == null) {
            StarscriptConfig.warn("StateManager", "Attempted to start non-existent story: " + storyId);
            return;
        }

        StoryState state = getState(player, storyId);
        // Reuses the existing state in the active slot, so flags, variables and completed nodes
        // from an earlier run are kept and only the current node is reset.
        state.setCurrentNode(story.getStartNode());

        saveState(player, storyId, state);

        StarscriptConfig.info("StateManager", "Started story " + storyId + " for player " + player.method_5477().getString());
    }

    /**
     * Progress to a new node
     * (IN-MEMORY ONLY)
     */
    public static void progressToNode(class_3222 player, String storyId, String nodeId) {
        StoryState state = getState(player, storyId);
        // The node being left is marked completed before moving on, which is what feeds the
        // progress percentage.
        if (state.getCurrentNode() != null) {
            state.completeNode(state.getCurrentNode());
        }
        state.setCurrentNode(nodeId);

        saveState(player, storyId, state);

        StarscriptConfig.info("StateManager", "Player " + player.method_5477().getString() +
            " progressed to node " + nodeId + " in story " + storyId);
    }

    /**
     * Set a global story flag
     * (IN-MEMORY ONLY)
     */
    public static void setFlag(class_3222 player, String storyId, String flag) {
        StoryState state = getState(player, storyId);
        state.setFlag(flag);

        saveState(player, storyId, state);
    }

    /**
     * Remove a story flag
     * (IN-MEMORY ONLY)
     */
    public static void removeFlag(class_3222 player, String storyId, String flag) {
        StoryState state = getState(player, storyId);
        state.removeFlag(flag);

        saveState(player, storyId, state);
    }

    /**
     * Check if player has a flag
     */
    public static boolean hasFlag(class_3222 player, String storyId, String flag) {
        // Reading a flag creates an empty state for the active slot if none exists.
        return getState(player, storyId).hasFlag(flag);
    }

    /**
     * Reset a story for a player (deletes all slots, metadata and active slot for it)
     */
    public static void stopStory(class_3222 player, String storyId) {
        UUID playerUuid = player.method_5667();

        // Remove all slots for this story
        Map<String, Map<Integer, StoryState>> playerStories = PLAYER_STATES.get(playerUuid);
        if (playerStories != null) {
            // Only logged when the player had any state map, even if this story was not in it.
            playerStories.remove(storyId);
            StarscriptConfig.info("StateManager", "Stopped story " + storyId + " for player " + player.method_5477().getString());
        }

        // Remove metadata
        Map<String, Map<Integer, SlotMetadata>> playerMetadata = SLOT_METADATA.get(playerUuid);
        if (playerMetadata != null) {
            playerMetadata.remove(storyId);
        }

        // Remove active slot tracking
        Map<String, Integer> activeSlots = ACTIVE_SLOTS.get(playerUuid);
        if (activeSlots != null) {
            activeSlots.remove(storyId);
        }
    }

    /**
     * Stop (reset) all stories for a player
     * Returns the number of stories that were reset
     */
    public static int stopAllStories(class_3222 player) {
        UUID playerUuid = player.method_5667();

        // Get all stories for this player
        Map<String, Map<Integer, StoryState>> playerStories = PLAYER_STATES.get(playerUuid);
        // A player who has only metadata or an active slot but no states returns 0 here and keeps
        // that data.
        if (playerStories == null || playerStories.isEmpty()) {
            return 0;
        }

        // Counts active stories, not slots: a story with three slots counts once, and a story only
        // read (progress, flag check) but never started does not count.
        int count = (int) playerStories.values().stream()
            .filter(slots -> slots.values().stream().anyMatch(state -> state.getCurrentNode() != null)).count();

        // Clear all story data for this player
        playerStories.clear();

        // Clear metadata
        Map<String, Map<Integer, SlotMetadata>> playerMetadata = SLOT_METADATA.get(playerUuid);
        if (playerMetadata != null) {
            playerMetadata.clear();
        }

        // Clear active slots
        Map<String, Integer> activeSlots = ACTIVE_SLOTS.get(playerUuid);
        if (activeSlots != null) {
            activeSlots.clear();
        }

        StarscriptConfig.info("StateManager", "Stopped all " + count + " stories for player " + player.method_5477().getString());
        return count;
    }

    /**
     * Pause a story
     * (IN-MEMORY ONLY)
     */
    public static void pauseStory(class_3222 player, String storyId) {
        StoryState state = getState(player, storyId);
        state.setPaused(true);

        saveState(player, storyId, state);

        StarscriptConfig.info("StateManager", "Paused story " + storyId + " for player " + player.method_5477().getString());
    }

    /**
     * Resume a story
     * (IN-MEMORY ONLY)
     */
    public static void resumeStory(class_3222 player, String storyId) {
        StoryState state = getState(player, storyId);
        state.setPaused(false);

        saveState(player, storyId, state);

        StarscriptConfig.info("StateManager", "Resumed story " + storyId + " for player " + player.method_5477().getString());
    }

    /**
     * Called when a player disconnects; currently keeps the player's data in memory.
     */
    public static void cleanupPlayer(UUID playerUuid) {
    }

    /**
     * Get a shallow copy of all player states
     * UUID -> StoryID -> Slot -> State
     */
    public static Map<UUID, Map<String, Map<Integer, StoryState>>> getAllPlayerStates() {
        // Only the outer map is copied; the inner maps and states are the live objects.
        return new HashMap<>(PLAYER_STATES);
    }

    // ===== Series Variable Management =====
    // (IN-MEMORY ONLY)

    /**
     * Set an integer variable for a player in a story series
     */
    public static void setIntVariable(class_3222 player, String storyId, String name, int value) {
        // Writes go to the active slot and are saved right away, which also refreshes that slot's
        // metadata.
        StoryState state = getState(player, storyId);
        state.setIntVariable(name, value);
        // Auto-save for variable changes
        saveState(player, storyId, state);
    }

    /**
     * Get an integer variable for a player
     */
    public static int getIntVariable(class_3222 player, String storyId, String name) {
        return getState(player, storyId).getIntVariable(name);
    }

    /**
     * Increment an integer variable for a player
     */
    public static void incrementIntVariable(class_3222 player, String storyId, String name, int amount) {
        StoryState state = getState(player, storyId);
        state.incrementIntVariable(name, amount);
        // Auto-save for variable changes
        saveState(player, storyId, state);
    }

    /**
     * Set a boolean variable for a player in a story series
     */
    public static void setBoolVariable(class_3222 player, String storyId, String name, boolean value) {
        StoryState state = getState(player, storyId);
        state.setBoolVariable(name, value);
        // Auto-save for variable changes
        saveState(player, storyId, state);
    }

    /**
     * Get a boolean variable for a player
     */
    public static boolean getBoolVariable(class_3222 player, String storyId, String name) {
        return getState(player, storyId).getBoolVariable(name);
    }

    /**
     * Set a string variable for a player in a story series
     */
    public static void setStringVariable(class_3222 player, String storyId, String name, String value) {
        StoryState state = getState(player, storyId);
        state.setStringVariable(name, value);
        // Auto-save for variable changes
        saveState(player, storyId, state);
    }

    /**
     * Get a string variable for a player
     */
    public static String getStringVariable(class_3222 player, String storyId, String name) {
        return getState(player, storyId).getStringVariable(name);
    }

    /**
     * Remove a variable from a player's story state
     */
    public static void removeVariable(class_3222 player, String storyId, String name) {
        StoryState state = getState(player, storyId);
        state.removeVariable(name);
        // Auto-save for variable changes
        saveState(player, storyId, state);
    }
}
