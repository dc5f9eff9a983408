/*
 * Turns a player's story slots into an NBT compound and back, and keeps that compound as one
 * compressed file per player in a starscript_data directory under the server path. saveToNBT reads
 * StoryStateManager's story-to-slot-to-state map, adding each slot's metadata and each story's
 * active slot; loadFromNBT feeds the same fields back through StoryStateManager.
 * savePlayerDataToDisk and loadPlayerDataFromDisk wrap these two with file I/O, naming the file by
 * the player's UUID string so a save and a later load meet. autoSaveTick keeps a static tick
 * counter across calls and saves every listed player when it reaches the configured interval.
 */
package dev.obvora.starscript.persistence;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryState;
import dev.obvora.starscript.story.StoryStateManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Handles saving and loading story state to/from NBT
 */
public class StorySavePersistence {

    private static final String NBT_KEY = "starscript";
    private static final String STORIES_KEY = "stories";
    private static final String METADATA_KEY = "metadata";
    private static final String ACTIVE_SLOTS_KEY = "active_slots";
    /**
     * Written as "version" into every saved compound; loadFromNBT also uses it when that key is
     * missing and warns when a read version is larger.
     */
    private static final int NBT_VERSION = 1;

    /**
     * Save player's story state to NBT
     */
    public static class_2487 saveToNBT(class_3222 player) {
        class_2487 starscriptData = new class_2487(); // NbtCompound
        starscriptData.method_10569("version", NBT_VERSION); // putInt

        UUID playerUUID = player.method_5667(); // getUuid()
        // A player with no entry in the manager's map gets an empty map, so nothing is written
        // under "stories".
        Map<String, Map<Integer, dev.obvora.starscript.story.StoryState>> allStories = getAllStatesForPlayer(playerUUID);

        dev.obvora.starscript.Starscript.LOGGER.info(
            "[SAVE] Player {} has {} stories to save",
            player.method_5477().getString(), allStories.size() // getName().getString()
        );

        // When there are no stories the "stories" key is left out entirely, while "version" and
        // "active_slots" are still written.
        if (!allStories.isEmpty()) {
            class_2499 storiesList = new class_2499(); // NbtList

            for (Map.Entry<String, Map<Integer, dev.obvora.starscript.story.StoryState>> storyEntry : allStories.entrySet()) {
                String storyId = storyEntry.getKey();
                Map<Integer, dev.obvora.starscript.story.StoryState> slots = storyEntry.getValue();

                for (Map.Entry<Integer, dev.obvora.starscript.story.StoryState> slotEntry : slots.entrySet()) {
                    int slotId = slotEntry.getKey();
                    dev.obvora.starscript.story.StoryState state = slotEntry.getValue();

                    // Slots with a null state or no current node are skipped, so they are not
                    // restored on the next load.
                    if (state != null && state.getCurrentNode() != null) {
                        class_2487 storyData = new class_2487(); // NbtCompound
                        storyData.method_10582("story_id", storyId); // putString
                        storyData.method_10569("slot", slotId); // putInt
                        // The state goes in as its own nested compound, which StoryState.fromNbt
                        // reads back on load.
                        storyData.method_10566("state", state.toNbt()); // put

                        // Save metadata
                        StoryStateManager.SlotMetadata metadata =
                            StoryStateManager.getSlotMetadata(player, storyId, slotId);
                        class_2487 metadataNbt = new class_2487(); // NbtCompound
                        metadataNbt.method_10582("slot_name", metadata.getSlotName()); // putString
                        metadataNbt.method_10544("last_played", metadata.getLastPlayed()); // putLong
                        // The node id is left out when null; on load, current_node is only set
                        // when the key is present.
                        if (metadata.getCurrentNodeId() != null) {
                            metadataNbt.method_10582("current_node", metadata.getCurrentNodeId()); // putString
                        }
                        metadataNbt.method_10569("progress", metadata.getProgressPercent()); // putInt
                        storyData.method_10566("metadata", metadataNbt); // put

                        // One list entry per slot, so a story with slots 0 and 2 gives two entries
                        // with the same story_id.
                        storiesList.add(storyData);
                    }
                }
            }

            starscriptData.method_10566("stories", storiesList); // put
        }

        // Save active slot preferences for all stories
        class_2487 activeSlotsNbt = new class_2487(); // NbtCompound
        // An active slot is recorded for every story in the map, including stories whose slots
        // were all skipped above.
        for (String storyId : allStories.keySet()) {
            int activeSlot = StoryStateManager.getActiveSlot(player, storyId);
            activeSlotsNbt.method_10569(storyId, activeSlot); // putInt
        }
        starscriptData.method_10566("active_slots", activeSlotsNbt); // put

        // This counts stories, not the slot entries written to the list.
        dev.obvora.starscript.Starscript.LOGGER.info(
            "Saved {} story states for player {}",
            allStories.size(), player.method_5477().getString() // getName().getString()
        );

        return starscriptData;
    }

    /**
     * Load player's story state from NBT
     */
    public static void loadFromNBT(class_3222 player, class_2487 starscriptData) {
        // A null or empty compound changes nothing in StoryStateManager.
        if (starscriptData == null || starscriptData.method_33133()) { // isEmpty()
            return;
        }

        // A missing version is read as NBT_VERSION, so older data without the key loads without a
        // warning.
        int version = starscriptData.method_10550("version").orElse(NBT_VERSION); // getInt

        // Warn about save data written by a newer format version
        if (version > NBT_VERSION) {
            dev.obvora.starscript.Starscript.LOGGER.warn(
                "Story save data version {} is newer than supported version {}, attempting to load anyway",
                version, NBT_VERSION
            );
        }

        // Load stories
        starscriptData.method_10554("stories").ifPresent(storiesList -> { // getList
            for (int i = 0; i < storiesList.size(); i++) {
                // An index that yields no compound is passed over; a missing slot number defaults
                // to 0.
                storiesList.method_10602(i).ifPresent(storyData -> {
                    String storyId = storyData.method_10558("story_id").orElse(""); // getString
                    int slot = storyData.method_10550("slot").orElse(0); // getInt

                    // Entries without a story_id are ignored, state and metadata alike.
                    if (!storyId.isEmpty()) {
                        // Load state
                        storyData.method_10562("state").ifPresent(stateNbt -> {
                            dev.obvora.starscript.story.StoryState state =
                                dev.obvora.starscript.story.StoryState.fromNbt(stateNbt);
                            // The state is handed to the manager before the metadata for the same
                            // slot is filled in below.
                            StoryStateManager.saveState(player, storyId, slot, state);
                        });

                        // Load metadata
                        storyData.method_10562("metadata").ifPresent(metadataNbt -> {
                            StoryStateManager.SlotMetadata metadata =
                                StoryStateManager.getSlotMetadata(player, storyId, slot);
                            // The default name is one-based: slot 0 becomes "Slot 1". last_played
                            // and current_node keep whatever the metadata already held when their
                            // keys are absent, while progress falls back to 0.
                            metadata.setSlotName(metadataNbt.method_10558("slot_name").orElse("Slot " + (slot + 1))); // getString
                            metadataNbt.method_10537("last_played").ifPresent(metadata::setLastPlayed); // getLong
                            metadataNbt.method_10558("current_node").ifPresent(metadata::setCurrentNodeId); // getString
                            metadata.setProgressPercent(metadataNbt.method_10550("progress").orElse(0)); // getInt
                        });
                    }
                });
            }

            // This counts every list entry, including ones skipped for a missing story_id.
            dev.obvora.starscript.Starscript.LOGGER.info(
                "Loaded {} story states for player {}",
                storiesList.size(), player.method_5477().getString() // getName().getString()
            );
        });

        // Load active slot preferences
        starscriptData.method_10562("active_slots").ifPresent(activeSlotsNbt -> { // getCompound
            for (String storyId : activeSlotsNbt.method_10541()) { // getKeys
                // A key whose value cannot be read as an int sets slot 0.
                int activeSlot = activeSlotsNbt.method_10550(storyId).orElse(0); // getInt
                StoryStateManager.setActiveSlot(player, storyId, activeSlot);
            }
        });
    }

    /**
     * Static, so one counter runs across every call; it only advances while auto-save is enabled.
     */
    private static int autoSaveTicks = 0;

    /**
     * Server tick: while auto-save is on, saves every player's progress to disk every
     * autoSaveInterval seconds (20 ticks each).
     */
    public static void autoSaveTick(MinecraftServer server) {
        // The interval is in seconds, 20 ticks each: an interval of 300 saves on the 6000th
        // enabled tick, then the count restarts. With auto-save off, the short-circuit leaves the
        // counter untouched. An interval of 0 or less makes the threshold 0 or less, so every
        // enabled tick saves.
        if (StarscriptConfig.isAutoSaveEnabled() && ++autoSaveTicks >= StarscriptConfig.getAutoSaveInterval() * 20) {
            autoSaveTicks = 0;
            for (class_3222 player : server.method_3760().method_14571()) { // getPlayerManager().getPlayerList()
                savePlayerDataToDisk(player, server);
            }
        }
    }

    /**
     * Get all story states for a player organized by story -> slots
     */
    private static Map<String, Map<Integer, dev.obvora.starscript.story.StoryState>> getAllStatesForPlayer(UUID playerUUID) {
        // Access the internal state map from StoryStateManager
        return StoryStateManager.getAllPlayerStates().getOrDefault(playerUUID, Map.of());
    }

    /**
     * Get the directory for story save files, creating it if missing
     */
    private static java.io.File getSaveDirectory(net.minecraft.server.MinecraftServer server) {
        Path worldPath = server.method_3831();
        java.io.File worldDir = worldPath.toFile();
        java.io.File starscriptDir = new java.io.File(worldDir, "starscript_data");

        if (!starscriptDir.exists()) {
            // mkdirs also creates missing parents. Load calls this as well, so a join creates the
            // directory even when no file exists yet.
            starscriptDir.mkdirs();
        }

        return starscriptDir;
    }

    /**
     * Save a player's data to disk (compressed NBT file)
     */
    public static void savePlayerDataToDisk(class_3222 player, net.minecraft.server.MinecraftServer server) {
        try {
            // With no server there is no path to write to, so nothing is saved.
            if (server == null) {
                return;
            }

            java.io.File saveDir = getSaveDirectory(server);
            // Load builds the same UUID-based name, which is what pairs a save with a later load.
            java.io.File playerFile = new java.io.File(saveDir, player.method_5845() + ".dat"); // getUuidAsString

            dev.obvora.starscript.Starscript.LOGGER.info("[SAVE] Saving to file: {}", playerFile.getAbsolutePath());

            class_2487 data = saveToNBT(player); // NbtCompound
            // saveToNBT always puts "version" and "active_slots", so this check passes and a file
            // is written even for a player with no stories.
            if (data != null && !data.method_33133()) { // isEmpty()
                // Writes the whole compound compressed to this path, replacing what the file held
                // before.
                class_2507.method_30614(data, playerFile.toPath()); // writeCompressed(NbtCompound, Path)
                dev.obvora.starscript.Starscript.LOGGER.info(
                    "[SAVE] Successfully saved story data to disk for player {} ({} bytes)",
                    player.method_5477().getString(), playerFile.length() // getName().getString()
                );
            } else {
                dev.obvora.starscript.Starscript.LOGGER.warn(
                    "[SAVE] No data to save for player {}", player.method_5477().getString() // getName().getString()
                );
            }
        } catch (java.io.IOException e) {
            // Only IOException is caught here; any other exception reaches the caller. The
            // disconnect handler catches every Exception, but the auto-save tick does not.
            dev.obvora.starscript.Starscript.LOGGER.error(
                "[SAVE] Failed to save story data to disk for player {}: {}",
                player.method_5477().getString(), e.getMessage() // getName().getString()
            );
            e.printStackTrace();
        }
    }

    /**
     * Load a player's data from disk (compressed NBT file)
     * Called on player join
     */
    public static void loadPlayerDataFromDisk(class_3222 player, net.minecraft.server.MinecraftServer server) {
        try {
            if (server == null) {
                return;
            }

            java.io.File saveDir = getSaveDirectory(server);
            java.io.File playerFile = new java.io.File(saveDir, player.method_5845() + ".dat"); // getUuidAsString

            dev.obvora.starscript.Starscript.LOGGER.info("[LOAD] Looking for save file: {}", playerFile.getAbsolutePath());
            dev.obvora.starscript.Starscript.LOGGER.info("[LOAD] File exists: {}", playerFile.exists());

            // A missing file is the normal case for a player who has never been saved, and nothing
            // is loaded.
            if (playerFile.exists()) {
                dev.obvora.starscript.Starscript.LOGGER.info("[LOAD] File size: {} bytes", playerFile.length());
                class_2487 data = class_2507.method_30613(playerFile.toPath(), class_2505.method_53898()); // readCompressed(Path, NbtSizeTracker)
                // A file that reads as an empty compound is logged and left unloaded.
                if (data != null && !data.method_33133()) { // isEmpty()
                    dev.obvora.starscript.Starscript.LOGGER.info("[LOAD] Loaded NBT data, size: {}", data.method_10546()); // getSize()
                    // Each stored slot, its metadata and the active-slot choices are pushed into
                    // StoryStateManager through loadFromNBT.
                    loadFromNBT(player, data);
                    dev.obvora.starscript.Starscript.LOGGER.info(
                        "[LOAD] Successfully loaded story data from disk for player {}",
                        player.method_5477().getString() // getName().getString()
                    );
                } else {
                    dev.obvora.starscript.Starscript.LOGGER.warn(
                        "[LOAD] NBT data is null or empty for player {}",
                        player.method_5477().getString() // getName().getString()
                    );
                }
            } else {
                dev.obvora.starscript.Starscript.LOGGER.info(
                    "[LOAD] No saved story data file found for player {}",
                    player.method_5477().getString() // getName().getString()
                );
            }
        } catch (java.io.IOException e) {
            // A read failure is logged and the player joins without their saved story progress.
            dev.obvora.starscript.Starscript.LOGGER.error(
                "[LOAD] Failed to load story data from disk for player {}: {}",
                player.method_5477().getString(), e.getMessage() // getName().getString()
            );
            e.printStackTrace();
        }
    }
}
