/*
 * Keeps recipe definitions parsed from JSON for each story, and a set of unlocked recipe
 * identifiers for each player, in static maps shared by every caller. registerRecipes, or
 * registerRecipe for a single JSON object, adds to a story's existing map and must run before that
 * story's recipes can be looked up or unlocked. checkRecipeUnlocks walks a story's recipes and
 * skips those already unlocked or waiting on a manual unlock. It passes each recipe whose flag and
 * item conditions hold to unlockRecipe. unlockRecipe records the unlock, sets a story flag,
 * messages the player and fires a recipe_unlock trigger, once per player and recipe.
 */
package dev.obvora.starscript.story.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.server.MinecraftServer;

/**
 * Manages story-locked recipes
 */
public class StoryRecipeManager {

    // Story ID -> List of recipe entries for this story
    private static final Map<String, List<class_8786<?>>> STORY_RECIPES = new HashMap<>();
    // Player UUID -> Set of unlocked recipe IDs (from any story)
    private static final Map<UUID, Set<class_2960>> UNLOCKED_RECIPES = new HashMap<>();
    // Story ID -> Map of recipe ID -> StoryRecipe data
    private static final Map<String, Map<String, StoryRecipe>> STORY_RECIPE_DATA = new HashMap<>();

    /**
     * Simple recipe data holder
     */
    public static class StoryRecipe {
        private final String recipeId;
        private final String storyId;
        private final String name;
        private final String description;
        /**
         * Only the value "manual" is tested: checkRecipeUnlocks skips a manual recipe with no
         * conditions, while any other value, or manual with conditions, unlocks once the
         * conditions pass.
         */
        private final String unlockMethod;
        /**
         * Entries take the form flag:<name> or item:<id>; an entry with any other prefix is not
         * checked and counts as met.
         */
        private final List<String> unlockConditions;
        /**
         * The whole source JSON object as passed, including the id and any fields beyond those
         * parsed here.
         */
        private final JsonObject recipeData;

        public StoryRecipe(String recipeId, String storyId, String name, String description, String unlockMethod, List<String> unlockConditions, JsonObject recipeData) {
            this.recipeId = recipeId;
            this.storyId = storyId;
            this.name = name;
            this.description = description;
            this.unlockMethod = unlockMethod;
            this.unlockConditions = unlockConditions;
            this.recipeData = recipeData;
        }

        public String getRecipeId() {
            return recipeId;
        }

        public String getStoryId() {
            return storyId;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getUnlockMethod() {
            return unlockMethod;
        }

        public List<String> getUnlockConditions() {
            return unlockConditions;
        }

        public JsonObject getRecipeData() {
            return recipeData;
        }

        /**
         * Check if player meets unlock conditions
         */
        public boolean checkUnlockConditions(class_3222 player) {
            // No conditions means met, so a non-manual recipe with an empty condition list unlocks
            // the first time checkRecipeUnlocks runs for that story.
            if (unlockConditions == null || unlockConditions.isEmpty()) {
                return true;
            }

            // Simple condition checking
            for (String condition : unlockConditions) {
                // Every condition must hold, and the first failing one returns false; a string
                // matching neither prefix falls through both branches and is treated as met.
                if (condition.startsWith("flag:")) {
                    // Strips the five-character prefix, e.g. "flag:met_guide" checks flag
                    // met_guide in this recipe's own story.
                    String flagName = condition.substring(5);
                    if (!StoryStateManager.hasFlag(player, storyId, flagName)) {
                        return false;
                    }
                } else if (condition.startsWith("item:")) {
                    // Same five-character strip, e.g. "item:minecraft:torch" gives the id
                    // minecraft:torch.
                    String itemId = condition.substring(5);
                    // Check if player has item
                    try {
                        // getEntry gives no item for an unregistered id, where get gives air,
                        // which an empty slot would match.
                        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(itemId))
                            .map(class_6880::comp_349).orElse(null);
                        // An id with no registry entry fails the condition instead of matching
                        // empty slots.
                        if (item == null) {
                            return false;
                        }

                        // Check inventory for item
                        boolean hasItem = false;
                        for (int i = 0; i < player.method_31548().method_5439(); i++) {
                            class_1799 stack = player.method_31548().method_5438(i);
                            // Compares the item only, so a single item of any stack size in any
                            // slot satisfies the condition.
                            if (stack.method_7909() == item) {
                                hasItem = true;
                                break;
                            }
                        }

                        if (!hasItem) {
                            return false;
                        }
                    } catch (Exception e) {
                        // If parsing or lookup throws, the condition fails and the exception does
                        // not reach the caller.
                        StarscriptConfig.warn("StoryRecipeManager", "Invalid item ID in condition: " + itemId);
                        return false;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Register recipes from a story definition
     */
    public static void registerRecipes(String storyId, JsonArray recipesArray) {
        // Null or empty input returns before a story map is created, so the story stays absent
        // from STORY_RECIPE_DATA.
        if (recipesArray == null || recipesArray.isEmpty()) {
            return;
        }

        // Adds to the story's existing map, so repeated calls accumulate recipes instead of
        // replacing them.
        Map<String, StoryRecipe> recipes = STORY_RECIPE_DATA.computeIfAbsent(storyId, k -> new HashMap<>());

        for (int i = 0; i < recipesArray.size(); i++) {
            JsonObject recipeJson = recipesArray.get(i).getAsJsonObject();

            // Each element must be an object with an "id"; otherwise an exception stops the loop,
            // and elements earlier in the array stay registered.
            String recipeId = recipeJson.get("id").getAsString();
            // A missing name falls back to the id, a missing description to an empty string that
            // unlockRecipe then leaves out of its messages, and a missing unlock_method to
            // "manual".
            String name = recipeJson.has("name") ? recipeJson.get("name").getAsString() : recipeId;
            String description = recipeJson.has("description") ? recipeJson.get("description").getAsString() : "";
            String unlockMethod = recipeJson.has("unlock_method") ? recipeJson.get("unlock_method").getAsString() : "manual";

            List<String> unlockConditions = new ArrayList<>();
            // Each unlock_conditions entry is read as a string; when the key is absent the list
            // stays empty, which checkUnlockConditions treats as met.
            if (recipeJson.has("unlock_conditions")) {
                JsonArray conditionsArray = recipeJson.getAsJsonArray("unlock_conditions");
                for (int j = 0; j < conditionsArray.size(); j++) {
                    unlockConditions.add(conditionsArray.get(j).getAsString());
                }
            }

            StoryRecipe recipe = new StoryRecipe(recipeId, storyId, name, description, unlockMethod, unlockConditions, recipeJson);
            // A repeated id within the same story replaces the earlier entry.
            recipes.put(recipeId, recipe);

            StarscriptConfig.debug("StoryRecipeManager", "Registered recipe: " + recipeId + " for story " + storyId);
        }

        // The count is the story's total, not this batch: a story holding 2 recipes that gains 3
        // new ids logs 5.
        StarscriptConfig.info("StoryRecipeManager", "Registered " + recipes.size() + " recipes for story " + storyId);
    }

    /**
     * Register a recipe with a loaded json
     */
    public static void registerRecipe(String storyId, JsonObject recipeData, MinecraftServer server) {
        // Any exception, such as a missing "type" or "id", is logged and nothing is registered,
        // since registerRecipes is reached only after both fields are read.
        try {
            // Parse recipe type
            String type = recipeData.get("type").getAsString();
            // Create a namespaced recipe ID
            String id = recipeData.get("id").getAsString();
            // The namespaced form here feeds the log line below; the recipe itself is stored under
            // its raw "id" by registerRecipes.
            class_2960 recipeId = class_2960.method_60655("starscript", storyId.replace(':', '/') + "_" + id);

            Starscript.LOGGER.info("Registered custom recipe: {} for story {} (type: {})", recipeId, storyId, type);

            // Convert single recipe to array format for registerRecipes()
            JsonArray recipesArray = new JsonArray();
            // The same JsonObject is wrapped, so the stored StoryRecipe keeps it as its recipe
            // data.
            recipesArray.add(recipeData);

            registerRecipes(storyId, recipesArray);
        } catch (Exception e) {
            Starscript.LOGGER.error("Failed to register recipe for story {}: {}", storyId, e.getMessage(), e);
        }
    }

    /**
     * Unlock a recipe for a player
     */
    public static void unlockRecipe(class_3222 player, String storyId, String recipeId) {
        // An unknown story or recipe id is logged and ignored, and nothing is recorded for the
        // player.
        StoryRecipe recipe = getStoryRecipe(storyId, recipeId);
        if (recipe == null) {
            StarscriptConfig.warn("StoryRecipeManager", "Recipe not found: " + recipeId);
            return;
        }

        UUID playerId = player.method_5667();
        Set<class_2960> unlockedRecipes = UNLOCKED_RECIPES.computeIfAbsent(playerId, k -> new HashSet<>());

        // Unlocks are keyed as starscript:<storyId>_<recipeId> with the id's ':' as '/', e.g. story
        // "starscript:intro" and recipe "lamp" give starscript:starscript/intro_lamp; isRecipeUnlocked
        // must build the same form.
        class_2960 fullRecipeId = class_2960.method_60655("starscript", storyId.replace(':', '/') + "_" + recipeId);
        // Set.add returns false for a repeat, so the flag, messages, sound and trigger happen only
        // on the first unlock for this player. Recording the unlock first also lets any check run
        // from the trigger see the recipe as already unlocked.
        if (unlockedRecipes.add(fullRecipeId)) {
            // Set flag
            StoryStateManager.setFlag(player, storyId, "recipe_" + recipeId);

            // Send notification to player
            player.method_7353(class_2561.method_43470("§6§l✦ Recipe Unlocked! ✦"), false);
            player.method_7353(class_2561.method_43470("§e" + recipe.getName()), false);
            if (!recipe.getDescription().isEmpty()) {
                player.method_7353(class_2561.method_43470("§7" + recipe.getDescription()), false);
            }

            // Play sound
            player.method_5783(class_3417.field_15195, 1.0f, 1.0f);

            StarscriptConfig.info("StoryRecipeManager", "Player " + player.method_5477().getString() + " unlocked recipe: " + recipeId);
            // Fires after the flag is set, so flag conditions evaluated from this trigger already
            // see recipe_<id>.
            StoryEngine.checkTrigger(player, storyId, "recipe_unlock", recipeId);
        }
    }

    /**
     * Check if a player should unlock any recipes based on story state
     */
    public static void checkRecipeUnlocks(class_3222 player, String storyId) {
        // A story that was never registered has no map and is skipped.
        Map<String, StoryRecipe> recipes = STORY_RECIPE_DATA.get(storyId);
        if (recipes == null) {
            return;
        }

        for (StoryRecipe recipe : recipes.values()) {
            // Check if already unlocked
            if (isRecipeUnlocked(player.method_5667(), storyId, recipe.getRecipeId())) {
                continue;
            }

            // A "manual" recipe without conditions waits for an unlock_recipe action
            if (recipe.getUnlockMethod().equals("manual") && recipe.getUnlockConditions().isEmpty()) {
                continue;
            }

            // Check unlock conditions
            if (recipe.checkUnlockConditions(player)) {
                unlockRecipe(player, storyId, recipe.getRecipeId());
            }
        }
    }

    /**
     * Check if a recipe is unlocked for a player
     */
    public static boolean isRecipeUnlocked(UUID playerId, String storyId, String recipeId) {
        // A player with no unlocks yet has no set, which reads as not unlocked without creating
        // one.
        Set<class_2960> unlockedRecipes = UNLOCKED_RECIPES.get(playerId);
        if (unlockedRecipes == null) {
            return false;
        }

        class_2960 fullRecipeId = class_2960.method_60655("starscript", storyId.replace(':', '/') + "_" + recipeId);
        return unlockedRecipes.contains(fullRecipeId);
    }

    /**
     * Get a recipe data by story and recipe ID
     */
    public static StoryRecipe getStoryRecipe(String storyId, String recipeId) {
        // Returns null when either the story or the recipe id is unknown.
        Map<String, StoryRecipe> recipes = STORY_RECIPE_DATA.get(storyId);
        if (recipes == null) {
            return null;
        }
        return recipes.get(recipeId);
    }

    /**
     * Get all recipes for a story
     */
    public static Map<String, StoryRecipe> getStoryRecipes(String storyId) {
        // An unknown story gets a fresh empty map that is not stored, so adding to it registers
        // nothing.
        return STORY_RECIPE_DATA.getOrDefault(storyId, new HashMap<>());
    }

    /**
     * Get all recipe entries for a story (internal data)
     */
    public static List<class_8786<?>> getStoryRecipeEntries(String storyId) {
        // The same applies here: an unknown story yields a new, unstored empty list.
        return STORY_RECIPES.getOrDefault(storyId, new ArrayList<>());
    }

    /**
     * Clear all story recipe data
     */
    public static void clear() {
        STORY_RECIPES.clear();
        // Also drops every player's unlocks, so afterwards isRecipeUnlocked returns false for
        // every player and recipe.
        UNLOCKED_RECIPES.clear();
        STORY_RECIPE_DATA.clear();
    }

    /**
     * Clear recipes for a specific story
     */
    public static void clearStoryRecipes(String storyId) {
        // Player unlocks are left in place, so re-registering the story finds earlier unlocks
        // still recorded.
        STORY_RECIPES.remove(storyId);
        STORY_RECIPE_DATA.remove(storyId);
    }
}
