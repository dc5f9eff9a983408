/*
 * Loads relic definitions from story JSON into a static registry keyed by "storyId:relicId",
 * builds stacks whose custom data carries that id plus state, energy, cooldown, alignment and one
 * rolled modifier, and reads that data back to drive everything else. registerRelic and the parse
 * helpers turn JSON into a RelicDefinition; createRelic and setRelicData stamp a stack, and
 * applyRelicAppearance rewrites its name, lore and glint from the behavior of the current state.
 * onRelicUse spends energy, runs abilities, sets a cooldown and fires story triggers. Each
 * tickPlayerRelics call counts cooldowns down, regenerates energy, applies upgrade paths,
 * passives, set bonuses and synergies, and warns about slot conflicts. The registry and the
 * conflict timestamps are shared static maps emptied by clear(), and a stack whose id is not
 * registered is skipped, refused or given neutral 1.0 multipliers.
 */
package dev.obvora.starscript.story.items;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryStateManager;
import dev.obvora.starscript.story.lore.LoreManager;
import dev.obvora.starscript.story.network.SceneEffectPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3449;
import net.minecraft.class_3730;
import net.minecraft.class_5138;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Manages story item relics - items with evolving states
 */
public class RelicManager {
    /**
     * Keyed by storyId + ":" + relicId, e.g. "intro:moon_key". The same full id is written into
     * each stack's relic_id entry, so every lookup from a stack uses it directly. Registering the
     * same key again replaces the earlier definition.
     */
    private static final Map<String, RelicDefinition> RELIC_DEFINITIONS = new HashMap<>();
    private static final Map<String, Map<String, RelicState>> STORY_RELIC_STATES = new HashMap<>();
    
    private static final String NBT_KEY = "starscript_relic";
    /**
     * Keys inside the stack's custom data compound. relic_id holds the full storyId:relicId, state
     * holds a RelicState constant name, energy and cooldown are ints counted in uses and calls,
     * and modifier_type/modifier_value hold the one modifier rolled for this stack.
     */
    private static final String NBT_STATE = "state";
    private static final String NBT_RELIC_ID = "relic_id";
    private static final String NBT_ALIGNMENT = "alignment_state";
    private static final String NBT_ENERGY = "energy";
    private static final String NBT_COOLDOWN = "cooldown";
    private static final String NBT_MODIFIER_TYPE = "modifier_type";
    private static final String NBT_MODIFIER_VALUE = "modifier_value";
    /**
     * Per-player wall-clock millis before which the slot-conflict warning stays silent.
     * enforceSlotLimits stores now + 6000, so a player sees that warning at most once every six
     * seconds. Entries are removed only by clear().
     */
    private static final Map<UUID, Long> SLOT_CONFLICT_COOLDOWN = new HashMap<>();
    /**
     * Shared by setRelicData, which picks one modifier per stack, and by
     * handleStructureEntryDiscovery, which rolls the discovery chance.
     */
    private static final Random RANDOM = new Random();

    /**
     * Relic definition with state behaviors
     */
    public static class RelicDefinition {
        private final String relicId;
        private final String itemId;
        private final String name;
        private final String storyId;
        /**
         * Holds only the states whose block ("dormant", "awakened", "corrupted") was present in
         * the JSON. For any other state getBehavior returns null, and both applyRelicAppearance
         * and the multiplier getters then fall back.
         */
        private final Map<RelicState, RelicBehavior> behaviors;
        private final List<RelicAbility> abilities;
        private final List<RelicPassive> passives;
        private final EnergyConfig energyConfig;
        /**
         * Copied into the stack's cooldown entry after each use and decremented by one per
         * tickRelicRuntimeData call; 0 means the relic can be used again at once.
         */
        private final int cooldownTicks;
        private final List<UpgradePath> upgradePaths;
        private final List<SynergyRule> synergies;
        private final AlignmentConfig alignment;
        private final SpawnConfig spawn;
        private final List<RelicModifier> modifiers;
        /**
         * relicSet, slot, loreUnlock and activateScene stay null when their JSON key is absent,
         * and each consumer checks for null before using them.
         */
        private final String relicSet;
        private final String slot;
        private final String loreUnlock;
        private final JsonObject activateScene;

        public RelicDefinition(String relicId, String itemId, String name, String storyId,
                              Map<RelicState, RelicBehavior> behaviors, List<RelicAbility> abilities,
                              List<RelicPassive> passives, EnergyConfig energyConfig, int cooldownTicks,
                              List<UpgradePath> upgradePaths, List<SynergyRule> synergies,
                              AlignmentConfig alignment, SpawnConfig spawn, List<RelicModifier> modifiers,
                              String relicSet, String slot, String loreUnlock, JsonObject activateScene) {
            this.relicId = relicId;
            this.itemId = itemId;
            this.name = name;
            this.storyId = storyId;
            this.behaviors = behaviors;
            // Null lists become empty lists so the use and tick loops can iterate without null
            // checks. behaviors, energyConfig, alignment and spawn are stored as given and may be
            // null, except that registerRelic always passes a non-null behaviors map.
            this.abilities = abilities != null ? abilities : new ArrayList<>();
            this.passives = passives != null ? passives : new ArrayList<>();
            this.energyConfig = energyConfig;
            this.cooldownTicks = cooldownTicks;
            this.upgradePaths = upgradePaths != null ? upgradePaths : new ArrayList<>();
            this.synergies = synergies != null ? synergies : new ArrayList<>();
            this.alignment = alignment;
            this.spawn = spawn;
            this.modifiers = modifiers != null ? modifiers : new ArrayList<>();
            this.relicSet = relicSet;
            this.slot = slot;
            this.loreUnlock = loreUnlock;
            this.activateScene = activateScene;
        }

        public String getRelicId() { return relicId; }
        public String getItemId() { return itemId; }
        public String getName() { return name; }
        public String getStoryId() { return storyId; }
        /**
         * Null when no behavior was parsed for this state, and also when state itself is null,
         * since the HashMap lookup simply misses.
         */
        public RelicBehavior getBehavior(RelicState state) { return behaviors.get(state); }
        public List<RelicAbility> getAbilities() { return abilities; }
        public List<RelicPassive> getPassives() { return passives; }
        public EnergyConfig getEnergyConfig() { return energyConfig; }
        public int getCooldownTicks() { return cooldownTicks; }
        public List<UpgradePath> getUpgradePaths() { return upgradePaths; }
        public List<SynergyRule> getSynergies() { return synergies; }
        public AlignmentConfig getAlignment() { return alignment; }
        public SpawnConfig getSpawn() { return spawn; }
        public List<RelicModifier> getModifiers() { return modifiers; }
        public String getRelicSet() { return relicSet; }
        public String getSlot() { return slot; }
        public String getLoreUnlock() { return loreUnlock; }
        public JsonObject getActivateScene() { return activateScene; }
    }

    /**
     * data is the whole ability object, its "type" key included; executeAbility reads its own keys
     * from it, such as range, effect or entity.
     */
    public static class RelicAbility {
        private final String type;
        private final JsonObject data;

        /**
         * type selects the executeAbility case; the parser sets "unknown" when the JSON has no
         * type, which falls into the default case and returns false.
         */
        public RelicAbility(String type, JsonObject data) {
            this.type = type;
            this.data = data;
        }

        public String getType() { return type; }
        public JsonObject getData() { return data; }
    }

    /**
     * amount is rounded to a status-effect amplifier by applyPassives, so 1.6 becomes amplifier 2
     * and negative amounts become 0.
     */
    public static class RelicPassive {
        private final String type;
        private final double amount;

        public RelicPassive(String type, double amount) {
            this.type = type;
            this.amount = amount;
        }

        public String getType() { return type; }
        public double getAmount() { return amount; }
    }

    /**
     * Fields are read directly by the enclosing class. max is the full charge, regen is added per
     * tick call, and useCost is taken per activation.
     */
    public static class EnergyConfig {
        private final int max;
        private final int regen;
        private final int useCost;

        /**
         * Defaults from parseEnergy are max 100, regen 1 and use cost 0, so an "energy" block with
         * no keys never blocks activation.
         */
        public EnergyConfig(int max, int regen, int useCost) {
            this.max = max;
            this.regen = regen;
            this.useCost = useCost;
        }
    }

    /**
     * When the story flag requiresFlag is set for the player, the stack is rewritten to the
     * definition named by upgradeTo; a bare relic id is prefixed with this relic's story id.
     */
    public static class UpgradePath {
        private final String requiresFlag;
        private final String upgradeTo;

        public UpgradePath(String requiresFlag, String upgradeTo) {
            this.requiresFlag = requiresFlag;
            this.upgradeTo = upgradeTo;
        }
    }

    /**
     * relics may list full ids or bare relic ids, because applySynergies matches against both
     * forms of every held relic. effect names the bonus; only "eclipse_burst" grants effects, and
     * every satisfied rule fires a trigger.
     */
    public static class SynergyRule {
        private final List<String> relics;
        private final String effect;

        public SynergyRule(List<String> relics, String effect) {
            this.relics = relics;
            this.effect = effect;
        }
    }

    /**
     * The first entry of states becomes the initial alignment written by setRelicData and shown as
     * a lore line.
     */
    public static class AlignmentConfig {
        private final String type;
        private final List<String> states;

        public AlignmentConfig(String type, List<String> states) {
            this.type = type;
            this.states = states;
        }
    }

    /**
     * structures are patterns for wildcardMatch; chance is compared against RANDOM.nextDouble() in
     * handleStructureEntryDiscovery, so 0.25 gives roughly one drop per four matching entries.
     */
    public static class SpawnConfig {
        private final List<String> structures;
        private final double chance;

        public SpawnConfig(List<String> structures, double chance) {
            this.structures = structures;
            this.chance = chance;
        }
    }

    /**
     * Every energy_bonus modifier in the definition is added to max energy, while a single
     * randomly chosen modifier is stored per stack and checked for cooldown_reduction at use time.
     */
    public static class RelicModifier {
        private final String type;
        private final double value;

        public RelicModifier(String type, double value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Behavior configuration for a relic state
     */
    public static class RelicBehavior {
        /**
         * Multipliers are read through getDamageMultiplier and getSpeedMultiplier; parseBehavior
         * defaults both to 1.0, which leaves values unchanged.
         */
        private final double damageMultiplier;
        private final double speedMultiplier;
        /**
         * Written to the stack on every appearance update, true or false, so moving to a state
         * without glint removes glint left from an earlier state.
         */
        private final boolean hasGlint;
        /**
         * Each line is shown in the item lore with a grey colour prefix after the state
         * description.
         */
        private final List<String> loreLines;
        private final List<String> grantEffects;

        public RelicBehavior(double damageMultiplier, double speedMultiplier, boolean hasGlint,
                           List<String> loreLines, List<String> grantEffects) {
            this.damageMultiplier = damageMultiplier;
            this.speedMultiplier = speedMultiplier;
            this.hasGlint = hasGlint;
            this.loreLines = loreLines != null ? loreLines : new ArrayList<>();
            this.grantEffects = grantEffects != null ? grantEffects : new ArrayList<>();
        }

        public double getDamageMultiplier() { return damageMultiplier; }
        public double getSpeedMultiplier() { return speedMultiplier; }
        public boolean hasGlint() { return hasGlint; }
        public List<String> getLoreLines() { return loreLines; }
        public List<String> getGrantEffects() { return grantEffects; }
    }

    /**
     * Register a relic from story JSON
     */
    public static void registerRelic(String storyId, JsonObject relicData) {
        // Any malformed field, such as a missing "id" or a value of the wrong JSON type, throws
        // inside this block; the catch logs it and nothing is registered, and the exception does
        // not reach the caller.
        try {
            String relicId = relicData.get("id").getAsString();
            // Without "item" the relic uses minecraft:amethyst_shard, and without "name" the relic
            // id doubles as its display name.
            String itemId = relicData.has("item") ? 
                relicData.get("item").getAsString() : "minecraft:amethyst_shard";
            String name = relicData.has("name") ? 
                relicData.get("name").getAsString() : relicId;
            
            // Behaviors are added only for state blocks that exist, so a relic defining just
            // "dormant" has no appearance or multipliers in the other states.
            Map<RelicState, RelicBehavior> behaviors = new HashMap<>();
            
            // Parse dormant state
            if (relicData.has("dormant")) {
                behaviors.put(RelicState.DORMANT, parseBehavior(relicData.getAsJsonObject("dormant")));
            }
            
            // Parse awakened state
            if (relicData.has("awakened")) {
                behaviors.put(RelicState.AWAKENED, parseBehavior(relicData.getAsJsonObject("awakened")));
            }
            
            // Parse corrupted state
            if (relicData.has("corrupted")) {
                behaviors.put(RelicState.CORRUPTED, parseBehavior(relicData.getAsJsonObject("corrupted")));
            }

            List<RelicAbility> abilities = parseAbilities(relicData);
            List<RelicPassive> passives = parsePassives(relicData);
            EnergyConfig energyConfig = parseEnergy(relicData);
            // 0 means no cooldown is ever written after use, so the relic can be activated on
            // consecutive calls as long as energy allows.
            int cooldownTicks = relicData.has("cooldown") ? relicData.get("cooldown").getAsInt() : 0;
            List<UpgradePath> upgradePaths = parseUpgradePaths(relicData);
            List<SynergyRule> synergies = parseSynergies(relicData);
            AlignmentConfig alignment = parseAlignment(relicData);
            SpawnConfig spawn = parseSpawn(relicData);
            List<RelicModifier> modifiers = parseModifiers(relicData);
            String relicSet = relicData.has("set") ? relicData.get("set").getAsString() : null;
            String slot = relicData.has("slot") ? relicData.get("slot").getAsString() : null;
            String loreUnlock = relicData.has("lore_unlock") ? relicData.get("lore_unlock").getAsString() : null;
            JsonObject activateScene = relicData.has("activate_scene") ? relicData.getAsJsonObject("activate_scene") : null;
            
            RelicDefinition definition = new RelicDefinition(
                relicId, itemId, name, storyId, behaviors,
                abilities, passives, energyConfig, cooldownTicks,
                upgradePaths, synergies, alignment, spawn,
                modifiers, relicSet, slot, loreUnlock, activateScene
            );
            
            // The story id prefix keeps relics with the same id in different stories apart.
            RELIC_DEFINITIONS.put(storyId + ":" + relicId, definition);
            StarscriptConfig.info("RelicManager", "Registered relic: " + relicId + " for story " + storyId);
        } catch (Exception e) {
            StarscriptConfig.error("RelicManager", "Failed to register relic", e);
        }
    }

    /**
     * Parse behavior configuration
     */
    private static RelicBehavior parseBehavior(JsonObject json) {
        // Missing multipliers default to 1.0 and missing glint to false, so an empty state block
        // still yields a usable behavior.
        double damageMultiplier = json.has("damage_multiplier") ? 
            json.get("damage_multiplier").getAsDouble() : 1.0;
        double speedMultiplier = json.has("speed_multiplier") ? 
            json.get("speed_multiplier").getAsDouble() : 1.0;
        boolean hasGlint = json.has("glint") ? 
            json.get("glint").getAsBoolean() : false;
        
        // Every array element must be a JSON string; anything else makes getAsString throw, and
        // registerRelic's catch then drops the whole relic.
        List<String> lore = new ArrayList<>();
        if (json.has("lore")) {
            JsonArray loreArray = json.getAsJsonArray("lore");
            for (int i = 0; i < loreArray.size(); i++) {
                lore.add(loreArray.get(i).getAsString());
            }
        }
        
        List<String> effects = new ArrayList<>();
        if (json.has("effects")) {
            JsonArray effectsArray = json.getAsJsonArray("effects");
            for (int i = 0; i < effectsArray.size(); i++) {
                effects.add(effectsArray.get(i).getAsString());
            }
        }
        
        return new RelicBehavior(damageMultiplier, speedMultiplier, hasGlint, lore, effects);
    }

    /**
     * Entries without a "type" get "unknown"; the full JSON object is kept so each ability type
     * can read its own parameters later.
     */
    private static List<RelicAbility> parseAbilities(JsonObject relicData) {
        List<RelicAbility> abilities = new ArrayList<>();
        if (!relicData.has("abilities")) return abilities;
        JsonArray arr = relicData.getAsJsonArray("abilities");
        for (int i = 0; i < arr.size(); i++) {
            JsonObject ability = arr.get(i).getAsJsonObject();
            String type = ability.has("type") ? ability.get("type").getAsString() : "unknown";
            abilities.add(new RelicAbility(type, ability));
        }
        return abilities;
    }

    /**
     * A missing "amount" defaults to 0.0, which becomes amplifier 0 in applyPassives.
     */
    private static List<RelicPassive> parsePassives(JsonObject relicData) {
        List<RelicPassive> passives = new ArrayList<>();
        if (!relicData.has("passives")) return passives;
        JsonArray arr = relicData.getAsJsonArray("passives");
        for (int i = 0; i < arr.size(); i++) {
            JsonObject passive = arr.get(i).getAsJsonObject();
            String type = passive.has("type") ? passive.get("type").getAsString() : "unknown";
            double amount = passive.has("amount") ? passive.get("amount").getAsDouble() : 0.0;
            passives.add(new RelicPassive(type, amount));
        }
        return passives;
    }

    /**
     * Returns null when the "energy" block is absent; every energy check and regen step is skipped
     * for such relics.
     */
    private static EnergyConfig parseEnergy(JsonObject relicData) {
        if (!relicData.has("energy")) return null;
        JsonObject energy = relicData.getAsJsonObject("energy");
        int max = energy.has("max") ? energy.get("max").getAsInt() : 100;
        int regen = energy.has("regen") ? energy.get("regen").getAsInt() : 1;
        int useCost = energy.has("use_cost") ? energy.get("use_cost").getAsInt() : 0;
        return new EnergyConfig(max, regen, useCost);
    }

    /**
     * Entries lacking either requires_flag or upgrade_to are dropped without a warning.
     */
    private static List<UpgradePath> parseUpgradePaths(JsonObject relicData) {
        List<UpgradePath> paths = new ArrayList<>();
        if (!relicData.has("upgrade_paths")) return paths;
        JsonArray arr = relicData.getAsJsonArray("upgrade_paths");
        for (int i = 0; i < arr.size(); i++) {
            JsonObject p = arr.get(i).getAsJsonObject();
            if (p.has("requires_flag") && p.has("upgrade_to")) {
                paths.add(new UpgradePath(p.get("requires_flag").getAsString(), p.get("upgrade_to").getAsString()));
            }
        }
        return paths;
    }

    /**
     * Rules missing "relics" or "effect" are skipped; relic names are kept as written, full or
     * bare.
     */
    private static List<SynergyRule> parseSynergies(JsonObject relicData) {
        List<SynergyRule> synergies = new ArrayList<>();
        if (!relicData.has("synergies")) return synergies;
        JsonArray arr = relicData.getAsJsonArray("synergies");
        for (int i = 0; i < arr.size(); i++) {
            JsonObject s = arr.get(i).getAsJsonObject();
            if (!s.has("relics") || !s.has("effect")) continue;
            List<String> relics = new ArrayList<>();
            JsonArray relicArr = s.getAsJsonArray("relics");
            for (int j = 0; j < relicArr.size(); j++) relics.add(relicArr.get(j).getAsString());
            synergies.add(new SynergyRule(relics, s.get("effect").getAsString()));
        }
        return synergies;
    }

    /**
     * type defaults to "none" and states to an empty list; an empty list means no alignment is
     * written to new stacks.
     */
    private static AlignmentConfig parseAlignment(JsonObject relicData) {
        if (!relicData.has("alignment")) return null;
        JsonObject alignment = relicData.getAsJsonObject("alignment");
        String type = alignment.has("type") ? alignment.get("type").getAsString() : "none";
        List<String> states = new ArrayList<>();
        if (alignment.has("states")) {
            JsonArray arr = alignment.getAsJsonArray("states");
            for (int i = 0; i < arr.size(); i++) states.add(arr.get(i).getAsString());
        }
        return new AlignmentConfig(type, states);
    }

    /**
     * chance defaults to 0.1, and a block without "structures" yields an empty list, which
     * handleStructureEntryDiscovery skips.
     */
    private static SpawnConfig parseSpawn(JsonObject relicData) {
        if (!relicData.has("spawn")) return null;
        JsonObject spawn = relicData.getAsJsonObject("spawn");
        List<String> structures = new ArrayList<>();
        if (spawn.has("structures")) {
            JsonArray arr = spawn.getAsJsonArray("structures");
            for (int i = 0; i < arr.size(); i++) structures.add(arr.get(i).getAsString());
        }
        double chance = spawn.has("chance") ? spawn.get("chance").getAsDouble() : 0.1;
        return new SpawnConfig(structures, chance);
    }

    /**
     * Missing type and value default to "unknown" and 0.0; such a modifier can still be rolled
     * onto a stack but matches neither energy_bonus nor cooldown_reduction.
     */
    private static List<RelicModifier> parseModifiers(JsonObject relicData) {
        List<RelicModifier> modifiers = new ArrayList<>();
        if (!relicData.has("modifiers")) return modifiers;
        JsonArray arr = relicData.getAsJsonArray("modifiers");
        for (int i = 0; i < arr.size(); i++) {
            JsonObject modifier = arr.get(i).getAsJsonObject();
            String type = modifier.has("type") ? modifier.get("type").getAsString() : "unknown";
            double value = modifier.has("value") ? modifier.get("value").getAsDouble() : 0.0;
            modifiers.add(new RelicModifier(type, value));
        }
        return modifiers;
    }

    /**
     * Create a relic item with the specified state
     */
    public static class_1799 createRelic(String storyId, String relicId, RelicState initialState) {
        // Same key format as registerRelic, e.g. "intro" and "moon_key" give "intro:moon_key".
        String fullId = storyId + ":" + relicId;
        RelicDefinition definition = RELIC_DEFINITIONS.get(fullId);
        
        // Unknown ids log a warning and return class_1799.field_8037 rather than null, so callers
        // always get a stack back.
        if (definition == null) {
            StarscriptConfig.warn("RelicManager", "Relic not found: " + fullId);
            return class_1799.field_8037;
        }

        // When the configured item id does not parse, method_12829 yields null and the same
        // fallback stack is returned.
        class_2960 itemIdentifier = class_2960.method_12829(definition.getItemId());
        if (itemIdentifier == null) {
            StarscriptConfig.warn("RelicManager", "Invalid item ID: " + definition.getItemId());
            return class_1799.field_8037;
        }

        class_1792 item = class_7923.field_41178.method_63535(itemIdentifier);
        class_1799 stack = new class_1799(item);
        
        // Order matters: applyRelicAppearance reads the alignment back from the stack's custom
        // data, so the data must be written first for the alignment lore line to appear.
        setRelicData(stack, fullId, initialState);
        applyRelicAppearance(stack, definition, initialState);
        
        return stack;
    }

    /**
     * Set relic metadata in NBT
     */
    private static void setRelicData(class_1799 stack, String relicId, RelicState state) {
        // Builds a fresh compound instead of editing the existing one. Every call therefore resets
        // cooldown to 0, energy to the modified max, alignment to the first configured state and
        // re-rolls the modifier; setRelicState and upgrade paths inherit these resets.
        class_2487 nbt = new class_2487();
        nbt.method_10582(NBT_RELIC_ID, relicId);
        nbt.method_10582(NBT_STATE, state.name());

        // For an id missing from the registry only relic_id, state and cooldown are written.
        RelicDefinition definition = RELIC_DEFINITIONS.get(relicId);
        if (definition != null) {
            if (definition.getEnergyConfig() != null) {
                // Max energy includes every energy_bonus modifier: max 100 with a bonus of 25.4
                // stores 125.
                int maxEnergy = applyEnergyModifier(definition.getEnergyConfig().max, definition.getModifiers());
                nbt.method_10569(NBT_ENERGY, maxEnergy);
            }
            if (definition.getAlignment() != null && definition.getAlignment().states != null && !definition.getAlignment().states.isEmpty()) {
                nbt.method_10582(NBT_ALIGNMENT, definition.getAlignment().states.getFirst());
            }
            if (!definition.getModifiers().isEmpty()) {
                // Picks one modifier uniformly from the definition's list; each fresh stamp of the
                // stack may land on a different one.
                RelicModifier modifier = definition.getModifiers().get(RANDOM.nextInt(definition.getModifiers().size()));
                nbt.method_10582(NBT_MODIFIER_TYPE, modifier.type);
                nbt.method_10549(NBT_MODIFIER_VALUE, modifier.value);
            }
        }

        nbt.method_10569(NBT_COOLDOWN, 0);
        // Replaces the whole custom data component with the new compound, dropping any other keys
        // it held.
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
    }

    /**
     * Sums all energy_bonus modifiers of the definition, rounding each value, and clamps at zero.
     * Example: base 100 with bonuses 20 and -150 gives -30, clamped to 0. Used both when stamping
     * and when capping regen, so both agree on the maximum.
     */
    private static int applyEnergyModifier(int base, List<RelicModifier> modifiers) {
        int result = base;
        for (RelicModifier modifier : modifiers) {
            if ("energy_bonus".equalsIgnoreCase(modifier.type)) {
                result += (int) Math.round(modifier.value);
            }
        }
        return Math.max(0, result);
    }

    /**
     * Get relic state from item
     */
    public static RelicState getRelicState(class_1799 stack) {
        // Returns null when method_7960 is true, when there is no custom data, or when the state
        // key is absent.
        if (stack.method_7960()) return null;
        
        class_9279 customData = stack.method_58694(class_9334.field_49628);
        if (customData == null) return null;
        
        class_2487 nbt = customData.method_57461();
        if (!nbt.method_10545(NBT_STATE)) return null;
        
        try {
            // A stored value that is not a RelicState constant name makes valueOf throw, and the
            // catch turns that into null.
            String stateStr = nbt.method_10558(NBT_STATE).orElse("");
            return RelicState.valueOf(stateStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get relic ID from item
     */
    public static String getRelicId(class_1799 stack) {
        if (stack.method_7960()) return null;
        
        class_9279 customData = stack.method_58694(class_9334.field_49628);
        if (customData == null) return null;
        
        class_2487 nbt = customData.method_57461();
        // Returns the full "storyId:relicId" string written by setRelicData, or null for stacks
        // without relic_id.
        return nbt.method_10558(NBT_RELIC_ID).orElse(null);
    }

    /**
     * Check if stack is a relic
     */
    public static boolean isRelic(class_1799 stack) {
        // Only the presence of relic_id counts; the id need not be registered.
        return getRelicId(stack) != null;
    }

    /**
     * Set relic state
     */
    public static void setRelicState(class_3222 player, JsonObject data) {
        try {
            // "relic" and "state" are required; without "story_id" the prefix becomes "unknown",
            // so only relics registered under that story id would match.
            String relicId = data.get("relic").getAsString();
            String storyId = data.has("story_id") ? data.get("story_id").getAsString() : "unknown";
            RelicState newState = RelicState.fromString(data.get("state").getAsString());
            String fullId = storyId + ":" + relicId;

            // Find relic in player inventory
            boolean found = false;
            // Scans inventory slots in order and changes only the first stack whose full id
            // matches, because of the break below.
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                String stackRelicId = getRelicId(stack);
                
                if (fullId.equals(stackRelicId)) {
                    RelicState oldState = getRelicState(stack);
                    // Rewrites the stack through setRelicData, so besides the state, energy,
                    // cooldown and alignment are reset and the modifier is rolled again.
                    setRelicData(stack, fullId, newState);
                    
                    RelicDefinition definition = RELIC_DEFINITIONS.get(fullId);
                    if (definition != null) {
                        applyRelicAppearance(stack, definition, newState);
                    }
                    
                    // Notify player
                    player.method_7353(class_2561.method_43470(
                        "§6The relic transforms into its " + newState.getFormattedName() + " §6state!"),
                        false
                    );

                    // The trigger value has the form relicId:OLD:NEW, e.g.
                    // "moon_key:DORMANT:AWAKENED", using bare relic id and constant names.
                    StoryEngine.checkTrigger(player, storyId, "relic_state_change", relicId + ":" + oldState.name() + ":" + newState.name());
                    
                    found = true;
                    break;
                }
            }

            // A missing relic only logs a warning; the player gets no message.
            if (!found) {
                StarscriptConfig.warn("RelicManager", "Relic not found in inventory: " + fullId);
            }
        } catch (Exception e) {
            StarscriptConfig.error("RelicManager", "Failed to set relic state", e);
        }
    }

    /**
     * Apply visual appearance based on state
     */
    private static void applyRelicAppearance(class_1799 stack, RelicDefinition definition, RelicState state) {
        // Without a behavior for this state the name, lore and glint keep whatever they had
        // before. Otherwise the name becomes colour code + name + " (display name)".
        RelicBehavior behavior = definition.getBehavior(state);
        if (behavior == null) return;

        // Set display name
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(
            state.getColorCode() + definition.getName() + " §r(" + state.getDisplayName() + ")"
        ));
        
        // Set lore
        List<class_2561> loreTexts = new ArrayList<>();
        // The state description comes first, followed by an empty line as a spacer before the
        // behavior's lore lines.
        loreTexts.add(class_2561.method_43470(state.getColorCode() + "§o" + state.getDescription()));
        loreTexts.add(class_2561.method_43470(""));
        
        for (String loreLine : behavior.getLoreLines()) {
            loreTexts.add(class_2561.method_43470("§7" + loreLine));
        }

        if (definition.getRelicSet() != null) {
            loreTexts.add(class_2561.method_43470("§8Set: §7" + definition.getRelicSet()));
        }
        if (definition.getSlot() != null) {
            loreTexts.add(class_2561.method_43470("§8Slot: §7" + definition.getSlot()));
        }
        // Read from the stack, not the definition, so a value changed by setRelicAlignment is what
        // the lore shows.
        String alignmentState = getRelicAlignment(stack);
        if (alignmentState != null && !alignmentState.isEmpty()) {
            loreTexts.add(class_2561.method_43470("§8Alignment: §7" + alignmentState));
        }
        
        class_9290 loreComponent = new class_9290(loreTexts);
        // Replaces the lore component entirely, so lines from a previous state do not accumulate.
        stack.method_57379(class_9334.field_49632, loreComponent);
        
        // Set glint
        if (behavior.hasGlint()) {
            stack.method_57379(class_9334.field_49641, true);
        } else {
            stack.method_57379(class_9334.field_49641, false);
        }
    }

    /**
     * Get damage multiplier for relic
     */
    public static double getDamageMultiplier(class_1799 stack) {
        // Any missing link (no id, no state, unregistered id, no behavior for the state) yields
        // 1.0. Example: an AWAKENED stack whose awakened block sets damage_multiplier 1.5 returns
        // 1.5; without that block it returns 1.0.
        String relicId = getRelicId(stack);
        if (relicId == null) return 1.0;

        RelicState state = getRelicState(stack);
        if (state == null) return 1.0;

        RelicDefinition definition = RELIC_DEFINITIONS.get(relicId);
        if (definition == null) return 1.0;

        RelicBehavior behavior = definition.getBehavior(state);
        return behavior != null ? behavior.getDamageMultiplier() : 1.0;
    }

    /**
     * Get speed multiplier for relic
     */
    public static double getSpeedMultiplier(class_1799 stack) {
        // Same lookup chain as getDamageMultiplier, returning the behavior's speed multiplier or
        // 1.0 at the first missing link.
        String relicId = getRelicId(stack);
        if (relicId == null) return 1.0;

        RelicState state = getRelicState(stack);
        if (state == null) return 1.0;

        RelicDefinition definition = RELIC_DEFINITIONS.get(relicId);
        if (definition == null) return 1.0;

        RelicBehavior behavior = definition.getBehavior(state);
        return behavior != null ? behavior.getSpeedMultiplier() : 1.0;
    }

    /**
     * Get relic alignment state from item.
     */
    public static String getRelicAlignment(class_1799 stack) {
        if (stack.method_7960()) return null;

        class_9279 customData = stack.method_58694(class_9334.field_49628);
        if (customData == null) return null;

        // Null when the key is absent, which is the case for relics without configured alignment
        // states until setRelicAlignment writes one.
        return customData.method_57461().method_10558(NBT_ALIGNMENT).orElse(null);
    }

    /**
     * Set the alignment state of a relic in the player's inventory
     */
    public static void setRelicAlignment(class_3222 player, JsonObject data) {
        // target defaults to "pure". There is no try/catch here, so a missing "relic" key surfaces
        // as an exception to the caller.
        String relicId = data.get("relic").getAsString();
        String storyId = data.has("story_id") ? data.get("story_id").getAsString() : "unknown";
        String target = data.has("state") ? data.get("state").getAsString() : "pure";
        String fullId = storyId + ":" + relicId;

        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!fullId.equals(getRelicId(stack))) continue;

            // Unlike setRelicData, this edits the compound taken from the existing custom data, so
            // energy, cooldown, state and modifier are kept and only the alignment changes.
            class_9279 custom = stack.method_58694(class_9334.field_49628);
            if (custom == null) continue;
            class_2487 nbt = custom.method_57461();
            nbt.method_10582(NBT_ALIGNMENT, target);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
            RelicDefinition definition = RELIC_DEFINITIONS.get(fullId);
            if (definition != null) {
                // getRelicState may return null here; getBehavior then returns null and the
                // appearance stays as it was.
                applyRelicAppearance(stack, definition, getRelicState(stack));
            }
            // The trigger value has the form relicId@target with the bare relic id, e.g.
            // "moon_key@pure".
            StoryEngine.checkTrigger(player, storyId, "relic_alignment_change", relicId + "@" + target);
            // Only the first matching stack changes; if none matches, nothing happens and nothing
            // is logged.
            return;
        }
    }

    /**
     * Handle relic activation.
     */
    public static boolean onRelicUse(class_3222 player, class_1799 stack) {
        String relicFullId = getRelicId(stack);
        if (relicFullId == null) return false;
        RelicDefinition definition = RELIC_DEFINITIONS.get(relicFullId);
        if (definition == null) return false;

        class_9279 custom = stack.method_58694(class_9334.field_49628);
        if (custom == null) return false;
        class_2487 nbt = custom.method_57461();

        // Any remaining cooldown refuses use; the message converts ticks at 20 per second, so 30
        // ticks shows "1.5s".
        int cooldown = nbt.method_10550(NBT_COOLDOWN).orElse(0);
        if (cooldown > 0) {
            player.method_7353(class_2561.method_43470("§7Relic cooldown: " + (cooldown / 20.0f) + "s"), true);
            return false;
        }

        if (definition.getEnergyConfig() != null) {
            // A stack missing the energy key is treated as fully charged. Example: energy 10
            // against a use cost of 15 refuses use and leaves energy unchanged.
            int energy = nbt.method_10550(NBT_ENERGY).orElse(definition.getEnergyConfig().max);
            int useCost = definition.getEnergyConfig().useCost;
            if (energy < useCost) {
                player.method_7353(class_2561.method_43470("§7Relic energy too low."), true);
                return false;
            }
            // Energy is taken before any ability runs, so it is spent even when every ability
            // fails.
            nbt.method_10569(NBT_ENERGY, energy - useCost);
        }

        boolean executedAbility = false;
        for (RelicAbility ability : definition.getAbilities()) {
            // The |= keeps every ability running instead of stopping at the first success; the
            // result is true if any ability returned true.
            executedAbility |= executeAbility(player, relicFullId, ability);
        }

        // The cooldown is written only when positive; otherwise the entry stays at 0, which it
        // must already have been to pass the check above.
        int cooldownTicks = applyCooldownReduction(definition.getCooldownTicks(), nbt);
        if (cooldownTicks > 0) nbt.method_10569(NBT_COOLDOWN, cooldownTicks);
        // The changed compound only takes effect once written back as the component here; cooldown
        // and energy changes above depend on this line.
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));

        // Both triggers fire on every use that passed the cooldown and energy checks, whether or
        // not any ability succeeded.
        StoryEngine.checkTrigger(player, definition.getStoryId(), "relic_activate", relicFullId);
        StoryEngine.checkTrigger(player, definition.getStoryId(), "relic_used", relicFullId);
        // Lore discovery and its trigger repeat on each use; the true argument is passed straight
        // to LoreManager.discoverLore.
        if (definition.getLoreUnlock() != null) {
            LoreManager.discoverLore(player, definition.getStoryId(), definition.getLoreUnlock(), true);
            StoryEngine.checkTrigger(player, definition.getStoryId(), "reveal_lore", definition.getLoreUnlock());
        }

        if (definition.getActivateScene() != null) {
            sendSceneFromJson(player, definition.getActivateScene());
        }

        // A relic with no abilities, or only failing ones, returns false even though energy,
        // cooldown, triggers and scenes were applied.
        return executedAbility;
    }

    /**
     * Reads the modifier rolled onto this stack, not the definition's list. Example: base 100 with
     * cooldown_reduction 20.6 gives 79; base 10 with 40 clamps to 0.
     */
    private static int applyCooldownReduction(int baseCooldown, class_2487 relicNbt) {
        int cooldown = baseCooldown;
        String modifierType = relicNbt.method_10558(NBT_MODIFIER_TYPE).orElse("");
        if ("cooldown_reduction".equalsIgnoreCase(modifierType)) {
            double value = relicNbt.method_10574(NBT_MODIFIER_VALUE).orElse(0.0);
            cooldown -= (int) Math.round(value);
        }
        return Math.max(0, cooldown);
    }

    private static boolean executeAbility(class_3222 player, String relicFullId, RelicAbility ability) {
        JsonObject data = ability.getData();
        // Derived from the full id rather than taken from the definition, so the story id of the
        // stamped stack is what triggers and lore use.
        String storyId = storyIdFromRelicFullId(relicFullId);
        try {
            // Matching is exact and case-sensitive, unlike applyPassives which lowercases its
            // types.
            switch (ability.getType()) {
                case "detect_structure" -> {
                    String structureId = data.has("structure") ? data.get("structure").getAsString() : null;
                    // Default range is 200 blocks. The case returns true whether or not a
                    // structure was found; only the message and the trigger differ.
                    int range = data.has("range") ? data.get("range").getAsInt() : 200;
                    if (structureId != null && isStructureNearby(player, structureId, range)) {
                        player.method_7353(class_2561.method_43470("§bRelic resonance: structure detected nearby."), true);
                        StoryEngine.checkTrigger(player, storyId, "relic_near_structure", relicFullId + "@" + structureId);
                    } else {
                        player.method_7353(class_2561.method_43470("§7No matching structure detected."), true);
                    }
                    return true;
                }
                case "grant_effect" -> {
                    // Defaults are minecraft:night_vision, 200 ticks and amplifier 0; an unknown
                    // effect id silently applies nothing but still returns true.
                    String effectId = data.has("effect") ? data.get("effect").getAsString() : "minecraft:night_vision";
                    int duration = data.has("duration") ? data.get("duration").getAsInt() : 200;
                    int amplifier = data.has("amplifier") ? data.get("amplifier").getAsInt() : 0;
                    applyStatusEffect(player, effectId, duration, amplifier);
                    return true;
                }
                case "trigger_scene" -> {
                    // The ability object itself serves as the scene description, so keys like
                    // "transition" and "color" sit beside "type".
                    sendSceneFromJson(player, data);
                    return true;
                }
                case "teleport_short" -> {
                    // Only the x and z parts of the method_5720 vector are scaled, and y is kept.
                    // Example: a vector with x 0.6 and z 0.8 at distance 8 moves the player 4.8
                    // and 6.4 blocks.
                    double distance = data.has("distance") ? data.get("distance").getAsDouble() : 8.0;
                    class_243 vec = player.method_5720();
                    player.method_5859(
                        player.method_23317() + (vec.field_1352 * distance),
                        player.method_23318(),
                        player.method_23321() + (vec.field_1350 * distance)
                    );
                    return true;
                }
                case "summon_entity" -> {
                    // Returns false for a missing or unparsable entity id or no found world. It
                    // returns true even when method_5883 produced no entity.
                    if (!data.has("entity")) return false;
                    class_2960 id = class_2960.method_12829(data.get("entity").getAsString());
                    if (id == null) return false;
                    class_1299<?> entityType = class_7923.field_41177.method_63535(id);
                    class_3218 world = getPlayerWorld(player);
                    if (world == null) return false;
                    class_1297 entity = entityType.method_5883(world, class_3730.field_16461);
                    if (entity != null) {
                        // The new entity is placed 1.5 blocks away on both x and z at the player's
                        // height, using the player's method_36454 value as its rotation.
                        entity.method_5808(player.method_23317() + 1.5, player.method_23318(), player.method_23321() + 1.5, player.method_36454(), 0f);
                        world.method_8649(entity);
                    }
                    return true;
                }
                case "scan_area" -> {
                    // Default range 16; the count is of entities returned by method_8335 for the
                    // player's box grown by that range.
                    int range = data.has("range") ? data.get("range").getAsInt() : 16;
                    class_3218 world = getPlayerWorld(player);
                    if (world == null) return false;
                    int nearby = world.method_8335(
                        player,
                        player.method_5829().method_1014(range)
                    ).size();
                    player.method_7353(class_2561.method_43470("§bScan complete: " + nearby + " entities nearby."), true);
                    return true;
                }
                case "reveal_lore" -> {
                    // Returns false without "lore_id"; otherwise lore is discovered under the
                    // story id derived from the relic's full id.
                    if (!data.has("lore_id")) {
                        return false;
                    }
                    LoreManager.discoverLore(player, storyId, data.get("lore_id").getAsString(), true);
                    return true;
                }
                default -> {
                    return false;
                }
            }
        } catch (Exception e) {
            StarscriptConfig.warn("RelicManager", "Failed to execute relic ability: " + ability.getType());
            return false;
        }
    }

    private static String storyIdFromRelicFullId(String relicFullId) {
        // Splits at the last colon so a story id with colons stays intact: "a:b:moon_key" gives
        // "a:b". No colon, or a colon only at index 0, gives "unknown".
        int split = relicFullId.lastIndexOf(':');
        return split > 0 ? relicFullId.substring(0, split) : "unknown";
    }

    /**
     * An id not present in the registry leaves the Optional empty and applies nothing; any
     * exception from parsing or lookup is logged as an invalid effect.
     */
    private static void applyStatusEffect(class_3222 player, String effectId, int duration, int amplifier) {
        try {
            Optional<class_6880.class_6883<class_1291>> effectEntry = class_7923.field_41174.method_10223(
                class_2960.method_60654(effectId)
            );
            effectEntry.ifPresent(entry -> player.method_6092(new class_1293(entry, duration, amplifier, false, true)));
        } catch (Exception e) {
            StarscriptConfig.warn("RelicManager", "Invalid effect: " + effectId);
        }
    }

    private static void sendSceneFromJson(class_3222 player, JsonObject data) {
        // Every field has a default, so an empty object still sends a payload; transition_duration
        // falls back to "duration", then to 40.
        String transitionType = data.has("transition") ? data.get("transition").getAsString() : "none";
        int transitionDuration = data.has("transition_duration")
            ? data.get("transition_duration").getAsInt()
            : (data.has("duration") ? data.get("duration").getAsInt() : 40);
        String colorStr = data.has("color") ? data.get("color").getAsString() : "#000000";
        String direction = data.has("direction") ? data.get("direction").getAsString() : "out";
        String overlayType = data.has("overlay") ? data.get("overlay").getAsString() : "none";
        float intensity = data.has("intensity") ? data.get("intensity").getAsFloat() : 0.5f;
        int overlayDuration = data.has("overlay_duration") ? data.get("overlay_duration").getAsInt() : 80;
        int fadeIn = data.has("fade_in") ? data.get("fade_in").getAsInt() : 10;
        int fadeOut = data.has("fade_out") ? data.get("fade_out").getAsInt() : 10;
        // The colour string is only turned into an int after all other fields are read, e.g.
        // "#FF8800" becomes 0xFF8800.
        int color = parseColor(colorStr);

        SceneEffectPayload payload = new SceneEffectPayload(
            transitionType, transitionDuration, color, direction,
            overlayType, intensity, overlayDuration, fadeIn, fadeOut
        );
        // Sent only to this player's client.
        ServerPlayNetworking.send(player, payload);
    }

    private static int parseColor(String colorStr) {
        // A colour without a leading '#' becomes 0x000000.
        if (colorStr == null || !colorStr.startsWith("#")) return 0x000000;
        return Integer.parseInt(colorStr.substring(1), 16);
    }

    private static boolean isStructureNearby(class_3222 player, String structurePattern, int range) {
        class_3218 world = getPlayerWorld(player);
        if (world == null) return false;
        // Checks every registered structure whose id matches the pattern, so a wildcard pattern
        // can probe many structures.
        class_2378<class_3195> structureRegistry = world.method_30349().method_30530(class_7924.field_41246);
        class_5138 accessor = world.method_27056();
        class_2338 origin = player.method_24515();

        for (Map.Entry<class_5321<class_3195>, class_3195> entry : structureRegistry.method_29722()) {
            String structureId = entry.getKey().method_29177().toString();
            if (!wildcardMatch(structurePattern, structureId)) {
                continue;
            }

            // Probes a grid with 16-block steps at the player's height. Range 200 gives dx and dz
            // from -200 to 200, 26 values each, so up to 676 probes per matching structure; the
            // first start reporting method_16657 returns true.
            for (int dx = -range; dx <= range; dx += 16) {
                for (int dz = -range; dz <= range; dz += 16) {
                    class_2338 checkPos = origin.method_10069(dx, 0, dz);
                    class_3449 start = accessor.method_28388(checkPos, entry.getValue());
                    if (start.method_16657()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static boolean wildcardMatch(String pattern, String value) {
        // A null pattern never matches and "*" matches everything. Example: "minecraft:village_*"
        // becomes the regex "minecraft:village_.*" and matches "minecraft:village_plains" as a
        // whole string.
        if (pattern == null) return false;
        if ("*".equals(pattern)) return true;
        if (pattern.contains("*")) {
            // Only '*' is rewritten; any other regex characters in the pattern keep their regex
            // meaning, so '.' matches any single character.
            return value.matches(pattern.replace("*", ".*"));
        }
        // Without '*' the match is exact, case included.
        return pattern.equals(value);
    }

    private static class_3218 getPlayerWorld(class_3222 player) {
        // Searches each world of the server for one whose player list contains this player; null
        // if the server is null or no world lists the player.
        MinecraftServer server = player.method_64396().method_9211();
        if (server == null) return null;
        for (class_3218 serverWorld : server.method_3738()) {
            if (serverWorld.method_18456().contains(player)) {
                return serverWorld;
            }
        }
        return null;
    }

    /**
     * Tick all relics held by the player.
     */
    public static void tickPlayerRelics(class_3222 player) {
        // Collects the stacks that count as held so set bonuses, synergies and slot limits are
        // judged only on those, after the per-stack pass.
        List<class_1799> heldRelics = new ArrayList<>();
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            String relicFullId = getRelicId(stack);
            if (relicFullId == null) continue;

            RelicDefinition definition = RELIC_DEFINITIONS.get(relicFullId);
            if (definition == null) continue;

            // Runtime data is ticked before the upgrade check so the decremented cooldown and
            // regenerated energy exist before setRelicData may reset them.
            tickRelicRuntimeData(stack, definition);
            // An upgrade may rewrite the stack's relic_id, but the rest of this iteration still
            // uses the pre-upgrade definition for passives and triggers.
            applyUpgradePathIfEligible(player, stack, definition);
            boolean equipped = isHeldRelic(player, stack);
            if (equipped) {
                heldRelics.add(stack);
                applyPassives(player, stack, definition);
                // Fires on every call while the relic is held, as does relic_in_inventory below
                // for every registered relic in the inventory.
                StoryEngine.checkTrigger(player, definition.getStoryId(), "relic_equipped", relicFullId);
            }
            StoryEngine.checkTrigger(player, definition.getStoryId(), "relic_in_inventory", relicFullId);
        }
        // The three group steps run after the inventory scan because each needs the complete held
        // list.
        applySetBonuses(player, heldRelics);
        applySynergies(player, heldRelics);
        enforceSlotLimits(player, heldRelics);
    }

    private static void tickRelicRuntimeData(class_1799 stack, RelicDefinition definition) {
        // Stacks without custom data are left untouched; no energy or cooldown entries are created
        // for them.
        class_9279 customData = stack.method_58694(class_9334.field_49628);
        if (customData == null) return;
        class_2487 nbt = customData.method_57461();

        int cooldown = nbt.method_10550(NBT_COOLDOWN).orElse(0);
        // One tick per call: a cooldown of 100 reaches 0 after 100 calls.
        if (cooldown > 0) nbt.method_10569(NBT_COOLDOWN, cooldown - 1);

        if (definition.getEnergyConfig() != null) {
            int max = applyEnergyModifier(definition.getEnergyConfig().max, definition.getModifiers());
            int energy = nbt.method_10550(NBT_ENERGY).orElse(max);
            // Regen is capped at the modified max. Example: max 100, regen 3 and energy 98 give
            // 100, not 101; a missing entry starts at max.
            energy = Math.min(max, energy + definition.getEnergyConfig().regen);
            nbt.method_10569(NBT_ENERGY, energy);
        }
        // Writes the component back on every call even when nothing changed.
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
    }

    private static void applyUpgradePathIfEligible(class_3222 player, class_1799 stack, RelicDefinition definition) {
        if (definition.getUpgradePaths().isEmpty()) return;
        String fullId = getRelicId(stack);
        if (fullId == null) return;

        for (UpgradePath path : definition.getUpgradePaths()) {
            if (!StoryStateManager.hasFlag(player, definition.getStoryId(), path.requiresFlag)) continue;
            // A bare target is prefixed with this relic's story id, so "moon_key_ii" becomes
            // "intro:moon_key_ii"; a value containing ':' is used as written.
            String targetFullId = path.upgradeTo.contains(":") ? path.upgradeTo : definition.getStoryId() + ":" + path.upgradeTo;
            RelicDefinition target = RELIC_DEFINITIONS.get(targetFullId);
            // Skips unregistered targets and a target equal to the stack's own id, so a relic
            // cannot upgrade into itself on every tick.
            if (target == null || targetFullId.equals(fullId)) continue;
            RelicState currentState = getRelicState(stack);
            // A missing state falls back to DORMANT. setRelicData also resets energy, cooldown and
            // alignment and rolls a new modifier from the target definition.
            setRelicData(stack, targetFullId, currentState == null ? RelicState.DORMANT : currentState);
            applyRelicAppearance(stack, target, currentState == null ? RelicState.DORMANT : currentState);
            player.method_7353(class_2561.method_43470("§dRelic evolved: " + target.getName()), false);
            StoryEngine.checkTrigger(player, definition.getStoryId(), "relic_channel_complete", targetFullId);
            // Only the first eligible path applies per call; a chain of upgrades advances at most
            // one step per tick call.
            return;
        }
    }

    private static void applyPassives(class_3222 player, class_1799 stack, RelicDefinition definition) {
        for (RelicPassive passive : definition.getPassives()) {
            String type = passive.getType().toLowerCase(Locale.ROOT);
            // The amount is rounded and clamped at zero: 1.6 becomes amplifier 2, -1 becomes 0.
            int amplifier = (int) Math.max(0, Math.round(passive.getAmount()));
            switch (type) {
                // Durations are short (60 ticks) so the effect fades soon after the relic stops
                // being held; night_vision uses 220 and ignores the amount. Unlisted types do
                // nothing.
                case "movement_speed", "speed" -> player.method_6092(new class_1293(class_1294.field_5904, 60, Math.max(0, amplifier), false, false));
                case "jump_boost", "jump" -> player.method_6092(new class_1293(class_1294.field_5913, 60, Math.max(0, amplifier), false, false));
                case "luck" -> player.method_6092(new class_1293(class_1294.field_5926, 60, Math.max(0, amplifier), false, false));
                case "resistance" -> player.method_6092(new class_1293(class_1294.field_5907, 60, Math.max(0, amplifier), false, false));
                case "night_vision" -> player.method_6092(new class_1293(class_1294.field_5925, 220, 0, false, false));
            }
        }
    }

    private static void applySetBonuses(class_3222 player, List<class_1799> heldRelics) {
        // Counts held relics per set name; relics without a set are skipped.
        Map<String, Integer> setCounts = new HashMap<>();
        for (class_1799 stack : heldRelics) {
            RelicDefinition definition = RELIC_DEFINITIONS.get(getRelicId(stack));
            if (definition == null || definition.getRelicSet() == null) continue;
            setCounts.merge(definition.getRelicSet(), 1, Integer::sum);
        }

        for (Map.Entry<String, Integer> entry : setCounts.entrySet()) {
            int count = entry.getValue();
            // Each set is judged alone: 2 held relics of one set apply the first effect, 3 or more
            // also apply the second. Two different sets with 2 each apply the first effect twice.
            if (count >= 2) {
                player.method_6092(new class_1293(class_1294.field_5925, 220, 0, false, false));
            }
            if (count >= 3) {
                player.method_6092(new class_1293(class_1294.field_5907, 80, 0, false, false));
            }
        }
    }

    private static void applySynergies(class_3222 player, List<class_1799> heldRelics) {
        // Holds both forms of each held id: "intro:moon_key" adds "intro:moon_key" and "moon_key",
        // so rules may name either.
        Set<String> heldRelicIds = new HashSet<>();
        for (class_1799 stack : heldRelics) {
            String fullId = getRelicId(stack);
            if (fullId == null) continue;
            heldRelicIds.add(fullId);
            int split = fullId.lastIndexOf(':');
            if (split > 0) heldRelicIds.add(fullId.substring(split + 1));
        }

        for (class_1799 stack : heldRelics) {
            RelicDefinition definition = RELIC_DEFINITIONS.get(getRelicId(stack));
            if (definition == null) continue;
            // Rules are checked per held stack, so when two held relics list the same rule its
            // trigger fires twice in one call.
            for (SynergyRule synergy : definition.getSynergies()) {
                boolean allPresent = true;
                for (String relic : synergy.relics) {
                    if (!heldRelicIds.contains(relic)) {
                        allPresent = false;
                        break;
                    }
                }
                if (!allPresent) continue;
                // Only "eclipse_burst", compared ignoring case, grants effects; other effect names
                // only fire the relic_synergy trigger.
                if ("eclipse_burst".equalsIgnoreCase(synergy.effect)) {
                    player.method_6092(new class_1293(class_1294.field_5910, 60, 0, false, true));
                    player.method_6092(new class_1293(class_1294.field_5907, 60, 0, false, true));
                }
                StoryEngine.checkTrigger(player, definition.getStoryId(), "relic_synergy", synergy.effect);
            }
        }
    }

    private static void enforceSlotLimits(class_3222 player, List<class_1799> heldRelics) {
        Map<String, Integer> slotCounts = new HashMap<>();
        for (class_1799 stack : heldRelics) {
            RelicDefinition definition = RELIC_DEFINITIONS.get(getRelicId(stack));
            if (definition == null || definition.getSlot() == null) continue;
            // Slot names are lowercased, so "Ring" and "ring" count as the same slot.
            slotCounts.merge(definition.getSlot().toLowerCase(Locale.ROOT), 1, Integer::sum);
        }

        // A conflict only produces a warning; no relic is removed or disabled.
        boolean conflict = slotCounts.values().stream().anyMatch(count -> count > 1);
        if (!conflict) return;
        long now = System.currentTimeMillis();
        long nextAllowed = SLOT_CONFLICT_COOLDOWN.getOrDefault(player.method_5667(), 0L);
        if (now < nextAllowed) return;
        // Wall-clock milliseconds, so six seconds between warnings regardless of tick rate.
        SLOT_CONFLICT_COOLDOWN.put(player.method_5667(), now + 6000);
        player.method_7353(class_2561.method_43470("§cRelic slot conflict: only one relic per slot can be actively equipped."), true);
    }

    private static boolean isHeldRelic(class_3222 player, class_1799 stack) {
        // A stack counts as held when class_1799.method_7973 matches it against either
        // player.method_6047() or player.method_6079().
        return class_1799.method_7973(player.method_6047(), stack) || class_1799.method_7973(player.method_6079(), stack);
    }

    /**
     * Rolls relic discovery when a player enters a structure.
     */
    public static void handleStructureEntryDiscovery(class_3222 player, String structureId) {
        // Every registered definition rolls on its own, so one structure entry can yield several
        // different relics.
        for (RelicDefinition definition : RELIC_DEFINITIONS.values()) {
            SpawnConfig spawn = definition.getSpawn();
            if (spawn == null || spawn.structures.isEmpty()) continue;
            boolean structureMatches = false;
            for (String pattern : spawn.structures) {
                if (wildcardMatch(pattern, structureId)) {
                    structureMatches = true;
                    break;
                }
            }
            if (!structureMatches) continue;
            // Skips when the roll exceeds chance: 0.1 passes about one time in ten, and any chance
            // of 1.0 or more always passes.
            if (RANDOM.nextDouble() > spawn.chance) continue;

            String fullId = definition.getStoryId() + ":" + definition.getRelicId();
            // A player who already holds this relic anywhere in the inventory gets no second copy.
            if (playerHasRelic(player, fullId)) continue;

            class_1799 discovered = createRelic(definition.getStoryId(), definition.getRelicId(), RelicState.DORMANT);
            // A stack for which method_7960 is true is neither given nor announced.
            if (discovered.method_7960()) continue;
            // A full inventory leaves the relic at the player's feet, so it is not lost.
            if (!player.method_7270(discovered)) {
                player.method_7328(discovered, false);
            }
            // The message and the relic_obtain trigger fire whether the relic went into the
            // inventory or was dropped.
            player.method_7353(class_2561.method_43470("§6You discovered a relic: " + definition.getName()), false);
            StoryEngine.checkTrigger(player, definition.getStoryId(), "relic_obtain", fullId);
        }
    }

    private static boolean playerHasRelic(class_3222 player, String fullId) {
        // Checks only inventory slots; a copy that was dropped or stored elsewhere does not count.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (fullId.equals(getRelicId(stack))) return true;
        }
        return false;
    }

    /**
     * Clear all relic data
     */
    public static void clear() {
        // After clearing, existing stacks still carry their ids, but until relics are registered
        // again they are skipped by ticking, refused on use and given 1.0 multipliers.
        RELIC_DEFINITIONS.clear();
        STORY_RELIC_STATES.clear();
        SLOT_CONFLICT_COOLDOWN.clear();
    }
}
