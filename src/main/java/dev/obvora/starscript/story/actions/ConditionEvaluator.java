package dev.obvora.starscript.story.actions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.story.StoryStateManager;

import net.minecraft.class_3222;

/**
 * Evaluates story conditions for a player
 */
public class ConditionEvaluator {
    
    /**
     * Evaluates a condition for a player
     * 
     * @param player The player to evaluate for
     * @param storyId The story ID
     * @param condition The condition JSON
     * @return True if condition is met
     */
    public static boolean evaluate(class_3222 player, String storyId, JsonObject condition) {
        // A null or empty object counts as satisfied, so an "and" list with empty entries still
        // passes, while each "not" of an empty object yields false.
        if (condition == null || condition.isEmpty()) {
            return true; // No condition means always true
        }
        
        // A condition with no "type" is read as a flag check, so a bare {"flag": "x"} works.
        String type = condition.has("type") ? condition.get("type").getAsString() : "flag";
        
        return switch (type) {
            case "flag" -> evaluateFlagCondition(player, storyId, condition);
            case "variable" -> evaluateVariableCondition(player, storyId, condition);
            case "and" -> evaluateAndCondition(player, storyId, condition);
            case "or" -> evaluateOrCondition(player, storyId, condition);
            case "not" -> evaluateNotCondition(player, storyId, condition);
            // Unknown types fail closed: the condition is false, and a "not" wrapped around one
            // becomes true.
            default -> {
                Starscript.LOGGER.warn("Unknown condition type: {}", type);
                yield false;
            }
        };
    }
    
    /**
     * Evaluate a flag check condition
     */
    private static boolean evaluateFlagCondition(class_3222 player, String storyId, JsonObject condition) {
        // A missing "flag" key makes get return null and this throws; the flag key is required.
        String flag = condition.get("flag").getAsString();
        boolean hasFlag = StoryStateManager.hasFlag(player, storyId, flag);
        
        // Check if we need the flag to be true or false (default: true)
        boolean expectedValue = !condition.has("value") || condition.get("value").getAsBoolean();
        
        return hasFlag == expectedValue;
    }
    
    /**
     * Evaluate a variable check condition
     */
    private static boolean evaluateVariableCondition(class_3222 player, String storyId, JsonObject condition) {
        String name = condition.get("name").getAsString();
        String operator = condition.has("operator") ? condition.get("operator").getAsString() : "equals";
        
        // Without a "value" there is nothing to compare against, so the check fails instead of
        // defaulting.
        if (!condition.has("value")) {
            return false;
        }
        
        JsonElement valueElement = condition.get("value");
        
        // Determine variable type and compare
        if (valueElement.isJsonPrimitive()) {
            JsonPrimitive primitive = valueElement.getAsJsonPrimitive();
            
            // The JSON type of "value" picks which stored variable getter is read, so the same
            // name can be checked as int, bool or string.
            if (primitive.isNumber()) {
                // Integer comparison
                int actualValue = StoryStateManager.getIntVariable(player, storyId, name);
                // A fractional value is narrowed to an int, so 2.7 compares as 2.
                int expectedValue = primitive.getAsInt();
                return compareInts(actualValue, expectedValue, operator);
                
            } else if (primitive.isBoolean()) {
                // Boolean comparison
                boolean actualValue = StoryStateManager.getBoolVariable(player, storyId, name);
                // "not_equals" or "!=" tests inequality; any other operator tests equality.
                boolean expectedValue = primitive.getAsBoolean();
                boolean notEquals = operator.equals("not_equals") || operator.equals("!=");
                return notEquals ? actualValue != expectedValue : actualValue == expectedValue;
                
            } else if (primitive.isString()) {
                // String comparison
                String actualValue = StoryStateManager.getStringVariable(player, storyId, name);
                String expectedValue = primitive.getAsString();
                return compareStrings(actualValue, expectedValue, operator);
            }
        }
        
        // Arrays, objects and JSON null as "value" never match.
        return false;
    }
    
    /**
     * Evaluate an AND condition (all sub-conditions must be true)
     */
    private static boolean evaluateAndCondition(class_3222 player, String storyId, JsonObject condition) {
        // A missing list makes "and" true, the neutral element for conjunction.
        if (!condition.has("conditions")) {
            return true;
        }
        
        JsonArray conditions = condition.getAsJsonArray("conditions");
        for (int i = 0; i < conditions.size(); i++) {
            JsonElement subCondition = conditions.get(i);
            // Each entry must be a JSON object, otherwise getAsJsonObject throws.
            JsonObject conditionObj = subCondition.getAsJsonObject();
            
            if (!evaluate(player, storyId, conditionObj)) {
                return false; // Short-circuit on first false
            }
        }
        
        return true;
    }
    
    /**
     * Evaluate an OR condition (at least one sub-condition must be true)
     */
    private static boolean evaluateOrCondition(class_3222 player, String storyId, JsonObject condition) {
        // A missing list makes "or" false, the neutral element for disjunction.
        if (!condition.has("conditions")) {
            return false;
        }
        
        JsonArray conditions = condition.getAsJsonArray("conditions");
        for (int i = 0; i < conditions.size(); i++) {
            JsonElement subCondition = conditions.get(i);
            JsonObject conditionObj = subCondition.getAsJsonObject();
            
            if (evaluate(player, storyId, conditionObj)) {
                return true; // Short-circuit on first true
            }
        }
        
        return false;
    }
    
    /**
     * Evaluate a NOT condition (inverts the sub-condition)
     */
    private static boolean evaluateNotCondition(class_3222 player, String storyId, JsonObject condition) {
        // A "not" without its "condition" is false, not the inverse of the empty-condition true.
        if (!condition.has("condition")) {
            return false;
        }
        
        return !evaluate(player, storyId, condition.getAsJsonObject("condition"));
    }
    
    /**
     * Compare two integers using the specified operator
     */
    private static boolean compareInts(int actual, int expected, String operator) {
        // Each comparison accepts both a word form and a symbol form, e.g. "greater_than" or ">".
        return switch (operator) {
            case "equals", "==" -> actual == expected;
            case "not_equals", "!=" -> actual != expected;
            case "greater_than", ">" -> actual > expected;
            case "greater_or_equal", ">=" -> actual >= expected;
            case "less_than", "<" -> actual < expected;
            case "less_or_equal", "<=" -> actual <= expected;
            default -> {
                Starscript.LOGGER.warn("Unknown operator for int comparison: {}", operator);
                yield false;
            }
        };
    }
    
    /**
     * Compare two strings using the specified operator
     */
    private static boolean compareStrings(String actual, String expected, String operator) {
        // An unset string variable reads as "", so "not_equals" against "x" is true. A null
        // (which the state never returns) matches only an empty or null expected value.
        if (actual == null) {
            return expected == null || expected.isEmpty();
        }
        
        return switch (operator) {
            case "equals", "==" -> actual.equals(expected);
            case "not_equals", "!=" -> !actual.equals(expected);
            case "contains" -> actual.contains(expected);
            case "starts_with" -> actual.startsWith(expected);
            case "ends_with" -> actual.endsWith(expected);
            default -> {
                Starscript.LOGGER.warn("Unknown operator for string comparison: {}", operator);
                yield false;
            }
        };
    }
}
