/*
 * Holds a static map of named binding templates as JSON objects, filled with ten defaults when the
 * class loads and extended with custom presets from story JSON. applyPreset copies a template's
 * top-level fields and adds item and story_id, giving an object in the shape that
 * ItemBindingManager.registerBinding and bindItem read. Of the template fields, that class reads
 * only disabled_message, show_glint, required_flags and allowed_nodes; keys such as type or
 * duration are passed through but not acted on there. clearCustomPresets drops every id outside
 * the fixed default list, while clearAll empties the map and rebuilds the defaults.
 */
package dev.obvora.starscript.story.items;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Preset system for common item binding patterns
 */
public class ItemBindingPresets {
    
    // Registry of predefined binding patterns
    private static final Map<String, BindingPreset> PRESETS = new HashMap<>();
    
    // Initialize default presets
    static {
        // Runs once, when the class is first used, so the defaults exist before any custom preset
        // can be registered.
        initializeDefaultPresets();
    }
    
    /**
     * Represents a preset binding configuration
     */
    public static class BindingPreset {
        /**
         * Used as the map key by registerPreset.
         */
        private final String presetId;
        private final String name;
        private final String description;
        private final JsonObject bindingConfig;
        
        public BindingPreset(String presetId, String name, String description, JsonObject bindingConfig) {
            this.presetId = presetId;
            this.name = name;
            this.description = description;
            this.bindingConfig = bindingConfig;
        }
        
        public String getPresetId() { return presetId; }
        public String getName() { return name; }
        public String getDescription() { return description; }
        public JsonObject getBindingConfig() { return bindingConfig; }
        
        /**
         * Apply this preset to create an item binding
         */
        public JsonObject applyToItem(String itemId, String storyId) {
            JsonObject config = new JsonObject();
            
            // Copy preset configuration
            for (String key : bindingConfig.keySet()) {
                // A shallow copy: nested values such as the required_flags array are the same
                // JsonElement instances as in the preset, so changing them in the result changes
                // the preset too.
                config.add(key, bindingConfig.get(key));
            }
            
            // Override with specific values
            config.addProperty("item", itemId);
            config.addProperty("story_id", storyId);
            
            return config;
        }
    }
    
    /**
     * Initialize the default preset patterns
     */
    private static void initializeDefaultPresets() {
        // Quest Item - Only usable at specific nodes
        JsonObject questItemConfig = new JsonObject();
        // The manager's registerBinding does not read "type"; node-locking comes from an
        // allowed_nodes array added to the applied config.
        questItemConfig.addProperty("type", "node_locked");
        questItemConfig.addProperty("disabled_message", "§cYou cannot use this quest item here.");
        questItemConfig.addProperty("show_glint", true);
        // Each put replaces an entry with the same id, which is how clearAll and a custom preset
        // with a default id overwrite.
        PRESETS.put("quest_item", new BindingPreset("quest_item", "Quest Item",
            "Item that can only be used at specific story nodes", questItemConfig));
        
        // Key - Requires specific flag to be set
        JsonObject bossKeyConfig = new JsonObject();
        bossKeyConfig.addProperty("type", "flag_locked");
        JsonArray requiredFlags = new JsonArray();
        // Per hasRequiredFlags, an item bound with this preset is blocked until the player's story
        // state holds this flag.
        requiredFlags.add("boss_defeated");
        bossKeyConfig.add("required_flags", requiredFlags);
        bossKeyConfig.addProperty("disabled_message", "§cYou must defeat the boss first.");
        bossKeyConfig.addProperty("show_glint", true);
        PRESETS.put("boss_key", new BindingPreset("boss_key", "Boss Key",
            "Key that unlocks after boss defeat", bossKeyConfig));
        
        // Consumable - One-time use, removed after story
        JsonObject consumableConfig = new JsonObject();
        consumableConfig.addProperty("type", "consumable");
        // These two keys have no reader in ItemBindingManager.
        consumableConfig.addProperty("one_time_use", true);
        consumableConfig.addProperty("remove_after_story", true);
        consumableConfig.addProperty("disabled_message", "§cThis item has already been used.");
        PRESETS.put("story_consumable", new BindingPreset("story_consumable", "Story Consumable",
            "One-time use item that disappears after story", consumableConfig));
        
        // Progression Tool - Unlocks as story progresses
        JsonObject progressionConfig = new JsonObject();
        progressionConfig.addProperty("type", "progression_locked");
        progressionConfig.addProperty("disabled_message", "§cYou haven't learned how to use this yet.");
        progressionConfig.addProperty("show_glint", true);
        PRESETS.put("progression_tool", new BindingPreset("progression_tool", "Progression Tool",
            "Tool that unlocks as story progresses", progressionConfig));
        
        // Region Locked - Only works in specific area
        JsonObject regionConfig = new JsonObject();
        regionConfig.addProperty("type", "region_locked");
        regionConfig.addProperty("disabled_message", "§cThis item doesn't work here.");
        // No show_glint key here, so registerBinding records glint as on by default.
        regionConfig.addProperty("show_particles", true);
        PRESETS.put("region_locked", new BindingPreset("region_locked", "Region Locked Item",
            "Item that only works in specific regions", regionConfig));
        
        // Combat Relic - Only works during combat
        JsonObject combatConfig = new JsonObject();
        combatConfig.addProperty("type", "combat_only");
        combatConfig.addProperty("disabled_message", "§cThis relic only works in combat.");
        combatConfig.addProperty("show_glint", true);
        combatConfig.addProperty("combat_indicator", true);
        PRESETS.put("combat_relic", new BindingPreset("combat_relic", "Combat Relic",
            "Relic that only works during combat", combatConfig));
        
        // Puzzle Item - Used for solving puzzles
        JsonObject puzzleConfig = new JsonObject();
        puzzleConfig.addProperty("type", "puzzle_item");
        puzzleConfig.addProperty("disabled_message", "§cThere's nothing to use this on here.");
        puzzleConfig.addProperty("highlight_targets", true);
        PRESETS.put("puzzle_item", new BindingPreset("puzzle_item", "Puzzle Item",
            "Item used for solving puzzles", puzzleConfig));
        
        // Temporary Power - Limited duration
        JsonObject temporaryConfig = new JsonObject();
        temporaryConfig.addProperty("type", "temporary");
        temporaryConfig.addProperty("duration", 300);
        temporaryConfig.addProperty("disabled_message", "§cThis power has expired.");
        temporaryConfig.addProperty("show_timer", true);
        PRESETS.put("temporary_power", new BindingPreset("temporary_power", "Temporary Power",
            "Power with limited duration", temporaryConfig));
        
        // Chapter Specific - Only works in specific chapter
        JsonObject chapterConfig = new JsonObject();
        chapterConfig.addProperty("type", "chapter_locked");
        chapterConfig.addProperty("disabled_message", "§cThis item belongs to a different chapter.");
        PRESETS.put("chapter_locked", new BindingPreset("chapter_locked", "Chapter Locked",
            "Item locked to specific story chapter", chapterConfig));
        
        // Multi-Stage Key - Transforms through story stages
        JsonObject multiStageConfig = new JsonObject();
        multiStageConfig.addProperty("type", "multi_stage");
        multiStageConfig.addProperty("disabled_message", "§cThis key is not yet complete.");
        multiStageConfig.addProperty("show_stage_indicator", true);
        PRESETS.put("multi_stage_key", new BindingPreset("multi_stage_key", "Multi-Stage Key",
            "Key that transforms through story stages", multiStageConfig));
        
        // Logs the map's size, which is ten after the first run and after clearAll.
        StarscriptConfig.info("ItemBindingPresets", "Initialized " + PRESETS.size() + " item binding presets");
    }
    
    /**
     * Get a preset by ID
     */
    public static BindingPreset getPreset(String presetId) {
        // Returns null for an unknown id.
        return PRESETS.get(presetId);
    }
    
    /**
     * Register a custom preset
     */
    public static void registerPreset(BindingPreset preset) {
        // A custom preset reusing a default id replaces it and, since isDefaultPreset looks only
        // at the id, survives clearCustomPresets; clearAll restores the original.
        PRESETS.put(preset.getPresetId(), preset);
        StarscriptConfig.debug("ItemBindingPresets", "Registered preset: " + preset.getPresetId());
    }
    
    /**
     * Get all available preset IDs
     */
    public static Set<String> getPresetIds() {
        // A live key view: it reflects later registrations, and removing from it removes presets
        // from the map.
        return PRESETS.keySet();
    }
    
    /**
     * Get all presets
     */
    public static Map<String, BindingPreset> getAllPresets() {
        // A new map, but the preset objects and their JSON are shared with the registry.
        return new HashMap<>(PRESETS);
    }
    
    /**
     * Apply a preset to an item
     */
    public static JsonObject applyPreset(String presetId, String itemId, String storyId) {
        BindingPreset preset = PRESETS.get(presetId);
        if (preset == null) {
            StarscriptConfig.warn("ItemBindingPresets", "Preset not found: " + presetId);
            // Callers get null and must check it before passing the result on.
            return null;
        }
        
        return preset.applyToItem(itemId, storyId);
    }
    
    /**
     * Register a preset from JSON data during story loading
     */
    public static void registerPresetFromJson(JsonObject presetJson) {
        // A missing "id" throws here, and nothing in this class catches it.
        String presetId = presetJson.get("id").getAsString();
        String name = presetJson.has("name") ? 
            presetJson.get("name").getAsString() : presetId;
        String description = presetJson.has("description") ? 
            presetJson.get("description").getAsString() : "";
        
        // The config can be included directly in the preset
        JsonObject config = presetJson.has("config") ? 
            presetJson.getAsJsonObject("config") : new JsonObject();
        
        BindingPreset preset = new BindingPreset(presetId, name, description, config);
        registerPreset(preset);
    }
    
    /**
     * Register presets from story JSON
     */
    public static void registerPresetsFromStory(JsonArray presetsArray) {
        // Null or empty input registers nothing and logs nothing.
        if (presetsArray == null || presetsArray.isEmpty()) {
            return;
        }
        
        for (int i = 0; i < presetsArray.size(); i++) {
            // A non-object element, or an entry without an id, throws; presets before it stay
            // registered and the rest are skipped.
            JsonObject presetJson = presetsArray.get(i).getAsJsonObject();
            registerPresetFromJson(presetJson);
        }
        
        // Counts array entries, so duplicates that overwrote each other are still counted.
        StarscriptConfig.info("ItemBindingPresets", 
            "Registered " + presetsArray.size() + " custom presets from story");
    }
    
    /**
     * Clear all custom presets (keep defaults)
     */
    public static void clearCustomPresets() {
        // Ids are gathered first and removed afterwards, because removing from the map while
        // iterating its key set would throw ConcurrentModificationException.
        Set<String> toRemove = new HashSet<>();
        for (String presetId : PRESETS.keySet()) {
            if (!isDefaultPreset(presetId)) {
                toRemove.add(presetId);
            }
        }
        toRemove.forEach(PRESETS::remove);
    }
    
    /**
     * Check if a preset is a default one
     */
    private static boolean isDefaultPreset(String presetId) {
        // Must list the same ids that initializeDefaultPresets puts; a default added there but
        // missing here would be deleted by clearCustomPresets.
        return presetId.equals("quest_item") ||
               presetId.equals("boss_key") ||
               presetId.equals("story_consumable") ||
               presetId.equals("progression_tool") ||
               presetId.equals("region_locked") ||
               presetId.equals("combat_relic") ||
               presetId.equals("puzzle_item") ||
               presetId.equals("temporary_power") ||
               presetId.equals("chapter_locked") ||
               presetId.equals("multi_stage_key");
    }
    
    /**
     * Clear all presets and reinitialize defaults
     */
    public static void clearAll() {
        // Clearing first drops custom presets and any overwritten defaults before the ten defaults
        // are put back.
        PRESETS.clear();
        initializeDefaultPresets();
    }
}
