/*
 * Tracks how story deaths are handled for each player. enableDeathHandler turns JSON into a
 * DeathConfig keyed by the player's UUID. onPlayerDeath uses that config to record a DeathContext,
 * write a death_count story variable and, if set to, cancel vanilla death and move to a death
 * node. retry then applies the configured DeathConsequences and moves to a retry node. Both maps
 * are static and shared by every player, so cleanup or clear is what drops a player's entries, and
 * retry does nothing unless onPlayerDeath stored a context while a handler was active.
 */
package dev.obvora.starscript.story.combat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public class StoryDeathHandler {
    /**
     * Handler config per player UUID; an entry here is what makes onPlayerDeath intercept a death.
     */
    private static final Map<UUID, DeathConfig> ACTIVE_DEATH_HANDLERS = new HashMap<>();
    /**
     * Latest death per player UUID; disableDeathHandler leaves it, so the death count carries on
     * after re-enabling until cleanup or clear.
     */
    private static final Map<UUID, DeathContext> DEATH_CONTEXTS = new HashMap<>();

    public static class DeathConfig {
        private final String storyId;
        private final String deathNode;
        private final String retryNode;
        private final boolean preventVanillaDeath;
        private final DeathConsequences consequences;

        public DeathConfig(String storyId, String deathNode, String retryNode,
                         boolean preventVanillaDeath, DeathConsequences consequences) {
            this.storyId = storyId;
            this.deathNode = deathNode;
            this.retryNode = retryNode;
            this.preventVanillaDeath = preventVanillaDeath;
            // A null consequences falls back to the no-arg DeathConsequences: no XP loss, full
            // health factor, nothing removed, no effects, inventory kept.
            this.consequences = consequences != null ? consequences : new DeathConsequences();
        }

        public String getStoryId() { return storyId; }
        public String getDeathNode() { return deathNode; }
        public String getRetryNode() { return retryNode; }
        public boolean shouldPreventVanillaDeath() { return preventVanillaDeath; }
        public DeathConsequences getConsequences() { return consequences; }
    }

    public static class DeathConsequences {
        private final double xpLossPercent;
        private final double healthPenalty;
        private final List<String> removeItems;
        private final List<StatusEffectData> applyEffects;
        /**
         * 0 clears the whole inventory on retry; any other value leaves it.
         */
        private final int keepInventory;

        public DeathConsequences() {
            this(0.0, 1.0, new ArrayList<>(), new ArrayList<>(), 1);
        }

        public DeathConsequences(double xpLossPercent, double healthPenalty,
                               List<String> removeItems, List<StatusEffectData> applyEffects,
                               int keepInventory) {
            // XP loss is clamped to [0, 1] and the health factor to [0.1, 1], so 1.5 becomes 1.0
            // and 0.0 becomes 0.1, and a retry never sets health below a tenth of max.
            this.xpLossPercent = Math.max(0.0, Math.min(1.0, xpLossPercent));
            this.healthPenalty = Math.max(0.1, Math.min(1.0, healthPenalty));
            this.removeItems = removeItems;
            this.applyEffects = applyEffects;
            this.keepInventory = keepInventory;
        }

        public double getXpLossPercent() { return xpLossPercent; }
        public double getHealthPenalty() { return healthPenalty; }
        public List<String> getRemoveItems() { return removeItems; }
        public List<StatusEffectData> getApplyEffects() { return applyEffects; }
        public int getKeepInventory() { return keepInventory; }
    }

    public static class StatusEffectData {
        private final String effectId;
        /**
         * In seconds; applyStatusEffect multiplies by 20 to get ticks.
         */
        private final int duration;
        private final int amplifier;

        public StatusEffectData(String effectId, int duration, int amplifier) {
            this.effectId = effectId;
            this.duration = duration;
            this.amplifier = amplifier;
        }

        public String getEffectId() { return effectId; }
        public int getDuration() { return duration; }
        public int getAmplifier() { return amplifier; }
    }

    public static class DeathContext {
        private final class_1282 damageSource;
        private final double posX;
        private final double posY;
        private final double posZ;
        /**
         * Wall-clock millis taken when the context is built, not passed in.
         */
        private final long deathTime;
        /**
         * One-based count of handled deaths for this player, derived from the previous context's
         * count plus one.
         */
        private final int deathCount;

        public DeathContext(class_1282 damageSource, double posX, double posY, double posZ, int deathCount) {
            this.damageSource = damageSource;
            this.posX = posX;
            this.posY = posY;
            this.posZ = posZ;
            this.deathTime = System.currentTimeMillis();
            this.deathCount = deathCount;
        }

        public class_1282 getDamageSource() { return damageSource; }
        public double getPosX() { return posX; }
        public double getPosY() { return posY; }
        public double getPosZ() { return posZ; }
        public long getDeathTime() { return deathTime; }
        public int getDeathCount() { return deathCount; }
    }

    /**
     * Replaces any existing config for the player. Missing keys default to story "unknown", no
     * death or retry node, and vanilla death prevented. Any parse error, such as a wrong value
     * type or an effect entry without "effect", is logged and leaves the previous config in place.
     */
    public static void enableDeathHandler(class_3222 player, JsonObject data) {
        try {
            String storyId = data.has("story_id") ? data.get("story_id").getAsString() : "unknown";
            String deathNode = data.has("death_node") ? data.get("death_node").getAsString() : null;
            String retryNode = data.has("retry_node") ? data.get("retry_node").getAsString() : null;
            boolean preventVanilla = data.has("prevent_vanilla_death") ?
                    data.get("prevent_vanilla_death").getAsBoolean() : true;

            DeathConsequences consequences = null;
            if (data.has("consequences")) {
                JsonObject conseqJson = data.getAsJsonObject("consequences");
                consequences = parseConsequences(conseqJson);
            }

            DeathConfig config = new DeathConfig(storyId, deathNode, retryNode,
                    preventVanilla, consequences);

            ACTIVE_DEATH_HANDLERS.put(player.method_5667(), config);

            StarscriptConfig.info("DeathHandler", "Enabled custom death handling for " +
                    player.method_5477().getString() + " in story " + storyId);

        } catch (Exception e) {
            StarscriptConfig.error("DeathHandler", "Failed to enable death handler", e);
        }
    }

    /**
     * Defaults are xp_loss 0.0, health_penalty 1.0, keep_inventory 1, effect duration 60 seconds
     * and amplifier 0; clamping happens in the DeathConsequences constructor. An apply_effects
     * entry without an effect key makes get return null and throws, which enableDeathHandler
     * catches.
     */
    private static DeathConsequences parseConsequences(JsonObject json) {
        double xpLoss = json.has("xp_loss") ? json.get("xp_loss").getAsDouble() : 0.0;
        double healthPenalty = json.has("health_penalty") ? json.get("health_penalty").getAsDouble() : 1.0;
        int keepInventory = json.has("keep_inventory") ? json.get("keep_inventory").getAsInt() : 1;

        List<String> removeItems = new ArrayList<>();
        if (json.has("remove_items")) {
            JsonArray itemsArray = json.getAsJsonArray("remove_items");
            for (int i = 0; i < itemsArray.size(); i++) {
                removeItems.add(itemsArray.get(i).getAsString());
            }
        }

        List<StatusEffectData> effects = new ArrayList<>();
        if (json.has("apply_effects")) {
            JsonArray effectsArray = json.getAsJsonArray("apply_effects");
            for (int i = 0; i < effectsArray.size(); i++) {
                JsonObject effectJson = effectsArray.get(i).getAsJsonObject();
                String effectId = effectJson.get("effect").getAsString();
                int duration = effectJson.has("duration") ? effectJson.get("duration").getAsInt() : 60;
                int amplifier = effectJson.has("amplifier") ? effectJson.get("amplifier").getAsInt() : 0;
                effects.add(new StatusEffectData(effectId, duration, amplifier));
            }
        }

        return new DeathConsequences(xpLoss, healthPenalty, removeItems, effects, keepInventory);
    }

    public static void disableDeathHandler(class_3222 player) {
        ACTIVE_DEATH_HANDLERS.remove(player.method_5667());
        StarscriptConfig.info("DeathHandler", "Disabled custom death handling for " +
                player.method_5477().getString());
    }

    public static boolean hasActiveHandler(UUID playerUuid) {
        return ACTIVE_DEATH_HANDLERS.containsKey(playerUuid);
    }

    public static DeathConfig getConfig(UUID playerUuid) {
        return ACTIVE_DEATH_HANDLERS.get(playerUuid);
    }

    /**
     * Returns true when the death is handled and vanilla death should be cancelled, false
     * otherwise. With a handler, each call records a context and writes death_count even when
     * vanilla death is allowed.
     */
    public static boolean onPlayerDeath(class_3222 player, class_1282 damageSource) {
        DeathConfig config = ACTIVE_DEATH_HANDLERS.get(player.method_5667());
        if (config == null) {
            return false;  // No custom handler, allow vanilla death
        }

        // Continues from the stored context: a player at 2 becomes 3, and with no context the
        // count starts at 1.
        int deathCount = getDeathCount(player.method_5667()) + 1;

        DeathContext context = new DeathContext(
                damageSource,
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                deathCount
        );
        DEATH_CONTEXTS.put(player.method_5667(), context);

        StoryStateManager.setIntVariable(player, config.getStoryId(), "death_count", deathCount);

        StarscriptConfig.info("DeathHandler", "Player " + player.method_5477().getString() +
                " died with custom handler (death #" + deathCount + ")");

        if (config.shouldPreventVanillaDeath()) {
            // Health goes to 1.0 before the death node runs, so the player is still alive when the
            // node takes over.
            player.method_6033(1.0f);

            // With no death node the death is still cancelled, but the story does not move.
            if (config.getDeathNode() != null) {
                StoryEngine.activateNode(player, config.getStoryId(), config.getDeathNode());
            }

            return true;  // Death handled, prevent vanilla death
        }

        return false;  // Allow vanilla death
    }

    /**
     * Needs both an active config and a stored context, else returns silently. Consequences are
     * applied before the retry node activates, so the node sees the penalised state.
     */
    public static void retry(class_3222 player) {
        DeathConfig config = ACTIVE_DEATH_HANDLERS.get(player.method_5667());
        if (config == null) {
            return;
        }

        DeathContext context = DEATH_CONTEXTS.get(player.method_5667());
        if (context == null) {
            return;
        }

        applyConsequences(player, config.getConsequences());

        if (config.getRetryNode() != null) {
            StoryEngine.activateNode(player, config.getStoryId(), config.getRetryNode());
        } else {
            // Fallback chat message when no retry node is configured.
            player.method_7353(class_2561.method_43470("§aRetrying..."), false);
        }

        StarscriptConfig.info("DeathHandler", "Player " + player.method_5477().getString() +
                " retrying");
    }

    /**
     * Steps run in this order: XP loss, health set, listed item removal, effects, then a full
     * inventory clear when keepInventory is 0.
     */
    private static void applyConsequences(class_3222 player, DeathConsequences consequences) {
        if (consequences.getXpLossPercent() > 0.0) {
            int currentXp = player.field_7495;
            // The cast truncates: 250 XP at 0.3 loses 75, and 10 XP at 0.33 loses 3.
            int lostXp = (int) (currentXp * consequences.getXpLossPercent());
            player.method_7255(-lostXp);

            StarscriptConfig.debug("DeathHandler", "Removed " + lostXp + " XP");
        }

        float maxHealth = player.method_6063();
        // Health is set, not reduced: max 20 with factor 0.5 gives 10 whatever the current health.
        player.method_6033((float) (maxHealth * consequences.getHealthPenalty()));

        for (String itemId : consequences.getRemoveItems()) {
            removeItemFromInventory(player, itemId);
        }

        for (StatusEffectData effectData : consequences.getApplyEffects()) {
            applyStatusEffect(player, effectData);
        }

        if (consequences.getKeepInventory() == 0) {
            player.method_31548().method_5448();
            StarscriptConfig.debug("DeathHandler", "Cleared inventory");
        }
    }

    /**
     * Ids that fail to parse are skipped. Only the first slot holding the item is emptied, whole
     * stack, and then the loop stops, so a second slot of the same item stays.
     */
    private static void removeItemFromInventory(class_3222 player, String itemId) {
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) return;

        class_1792 item = class_7923.field_41178.method_63535(id);

        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7909() == item) {
                player.method_31548().method_5441(i);
                StarscriptConfig.debug("DeathHandler", "Removed " + itemId);
                break;
            }
        }
    }

    private static void applyStatusEffect(class_3222 player, StatusEffectData effectData) {
        class_2960 effectId = class_2960.method_12829(effectData.getEffectId());
        if (effectId == null) return;

        // An unknown effect id gives an empty Optional and is skipped without a log.
        Optional<class_6880.class_6883<class_1291>> effect = class_7923.field_41174.method_10223(effectId);
        if (effect.isPresent()) {
            // Duration seconds times 20 ticks, so the default 60 becomes 1200.
            player.method_6092(new class_1293(
                    effect.get(),
                    effectData.getDuration() * 20,
                    effectData.getAmplifier(),
                    false,
                    true,
                    true
            ));
            StarscriptConfig.debug("DeathHandler", "Applied effect: " + effectData.getEffectId());
        }
    }

    /**
     * Returns 0 when no death has been recorded.
     */
    public static int getDeathCount(UUID playerUuid) {
        DeathContext context = DEATH_CONTEXTS.get(playerUuid);
        return context != null ? context.getDeathCount() : 0;
    }

    public static DeathContext getDeathContext(UUID playerUuid) {
        return DEATH_CONTEXTS.get(playerUuid);
    }

    /**
     * Removes both entries for one player, which also resets their death count.
     */
    public static void cleanup(UUID playerUuid) {
        ACTIVE_DEATH_HANDLERS.remove(playerUuid);
        DEATH_CONTEXTS.remove(playerUuid);
    }

    /**
     * Drops every player's handler and context.
     */
    public static void clear() {
        ACTIVE_DEATH_HANDLERS.clear();
        DEATH_CONTEXTS.clear();
    }
}
