/*
 * Collects the parts of a story choice, and build() turns them into a StoryChoice together with a
 * JSON object holding the same values. Weighted outcomes stay as nested WeightedOutcomeBuilder
 * objects until build(), which both builds each one and writes its JSON entry. from() works the
 * other way: it copies a StoryChoice's values and wraps each of its outcomes in a new nested
 * builder. Setters return this for chaining and can be called in any order before build().
 */
package dev.obvora.starscript.story.builder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.story.StoryAction;
import dev.obvora.starscript.story.StoryChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent builder for StoryChoices.
 *
 * Example:
 * <pre>
 * StoryChoice choice = new StoryChoiceBuilder()
 *     .setText("Open the door")
 *     .setNext("next_room")
 *     .setFlag("door_opened")
 *     .addAction(new StoryActionBuilder()
 *         .setType("play_sound")
 *         .setData("sound", "block.iron_door.open")
 *         .build())
 *     .build();
 * </pre>
 */
public class StoryChoiceBuilder {

    private String text;
    private String flag;
    private String next;
    /**
     * Holds free-form extra keys. build() starts its JSON from a copy of this object, so any named
     * field that is set overwrites a matching key here.
     */
    private JsonObject data;
    private List<StoryAction> actions;
    /**
     * Zero means no timeout, since build() writes the "timeout" key only when the value is above
     * zero.
     */
    private float timeout;
    private boolean isDefault;
    /**
     * Defaults to zero, and build() omits the "weight" key when it is zero. Outcome weights
     * differ: they default to 1 and are always written.
     */
    private int weight;
    private List<WeightedOutcomeBuilder> weightedOutcomes;

    public StoryChoiceBuilder() {
        this.data = new JsonObject();
        this.actions = new ArrayList<>();
        this.timeout = 0.0f;
        this.isDefault = false;
        this.weight = 0;
        this.weightedOutcomes = new ArrayList<>();
    }

    /**
     * Create a builder from an existing choice.
     */
    public static StoryChoiceBuilder from(StoryChoice choice) {
        StoryChoiceBuilder builder = new StoryChoiceBuilder();
        builder.text = choice.getText();
        builder.flag = choice.getFlag();
        builder.next = choice.getNext();
        builder.data = choice.getData().deepCopy();
        // Only the list is new; the StoryAction objects themselves are shared with the source
        // choice.
        builder.actions = new ArrayList<>(choice.getActions());
        builder.timeout = choice.getTimeout();
        builder.isDefault = choice.isDefault();
        builder.weight = choice.getWeight();

        // Copy weighted outcomes
        for (StoryChoice.WeightedOutcome outcome : choice.getWeightedOutcomes()) {
            // Each outcome becomes an editable nested builder again, so build() regenerates both
            // the outcome objects and their JSON.
            builder.weightedOutcomes.add(WeightedOutcomeBuilder.from(outcome));
        }

        return builder;
    }

    public StoryChoiceBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public StoryChoiceBuilder setFlag(String flag) {
        this.flag = flag;
        return this;
    }

    public StoryChoiceBuilder setNext(String next) {
        this.next = next;
        return this;
    }

    public StoryChoiceBuilder setData(String key, String value) {
        this.data.addProperty(key, value);
        return this;
    }

    public StoryChoiceBuilder setData(String key, int value) {
        this.data.addProperty(key, value);
        return this;
    }

    public StoryChoiceBuilder setData(String key, boolean value) {
        this.data.addProperty(key, value);
        return this;
    }

    /**
     * Add an action to execute when this choice is selected.
     */
    public StoryChoiceBuilder addAction(StoryAction action) {
        this.actions.add(action);
        return this;
    }

    /**
     * Add multiple actions.
     */
    public StoryChoiceBuilder addActions(List<StoryAction> actions) {
        // Appends after any existing actions and keeps their order, which is also the order of the
        // "on_choice" array written by build().
        this.actions.addAll(actions);
        return this;
    }

    public StoryChoiceBuilder setTimeout(float timeout) {
        this.timeout = timeout;
        return this;
    }

    public StoryChoiceBuilder setDefault(boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    /**
     * Set choice weight for weighted random selection.
     */
    public StoryChoiceBuilder setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    /**
     * Add a weighted outcome for random selection.
     */
    public StoryChoiceBuilder addWeightedOutcome(WeightedOutcomeBuilder outcomeBuilder) {
        this.weightedOutcomes.add(outcomeBuilder);
        return this;
    }

    /**
     * Add a weighted outcome with simple parameters.
     */
    public StoryChoiceBuilder addWeightedOutcome(String next, int weight) {
        // This shortcut leaves the outcome with no condition and no actions.
        this.weightedOutcomes.add(new WeightedOutcomeBuilder()
            .setNext(next)
            .setWeight(weight));
        return this;
    }

    /**
     * Build the StoryChoice.
     *
     * @return The constructed choice
     */
    public StoryChoice build() {
        // Build weighted outcomes
        List<StoryChoice.WeightedOutcome> builtOutcomes = new ArrayList<>();
        for (WeightedOutcomeBuilder builder : weightedOutcomes) {
            // Each outcome is built from its builder's current state, so changes made before this
            // call to a builder from getWeightedOutcomes() are included.
            builtOutcomes.add(builder.build());
        }

        // No validation is done: text, next and flag may all be null. The data holds every field
        // under the key StoryChoice.fromJson reads, so toJson() loads back.
        JsonObject json = data.deepCopy();
        // If text is null but data already holds a "text" key from setData, that key stays in the
        // JSON while the constructor receives null. The same holds for flag and next.
        if (text != null) json.addProperty("text", text);
        if (flag != null) json.addProperty("flag", flag);
        if (next != null) json.addProperty("next", next);
        if (!actions.isEmpty()) json.add("on_choice", toJsonArray(actions));
        // A zero or negative timeout leaves no "timeout" key. For example, setTimeout(0) writes
        // nothing, while setTimeout(5) writes 5.0.
        if (timeout > 0) json.addProperty("timeout", timeout);
        if (isDefault) json.addProperty("default", true);
        if (weight != 0) json.addProperty("weight", weight);
        if (!weightedOutcomes.isEmpty()) {
            JsonArray outcomes = new JsonArray();
            for (WeightedOutcomeBuilder outcome : weightedOutcomes) {
                JsonObject outcomeJson = new JsonObject();
                if (outcome.next != null) outcomeJson.addProperty("next", outcome.next);
                // The weight is written even when it is 1 or 0. "actions" is always written, as an
                // empty array when the outcome has none.
                outcomeJson.addProperty("weight", outcome.weight);
                if (outcome.condition != null) outcomeJson.addProperty("condition", outcome.condition);
                outcomeJson.add("actions", toJsonArray(outcome.actions));
                outcomes.add(outcomeJson);
            }
            json.add("weighted_outcomes", outcomes);
        }
        // The builder's own actions list is passed here, not a copy.
        return new StoryChoice(text, flag, next, json, actions, timeout, isDefault, weight, builtOutcomes);
    }

    private static JsonArray toJsonArray(List<StoryAction> actions) {
        JsonArray array = new JsonArray();
        for (StoryAction action : actions) {
            // Each action is serialized through its own toJson(), so the array holds whatever form
            // StoryAction produces.
            array.add(action.toJson());
        }
        return array;
    }

    // Getters for inspection

    public String getText() {
        return text;
    }

    public String getFlag() {
        return flag;
    }

    public String getNext() {
        return next;
    }

    public JsonObject getData() {
        // A deep copy, so callers cannot change the data that build() starts from.
        return data.deepCopy();
    }

    public List<StoryAction> getActions() {
        return new ArrayList<>(actions);
    }

    public float getTimeout() {
        return timeout;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getWeight() {
        return weight;
    }

    public List<WeightedOutcomeBuilder> getWeightedOutcomes() {
        // The list is new but holds the same builder objects, so changing an outcome returned here
        // changes what build() produces.
        return new ArrayList<>(weightedOutcomes);
    }

    /**
     * Builder for weighted outcomes.
     */
    public static class WeightedOutcomeBuilder {
        private String next;
        private int weight;
        private String condition;
        private List<StoryAction> actions;

        public WeightedOutcomeBuilder() {
            // Outcomes default to weight 1, unlike the choice-level default of 0.
            this.weight = 1;
            this.actions = new ArrayList<>();
        }

        /**
         * Create from existing weighted outcome.
         */
        public static WeightedOutcomeBuilder from(StoryChoice.WeightedOutcome outcome) {
            WeightedOutcomeBuilder builder = new WeightedOutcomeBuilder();
            builder.next = outcome.getNext();
            builder.weight = outcome.getWeight();
            builder.condition = outcome.getCondition();
            // A new list of the same StoryAction objects, so adding actions here leaves the source
            // outcome's list unchanged.
            builder.actions = new ArrayList<>(outcome.getActions());
            return builder;
        }

        public WeightedOutcomeBuilder setNext(String next) {
            this.next = next;
            return this;
        }

        public WeightedOutcomeBuilder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        public WeightedOutcomeBuilder setCondition(String condition) {
            this.condition = condition;
            return this;
        }

        public WeightedOutcomeBuilder addAction(StoryAction action) {
            this.actions.add(action);
            return this;
        }

        public StoryChoice.WeightedOutcome build() {
            // Passes the builder's own actions list rather than a copy. The outer build() reads
            // these same fields directly to write the JSON.
            return new StoryChoice.WeightedOutcome(next, weight, condition, actions);
        }

        // Getters
        public String getNext() { return next; }
        public int getWeight() { return weight; }
        public String getCondition() { return condition; }
        /**
         * Returns a copy, so callers can add actions only through addAction.
         */
        public List<StoryAction> getActions() { return new ArrayList<>(actions); }
    }
}
