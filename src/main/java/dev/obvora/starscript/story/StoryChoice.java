/*
 * Builds a player choice from one JSON object and keeps the values it read. fromJson reads the
 * required text, then the optional flag, next, action list, timeout, default marker, weight and
 * weighted outcomes, and passes them with the source object to the full constructor. Keys that are
 * absent or JSON null fall back to null, 0, 0.0 or false, and the constructors turn null lists
 * into empty ones, so the list getters never return null. The lists and the JSON object are stored
 * as the references given, not copied.
 */
package dev.obvora.starscript.story;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a player choice within a story dialog node.
 * Choices may contain simple flag changes, richer action payloads (`on_choice` /
 * `actions`), or weighted branch definitions. The original JSON data is retained
 * and returned by {@link #toJson()}.
 */
public class StoryChoice {
    private final String text;
    private final String flag;
    private final String next;
    /**
     * The very object given to fromJson, including any keys not read here; toJson returns this
     * reference, so a change made through one is seen through the other.
     */
    private final JsonObject data;
    private final List<StoryAction> actions;

    /**
     * hasTimeout counts only values above zero, so a negative timeout read from JSON acts like 0.
     */
    private final float timeout; // Timeout in seconds (0 = no timeout)
    private final boolean isDefault; // Mark this as the default choice when timing out
    /**
     * Defaults to 0 when the key is absent, unlike outcome weights, which default to 1.
     */
    private final int weight; // Weight for weighted random selection
    private final List<WeightedOutcome> weightedOutcomes; // Possible outcomes for weighted choices

    /**
     * Represents a weighted outcome for probabilistic choices
     */
    public static class WeightedOutcome {
        private final String next;
        private final int weight;
        private final String condition;
        private final List<StoryAction> actions;

        /**
         * Only actions is replaced when null; next and condition are kept as given and may be
         * null.
         */
        public WeightedOutcome(String next, int weight, String condition, List<StoryAction> actions) {
            this.next = next;
            this.weight = weight;
            this.condition = condition;
            this.actions = actions != null ? actions : new ArrayList<>();
        }

        public String getNext() { return next; }
        public int getWeight() { return weight; }
        public String getCondition() { return condition; }
        public List<StoryAction> getActions() { return actions; }
    }

    public StoryChoice(String text, String flag, String next, JsonObject data, List<StoryAction> actions,
                      float timeout, boolean isDefault, int weight, List<WeightedOutcome> weightedOutcomes) {
        this.text = text;
        this.flag = flag;
        this.next = next;
        this.data = data;
        // Empty lists instead of null let hasActions and hasWeightedOutcomes call isEmpty without
        // a null check.
        this.actions = actions != null ? actions : new ArrayList<>();
        this.timeout = timeout;
        this.isDefault = isDefault;
        this.weight = weight;
        this.weightedOutcomes = weightedOutcomes != null ? weightedOutcomes : new ArrayList<>();
    }

    // Constructor without timeout, default, weight or weighted outcomes
    public StoryChoice(String text, String flag, String next, JsonObject data, List<StoryAction> actions) {
        this(text, flag, next, data, actions, 0.0f, false, 0, new ArrayList<>());
    }
    
    // Getters
    public String getText() { return text; }
    public String getFlag() { return flag; }
    public String getNext() { return next; }
    public JsonObject getData() { return data; }
    public List<StoryAction> getActions() { return actions; }
    public boolean hasActions() { return !actions.isEmpty(); }
    public float getTimeout() { return timeout; }
    public boolean isDefault() { return isDefault; }
    public boolean hasTimeout() { return timeout > 0; }
    public int getWeight() { return weight; }
    public boolean hasWeightedOutcomes() { return !weightedOutcomes.isEmpty(); }
    public List<WeightedOutcome> getWeightedOutcomes() { return weightedOutcomes; }
    
    /**
     * Parse a choice from JSON
     */
    public static StoryChoice fromJson(JsonObject json) {
        // text is required: if the key is missing, get returns null and the call throws, so the
        // whole choice fails to parse.
        String text = json.get("text").getAsString();
        String flag = null;
        if (json.has("flag") && !json.get("flag").isJsonNull()) {
            flag = json.get("flag").getAsString();
        }
        String next = null;
        if (json.has("next") && !json.get("next").isJsonNull()) {
            next = json.get("next").getAsString();
        }

        List<StoryAction> actions = new ArrayList<>();
        // on_choice wins when both keys are present, e.g. {"on_choice":[a],"actions":[b,c]} yields
        // one action and ignores the other two.
        String actionField = json.has("on_choice") ? "on_choice" : (json.has("actions") ? "actions" : null);
        if (actionField != null) {
            JsonArray actionArray = json.getAsJsonArray(actionField);
            for (JsonElement element : actionArray) {
                actions.add(StoryAction.fromJson(element.getAsJsonObject()));
            }
        }

        // Parse timeout (in seconds)
        float timeout = 0.0f;
        if (json.has("timeout") && !json.get("timeout").isJsonNull()) {
            timeout = json.get("timeout").getAsFloat();
        }

        // Parse default flag
        boolean isDefault = false;
        if (json.has("default") && !json.get("default").isJsonNull()) {
            isDefault = json.get("default").getAsBoolean();
        }

        // Parse weight
        int weight = 0;
        if (json.has("weight") && !json.get("weight").isJsonNull()) {
            weight = json.get("weight").getAsInt();
        }

        // Parse weighted outcomes
        List<WeightedOutcome> weightedOutcomes = new ArrayList<>();
        // Each element must be an object; e.g. {"next":"n2"} gives next "n2", weight 1, condition
        // null and no actions.
        if (json.has("weighted_outcomes")) {
            JsonArray outcomesArray = json.getAsJsonArray("weighted_outcomes");
            for (JsonElement element : outcomesArray) {
                JsonObject outcomeJson = element.getAsJsonObject();
                String outcomeNext = outcomeJson.has("next") && !outcomeJson.get("next").isJsonNull()
                    ? outcomeJson.get("next").getAsString() : null;
                // Unlike next and condition, a JSON null weight is not checked for null before
                // getAsInt is called.
                int outcomeWeight = outcomeJson.has("weight") ? outcomeJson.get("weight").getAsInt() : 1;
                String condition = outcomeJson.has("condition") && !outcomeJson.get("condition").isJsonNull()
                    ? outcomeJson.get("condition").getAsString() : null;

                List<StoryAction> outcomeActions = new ArrayList<>();
                if (outcomeJson.has("actions")) {
                    JsonArray outcomeActionsArray = outcomeJson.getAsJsonArray("actions");
                    for (JsonElement actionElement : outcomeActionsArray) {
                        outcomeActions.add(StoryAction.fromJson(actionElement.getAsJsonObject()));
                    }
                }

                weightedOutcomes.add(new WeightedOutcome(outcomeNext, outcomeWeight, condition, outcomeActions));
            }
        }

        // The parsed json itself is stored as data, so toJson returns the same object, including
        // the id key a caller may have added.
        return new StoryChoice(text, flag, next, json, actions, timeout, isDefault, weight, weightedOutcomes);
    }
    
    /**
     * Convert choice back to JSON
     */
    public JsonObject toJson() {
        // Return the data we parsed
        return data;
    }
    
    @Override
    public String toString() {
        // Shows only the count of actions; timeout, default, weight and weighted outcomes are left
        // out.
        return "StoryChoice{text='" + text + "', flag='" + flag + "', next='" + next + "', actions=" + actions.size() + "}";
    }
}
