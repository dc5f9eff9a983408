/*
 * Assembles a StoryTrigger from a type string, an optional next-node id and a Gson JsonObject of
 * extra data. setType and setNext write their value both to a field and into the data object under
 * "type" and "next", so the data always carries a copy of them after those calls. The static
 * factories each set a fixed type string, then next, then the keys that trigger kind uses. build()
 * checks only that a type is present, and from() plus getData use deep copies so data can move in
 * and out without sharing JsonObject instances.
 */
package dev.obvora.starscript.story.builder;

import com.google.gson.JsonObject;

import dev.obvora.starscript.story.StoryTrigger;

/**
 * Builder class for creating StoryTrigger instances.
 * Provides convenient methods for creating different types of triggers.
 */
public class StoryTriggerBuilder {
    /**
     * Must be non-null and non-empty when build() runs; it is set through setType, which every
     * factory calls first.
     */
    private String type;
    private String next;
    /**
     * Starts empty. Writing a key that already exists replaces the earlier value, because
     * JsonObject keeps one value per key.
     */
    private JsonObject data = new JsonObject();

    public StoryTriggerBuilder() {}

    public static StoryTriggerBuilder from(StoryTrigger trigger) {
        StoryTriggerBuilder builder = new StoryTriggerBuilder();
        builder.type = trigger.getType();
        builder.next = trigger.getNext();
        // deepCopy gives the builder its own JsonObject, so setData calls here do not alter the
        // source trigger's data.
        builder.data = trigger.getData().deepCopy();
        return builder;
    }

    // Generic setters

    public StoryTriggerBuilder setType(String type) {
        this.type = type;
        // Mirrors the type into data; a second setType call overwrites both the field and the
        // "type" entry.
        this.data.addProperty("type", type);
        return this;
    }

    public StoryTriggerBuilder setNext(String next) {
        this.next = next;
        this.data.addProperty("next", next);
        return this;
    }

    public StoryTriggerBuilder setData(String key, String value) {
        // Writing the key "type" or "next" here changes only the data entry, not the type or next
        // field that build() passes separately.
        this.data.addProperty(key, value);
        return this;
    }

    public StoryTriggerBuilder setData(String key, int value) {
        this.data.addProperty(key, value);
        return this;
    }

    /**
     * Stored as a float JsonPrimitive; proximity relies on this overload after casting its double
     * arguments.
     */
    public StoryTriggerBuilder setData(String key, float value) {
        this.data.addProperty(key, value);
        return this;
    }

    public StoryTriggerBuilder setData(String key, boolean value) {
        this.data.addProperty(key, value);
        return this;
    }

    public StoryTriggerBuilder setDataObject(String key, JsonObject value) {
        this.data.add(key, value);
        return this;
    }

    // Convenience methods for specific trigger types

    public static StoryTriggerBuilder killEntity(String entityType, int count, String next) {
        // mobKill below produces an identical trigger: type kill_entity with "entity" and "count"
        // keys.
        return new StoryTriggerBuilder()
            .setType("kill_entity")
            .setNext(next)
            .setData("entity", entityType)
            .setData("count", count);
    }

    public static StoryTriggerBuilder mobKill(String mobType, int count, String next) {
        return new StoryTriggerBuilder()
            .setType("kill_entity")
            .setNext(next)
            .setData("entity", mobType)
            .setData("count", count);
    }

    public static StoryTriggerBuilder blockInteract(String blockId, String next) {
        return new StoryTriggerBuilder()
            .setType("block_interact")
            .setNext(next)
            .setData("block", blockId);
    }

    public static StoryTriggerBuilder itemUse(String itemId, String next) {
        return new StoryTriggerBuilder()
            .setType("item_used")
            .setNext(next)
            .setData("item", itemId);
    }

    public static StoryTriggerBuilder dimensionEnter(String dimension, String next) {
        return new StoryTriggerBuilder()
            .setType("dimension_enter")
            .setNext(next)
            .setData("dimension", dimension);
    }

    /**
     * The coordinates and radius (stored as "distance") are narrowed from double to float. Large
     * or precise values lose digits; for example, 30000000.7 is stored as 30000000.0.
     */
    public static StoryTriggerBuilder proximity(double x, double y, double z, double radius, String next) {
        return new StoryTriggerBuilder()
            .setType("proximity")
            .setNext(next)
            .setData("x", (float)x)
            .setData("y", (float)y)
            .setData("z", (float)z)
            .setData("distance", (float)radius);
    }

    /**
     * Stored under type "timed" with the whole number of seconds as an int.
     */
    public static StoryTriggerBuilder timeElapsed(int seconds, String next) {
        return new StoryTriggerBuilder()
            .setType("timed")
            .setNext(next)
            .setData("seconds", seconds);
    }

    /**
     * Health uses a float threshold, while depth and altitude store an int Y under "y".
     */
    public static StoryTriggerBuilder health(float threshold, String comparison, String next) {
        return new StoryTriggerBuilder()
            .setType("above".equals(comparison) ? "health_above" : "health_below")
            .setNext(next)
            .setData("threshold", threshold)
            .setData("comparison", comparison);
    }

    public static StoryTriggerBuilder depth(int threshold, String comparison, String next) {
        // Only an exact "below" gives depth_below; any other value, for example "above", gives the
        // plain type "depth".
        return new StoryTriggerBuilder()
            .setType("below".equals(comparison) ? "depth_below" : "depth")
            .setNext(next)
            .setData("y", threshold)
            .setData("comparison", comparison);
    }

    public static StoryTriggerBuilder altitude(int threshold, String comparison, String next) {
        // The type is always altitude_above whatever comparison holds; the comparison only goes
        // into the data.
        return new StoryTriggerBuilder()
            .setType("altitude_above")
            .setNext(next)
            .setData("y", threshold)
            .setData("comparison", comparison);
    }

    public static StoryTriggerBuilder counter(String counterId, int threshold, String next) {
        // The threshold is stored as an int under "threshold", the same key name that health uses
        // for its float.
        return new StoryTriggerBuilder()
            .setType("counter")
            .setNext(next)
            .setData("counter", counterId)
            .setData("threshold", threshold);
    }

    public static StoryTriggerBuilder variable(String variable, String value, String next) {
        // The value is always stored as a JSON string, even when it looks like a number.
        return new StoryTriggerBuilder()
            .setType("variable")
            .setNext(next)
            .setData("variable", variable)
            .setData("value", value);
    }

    public static StoryTriggerBuilder bossDeath(String bossId, String next) {
        return new StoryTriggerBuilder()
            .setType("boss_kill")
            .setNext(next)
            .setData("boss", bossId);
    }

    public static StoryTriggerBuilder bossPhase(String bossId, String phase, String next) {
        return new StoryTriggerBuilder()
            .setType("boss_phase")
            .setNext(next)
            .setData("boss", bossId)
            .setData("phase", phase);
    }

    public static StoryTriggerBuilder recipeUnlock(String recipeId, String next) {
        return new StoryTriggerBuilder()
            .setType("recipe_unlock")
            .setNext(next)
            .setData("recipe", recipeId);
    }

    public static StoryTriggerBuilder achievementGrant(String achievementId, String next) {
        // The method name says achievement, but the stored type and data key are both
        // "advancement".
        return new StoryTriggerBuilder()
            .setType("advancement")
            .setNext(next)
            .setData("advancement", achievementId);
    }

    public static StoryTriggerBuilder regionEnter(String regionId, String next) {
        return new StoryTriggerBuilder()
            .setType("region_enter")
            .setNext(next)
            .setData("region", regionId);
    }

    public static StoryTriggerBuilder structureDiscover(String structureType, String next) {
        // Stored with type "structure_enter" and the structure type under "structure".
        return new StoryTriggerBuilder()
            .setType("structure_enter")
            .setNext(next)
            .setData("structure", structureType);
    }

    public static StoryTriggerBuilder loreDiscover(String loreId, String next) {
        // The id is stored under the underscored key "lore_id", unlike the single-word keys used
        // by the other factories.
        return new StoryTriggerBuilder()
            .setType("reveal_lore")
            .setNext(next)
            .setData("lore_id", loreId);
    }

    public static StoryTriggerBuilder relicState(String relicId, String state, String next) {
        return new StoryTriggerBuilder()
            .setType("relic_state_change")
            .setNext(next)
            .setData("relic", relicId)
            .setData("state", state);
    }

    private void validate() {
        // Only the type is checked, so a trigger with no next value builds without error.
        if (type == null || type.isEmpty()) {
            throw new IllegalStateException("Trigger type is required");
        }
    }

    /**
     * Builds and returns the StoryTrigger instance.
     */
    public StoryTrigger build() {
        validate();
        // Passes the builder's own data object, whereas getData hands out a deep copy.
        return new StoryTrigger(type, next, data);
    }

    public String getType() { return type; }
    public String getNext() { return next; }
    /**
     * Returns a deep copy, so changes made by the caller never reach the builder's data.
     */
    public JsonObject getData() { return data.deepCopy(); }
}
