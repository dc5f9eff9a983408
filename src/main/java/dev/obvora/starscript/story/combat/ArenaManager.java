/*
 * Confines players to circular areas while a story battle runs. lockArena builds an ArenaData from
 * JSON, optionally merged over a named template, and stores it under the player's UUID.
 * checkBoundary is then given each attempted target position; outside the radius it runs the exit
 * mode's response and returns true. Nothing is enforced until lockArena has run for that player.
 * The lock lasts until unlockArena, cleanup or clear removes it; no exit mode, including a final
 * failure, removes it.
 */
package dev.obvora.starscript.story.combat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryEngine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class ArenaManager {
    /**
     * Holds at most one arena per player, because a second lockArena replaces the first and starts
     * its warning count again at zero.
     */
    private static final Map<UUID, ArenaData> LOCKED_ARENAS = new HashMap<>();

    public static class ArenaData {
        private final class_2338 center;
        private final double radius;
        private final String storyId;
        private final String exitMode;
        private final String consequenceNode;
        /**
         * The only mutable field: it counts boundary violations under WARNING mode and is reset
         * after each failure.
         */
        private int warningCount;
        private final int maxWarnings;

        public ArenaData(class_2338 center, double radius, String storyId, String exitMode, String consequenceNode, int maxWarnings) {
            this.center = center;
            this.radius = radius;
            this.storyId = storyId;
            // lockArena already defaults a missing exit_mode, so this fallback only matters to
            // other callers of the constructor.
            this.exitMode = exitMode != null ? exitMode : "WARNING";
            this.consequenceNode = consequenceNode;
            this.warningCount = 0;
            this.maxWarnings = maxWarnings;
        }

        public class_2338 getCenter() { return center; }
        public double getRadius() { return radius; }
        public String getStoryId() { return storyId; }
        public String getExitMode() { return exitMode; }
        public String getConsequenceNode() { return consequenceNode; }
        public int getWarningCount() { return warningCount; }
        public void incrementWarnings() { warningCount++; }
        public int getMaxWarnings() { return maxWarnings; }
        public void resetWarnings() { warningCount = 0; }

        public boolean isInBounds(class_2338 pos) {
            // Compares against radius times radius, so the default radius of 50 gives a threshold
            // of 2500.
            return center.method_10262(pos) <= (radius * radius);
        }

        public boolean isInBounds(class_243 pos) {
            // Converts the block center with method_46558 before measuring, so both overloads use
            // the same center point and the same squared threshold.
            return center.method_46558().method_1025(pos) <= (radius * radius);
        }
    }

    public static void lockArena(class_3222 player, JsonObject data) {
        try {
            // A named template gives its values, placed at the player, for the keys left out here.
            if (data.has("template")) {
                // The template is placed at the player's current block.
                JsonObject template = ArenaTemplates.applyTemplate(data.get("template").getAsString(), player.method_24515());
                if (template != null) {
                    // Copying every key from data onto the template lets explicit values win over
                    // template ones; when applyTemplate returns null, data is used unchanged.
                    data.entrySet().forEach(entry -> template.add(entry.getKey(), entry.getValue()));
                    data = template;
                }
            }

            class_2338 center;

            // Parse center position
            if (data.has("center")) {
                // The array needs at least three numbers; fewer throws, the catch logs it and no
                // lock is stored.
                JsonArray centerArray = data.getAsJsonArray("center");
                center = new class_2338(
                    centerArray.get(0).getAsInt(),
                    centerArray.get(1).getAsInt(),
                    centerArray.get(2).getAsInt()
                );
            } else {
                // Default to player's current position
                center = player.method_24515();
            }

            // Defaults: radius 50, story "unknown", exit mode WARNING, no consequence node and 3
            // warnings.
            double radius = data.has("radius") ? data.get("radius").getAsDouble() : 50.0;
            String storyId = data.has("story_id") ? data.get("story_id").getAsString() : "unknown";
            String exitMode = data.has("exit_mode") ? data.get("exit_mode").getAsString() : "WARNING";
            String consequenceNode = data.has("consequence_node") ? data.get("consequence_node").getAsString() : null;
            int maxWarnings = data.has("max_warnings") ? data.get("max_warnings").getAsInt() : 3;

            ArenaData arena = new ArenaData(center, radius, storyId, exitMode, consequenceNode, maxWarnings);
            // The message below is sent only after the lock is stored, so a failed parse never
            // tells the player they are locked.
            LOCKED_ARENAS.put(player.method_5667(), arena);

            player.method_7353(
                class_2561.method_43470("§c§lYou cannot leave this area until the battle is complete!"),
                false
            );

            StarscriptConfig.info("ArenaManager", "Locked player " + player.method_5477().getString() +
                " in arena at " + center + " with radius " + radius);
        } catch (Exception e) {
            StarscriptConfig.error("ArenaManager", "Failed to lock arena", e);
        }
    }

    public static void unlockArena(class_3222 player) {
        // Removing and testing in one step makes a repeat call send nothing, since the lock is
        // already gone.
        ArenaData arena = LOCKED_ARENAS.remove(player.method_5667());
        if (arena != null) {
            player.method_7353(
                class_2561.method_43470("§a§lYou are free to leave."),
                false
            );
            StarscriptConfig.info("ArenaManager", "Unlocked arena for player " + player.method_5477().getString());
        }
    }

    public static boolean isPlayerLocked(UUID playerUuid) {
        return LOCKED_ARENAS.containsKey(playerUuid);
    }

    public static ArenaData getArena(UUID playerUuid) {
        return LOCKED_ARENAS.get(playerUuid);
    }

    /**
     * Check if player is trying to leave the arena
     * @return true if the movement should be cancelled
     */
    public static boolean checkBoundary(class_3222 player, class_243 targetPos) {
        ArenaData arena = LOCKED_ARENAS.get(player.method_5667());
        if (arena == null) {
            return false;
        }

        // Check if player is within bounds
        if (!arena.isInBounds(targetPos)) {
            handleArenaExit(player, arena);
            return true;
        }

        return false;
    }

    private static void handleArenaExit(class_3222 player, ArenaData arena) {
        // Upper-casing makes mode names case-insensitive, so "warning" also matches; unknown names
        // get the default branch, which behaves like TELEPORT_BACK.
        switch (arena.getExitMode().toUpperCase()) {
            case "WARNING" -> {
                arena.incrementWarnings();

                // With maxWarnings 3, exits one and two teleport back with 2 and then 1 warnings
                // left, and the third fails. A maxWarnings of 0 or less fails on the first exit.
                if (arena.getWarningCount() >= arena.getMaxWarnings()) {
                    // Out of warnings: teleport back and trigger failure
                    teleportToCenter(player, arena);
                    player.method_7353(
                        class_2561.method_43470("§c§lYou have failed! You cannot escape!"),
                        false
                    );

                    // Trigger failure consequence if specified
                    if (arena.getConsequenceNode() != null) {
                        triggerConsequence(player, arena);
                    }

                    // Resetting restarts the cycle, so with 3 warnings every third exit fails
                    // again while the lock lasts.
                    arena.resetWarnings();
                } else {
                    // Teleport back to center and warn
                    teleportToCenter(player, arena);
                    int remaining = arena.getMaxWarnings() - arena.getWarningCount();
                    player.method_7353(
                        class_2561.method_43470("§e§lWarning! You cannot leave! (" + remaining + " warnings remaining)"),
                        true
                    );
                }
            }
            case "INSTANT_DEATH" -> {
                player.method_7353(
                    class_2561.method_43470("§4§lYou cannot escape your fate!"),
                    false
                );
                // This mode does not teleport, and the lock stays in place.
                player.method_6033(0.0f);
            }
            case "TELEPORT_BACK" -> {
                teleportToCenter(player, arena);
                player.method_7353(
                    class_2561.method_43470("§c§lYou cannot leave this area!"),
                    true
                );
            }
            case "STORY_CONSEQUENCE" -> {
                // Without a consequence node this mode teleports back and sends no message.
                teleportToCenter(player, arena);
                if (arena.getConsequenceNode() != null) {
                    triggerConsequence(player, arena);
                }
            }
            default -> {
                // Default: teleport back
                teleportToCenter(player, arena);
                player.method_7353(
                    class_2561.method_43470("§c§lYou cannot leave this area!"),
                    true
                );
            }
        }
    }

    private static void teleportToCenter(class_3222 player, ArenaData arena) {
        class_243 centerPos = arena.getCenter().method_46558();
        player.method_5859(centerPos.field_1352, centerPos.field_1351, centerPos.field_1350);
        StarscriptConfig.debug("ArenaManager", "Teleported player back to arena center");
    }

    private static void triggerConsequence(class_3222 player, ArenaData arena) {
        // Uses the arena's story id, which is "unknown" when lockArena was given no story_id.
        StoryEngine.activateNode(player, arena.getStoryId(), arena.getConsequenceNode());
        StarscriptConfig.info("ArenaManager", "Triggered consequence node: " + arena.getConsequenceNode());
    }

    /**
     * Check if player is allowed to use portals (blocked during arena lock)
     */
    public static boolean canUsePortal(UUID playerUuid) {
        // Any lock, whatever its exit mode, blocks portal use.
        return !isPlayerLocked(playerUuid);
    }

    public static void cleanup(UUID playerUuid) {
        // Unlike unlockArena, this removes the lock without sending the player a message.
        LOCKED_ARENAS.remove(playerUuid);
    }

    public static void clear() {
        LOCKED_ARENAS.clear();
    }

    public static Set<UUID> getLockedPlayers() {
        // Returns a snapshot, so callers can unlock players while iterating over it.
        return new HashSet<>(LOCKED_ARENAS.keySet());
    }
}
