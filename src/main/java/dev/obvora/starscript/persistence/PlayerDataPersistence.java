package dev.obvora.starscript.persistence;

import dev.obvora.starscript.Starscript;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

/**
 * Handles persisting story state to disk on player disconnect (and auto-save) and loading it on join
 */
public class PlayerDataPersistence {

    /**
     * Register disconnect, join and server tick events to save and load player data
     */
    public static void register() {
        // The disconnect save runs on every disconnect; an error is logged and not passed on, so
        // the disconnect goes ahead either way.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.method_32311(); // getPlayer()
            try {
                dev.obvora.starscript.Starscript.LOGGER.info(
                    "Saving story progress to disk for player {} on disconnect",
                    player.method_5477().getString() // getName().getString()
                );
                // Save and load both name the file by UUID in the same directory, so they stay
                // paired.
                StorySavePersistence.savePlayerDataToDisk(player, server);
            } catch (Exception e) {
                dev.obvora.starscript.Starscript.LOGGER.error(
                    "Failed to save story data for player {}: {}",
                    player.method_5477().getString(), e.getMessage(), e // getName().getString()
                );
            }
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311(); // getPlayer()
            try {
                dev.obvora.starscript.Starscript.LOGGER.info(
                    "Loading story progress from disk for player {} on join",
                    player.method_5477().getString() // getName().getString()
                );
                // Loading on join rebuilds the in-memory state from disk for this player; an error
                // is logged and the player joins with whatever state is already held.
                StorySavePersistence.loadPlayerDataFromDisk(player, server);
            } catch (Exception e) {
                dev.obvora.starscript.Starscript.LOGGER.error(
                    "Failed to load story data for player {}: {}",
                    player.method_5477().getString(), e.getMessage(), e // getName().getString()
                );
            }
        });

        // Auto-save, when enabled in the config
        ServerTickEvents.END_SERVER_TICK.register(StorySavePersistence::autoSaveTick);
    }
}
