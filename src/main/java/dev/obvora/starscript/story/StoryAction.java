package dev.obvora.starscript.story;

import com.google.gson.JsonObject;

/**
 * Represents an action run by a node (on_start / on_complete), a choice or an outcome.
 * Stories and the builders write an action flat ({"type": "set_flag", "flag": "x"}); the
 * template generator nests its values ({"type": ..., "data": {...}}). Both read into the same
 * flat data object, which is what the executor and the validator read keys from.
 */
public class StoryAction {
    private final String type;
    private final JsonObject data;

    public StoryAction(String type, JsonObject data) {
        this.type = type;
        // Null data becomes an empty object, so getData never returns null.
        this.data = data != null ? data : new JsonObject();
    }

    /**
     * Parses an action in either the flat or the nested form.
     */
    public static StoryAction fromJson(JsonObject json) {
        // A missing "type" makes get return null, and this line throws.
        String type = json.get("type").getAsString();
        // The nested {"type": "give_item", "data": {"item": "minecraft:apple", "count": 2}} reads
        // as {"item": ..., "count": 2, "type": "give_item"}, and other top-level keys are dropped.
        // A "data" that is not an object stays a plain key of the flat form. Copying keeps later
        // edits off the source JSON.
        JsonObject data = json.has("data") && json.get("data").isJsonObject()
            ? json.getAsJsonObject("data").deepCopy()
            : json.deepCopy();
        // Type is also stored in data, so code holding only the data still sees it.
        data.addProperty("type", type);
        return new StoryAction(type, data);
    }

    public String getType() {
        return type;
    }

    public JsonObject getData() {
        return data;
    }

    /**
     * Converts to the flat JSON form, which {@link #fromJson} reads back.
     */
    public JsonObject toJson() {
        // This is a copy, so editing the returned JSON leaves this action unchanged.
        JsonObject json = data.deepCopy();
        json.addProperty("type", type);
        return json;
    }

    @Override
    public String toString() {
        return "StoryAction{type='" + type + "', data=" + data + "}";
    }
}
