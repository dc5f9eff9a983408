package dev.obvora.starscript.story.builder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryNode;
import dev.obvora.starscript.story.bosses.StoryBossManager;
import dev.obvora.starscript.story.items.ItemBindingManager;
import dev.obvora.starscript.story.items.RelicManager;
import dev.obvora.starscript.story.lore.LoreManager;
import dev.obvora.starscript.story.recipes.StoryRecipeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent builder for complete Story instances.
 *
 * Example:
 * <pre>
 * Story story = new StoryBuilder()
 *     .setId("my_questline")
 *     .setName("My Epic Quest")
 *     .setDescription("An adventure of a lifetime")
 *     .setStartNode("begin")
 *     .addNode(new StoryNodeBuilder()
 *         .setId("begin")
 *         .setTitle("The Beginning")
 *         .setDialogue("Your adventure starts here...")
 *         .addChoice(new StoryChoiceBuilder()
 *             .setText("Let's go!")
 *             .setNext("chapter_one"))
 *         .build())
 *     .build();
 * </pre>
 */
public class StoryBuilder {

    private String id;
    private String name;
    private String description;
    private String startNode;

    private List<StoryNode> nodes;
    private List<JsonObject> bosses;
    private List<JsonObject> recipes;
    private List<JsonObject> relics;
    private JsonArray loreEntries;
    private List<JsonObject> itemBindings;

    public StoryBuilder() {
        this.nodes = new ArrayList<>();
        this.bosses = new ArrayList<>();
        this.recipes = new ArrayList<>();
        this.relics = new ArrayList<>();
        this.loreEntries = new JsonArray();
        this.itemBindings = new ArrayList<>();
        // Defaults to "start", so validation passes on the start node unless a caller explicitly
        // clears it.
        this.startNode = "start"; // Default
    }

    /**
     * Create a builder from an existing story.
     */
    public static StoryBuilder from(Story story) {
        StoryBuilder builder = new StoryBuilder();
        builder.id = story.getId();
        builder.name = story.getName();
        builder.description = story.getDescription();
        builder.startNode = story.getStartNode();
        // Metadata, nodes and the lore registered for the story are copied; bosses, recipes,
        // relics and item bindings start empty, so toJson() on a builder made this way omits them.
        builder.nodes = new ArrayList<>(story.getAllNodes().values());
        LoreManager.getAllLore(story.getId()).values().forEach(entry -> builder.loreEntries.add(entry.toJson()));
        return builder;
    }

    public StoryBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public StoryBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public StoryBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public StoryBuilder setStartNode(String startNode) {
        this.startNode = startNode;
        return this;
    }

    /**
     * Add a story node.
     */
    public StoryBuilder addNode(StoryNode node) {
        this.nodes.add(node);
        return this;
    }

    /**
     * Add a node built from a StoryNodeBuilder.
     */
    public StoryBuilder addNode(StoryNodeBuilder nodeBuilder) {
        // The node builder is built immediately, so later changes to it are not seen here, and a
        // failing build throws from this call.
        this.nodes.add(nodeBuilder.build());
        return this;
    }

    /**
     * Add multiple nodes.
     */
    public StoryBuilder addNodes(List<StoryNode> nodes) {
        this.nodes.addAll(nodes);
        return this;
    }

    /**
     * Remove a node by ID.
     */
    public StoryBuilder removeNode(String nodeId) {
        // Removes every node with that ID, including duplicates; a node with a null ID would throw
        // here.
        this.nodes.removeIf(node -> node.getId().equals(nodeId));
        return this;
    }

    /**
     * Clear all nodes.
     */
    public StoryBuilder clearNodes() {
        this.nodes.clear();
        return this;
    }

    /**
     * Add boss configuration.
     */
    public StoryBuilder addBoss(JsonObject bossConfig) {
        this.bosses.add(bossConfig);
        return this;
    }

    /**
     * Add custom recipe configuration.
     */
    public StoryBuilder addRecipe(JsonObject recipeConfig) {
        this.recipes.add(recipeConfig);
        return this;
    }

    /**
     * Add relic configuration.
     */
    public StoryBuilder addRelic(JsonObject relicConfig) {
        this.relics.add(relicConfig);
        return this;
    }

    /**
     * Add lore entries array.
     */
    public StoryBuilder addLoreEntries(JsonArray loreEntries) {
        // Entries are appended one by one, so repeated calls accumulate rather than replace
        // earlier lore.
        for (JsonElement entry : loreEntries) {
            this.loreEntries.add(entry);
        }
        return this;
    }

    /**
     * Add a single lore entry.
     */
    public StoryBuilder addLoreEntry(JsonObject loreEntry) {
        this.loreEntries.add(loreEntry);
        return this;
    }

    /**
     * Add item binding configuration.
     */
    public StoryBuilder addItemBinding(JsonObject bindingConfig) {
        this.itemBindings.add(bindingConfig);
        return this;
    }

    /**
     * Validate the story can be built.
     *
     * @throws IllegalStateException if validation fails
     */
    private void validate() {
        if (id == null || id.isEmpty()) {
            throw new IllegalStateException("Story ID is required");
        }
        // The name is required here, which makes the name-or-id fallbacks in build() and toJson()
        // reachable only through toJson() before validation.
        if (name == null || name.isEmpty()) {
            throw new IllegalStateException("Story name is required");
        }
        if (startNode == null || startNode.isEmpty()) {
            throw new IllegalStateException("Start node is required");
        }
    }

    /**
     * Build the Story instance.
     *
     * @return The constructed story
     * @throws IllegalStateException if validation fails
     */
    public Story build() {
        validate();

        // Nodes are added in insertion order; how duplicate IDs resolve depends on Story.addNode.
        Story story = new Story(id, name != null ? name : id,
                description != null ? description : "", startNode);

        // Add nodes
        for (StoryNode node : nodes) {
            story.addNode(node);
        }

        // Register bosses
        for (JsonObject bossConfig : bosses) {
            // Registration is a side effect on the static managers, keyed by story ID: each
            // build() registers everything again, and a validation failure registers nothing
            // because validate() runs first.
            StoryBossManager.registerBoss(id, bossConfig);
        }

        // Register custom recipes
        for (JsonObject recipeConfig : recipes) {
            // No extra argument is passed to the recipe manager here, only the story ID and
            // config.
            StoryRecipeManager.registerRecipe(id, recipeConfig, null);
        }

        // Register relics
        for (JsonObject relicConfig : relics) {
            RelicManager.registerRelic(id, relicConfig);
        }

        // Register lore entries
        if (loreEntries.size() > 0) {
            LoreManager.registerLore(id, loreEntries);
        }

        // Register item bindings
        for (JsonObject bindingConfig : itemBindings) {
            ItemBindingManager.registerBinding(id, bindingConfig);
        }

        return story;
    }

    /**
     * Export story as JSON object for file generation.
     *
     * This includes all components (nodes, bosses, recipes, etc.).
     *
     * @return JsonObject representing the complete story with all features
     */
    public JsonObject toJson() {
        // Unlike build(), this does no validation, so a missing ID or start node is written as-is.
        JsonObject root = new JsonObject();

        // Basic metadata
        root.addProperty("id", id);
        root.addProperty("name", name != null ? name : id);
        // An empty description is omitted rather than written as an empty string.
        if (description != null && !description.isEmpty()) {
            root.addProperty("description", description);
        }
        root.addProperty("start_node", startNode);

        // Add nodes
        JsonArray nodesArray = new JsonArray();
        for (StoryNode node : nodes) {
            nodesArray.add(node.toJson());
        }
        // "nodes" is always present, even as an empty array, while the other sections are written
        // only when non-empty.
        root.add("nodes", nodesArray);

        // Add bosses if any
        if (!bosses.isEmpty()) {
            JsonArray bossesArray = new JsonArray();
            for (JsonObject boss : bosses) {
                bossesArray.add(boss);
            }
            root.add("bosses", bossesArray);
        }

        // Add custom recipes if any
        if (!recipes.isEmpty()) {
            JsonArray recipesArray = new JsonArray();
            for (JsonObject recipe : recipes) {
                recipesArray.add(recipe);
            }
            root.add("custom_recipes", recipesArray);
        }

        // Add relics if any
        if (!relics.isEmpty()) {
            JsonArray relicsArray = new JsonArray();
            for (JsonObject relic : relics) {
                relicsArray.add(relic);
            }
            root.add("relics", relicsArray);
        }

        // Add lore entries if any
        if (loreEntries.size() > 0) {
            // The builder's own lore array is inserted, not a copy, so later additions also change
            // this JSON.
            root.add("lore_entries", loreEntries);
        }

        // Add item bindings if any
        if (!itemBindings.isEmpty()) {
            JsonArray bindingsArray = new JsonArray();
            for (JsonObject binding : itemBindings) {
                bindingsArray.add(binding);
            }
            root.add("item_bindings", bindingsArray);
        }

        return root;
    }

    // Getters for inspection

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStartNode() {
        return startNode;
    }

    public List<StoryNode> getNodes() {
        return new ArrayList<>(nodes);
    }

    public List<JsonObject> getBosses() {
        return new ArrayList<>(bosses);
    }

    public List<JsonObject> getRecipes() {
        return new ArrayList<>(recipes);
    }

    public List<JsonObject> getRelics() {
        return new ArrayList<>(relics);
    }

    public JsonArray getLoreEntries() {
        // Unlike the other getters, this returns the live array; changes to it alter the builder's
        // lore.
        return loreEntries;
    }

    public List<JsonObject> getItemBindings() {
        return new ArrayList<>(itemBindings);
    }
}
