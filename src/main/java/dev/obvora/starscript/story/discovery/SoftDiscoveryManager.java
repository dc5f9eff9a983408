/*
 * Keeps per-story lists of location hints parsed from JSON. Each call to checkDiscoveryHints for a
 * player plays the sound or particle cue of every hint in range, at the hint's block position, and
 * then calls StoryEngine.checkTrigger with the kind "discovery_hint". All state lives in two
 * static maps: hints keyed by story id, and for each player a set of "storyId:hintId" keys that
 * stops one-time hints from repeating. registerHints must run before any check can find a hint.
 * clearHints drops one story's hints, while clearAll also forgets every player's discoveries.
 * Hints not marked one-time fire again on every check while the player stays in range.
 */
package dev.obvora.starscript.story.discovery;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * Manages environmental hints and soft discovery triggers
 * Plays environmental cues when players are near discovery points
 */
public class SoftDiscoveryManager {

    /**
     * Maps a story id to its hints. registerHints appends to this list, so registering the same
     * story twice without clearHints keeps both copies.
     */
    private static final Map<String, List<DiscoveryHint>> DISCOVERY_HINTS = new HashMap<>();
    /**
     * Maps a player UUID to the "storyId:hintId" keys already fired. Only one-time hints add
     * entries, and the sets live until clearAll.
     */
    private static final Map<UUID, Set<String>> PLAYER_DISCOVERIES = new HashMap<>();

    /**
     * One hint as parsed by registerHints, with final fields. hintData holds the settings that the
     * play methods read for the chosen type.
     */
    public static class DiscoveryHint {
        private final String id;
        private final String storyId;
        private final class_2338 position;
        private final double detectionRadius;
        private final String discoveryType;
        private final JsonObject hintData;
        private final boolean oneTimeOnly;

        public DiscoveryHint(String id, String storyId, class_2338 position, double detectionRadius,
                             String discoveryType, JsonObject hintData, boolean oneTimeOnly) {
            this.id = id;
            this.storyId = storyId;
            this.position = position;
            this.detectionRadius = detectionRadius;
            this.discoveryType = discoveryType;
            this.hintData = hintData;
            this.oneTimeOnly = oneTimeOnly;
        }

        public String getId() {
            return id;
        }

        public String getStoryId() {
            return storyId;
        }

        public class_2338 getPosition() {
            return position;
        }

        public double getDetectionRadius() {
            return detectionRadius;
        }

        public String getDiscoveryType() {
            return discoveryType;
        }

        public JsonObject getHintData() {
            return hintData;
        }

        public boolean isOneTimeOnly() {
            return oneTimeOnly;
        }

        /**
         * Compares against the square of the radius, so no square root is taken. With the default
         * radius of 10, the player is in range when method_19770 gives at most 100.
         */
        public boolean isInRange(class_243 playerPos) {
            return position.method_19770(playerPos) <= (detectionRadius * detectionRadius);
        }
    }

    /**
     * Register discovery hints for a story
     */
    public static void registerHints(String storyId, JsonArray hintsArray) {
        // A null or empty array registers nothing and does not create an empty list for the story.
        if (hintsArray == null || hintsArray.isEmpty()) {
            return;
        }

        // Appends to any list already registered for this story rather than replacing it.
        List<DiscoveryHint> hints = DISCOVERY_HINTS.computeIfAbsent(storyId, k -> new ArrayList<>());

        for (int i = 0; i < hintsArray.size(); i++) {
            // Each element must be an object with an "id" string and a three-element "position"
            // array. A missing key or wrong shape throws out of the method, and hints parsed
            // before it stay added.
            JsonObject hintJson = hintsArray.get(i).getAsJsonObject();

            String id = hintJson.get("id").getAsString();

            // Parse position
            JsonArray posArray = hintJson.getAsJsonArray("position");
            class_2338 pos = new class_2338(
                posArray.get(0).getAsInt(),
                posArray.get(1).getAsInt(),
                posArray.get(2).getAsInt()
            );

            // Defaults are a radius of 10.0 blocks, type "sound", not one-time, and an empty
            // hint_data object, so the play methods fall back to their own defaults.
            double radius = hintJson.has("radius") ? hintJson.get("radius").getAsDouble() : 10.0;
            String type = hintJson.has("type") ? hintJson.get("type").getAsString() : "sound";
            boolean oneTime = hintJson.has("one_time_only") && hintJson.get("one_time_only").getAsBoolean();
            JsonObject hintData = hintJson.has("hint_data") ? hintJson.getAsJsonObject("hint_data") : new JsonObject();

            hints.add(new DiscoveryHint(id, storyId, pos, radius, type, hintData, oneTime));
            StarscriptConfig.debug("SoftDiscoveryManager", "Registered hint: " + id + " at " + pos + " for story " + storyId);
        }

        // The count is the whole list for the story, including hints from earlier calls, not only
        // the ones added now.
        StarscriptConfig.info("SoftDiscoveryManager", "Registered " + hints.size() + " discovery hints for story " + storyId);
    }

    /**
     * Check and trigger discovery hints for a player
     */
    public static void checkDiscoveryHints(class_3222 player) {
        // Walks every hint of every story on each call, so the cost grows with the total hint
        // count. The position is read once and reused for every range check.
        UUID playerId = player.method_5667();
        class_243 playerPos = player.method_73189();
        class_3218 world = player.method_51469();

        for (Map.Entry<String, List<DiscoveryHint>> entry : DISCOVERY_HINTS.entrySet()) {
            String storyId = entry.getKey();
            List<DiscoveryHint> hints = entry.getValue();

            for (DiscoveryHint hint : hints) {
                if (!hint.isInRange(playerPos)) {
                    continue;
                }

                // Check if already discovered (for one-time hints)
                if (hint.isOneTimeOnly()) {
                    // The lookup and the later insert both use the key "storyId:hintId", so the
                    // same hint id under two stories is tracked separately. For example, story "a"
                    // with hint "well" gives the key "a:well".
                    Set<String> discoveries = PLAYER_DISCOVERIES.computeIfAbsent(playerId, k -> new HashSet<>());
                    String discoveryKey = storyId + ":" + hint.getId();
                    if (discoveries.contains(discoveryKey)) {
                        continue;
                    }
                }

                // Play the environmental hint
                playEnvironmentalHint(world, hint, playerPos);

                // Mark as discovered
                if (hint.isOneTimeOnly()) {
                    // Only one-time hints are recorded. Repeating hints leave no record, so their
                    // cue and story trigger both run again on each check.
                    Set<String> discoveries = PLAYER_DISCOVERIES.computeIfAbsent(playerId, k -> new HashSet<>());
                    discoveries.add(storyId + ":" + hint.getId());
                }

                // Trigger any associated story events
                triggerDiscoveryEvent(player, storyId, hint.getId());
            }
        }
    }

    /**
     * Play environmental hint (sound, particles, etc.)
     */
    private static void playEnvironmentalHint(class_3218 world, DiscoveryHint hint, class_243 playerPos) {
        JsonObject hintData = hint.getHintData();
        String type = hint.getDiscoveryType();

        // Only these four types play anything. Any other type string plays nothing, but
        // checkDiscoveryHints still marks the hint and triggers the story event.
        switch (type) {
            case "sound":
                playSoundHint(world, hint.getPosition(), hintData);
                break;

            case "particle":
                playParticleHint(world, hint.getPosition(), hintData, playerPos);
                break;

            case "environmental":
                playEnvironmentalEffect(world, hint.getPosition(), hintData);
                break;

            // The sound and the particles read their keys from the same hint_data object, so one
            // object configures both.
            case "combined":
                playSoundHint(world, hint.getPosition(), hintData);
                playParticleHint(world, hint.getPosition(), hintData, playerPos);
                break;
        }
    }

    private static void playSoundHint(class_3218 world, class_2338 pos, JsonObject hintData) {
        // Defaults are the note block chime id, volume 0.5 and pitch 1.0.
        String soundId = hintData.has("sound") ? hintData.get("sound").getAsString() : "minecraft:block.note_block.chime";
        float volume = hintData.has("volume") ? hintData.get("volume").getAsFloat() : 0.5f;
        float pitch = hintData.has("pitch") ? hintData.get("pitch").getAsFloat() : 1.0f;

        // Exceptions raised inside this block are caught and logged as an invalid sound, so one
        // bad id does not stop the remaining hints. JSON type errors in the reads above are
        // outside the block and still propagate.
        try {
            class_3414 sound = class_7923.field_41172.method_63535(
                class_2960.method_60654(soundId));

            world.method_8396(null, pos, sound, class_3419.field_15256, volume, pitch);
        } catch (Exception e) {
            StarscriptConfig.warn("SoftDiscoveryManager", "Invalid sound: " + soundId);
        }
    }

    private static void playParticleHint(class_3218 world, class_2338 pos, JsonObject hintData, class_243 playerPos) {
        // Defaults are "minecraft:enchant", 3 particles and a spread of 0.5.
        String particleId = hintData.has("particle") ? hintData.get("particle").getAsString() : "minecraft:enchant";
        int count = hintData.has("count") ? hintData.get("count").getAsInt() : 3;
        double spread = hintData.has("spread") ? hintData.get("spread").getAsDouble() : 0.5;

        try {
            // Unknown ids map to the enchant default instead of throwing, so a misspelled particle
            // id changes the look rather than reaching the catch.
            class_2394 particle = getParticleType(particleId);

            // Spawn particles around the position
            for (int i = 0; i < count; i++) {
                // For draws between 0 and 1, subtracting 0.5 centres X and Z on zero, while Y is
                // not shifted and only rises. With spread 0.5, a particle lands within 0.25 of the
                // centre horizontally and up to 0.5 above it.
                double offsetX = (world.field_9229.method_43058() - 0.5) * spread;
                double offsetY = (world.field_9229.method_43058()) * spread;
                double offsetZ = (world.field_9229.method_43058() - 0.5) * spread;

                // The added 0.5 moves each particle's base from the block corner to the block
                // centre.
                world.method_65096(particle,
                    pos.method_10263() + 0.5 + offsetX,
                    pos.method_10264() + 0.5 + offsetY,
                    pos.method_10260() + 0.5 + offsetZ,
                    1, 0, 0, 0, 0);
            }
        } catch (Exception e) {
            StarscriptConfig.warn("SoftDiscoveryManager", "Invalid particle: " + particleId);
        }
    }

    private static void playEnvironmentalEffect(class_3218 world, class_2338 pos, JsonObject hintData) {
        // Custom environmental effects based on hint data
        if (hintData.has("effects")) {
            JsonArray effects = hintData.getAsJsonArray("effects");
            for (int i = 0; i < effects.size(); i++) {
                JsonObject effect = effects.get(i).getAsJsonObject();
                String type = effect.get("type").getAsString();

                if ("sound".equals(type)) {
                    playSoundHint(world, pos, effect);
                } else if ("particle".equals(type)) {
                    playParticleHint(world, pos, effect, class_243.method_24953(pos));
                }
            }
        }
    }

    private static class_2394 getParticleType(String particleId) {
        // Only the listed ids are recognised. Anything else, including a typo, returns the same
        // value as "minecraft:enchant".
        return switch (particleId) {
            case "minecraft:enchant" -> class_2398.field_11215;
            case "minecraft:portal" -> class_2398.field_11214;
            case "minecraft:soul" -> class_2398.field_23114;
            case "minecraft:flame" -> class_2398.field_11240;
            case "minecraft:smoke" -> class_2398.field_11251;
            case "minecraft:end_rod" -> class_2398.field_11207;
            case "minecraft:glow" -> class_2398.field_28479;
            case "minecraft:scrape" -> class_2398.field_29645;
            case "minecraft:soul_fire_flame" -> class_2398.field_22246;
            case "minecraft:white_smoke" -> class_2398.field_46911;
            default -> class_2398.field_11215;
        };
    }

    private static void triggerDiscoveryEvent(class_3222 player, String storyId, String hintId) {
        // Trigger story events for discovery hints
        StoryEngine.checkTrigger(player, storyId, "discovery_hint", hintId);
    }

    /**
     * Clear all hints for a story
     */
    public static void clearHints(String storyId) {
        // Removes the story's hints but keeps player discovery keys, so one-time hints registered
        // again under the same ids stay suppressed for those players.
        DISCOVERY_HINTS.remove(storyId);
    }

    /**
     * Clear all hints and player discoveries
     */
    public static void clearAll() {
        // Also forgets every player's discoveries, so one-time hints can fire again after they are
        // registered anew.
        DISCOVERY_HINTS.clear();
        PLAYER_DISCOVERIES.clear();
    }

    /**
     * Get all discoveries for a player
     */
    public static Set<String> getPlayerDiscoveries(UUID playerId) {
        // Returns the live set when one exists, so a caller changing it changes which hints are
        // suppressed. An unknown player gets a new empty set that is not stored in the map.
        return PLAYER_DISCOVERIES.getOrDefault(playerId, new HashSet<>());
    }
}
