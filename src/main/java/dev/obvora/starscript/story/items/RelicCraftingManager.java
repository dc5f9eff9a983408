/*
 * Holds relic crafting recipes per story, parsed from JSON arrays by registerRecipes into a static
 * map keyed first by story id and then by recipe id. craftRelic drives a craft: it looks up the
 * recipe, checks its unlock conditions and then the player's ingredient totals, and only then
 * removes consumable ingredients and gives the resulting relic. After a successful craft it sets a
 * story flag named after the recipe. Recipes stay registered until clearStoryRecipes or clearAll
 * removes them, and the lookup methods read the same shared map.
 */
package dev.obvora.starscript.story.items;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_7923;

/**
 * Manages relic crafting and item combination
 * 
 * Supports:
 * - Recipe-based crafting (combine items to create relic)
 */
public class RelicCraftingManager {
    /**
     * Outer key is the story id and inner key is the recipe id. The map is static, so every caller
     * shares it, and it is a plain HashMap with no locking.
     */
    private static final Map<String, Map<String, RelicCraftingRecipe>> CRAFTING_RECIPES = new HashMap<>();
    
    /**
     * Represents a relic crafting recipe
     */
    public static class RelicCraftingRecipe {
        private final String recipeId;
        private final String storyId;
        private final String name;
        private final String description;
        private final java.util.List<Ingredient> ingredients;
        private final RelicResult result;
        /**
         * Each entry is a prefixed string such as "flag:name" or "relic:id", read by isUnlocked.
         */
        private final java.util.List<String> unlockConditions;
        /**
         * The whole recipe JSON object as registered, including the fields already parsed into the
         * other members.
         */
        private final JsonObject craftingData;
        
        /**
         * The lists and the JSON object are stored as passed, with no copy, so later changes by
         * the caller show through the getters.
         */
        public RelicCraftingRecipe(String recipeId, String storyId, String name, String description,
                                   java.util.List<Ingredient> ingredients, RelicResult result,
                                   java.util.List<String> unlockConditions, JsonObject craftingData) {
            this.recipeId = recipeId;
            this.storyId = storyId;
            this.name = name;
            this.description = description;
            this.ingredients = ingredients;
            this.result = result;
            this.unlockConditions = unlockConditions;
            this.craftingData = craftingData;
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
        
        public java.util.List<Ingredient> getIngredients() {
            return ingredients;
        }
        
        public RelicResult getResult() {
            return result;
        }
        
        public java.util.List<String> getUnlockConditions() {
            return unlockConditions;
        }
        
        public JsonObject getCraftingData() {
            return craftingData;
        }
        
        /**
         * Check if player meets recipe requirements
         */
        public boolean isUnlocked(class_3222 player) {
            // A recipe with no conditions, or a null condition list, is unlocked for everyone.
            if (unlockConditions == null || unlockConditions.isEmpty()) {
                return true;
            }
            
            // Every condition must pass, and the first failing one returns false. A condition with
            // neither prefix matches no branch and so never locks the recipe.
            for (String condition : unlockConditions) {
                // Check flag conditions
                if (condition.startsWith("flag:")) {
                    // Strips the five-character prefix, so "flag:opened_gate" checks the flag
                    // "opened_gate" in this recipe's story.
                    String flagName = condition.substring(5);
                    if (!dev.obvora.starscript.story.StoryStateManager.hasFlag(player, storyId, flagName)) {
                        return false;
                    }
                }
                // Check relic possession
                else if (condition.startsWith("relic:")) {
                    // Strips "relic:" (six characters), so "relic:sun_key" looks for a relic whose
                    // id is "sun_key".
                    String relicId = condition.substring(6);
                    boolean hasRelic = false;
                    // Walks the inventory slots and stops at the first relic with a matching id.
                    // The relic's state is not compared.
                    for (int i = 0; i < player.method_31548().method_5439(); i++) {
                        class_1799 stack = player.method_31548().method_5438(i);
                        if (RelicManager.isRelic(stack)) {
                            String stackRelicId = RelicManager.getRelicId(stack);
                            if (relicId.equals(stackRelicId)) {
                                hasRelic = true;
                                break;
                            }
                        }
                    }
                    if (!hasRelic) {
                        return false;
                    }
                }
            }
            
            return true;
        }
        
        /**
         * Check if player has required ingredients
         */
        public boolean hasIngredients(class_3222 player) {
            // Counts are summed per item first, so two entries naming the same item need the
            // combined count, as consumption takes it.
            Map<String, Integer> required = new HashMap<>();
            for (Ingredient ingredient : ingredients) {
                // For example, entries stone x2 and stone x3 become one requirement of stone x5.
                // Non-consumable entries are counted too, so the player must hold them even though
                // they are not taken.
                required.merge(ingredient.getItemId(), ingredient.getCount(), Integer::sum);
            }
            for (Map.Entry<String, Integer> entry : required.entrySet()) {
                if (!hasItem(player, entry.getKey(), entry.getValue())) {
                    return false;
                }
            }
            return true;
        }
        
        /**
         * Check if player has specific item
         */
        private boolean hasItem(class_3222 player, String itemId, int required) {
            // Any exception from parsing the id or looking it up counts as not having the item,
            // rather than failing the whole check.
            try {
                class_1792 item = class_7923.field_41178.method_63535(
                    class_2960.method_60654(itemId)
                );
                
                // An id that resolves to no item fails the check, whatever the required count.
                if (item == null) {
                    return false;
                }
                
                int count = 0;
                // Adds up the counts of matching stacks across all slots, so the required amount
                // may be spread over several stacks.
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 stack = player.method_31548().method_5438(i);
                    if (stack.method_7909() == item) {
                        count += stack.method_7947();
                    }
                }
                
                return count >= required;
            } catch (Exception e) {
                return false;
            }
        }
        
        /**
         * Consume ingredients from player
         */
        public void consumeIngredients(class_3222 player) {
            // Assumes hasIngredients already passed. Each consumable entry is removed on its own,
            // so two entries naming the same item together take their combined count.
            for (Ingredient ingredient : ingredients) {
                if (ingredient.isConsumable()) {
                    removeItem(player, ingredient.getItemId(), ingredient.getCount());
                    StarscriptConfig.debug("RelicCraftingManager", 
                        "Consumed: " + ingredient.getItemId() + " x" + ingredient.getCount());
                } else {
                    StarscriptConfig.debug("RelicCraftingManager", 
                        "Kept (non-consumable): " + ingredient.getItemId());
                }
            }
        }
        
        /**
         * Remove items from player inventory
         */
        private void removeItem(class_3222 player, String itemId, int amount) {
            try {
                class_1792 item = class_7923.field_41178.method_63535(
                    class_2960.method_60654(itemId)
                );
                
                if (item == null) {
                    return;
                }
                
                // For example, amount 5 with matching stacks of 3 and 4 empties the first stack,
                // then takes 2 from the second and leaves it at 2.
                int remaining = amount;
                // The loop stops as soon as nothing is left to remove. If the inventory holds
                // fewer items than asked, it takes what it finds and does nothing more.
                for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
                    class_1799 stack = player.method_31548().method_5438(i);
                    if (stack.method_7909() == item) {
                        int toRemove = Math.min(remaining, stack.method_7947());
                        // Shrinks the stack in place by toRemove, so the change lands directly in
                        // the player's inventory.
                        stack.method_7934(toRemove);
                        remaining -= toRemove;
                    }
                }
            } catch (Exception e) {
                StarscriptConfig.warn("RelicCraftingManager", "Failed to remove item: " + itemId);
            }
        }
    }
    
    /**
     * Represents an ingredient in a recipe
     */
    public static class Ingredient {
        private final String itemId;
        private final int count;
        /**
         * When false, the item counts toward the ingredient check but is left in the inventory
         * after crafting.
         */
        private final boolean consumable;
        
        public Ingredient(String itemId, int count, boolean consumable) {
            this.itemId = itemId;
            this.count = count;
            this.consumable = consumable;
        }
        
        public String getItemId() {
            return itemId;
        }
        
        public int getCount() {
            return count;
        }
        
        public boolean isConsumable() {
            return consumable;
        }
    }
    
    /**
     * Represents the result of crafting
     */
    public static class RelicResult {
        private final String relicId;
        /**
         * Kept as raw text and turned into a RelicState only when the relic is given, so unknown
         * words become DORMANT at that point.
         */
        private final String relicState;
        /**
         * Values are the raw JSON elements from the recipe's "properties" object, not converted to
         * Java types.
         */
        private final Map<String, Object> customProperties;
        
        public RelicResult(String relicId, String relicState, Map<String, Object> customProperties) {
            this.relicId = relicId;
            this.relicState = relicState;
            this.customProperties = customProperties;
        }
        
        public String getRelicId() {
            return relicId;
        }
        
        public String getRelicState() {
            return relicState;
        }
        
        public Map<String, Object> getCustomProperties() {
            return customProperties;
        }
    }
    
    /**
     * Register crafting recipes from story config
     */
    public static void registerRecipes(String storyId, JsonArray recipesArray) {
        // Returns before touching the map, so an empty array does not create an entry for the
        // story.
        if (recipesArray == null || recipesArray.isEmpty()) {
            return;
        }
        
        // Reuses the story's existing map, so repeated calls add to earlier recipes, and a
        // repeated id replaces the old recipe when it is put.
        Map<String, RelicCraftingRecipe> recipes = CRAFTING_RECIPES.computeIfAbsent(storyId, k -> new HashMap<>());
        
        for (int i = 0; i < recipesArray.size(); i++) {
            JsonObject recipeJson = recipesArray.get(i).getAsJsonObject();
            
            // "id" is required, and a recipe object without it throws here, stopping registration
            // of the remaining entries.
            String recipeId = recipeJson.get("id").getAsString();
            String name = recipeJson.has("name") ? recipeJson.get("name").getAsString() : recipeId;
            String description = recipeJson.has("description") ? recipeJson.get("description").getAsString() : "";
            
            // Parse ingredients
            java.util.List<Ingredient> ingredients = new java.util.ArrayList<>();
            if (recipeJson.has("ingredients")) {
                JsonArray ingredientsArray = recipeJson.getAsJsonArray("ingredients");
                for (int j = 0; j < ingredientsArray.size(); j++) {
                    JsonObject ingredientJson = ingredientsArray.get(j).getAsJsonObject();
                    String itemId = ingredientJson.get("item").getAsString();
                    // Count defaults to 1 and consumable defaults to true, so an ingredient is
                    // taken unless it sets "consumable": false.
                    int count = ingredientJson.has("count") ? ingredientJson.get("count").getAsInt() : 1;
                    boolean consumable = !ingredientJson.has("consumable") || ingredientJson.get("consumable").getAsBoolean();
                    
                    ingredients.add(new Ingredient(itemId, count, consumable));
                }
            }
            
            // Parse result
            JsonObject resultJson = recipeJson.getAsJsonObject("result");
            // The result object and its "relic" field are required. State defaults to "dormant".
            String relicId = resultJson.get("relic").getAsString();
            String relicState = resultJson.has("state") ? resultJson.get("state").getAsString() : "dormant";
            
            Map<String, Object> customProperties = new HashMap<>();
            if (resultJson.has("properties")) {
                JsonObject propertiesJson = resultJson.getAsJsonObject("properties");
                for (String key : propertiesJson.keySet()) {
                    customProperties.put(key, propertiesJson.get(key));
                }
            }
            
            RelicResult result = new RelicResult(relicId, relicState, customProperties);
            
            // Parse unlock conditions
            java.util.List<String> unlockConditions = new java.util.ArrayList<>();
            if (recipeJson.has("unlock_conditions")) {
                JsonArray conditionsArray = recipeJson.getAsJsonArray("unlock_conditions");
                for (int j = 0; j < conditionsArray.size(); j++) {
                    unlockConditions.add(conditionsArray.get(j).getAsString());
                }
            }
            
            // The full recipe JSON is passed as craftingData alongside the parsed fields.
            RelicCraftingRecipe recipe = new RelicCraftingRecipe(recipeId, storyId, name, description,
                ingredients, result, unlockConditions, recipeJson);
            
            recipes.put(recipeId, recipe);
            StarscriptConfig.debug("RelicCraftingManager", "Registered relic crafting recipe: " + recipeId + " for story " + storyId);
        }
        
        // The logged count is the story's total after this call, including recipes from earlier
        // calls.
        StarscriptConfig.info("RelicCraftingManager", "Registered " + recipes.size() + " relic crafting recipes for story " + storyId);
    }
    
    /**
     * Craft a relic
     */
    public static boolean craftRelic(class_3222 player, String storyId, String recipeId) {
        // Checks run in a fixed order (found, unlocked, ingredients) and each failure sends a chat
        // message and returns false. Nothing is taken from the inventory until all three pass.
        RelicCraftingRecipe recipe = getRecipe(storyId, recipeId);
        
        if (recipe == null) {
            player.method_7353(class_2561.method_43470("§cRecipe not found!"), false);
            return false;
        }
        
        // Check if unlocked
        if (!recipe.isUnlocked(player)) {
            player.method_7353(class_2561.method_43470("§cThis recipe is locked!"), false);
            return false;
        }
        
        // Check ingredients
        if (!recipe.hasIngredients(player)) {
            player.method_7353(class_2561.method_43470("§cYou don't have the required ingredients!"), false);
            return false;
        }
        
        // Consume ingredients
        recipe.consumeIngredients(player);
        
        // Give crafted relic
        RelicResult result = recipe.getResult();
        // Called after consumption, with the story id passed through so the created relic belongs
        // to the same story as the recipe.
        giveRelicToPlayer(player, storyId, result);
        
        // Success!
        player.method_7353(class_2561.method_43470("§a§l✦ Relic Crafted! ✦"), false);
        player.method_7353(class_2561.method_43470("§6" + recipe.getName()), false);
        player.method_5783(class_3417.field_15119, 1.0f, 1.0f);
        
        // Set flag
        dev.obvora.starscript.story.StoryStateManager.setFlag(player, storyId, "crafted_" + recipeId);
        
        // By this point the flag "crafted_" plus the recipe id has been set, for example
        // "crafted_sun_key", which flag conditions of other recipes can test.
        StarscriptConfig.info("RelicCraftingManager", "Player " + player.method_5477().getString() + 
            " crafted relic: " + result.getRelicId());
        
        return true;
    }
    
    /**
     * Give a crafted relic to player
     */
    private static void giveRelicToPlayer(class_3222 player, String storyId, RelicResult result) {
        // Null or unrecognized state text falls back to DORMANT, for example "active" gives
        // AWAKENED and "broken" gives DORMANT.
        RelicState relicState = RelicState.fromString(result.getRelicState());
        
        // Create relic ItemStack
        class_1799 relicStack = RelicManager.createRelic(storyId, result.getRelicId(), relicState);
        
        // Give to player, drop it if the inventory is full
        if (!player.method_31548().method_7394(relicStack)) {
            // When the stack cannot be inserted, it is dropped instead, so the crafted relic is
            // not silently lost.
            player.method_7328(relicStack, false);
        }
    }
    
    /**
     * Get a recipe
     */
    public static RelicCraftingRecipe getRecipe(String storyId, String recipeId) {
        // An unknown story and an unknown recipe id both give null, which craftRelic reports as
        // "Recipe not found".
        Map<String, RelicCraftingRecipe> recipes = CRAFTING_RECIPES.get(storyId);
        if (recipes == null) {
            return null;
        }
        return recipes.get(recipeId);
    }
    
    /**
     * Get all recipes for a story
     */
    public static Map<String, RelicCraftingRecipe> getStoryRecipes(String storyId) {
        // For an unknown story this returns a fresh empty map that is not stored. Otherwise it
        // returns the live inner map, so changes made through it affect the registry.
        return CRAFTING_RECIPES.getOrDefault(storyId, new HashMap<>());
    }
    
    /**
     * Get all unlocked recipes for a player and story
     */
    public static java.util.List<RelicCraftingRecipe> getUnlockedRecipes(class_3222 player, String storyId) {
        // Returns a new empty list for an unknown story, never null.
        Map<String, RelicCraftingRecipe> recipes = CRAFTING_RECIPES.get(storyId);
        if (recipes == null) {
            return new java.util.ArrayList<>();
        }
        
        java.util.List<RelicCraftingRecipe> unlockedRecipes = new java.util.ArrayList<>();
        // Order follows HashMap iteration, so it is not the order the recipes were registered in.
        for (RelicCraftingRecipe recipe : recipes.values()) {
            if (recipe.isUnlocked(player)) {
                unlockedRecipes.add(recipe);
            }
        }
        
        return unlockedRecipes;
    }
    
    /**
     * Clear all recipes
     */
    public static void clearAll() {
        // Drops every story's recipes. Recipe objects already held by callers stay usable.
        CRAFTING_RECIPES.clear();
    }
    
    /**
     * Clear recipes for a specific story
     */
    public static void clearStoryRecipes(String storyId) {
        // Removes the story's whole inner map. An unknown story id is a no-op.
        CRAFTING_RECIPES.remove(storyId);
    }
}
