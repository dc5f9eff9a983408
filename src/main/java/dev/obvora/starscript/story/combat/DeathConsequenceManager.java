/*
 * Turns a death-consequence JSON object into typed consequence records and applies them to a
 * player. applyConsequences is the entry point: it parses every recognised key into
 * DeathConsequence records through parseConsequences, then hands each record to applyConsequence.
 * applyConsequence dispatches on the record's type to one helper and then shows the record's
 * description to the player. The helpers act on the player's experience, health, effects and
 * inventory directly, while flag, corruption and custom consequences go through StoryStateManager
 * and StoryEngine under the given story id. Parsing finishes before anything is applied, so a
 * malformed entry throws before any consequence of that call takes effect.
 */
package dev.obvora.starscript.story.combat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryState;
import dev.obvora.starscript.story.StoryStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Manages consequences when a player dies
 * Supports various types of consequences: XP loss, items, story changes, etc.
 */
public class DeathConsequenceManager {

    /**
     * Types of consequences that can be applied
     */
    public enum ConsequenceType {
        XP_LOSS,              // Lose a percentage of XP
        ITEM_LOSS,            // Lose specific or random items
        HEALTH_PENALTY,       // Reduced health
        EFFECT_PENALTY,       // Apply negative effects
        FLAG_SET,             // Set story progression flags
        STAT_REDUCTION,       // Temporary stat reduction
        RESPAWN_DELAY,        // Delayed respawn
        CURSE,                // Apply a curse
        CORRUPTION,           // Increase corruption
        STORY_CONSEQUENCE     // Custom story consequence
    }

    /**
     * Represents a single consequence
     */
    public static class DeathConsequence {
        private final ConsequenceType type;
        /**
         * The payload a helper reads; its keys depend on the type, such as percentage for XP_LOSS,
         * or the raw item_loss or curse object passed through unchanged.
         */
        private final JsonObject data;
        private final String description;

        public DeathConsequence(ConsequenceType type, JsonObject data, String description) {
            this.type = type;
            this.data = data;
            this.description = description;
        }

        public ConsequenceType getType() { return type; }
        public JsonObject getData() { return data; }
        public String getDescription() { return description; }
    }

    /**
     * Apply consequences based on death data
     *
     * @param player The player who died
     * @param storyId The story ID
     * @param consequencesData JSON object containing all consequences
     */
    public static void applyConsequences(class_3222 player, String storyId, JsonObject consequencesData) {
        // Null or a member-less object does nothing; an object holding only unrecognised keys also
        // parses to an empty list and applies nothing.
        if (consequencesData == null || consequencesData.isEmpty()) {
            return;
        }

        List<DeathConsequence> consequences = parseConsequences(consequencesData);

        // Apply each consequence
        for (DeathConsequence consequence : consequences) {
            // Records run in the order parseConsequences builds them, not in the order the keys
            // appear in the JSON.
            applyConsequence(player, storyId, consequence);
        }
    }

    /**
     * Parse consequences from JSON
     */
    private static List<DeathConsequence> parseConsequences(JsonObject consequencesData) {
        // Keys are checked in a fixed order and each adds one record, except apply_effects, which
        // adds one per array element. Gson throws on a missing nested member or a value of the
        // wrong shape, and that exception leaves applyConsequences before any helper runs.
        List<DeathConsequence> consequences = new ArrayList<>();

        // XP Loss
        if (consequencesData.has("xp_loss")) {
            double percentage = consequencesData.get("xp_loss").getAsDouble();
            JsonObject data = new JsonObject();
            data.addProperty("percentage", percentage);
            // The value is a fraction: xp_loss 0.25 gives the text Lose 25% XP, and the cast
            // truncates, so 0.299 shows as 29%.
            consequences.add(new DeathConsequence(ConsequenceType.XP_LOSS, data,
                "Lose " + (int)(percentage * 100) + "% XP"));
        }

        // Health penalty
        if (consequencesData.has("health_penalty")) {
            double penalty = consequencesData.get("health_penalty").getAsDouble();
            // Durations are in ticks at 20 per second, so the default 600 shows as 30 seconds, and
            // 250 shows as 12 seconds because of integer division.
            int duration = consequencesData.has("penalty_duration") ?
                consequencesData.get("penalty_duration").getAsInt() : 600; // Default 30 seconds
            JsonObject data = new JsonObject();
            data.addProperty("penalty", penalty);
            data.addProperty("duration", duration);
            consequences.add(new DeathConsequence(ConsequenceType.HEALTH_PENALTY, data,
                "Reduced health for " + (duration / 20) + " seconds"));
        }

        // Apply effects
        if (consequencesData.has("apply_effects")) {
            JsonArray effectsArray = consequencesData.getAsJsonArray("apply_effects");
            for (int i = 0; i < effectsArray.size(); i++) {
                JsonObject effectData = effectsArray.get(i).getAsJsonObject();
                // Each element is stored as it is; its effect member must be present here for the
                // description, while duration and amplifier are read later by applyEffectPenalty.
                consequences.add(new DeathConsequence(ConsequenceType.EFFECT_PENALTY, effectData,
                    "Apply " + effectData.get("effect").getAsString()));
            }
        }

        // Item loss
        if (consequencesData.has("item_loss")) {
            JsonObject itemLossData = consequencesData.getAsJsonObject("item_loss");
            consequences.add(new DeathConsequence(ConsequenceType.ITEM_LOSS, itemLossData,
                "Lose specific items"));
        }

        // Story flags
        if (consequencesData.has("set_flags")) {
            JsonArray flagsArray = consequencesData.getAsJsonArray("set_flags");
            JsonObject data = new JsonObject();
            // The array is wrapped under a flags key so that applyFlagSet can read it back from
            // the record's data.
            data.add("flags", flagsArray);
            consequences.add(new DeathConsequence(ConsequenceType.FLAG_SET, data,
                "Story progression changed"));
        }

        // Respawn delay
        if (consequencesData.has("respawn_delay")) {
            int delay = consequencesData.get("respawn_delay").getAsInt();
            JsonObject data = new JsonObject();
            data.addProperty("delay", delay);
            consequences.add(new DeathConsequence(ConsequenceType.RESPAWN_DELAY, data,
                "Delayed respawn (" + delay + " ticks)"));
        }

        // Curse
        if (consequencesData.has("curse")) {
            JsonObject curseData = consequencesData.getAsJsonObject("curse");
            consequences.add(new DeathConsequence(ConsequenceType.CURSE, curseData,
                "Cursed"));
        }

        // Corruption
        if (consequencesData.has("corruption")) {
            double amount = consequencesData.get("corruption").getAsDouble();
            JsonObject data = new JsonObject();
            data.addProperty("amount", amount);
            // The amount is a fraction of full corruption: 0.1 is shown as Corruption increased by
            // 10%.
            consequences.add(new DeathConsequence(ConsequenceType.CORRUPTION, data,
                "Corruption increased by " + (int)(amount * 100) + "%"));
        }

        // Custom story consequence
        if (consequencesData.has("custom")) {
            JsonObject customData = consequencesData.getAsJsonObject("custom");
            consequences.add(new DeathConsequence(ConsequenceType.STORY_CONSEQUENCE, customData,
                "Custom story consequence"));
        }

        return consequences;
    }

    /**
     * Apply a single consequence
     */
    private static void applyConsequence(class_3222 player, String storyId, DeathConsequence consequence) {
        // A type without a case of its own reaches default, where nothing changes, and only its
        // description is shown below.
        switch (consequence.getType()) {
            case XP_LOSS:
                applyXpLoss(player, consequence.getData());
                break;

            case ITEM_LOSS:
                applyItemLoss(player, consequence.getData());
                break;

            case HEALTH_PENALTY:
                applyHealthPenalty(player, consequence.getData());
                break;

            case EFFECT_PENALTY:
                applyEffectPenalty(player, consequence.getData());
                break;

            case FLAG_SET:
                applyFlagSet(player, storyId, consequence.getData());
                break;

            case CURSE:
                applyCurse(player, consequence.getData());
                break;

            case CORRUPTION:
                applyCorruption(player, storyId, consequence.getData());
                break;

            case STORY_CONSEQUENCE:
                applyCustomConsequence(player, storyId, consequence.getData());
                break;

            default:
                break;
        }

        // Show consequence description to player
        if (!consequence.getDescription().isEmpty()) {
            // The text is prefixed with a section-sign colour code; an empty description sends
            // nothing.
            player.method_7353(class_2561.method_43470("§c" + consequence.getDescription()), true);
        }
    }

    /**
     * Apply XP loss
     */
    private static void applyXpLoss(class_3222 player, JsonObject data) {
        double percentage = data.get("percentage").getAsDouble();
        int currentXp = player.field_7495;
        // The cast truncates toward zero: 0.25 of 39 is 9.75, so 9 is lost, and the loss is then
        // passed on as a negative amount.
        int lostXp = (int)(currentXp * percentage);

        player.method_7255(-lostXp);

        StarscriptConfig.debug("DeathConsequenceManager",
            "Applied XP loss: " + lostXp + " (" + (int)(percentage * 100) + "%)");
    }

    /**
     * Apply health penalty (reduces current health, never below 1)
     */
    private static void applyHealthPenalty(class_3222 player, JsonObject data) {
        double penalty = data.get("penalty").getAsDouble();
        int duration = data.get("duration").getAsInt();

        float currentHealth = player.method_6032();

        // Current health is scaled by the remaining fraction: 20 with penalty 0.3 gives 14, while
        // a penalty of 1.0 or more gives zero or less, which the clamp raises to 1.
        float newHealth = (float)(currentHealth * (1.0 - penalty));
        player.method_6033(Math.max(1.0f, newHealth));

        StarscriptConfig.debug("DeathConsequenceManager",
            "Applied health penalty: " + (int)(penalty * 100) + "% for " + duration + " ticks");
    }

    /**
     * Apply effect penalty
     */
    private static void applyEffectPenalty(class_3222 player, JsonObject data) {
        String effectId = data.get("effect").getAsString();
        // The JSON duration is in seconds and is converted to ticks, so 15 becomes 300; without it
        // the default is 600 ticks, and the amplifier defaults to 0.
        int duration = data.has("duration") ? data.get("duration").getAsInt() * 20 : 600;
        int amplifier = data.has("amplifier") ? data.get("amplifier").getAsInt() : 0;

        try {
            // An id that finds no entry yields an empty Optional and is skipped with no warning;
            // anything the lookup throws is caught and logged, so the remaining consequences still
            // run.
            Optional<class_6880.class_6883<class_1291>> effectEntry = class_7923.field_41174
                .method_10223(class_2960.method_60654(effectId));

            if (effectEntry.isPresent()) {
                player.method_6092(new class_1293(
                    effectEntry.get(),
                    duration,
                    amplifier,
                    false,
                    true
                ));

                StarscriptConfig.debug("DeathConsequenceManager",
                    "Applied effect: " + effectId + " (duration: " + duration + ", amplifier: " + amplifier + ")");
            }
        } catch (Exception e) {
            StarscriptConfig.warn("DeathConsequenceManager", "Invalid effect: " + effectId);
        }
    }

    /**
     * Apply item loss (remove items from player inventory)
     */
    private static void applyItemLoss(class_3222 player, JsonObject data) {
        // Support for removing specific items
        if (data.has("items")) {
            // Listed ids are removed first and random_count stacks after, and one item_loss object
            // may hold both keys.
            JsonArray items = data.getAsJsonArray("items");

            for (int i = 0; i < items.size(); i++) {
                String itemId = items.get(i).getAsString();
                removeSpecificItem(player, itemId);
            }
        }

        // Support for removing random number of items
        if (data.has("random_count")) {
            int count = data.get("random_count").getAsInt();
            removeRandomItems(player, count);
        }
    }

    /**
     * Remove a specific item from player inventory
     */
    private static void removeSpecificItem(class_3222 player, String itemId) {
        try {
            class_1792 item = class_7923.field_41178
                .method_63535(class_2960.method_60654(itemId));

            // A null lookup result is logged, and this item is then abandoned without touching the
            // inventory.
            if (item == null) {
                StarscriptConfig.warn("DeathConsequenceManager", "Invalid item: " + itemId);
                return;
            }

            // Remove all instances of this item from inventory
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (stack.method_7909() == item) {
                    player.method_31548().method_5441(i);
                    StarscriptConfig.debug("DeathConsequenceManager",
                        "Removed " + stack.method_7947() + "x " + itemId);
                }
            }
        } catch (Exception e) {
            StarscriptConfig.warn("DeathConsequenceManager", "Failed to remove item " + itemId + ": " + e.getMessage());
        }
    }

    /**
     * Remove random items from player inventory
     */
    private static void removeRandomItems(class_3222 player, int count) {
        class_1661 inventory = player.method_31548();
        class_5819 random = player.method_59922();

        int removed = 0;
        // Occupied slot indices are collected up front, so each random pick lands on a slot that
        // held something when the scan ran.
        List<Integer> nonEmptySlots = new ArrayList<>();

        // Find non-empty slots
        for (int i = 0; i < inventory.method_5439(); i++) {
            if (!inventory.method_5438(i).method_7960()) {
                nonEmptySlots.add(i);
            }
        }

        // Remove random items
        while (removed < count && !nonEmptySlots.isEmpty()) {
            int randomIndex = random.method_43048(nonEmptySlots.size());
            int slot = nonEmptySlots.get(randomIndex);
            class_1799 stack = inventory.method_5438(slot);

            if (!stack.method_7960()) {
                inventory.method_5441(slot);
                removed++;
                StarscriptConfig.debug("DeathConsequenceManager",
                    "Removed random item: " + stack.method_7909());
            }

            // The chosen index is dropped whether or not the slot was cleared, so no slot can be
            // picked twice.
            nonEmptySlots.remove(randomIndex);
        }

        StarscriptConfig.info("DeathConsequenceManager",
            "Removed " + removed + " random items from inventory");
    }

    /**
     * Set story flags
     */
    private static void applyFlagSet(class_3222 player, String storyId, JsonObject data) {
        // The flags come from the wrapper built by parseConsequences; each name is set in the
        // given story's state, in array order.
        if (data.has("flags")) {
            JsonArray flags = data.getAsJsonArray("flags");

            for (int i = 0; i < flags.size(); i++) {
                String flagName = flags.get(i).getAsString();
                StoryStateManager.setFlag(player, storyId, flagName);

                StarscriptConfig.debug("DeathConsequenceManager",
                    "Set flag: " + flagName);
            }
        }
    }

    /**
     * Apply a curse as timed negative effects
     */
    private static void applyCurse(class_3222 player, JsonObject data) {
        // Duration is given in seconds
        int duration = data.has("duration") ? data.get("duration").getAsInt() : 1200;
        // Level 1 maps to amplifier 0 below; the default duration of 1200 seconds becomes 24000
        // ticks after the times-20 conversion.
        int level = data.has("level") ? data.get("level").getAsInt() : 1;

        // Apply negative effects
        player.method_6092(new class_1293(
            class_1294.field_5911,
            duration * 20,
            level - 1,
            false,
            true
        ));

        player.method_6092(new class_1293(
            class_1294.field_5909,
            duration * 20,
            level - 1,
            false,
            true
        ));

        // A third effect is added only from level 2 upward; with level 2 and duration 60, all
        // three effects last 1200 ticks at amplifier 1.
        if (level >= 2) {
            player.method_6092(new class_1293(
                class_1294.field_5908,
                duration * 20,
                level - 1,
                false,
                true
            ));
        }

        StarscriptConfig.debug("DeathConsequenceManager",
            "Applied curse (level " + level + ", duration " + duration + "s)");
    }

    /**
     * Apply corruption
     */
    private static void applyCorruption(class_3222 player, String storyId, JsonObject data) {
        double amount = data.get("amount").getAsDouble();

        // Get current corruption level
        String corruptionKey = "corruption_level";
        // Corruption is held as a fraction from 0 to 1 here and stored in story state as a whole
        // percentage.
        double currentCorruption = 0.0;

        StoryState storyState = StoryStateManager.getState(player, storyId);
        if (storyState != null) {
            // Try to get stored corruption level (stored as int 0-100)
            int storedValue = storyState.getIntVariable(corruptionKey);
            // A missing state, or a stored value of zero or less, leaves the start at 0.0; a
            // stored 20 becomes 0.2.
            if (storedValue > 0) {
                currentCorruption = storedValue / 100.0;
            }
        }

        // Increase corruption
        double newCorruption = Math.min(1.0, currentCorruption + amount);

        // Example: a stored 20 plus an amount of 0.1 gives 0.3, which is written back as 30, and
        // the flag corrupted_30 is set next; Math.min caps the result at 1.0, so a write from here
        // never stores more than 100.
        StoryStateManager.setIntVariable(player, storyId,
            corruptionKey, (int) Math.round(newCorruption * 100)); // rounded, as 0.29 * 100 is 28.999...

        // Set corruption flag based on new level
        StoryStateManager.setFlag(player, storyId,
            "corrupted_" + (int) Math.round(newCorruption * 100));

        // Notify the player when a corruption threshold is crossed
        if (newCorruption >= 0.25 && currentCorruption < 0.25) {
            // Only the first branch that matches runs, so a jump from 0.1 to 0.8 shows only this
            // message.
            player.method_7353(class_2561.method_43470("§5You feel corruption taking hold..."), true);
        } else if (newCorruption >= 0.50 && currentCorruption < 0.50) {
            player.method_7353(class_2561.method_43470("§5§lThe corruption grows stronger!"), true);
        } else if (newCorruption >= 0.75 && currentCorruption < 0.75) {
            player.method_7353(class_2561.method_43470("§5§l§oYou are becoming corrupted..."), true);
        } else if (newCorruption >= 1.0) {
            // This branch has no crossing check, so the message is shown on every call while
            // corruption sits at 1.0.
            player.method_7353(class_2561.method_43470("§4§l§oYOU ARE FULLY CORRUPTED!"), true);
        }

        StarscriptConfig.debug("DeathConsequenceManager",
            "Corruption increased: " + String.format("%.2f", currentCorruption) + " -> " +
            String.format("%.2f", newCorruption));
    }

    /**
     * Apply custom story-specific consequence
     */
    private static void applyCustomConsequence(class_3222 player, String storyId, JsonObject data) {
        // Custom consequences can trigger story events
        String consequenceType = data.has("type") ? data.get("type").getAsString() : "unknown";

        // A missing type falls back to unknown, and that value is still passed on to the trigger
        // check under the death_consequence trigger kind.
        StarscriptConfig.info("DeathConsequenceManager",
            "Applied custom consequence: " + consequenceType);

        // Trigger story engine to handle custom logic
        StoryEngine.checkTrigger(player, storyId, "death_consequence", consequenceType);
    }
}
