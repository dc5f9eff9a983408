package dev.obvora.starscript.story;

import com.google.gson.JsonObject;

/**
 * Represents a trigger for story progression
 */
public class StoryTrigger {
    private final String type;
    private final String next;
    private final JsonObject data;

    /**
     * Creates a story trigger
     * @param type The trigger type
     * @param next The node ID to transition to when triggered
     * @param data Additional trigger data
     */
    public StoryTrigger(String type, String next, JsonObject data) {
        this.type = type;
        this.next = next;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getNext() {
        return next;
    }

    public JsonObject getData() {
        return data;
    }

    /**
     * Get a specific data value as string
     */
    public String getDataString(String key) {
        // Returns null for a missing or JSON null key; other non-primitive values are passed to
        // getAsString unchanged.
        if (data.has(key) && !data.get(key).isJsonNull()) {
            return data.get(key).getAsString();
        }
        return null;
    }

    /**
     * Creates a trigger from JSON
     */
    public static StoryTrigger fromJson(JsonObject json) {
        // type is required; a trigger JSON without it fails here.
        String type = json.get("type").getAsString();
        String next = null;

        if (json.has("next") && !json.get("next").isJsonNull()) {
            next = json.get("next").getAsString();
        }

        // The whole source object is kept as data, so getDataString can also read "type" and
        // "next".
        return new StoryTrigger(type, next, json);
    }

    /**
     * Converts to JSON
     */
    public JsonObject toJson() {
        // Just return the original data object which contains everything
        return data;
    }

    @Override
    public String toString() {
        return "StoryTrigger{type='" + type + "', next='" + next + "'}";
    }
}
