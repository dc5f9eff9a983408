/*
 * Assembles a StoryAction from a type string and a Gson JsonObject of parameters, and build()
 * hands both to the StoryAction constructor. setType records the type twice: in the type field
 * that build() passes on, and as a "type" property inside the data. setDataObject(JsonObject) puts
 * that property back after it replaces the data. Each static factory returns an unbuilt builder
 * with a fixed type string and named keys, so callers can still add data before build(), which
 * throws unless a non-empty type is set.
 */
package dev.obvora.starscript.story.builder;

import com.google.gson.JsonObject;

import dev.obvora.starscript.story.StoryAction;

/**
 * Fluent builder for StoryActions.
 *
 * Example:
 * <pre>
 * StoryAction action = new StoryActionBuilder()
 *     .setType("give_item")
 *     .setData("item", "minecraft:diamond")
 *     .setData("count", 5)
 *     .build();
 * </pre>
 */
public class StoryActionBuilder {

    /**
     * Kept apart from data, so validate() and build() still read the type after the data object is
     * replaced or its "type" key is overwritten through setData.
     */
    private String type;
    private JsonObject data;

    public StoryActionBuilder() {
        this.data = new JsonObject();
    }

    /**
     * Create a builder from an existing action.
     */
    public static StoryActionBuilder from(StoryAction action) {
        StoryActionBuilder builder = new StoryActionBuilder();
        builder.type = action.getType();
        // The deep copy keeps edits made through this builder away from the source action's data.
        // The type is not written into the copy here, so the data keeps whatever "type" key the
        // source action held.
        builder.data = action.getData().deepCopy();
        return builder;
    }

    /**
     * Set action type.
     */
    public StoryActionBuilder setType(String type) {
        this.type = type;
        // Because addProperty overwrites an existing key, a second setType replaces both the field
        // and this property.
        this.data.addProperty("type", type);
        return this;
    }

    /**
     * Add data to the action.
     */
    public StoryActionBuilder setData(String key, String value) {
        // The last call for a key wins. Using the key "type" here changes the data but not the
        // type field that build() passes on.
        this.data.addProperty(key, value);
        return this;
    }

    public StoryActionBuilder setData(String key, int value) {
        this.data.addProperty(key, value);
        return this;
    }

    public StoryActionBuilder setData(String key, float value) {
        this.data.addProperty(key, value);
        return this;
    }

    public StoryActionBuilder setData(String key, double value) {
        this.data.addProperty(key, value);
        return this;
    }

    public StoryActionBuilder setData(String key, boolean value) {
        this.data.addProperty(key, value);
        return this;
    }

    /**
     * Add a complex data object.
     */
    public StoryActionBuilder setDataObject(String key, JsonObject value) {
        // The object is stored as given, not copied, so later changes the caller makes to it show
        // up in this builder's data.
        this.data.add(key, value);
        return this;
    }

    /**
     * Set entire data (replaces existing).
     */
    public StoryActionBuilder setDataObject(JsonObject data) {
        // The new data is deep-copied and the current type is then put back. For example,
        // setType("teleport") followed by setDataObject({"x":1}) leaves {"x":1,"type":"teleport"}.
        this.data = data.deepCopy();
        if (this.type != null) {
            this.data.addProperty("type", this.type);
        }
        return this;
    }

    // Static factory methods for common actions

    public static StoryActionBuilder giveItem(String item, int count) {
        return new StoryActionBuilder()
            .setType("give_item")
            .setData("item", item)
            .setData("count", count);
    }

    public static StoryActionBuilder setFlag(String flag) {
        return new StoryActionBuilder()
            .setType("set_flag")
            .setData("flag", flag);
    }

    public static StoryActionBuilder unsetFlag(String flag) {
        // The type string written here is "remove_flag". Likewise, gotoNode writes "jump", and
        // grantAchievement writes "grant_advancement" with the key "advancement".
        return new StoryActionBuilder()
            .setType("remove_flag")
            .setData("flag", flag);
    }

    public static StoryActionBuilder runCommand(String command) {
        return new StoryActionBuilder()
            .setType("run_command")
            .setData("command", command);
    }

    public static StoryActionBuilder teleport(double x, double y, double z) {
        return new StoryActionBuilder()
            .setType("teleport")
            .setData("x", x)
            .setData("y", y)
            .setData("z", z);
    }

    public static StoryActionBuilder playSound(String sound, float volume, float pitch) {
        return new StoryActionBuilder()
            .setType("play_sound")
            .setData("sound", sound)
            .setData("volume", volume)
            .setData("pitch", pitch);
    }

    public static StoryActionBuilder spawnParticle(String particle, double x, double y, double z) {
        return new StoryActionBuilder()
            .setType("spawn_particle")
            .setData("particle", particle)
            .setData("x", x)
            .setData("y", y)
            .setData("z", z);
    }

    public static StoryActionBuilder gotoNode(String node) {
        return new StoryActionBuilder()
            .setType("jump")
            .setData("node", node);
    }

    public static StoryActionBuilder giveXp(int amount) {
        return new StoryActionBuilder()
            .setType("give_xp")
            .setData("amount", amount);
    }

    public static StoryActionBuilder addEffect(String effect, int duration, int amplifier) {
        return new StoryActionBuilder()
            .setType("add_effect")
            .setData("effect", effect)
            .setData("duration", duration)
            .setData("amplifier", amplifier);
    }

    public static StoryActionBuilder sendMessage(String message) {
        return new StoryActionBuilder()
            .setType("send_message")
            .setData("message", message);
    }

    public static StoryActionBuilder showTitle(String title, String subtitle) {
        return new StoryActionBuilder()
            .setType("show_title")
            .setData("title", title)
            .setData("subtitle", subtitle);
    }

    public static StoryActionBuilder unlockRecipe(String recipeId) {
        return new StoryActionBuilder()
            .setType("unlock_recipe")
            .setData("recipe_id", recipeId);
    }

    public static StoryActionBuilder grantAchievement(String achievement) {
        return new StoryActionBuilder()
            .setType("grant_advancement")
            .setData("advancement", achievement);
    }

    /**
     * Validate the action can be built.
     *
     * @throws IllegalStateException if validation fails
     */
    private void validate() {
        // Only the type is checked, so an empty data object or missing parameters for the chosen
        // type still pass.
        if (type == null || type.isEmpty()) {
            throw new IllegalStateException("Action type is required");
        }
    }

    /**
     * Build the StoryAction.
     *
     * @return The constructed action
     * @throws IllegalStateException if validation fails
     */
    public StoryAction build() {
        validate();
        // The builder's own data object is passed, not a copy, so every build() call on one
        // builder hands over the same JsonObject instance.
        return new StoryAction(type, data);
    }

    // Getters for inspection

    public String getType() {
        return type;
    }

    public JsonObject getData() {
        // Returns a deep copy, so inspecting callers cannot change the data that build() will use.
        return data.deepCopy();
    }
}
