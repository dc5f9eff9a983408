/*
 * Keeps, per story, a set of named structures, each with a fixed position and several alternative
 * variants read from JSON, and tracks which variant each one is in. registerStructures parses a
 * story's structures array into StructureVariant and VariantData objects held in a static map
 * keyed by story id. It also records each structure's starting variant in a second static map
 * keyed "storyId:structureId". setStructureVariant updates both maps and then, when a world is
 * given, scans a cube around the structure's position and swaps block ids according to the
 * variant's replacement table. saveData and loadData move the second map to and from a flat JSON
 * object of structure id to variant name.
 */
package dev.obvora.starscript.story.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Manages story structures that can switch between different variants.
 *
 * Features:
 * - Multiple variants for each structure
 * - State persistence
 */
public class StructureVariantManager {

    /**
     * Story id to (structure id to structure). registerStructures adds into an existing inner map,
     * so registering the same story twice merges the two sets, and a repeated structure id
     * replaces the earlier object.
     */
    private static final Map<String, Map<String, StructureVariant>> STRUCTURE_VARIANTS = new HashMap<>();
    /**
     * Keyed "storyId:structureId". This map is kept apart from each StructureVariant's
     * currentVariant; for a registered structure it holds the variant the structure accepted,
     * while loadData keeps a name for a structure not yet registered.
     */
    private static final Map<String, String> ACTIVE_VARIANTS = new HashMap<>();

    /**
     * Represents a structure with multiple variants.
     */
    public static class StructureVariant {
        private final String structureId;
        private final String storyId;
        private final class_2338 position;
        private final Map<String, VariantData> variants;
        /**
         * Starts as "default" and only moves to a name present in variants, so when no variant is
         * called "default" and none is chosen, getCurrentVariantData returns null.
         */
        private String currentVariant;

        public StructureVariant(String structureId, String storyId, class_2338 position) {
            this.structureId = structureId;
            this.storyId = storyId;
            this.position = position;
            this.variants = new HashMap<>();
            this.currentVariant = "default";
        }

        public String getStructureId() { return structureId; }
        public String getStoryId() { return storyId; }
        public class_2338 getPosition() { return position; }
        public String getCurrentVariant() { return currentVariant; }
        /**
         * Returns the live map rather than a copy.
         */
        public Map<String, VariantData> getVariants() { return variants; }

        /**
         * A repeated name replaces the earlier data; currentVariant is not touched here, even when
         * it names the replaced entry.
         */
        public void addVariant(String variantName, VariantData data) {
            variants.put(variantName, data);
        }

        public VariantData getVariant(String variantName) {
            return variants.get(variantName);
        }

        /**
         * An unknown name is ignored without any signal; callers read getCurrentVariant afterwards
         * to learn which name actually took effect.
         */
        public void setCurrentVariant(String variantName) {
            if (variants.containsKey(variantName)) {
                this.currentVariant = variantName;
            }
        }

        public VariantData getCurrentVariantData() {
            return variants.get(currentVariant);
        }
    }

    /**
     * Data for a specific structure variant.
     */
    public static class VariantData {
        private final String variantName;
        private final String schematicPath;
        private final String description;
        /**
         * Source block id to target block id, both as namespaced strings compared against the
         * registry id text of each scanned block.
         */
        private final Map<String, String> blockReplacements;
        private final List<String> requiredFlags;
        /**
         * Free-form object; the only key read in this class is "radius", which overrides the
         * 30-block scan radius.
         */
        private final JsonObject customData;

        public VariantData(String variantName, String schematicPath, String description,
                          Map<String, String> blockReplacements, List<String> requiredFlags, JsonObject customData) {
            this.variantName = variantName;
            this.schematicPath = schematicPath;
            this.description = description;
            this.blockReplacements = blockReplacements;
            this.requiredFlags = requiredFlags;
            this.customData = customData;
        }

        public String getVariantName() { return variantName; }
        public String getSchematicPath() { return schematicPath; }
        public String getDescription() { return description; }
        public Map<String, String> getBlockReplacements() { return blockReplacements; }
        public List<String> getRequiredFlags() { return requiredFlags; }
        public JsonObject getCustomData() { return customData; }
    }

    /**
     * Registers structures from a story definition.
     */
    public static void registerStructures(String storyId, JsonArray structuresArray) {
        // A null or empty array returns before the story gets an entry in STRUCTURE_VARIANTS, so
        // getStoryStructures then yields a fresh empty map.
        if (structuresArray == null || structuresArray.isEmpty()) {
            return;
        }

        Map<String, StructureVariant> structures = STRUCTURE_VARIANTS.computeIfAbsent(
            storyId, k -> new HashMap<>()
        );

        for (int i = 0; i < structuresArray.size(); i++) {
            // An element without "id" or "position", or with a position holding fewer than three
            // numbers, throws out of this method; structures put into the map earlier in the loop
            // stay registered.
            JsonObject structureJson = structuresArray.get(i).getAsJsonObject();
            String structureId = structureJson.get("id").getAsString();

            // Parse position
            JsonArray posArray = structureJson.getAsJsonArray("position");
            class_2338 pos = new class_2338(
                posArray.get(0).getAsInt(),
                posArray.get(1).getAsInt(),
                posArray.get(2).getAsInt()
            );

            StructureVariant structure = new StructureVariant(structureId, storyId, pos);

            // Parse variants
            if (structureJson.has("variants")) {
                JsonArray variantsArray = structureJson.getAsJsonArray("variants");
                for (int j = 0; j < variantsArray.size(); j++) {
                    JsonObject variantJson = variantsArray.get(j).getAsJsonObject();
                    String variantName = variantJson.get("name").getAsString();
                    // A missing schematic or description defaults to an empty string, which
                    // triggerStructureTransformation reads as nothing to load.
                    String schematicPath = variantJson.has("schematic") ?
                        variantJson.get("schematic").getAsString() : "";
                    String description = variantJson.has("description") ?
                        variantJson.get("description").getAsString() : "";

                    // Each replacement value must be a JSON string; keys are kept exactly as
                    // written, so they must match the full registry id text of the block, such as
                    // "minecraft:stone".
                    Map<String, String> blockReplacements = new HashMap<>();
                    if (variantJson.has("block_replacements")) {
                        JsonObject replacements = variantJson.getAsJsonObject("block_replacements");
                        for (String key : replacements.keySet()) {
                            blockReplacements.put(key, replacements.get(key).getAsString());
                        }
                    }

                    List<String> requiredFlags = new ArrayList<>();
                    if (variantJson.has("required_flags")) {
                        JsonArray flagsArray = variantJson.getAsJsonArray("required_flags");
                        for (int k = 0; k < flagsArray.size(); k++) {
                            requiredFlags.add(flagsArray.get(k).getAsString());
                        }
                    }

                    // When absent, an empty object is used, so later getCustomData().has calls
                    // need no null check.
                    JsonObject customData = variantJson.has("custom_data") ?
                        variantJson.getAsJsonObject("custom_data") : new JsonObject();

                    VariantData variantData = new VariantData(
                        variantName, schematicPath, description, blockReplacements, requiredFlags, customData
                    );

                    structure.addVariant(variantName, variantData);
                }
            }

            // Set initial variant
            if (structureJson.has("initial_variant")) {
                // Applied only after all variants are added, since setCurrentVariant rejects names
                // not yet in the map; an unknown initial name leaves "default".
                structure.setCurrentVariant(structureJson.get("initial_variant").getAsString());
            }

            structures.put(structureId, structure);
            // Seeds the active-name map with the accepted variant; registration itself changes no
            // blocks.
            ACTIVE_VARIANTS.put(storyId + ":" + structureId, structure.getCurrentVariant());

            StarscriptConfig.debug("StructureVariantManager",
                "Registered structure: " + structureId + " with " + structure.getVariants().size() +
                " variants for story " + storyId);
        }

        // The count is the size of the whole story map, so it includes structures from earlier
        // calls for the same story.
        StarscriptConfig.info("StructureVariantManager",
            "Registered " + structures.size() + " structures for story " + storyId);
    }

    /**
     * Changes a structure to a different variant (no world: block replacements are only logged).
     */
    public static void setStructureVariant(String storyId, String structureId, String variantName) {
        setStructureVariant(storyId, structureId, variantName, null);
    }

    /**
     * Changes a structure to a different variant, applying its block replacements to the world when one is given.
     */
    public static void setStructureVariant(String storyId, String structureId, String variantName, class_3218 world) {
        StructureVariant structure = getStructure(storyId, structureId);
        if (structure == null) {
            return;
        }

        structure.setCurrentVariant(variantName);
        // Stores the variant the structure accepted, which stays the old one for an unknown name.
        ACTIVE_VARIANTS.put(storyId + ":" + structureId, structure.getCurrentVariant());

        // The requested name, not the accepted one, is passed on below; an unknown name finds no
        // VariantData there and nothing is transformed, while a known name is applied again even
        // if it was already current.
        StarscriptConfig.info("StructureVariantManager",
            "Structure " + structureId + " variant changed to: " + variantName);

        // Trigger structure placement/transformation
        triggerStructureTransformation(storyId, structureId, variantName, world);
    }

    /**
     * Gets a structure.
     */
    public static StructureVariant getStructure(String storyId, String structureId) {
        Map<String, StructureVariant> structures = STRUCTURE_VARIANTS.get(storyId);
        // Null both for an unknown story and for an unknown structure in a known story.
        return structures != null ? structures.get(structureId) : null;
    }

    /**
     * Gets the current variant name for a structure.
     */
    public static String getCurrentVariant(String storyId, String structureId) {
        // Reads the separate active-name map, so after loadData it can return a saved name for a
        // structure that is not registered, for which getStructure gives null.
        return ACTIVE_VARIANTS.get(storyId + ":" + structureId);
    }

    /**
     * Triggers the structure transformation for the given variant.
     */
    private static void triggerStructureTransformation(String storyId, String structureId, String variantName, class_3218 world) {
        StructureVariant structure = getStructure(storyId, structureId);
        if (structure == null) {
            return;
        }

        // Null for a name the structure does not have, which ends the call before any log line or
        // block change.
        VariantData variant = structure.getVariant(variantName);
        if (variant == null) {
            return;
        }

        StarscriptConfig.info("StructureVariantManager",
            "Transforming structure " + structureId + " to variant: " + variantName);

        if (!variant.getBlockReplacements().isEmpty()) {
            // A radius of 30 scans a cube 61 blocks on a side, 61*61*61 = 226,981 positions; a
            // radius of 0 checks only the base position.
            int radius = 30; // default

            // Check if custom data has a specific radius override
            if (variant.getCustomData().has("radius")) {
                // A radius that is not a number throws out of this method from getAsInt.
                radius = variant.getCustomData().get("radius").getAsInt();
            }

            // Without a world the replacements are only logged
            if (world == null) {
                applyBlockReplacements(structure.getPosition(), variant.getBlockReplacements(), radius);
            } else {
                applyBlockReplacements(world, structure.getPosition(), variant.getBlockReplacements(), radius);
            }
        }

        // Schematic loading is not implemented; only logged
        if (!variant.getSchematicPath().isEmpty()) {
            StarscriptConfig.info("StructureVariantManager",
                "Would load schematic: " + variant.getSchematicPath());
        }
    }

    /**
     * Logs block replacements for a position and radius without touching the world.
     */
    public static void applyBlockReplacements(class_2338 basePos, Map<String, String> replacements, int radius) {
        // Only writes log lines; the world is neither read nor changed, so callers without a world
        // still see which position and radius would be used.
        StarscriptConfig.info("StructureVariantManager",
            "Registered block replacements at " + basePos + " with radius " + radius);
        StarscriptConfig.debug("StructureVariantManager",
            "Replacements: " + replacements.size() + " block types");
    }

    /**
     * Applies block replacements with world access for immediate replacement.
     */
    public static void applyBlockReplacements(
        class_3218 world,
        class_2338 basePos,
        Map<String, String> replacements,
        int radius
    ) {
        // An empty table returns before any block is read, so the cube scan is skipped entirely.
        if (world == null || replacements.isEmpty()) {
            return;
        }

        int blocksReplaced = 0;

        // Offsets run from -radius to +radius inclusive on each axis, giving a cube centred on
        // basePos; a negative radius makes every loop empty, and only the final zero-count log is
        // written.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    class_2338 pos = basePos.method_10069(x, y, z);
                    class_2248 currentBlock = world.method_8320(pos).method_26204();
                    // The current block's registry id text is the lookup key into replacements, so
                    // every position costs one registry lookup even when nothing matches.
                    String currentBlockId = class_7923.field_41175.method_10221(currentBlock).toString();

                    // The table is looked up only with the block found before replacing, so a
                    // chain such as stone to dirt and dirt to sand turns stone into dirt, not
                    // sand, in one call.
                    if (replacements.containsKey(currentBlockId)) {
                        String newBlockId = replacements.get(currentBlockId);

                        try {
                            // A malformed id throws and is caught below; the loop then goes on to
                            // the next position. getEntry gives null for an unregistered id, where
                            // get gives air.
                            class_2248 newBlock = class_7923.field_41175.method_10223(
                                class_2960.method_60654(newBlockId)
                            ).map(class_6880::comp_349).orElse(null);

                            // An unknown target id leaves the block as it is and does not count
                            // toward blocksReplaced.
                            if (newBlock != null) {
                                world.method_8652(pos, newBlock.method_9564(), 3);
                                blocksReplaced++;
                            }
                        } catch (Exception e) {
                            StarscriptConfig.warn("StructureVariantManager",
                                "Failed to replace block at " + pos + ": " + e.getMessage());
                        }
                    }
                }
            }
        }

        StarscriptConfig.info("StructureVariantManager",
            "Replaced " + blocksReplaced + " blocks in structure at " + basePos);
    }

    /**
     * Gets all structures for a story.
     */
    public static Map<String, StructureVariant> getStoryStructures(String storyId) {
        // For an unknown story a new empty map is returned and not stored, so adding to it
        // registers nothing.
        return STRUCTURE_VARIANTS.getOrDefault(storyId, new HashMap<>());
    }

    /**
     * Clears all structures for a story.
     */
    public static void clearStoryStructures(String storyId) {
        STRUCTURE_VARIANTS.remove(storyId);
        // Removes by key prefix, so active names kept by loadData for unregistered structures of
        // this story are removed too.
        ACTIVE_VARIANTS.keySet().removeIf(key -> key.startsWith(storyId + ":"));
    }

    /**
     * Clears all structures.
     */
    public static void clearAll() {
        STRUCTURE_VARIANTS.clear();
        // Both maps are cleared together, so getCurrentVariant cannot report names for structures
        // that are gone.
        ACTIVE_VARIANTS.clear();
    }

    /**
     * Saves structure variant data to JSON for persistence.
     */
    public static JsonObject saveData(String storyId) {
        JsonObject data = new JsonObject();

        // Built from the active-name map rather than from the structures, so names loaded for
        // unregistered structures are saved again; for example, story "castle" with key
        // "castle:gate" mapped to "open" yields {"gate":"open"}.
        for (Map.Entry<String, String> entry : ACTIVE_VARIANTS.entrySet()) {
            if (entry.getKey().startsWith(storyId + ":")) {
                String structureId = entry.getKey().substring((storyId + ":").length());
                data.addProperty(structureId, entry.getValue());
            }
        }

        return data;
    }

    /**
     * Loads structure variant data from JSON.
     */
    public static void loadData(String storyId, JsonObject data) {
        // Loading only sets names and never calls the transformation, so blocks in the world are
        // not changed to match. Each value must be a JSON string.
        for (String structureId : data.keySet()) {
            String variantName = data.get(structureId).getAsString();
            // Written first so that a structure not yet registered keeps the saved name for later
            // lookups.
            ACTIVE_VARIANTS.put(storyId + ":" + structureId, variantName);

            StructureVariant structure = getStructure(storyId, structureId);
            if (structure != null) {
                structure.setCurrentVariant(variantName);
                // For a registered structure the entry is overwritten with the accepted name; a
                // saved "ruined" against variants "default" and "repaired" keeps whatever variant
                // was current before.
                ACTIVE_VARIANTS.put(storyId + ":" + structureId, structure.getCurrentVariant());
            }
        }
    }
}
