/*
 * Holds one story: its id, display name, description, the id of its start node, and a map of its
 * nodes keyed by node id. The static fromJson builds a Story from a JSON object. Before it parses
 * the nodes, it registers the story's bosses, recipes, relics, lore and item bindings with static
 * managers under the story's id. getNode looks up nodes by id, getNodes exposes the live map, and
 * getAllNodes returns a shallow copy.
 */
package dev.obvora.starscript.story;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.obvora.starscript.story.bosses.StoryBossManager;
import dev.obvora.starscript.story.items.ItemBindingManager;
import dev.obvora.starscript.story.items.RelicManager;
import dev.obvora.starscript.story.lore.LoreManager;
import dev.obvora.starscript.story.recipes.StoryRecipeManager;

import java.util.HashMap;
import java.util.Map;

public class Story {
    private final String id;
    private final String name;
    private final String description;
    private final String startNode;
    /**
     * A HashMap keyed by each node's own id, so iterating over it does not follow the order of the
     * JSON.
     */
    private final Map<String, StoryNode> nodes;

    public Story(String id, String name, String description, String startNode) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.startNode = startNode;
        this.nodes = new HashMap<>();
    }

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

    public void addNode(StoryNode node) {
        // A node whose id is already present replaces the earlier one, so when the JSON repeats an
        // id only the last node is kept.
        nodes.put(node.getId(), node);
    }

    public StoryNode getNode(String nodeId) {
        // Returns null when no node has that id, including when the start node id names a node
        // that was never added.
        return nodes.get(nodeId);
    }

    public Map<String, StoryNode> getNodes() {
        // This is the live map, so callers that put or remove entries change this story's nodes
        // directly.
        return nodes;
    }

    public Map<String, StoryNode> getAllNodes() {
        // The entries are copied into a fresh map, so changing the copy leaves the story
        // untouched, but the StoryNode objects inside are shared.
        return new HashMap<>(nodes);
    }

    public static Story fromJson(JsonObject json) {
        // "id" is required: when it is absent, json.get returns null and the getAsString call
        // throws.
        String id = json.get("id").getAsString();
        String name = json.has("name") ? json.get("name").getAsString() : id;
        String description = json.has("description") ? json.get("description").getAsString() : "";
        String startNode;
        // "start_node" takes precedence over "start", and "start" is the fallback when neither key
        // is present. For example, {"start":"intro"} gives "intro".
        if (json.has("start_node")) {
            startNode = json.get("start_node").getAsString();
        } else if (json.has("start")) {
            startNode = json.get("start").getAsString();
        } else {
            startNode = "start";
        }

        Story story = new Story(id, name, description, startNode);

        // Register custom_bosses array
        if (json.has("custom_bosses")) {
            for (com.google.gson.JsonElement bossElement : json.getAsJsonArray("custom_bosses")) {
                JsonObject bossJson = bossElement.getAsJsonObject();
                StoryBossManager.registerBoss(id, bossJson);
            }
        }

        // bosses array (same format as custom_bosses)
        if (json.has("bosses")) {
            for (com.google.gson.JsonElement bossElement : json.getAsJsonArray("bosses")) {
                JsonObject bossJson = bossElement.getAsJsonObject();
                StoryBossManager.registerBoss(id, bossJson);
            }
        }

        // Register custom_recipes array
        if (json.has("custom_recipes")) {
            for (com.google.gson.JsonElement recipeElement : json.getAsJsonArray("custom_recipes")) {
                JsonObject recipeJson = recipeElement.getAsJsonObject();
                StoryRecipeManager.registerRecipe(id, recipeJson, null);
            }
        }

        // Register relics
        if (json.has("relics")) {
            com.google.gson.JsonElement relicsElement = json.get("relics");
            // Relics may be given as an array or as an object keyed by relic id. Any other JSON
            // type is skipped without error.
            if (relicsElement.isJsonArray()) {
                for (com.google.gson.JsonElement relicElement : relicsElement.getAsJsonArray()) {
                    JsonObject relicJson = relicElement.getAsJsonObject();
                    RelicManager.registerRelic(id, relicJson);
                }
            } else if (relicsElement.isJsonObject()) {
                // Object format support (key = id)
                JsonObject relicsObject = relicsElement.getAsJsonObject();
                for (Map.Entry<String, com.google.gson.JsonElement> entry : relicsObject.entrySet()) {
                     JsonObject relicJson = entry.getValue().getAsJsonObject();
                     // The map key fills in the id only when the relic has none, so an explicit id
                     // wins. For example, "relics":{"amulet":{}} registers a relic whose id is
                     // "amulet". The caller's JSON is modified in place.
                     if (!relicJson.has("id")) {
                         relicJson.addProperty("id", entry.getKey());
                     }
                     RelicManager.registerRelic(id, relicJson);
                 }
             }
        }

        // Register lore entries
        if (json.has("lore_entries")) {
            // The whole array is passed in one call, unlike the per-element loops used for the
            // other sections.
            LoreManager.registerLore(id, json.getAsJsonArray("lore_entries"));
        }

        // Register item bindings
        if (json.has("item_bindings")) {
            for (com.google.gson.JsonElement bindingElement : json.getAsJsonArray("item_bindings")) {
                JsonObject bindingJson = bindingElement.getAsJsonObject();
                ItemBindingManager.registerBinding(id, bindingJson);
            }
        }

        // Nodes are parsed last, so if a node fails to parse, the bosses, recipes, relics, lore
        // and bindings registered above stay registered.
        if (json.has("nodes")) {
            com.google.gson.JsonElement nodesElement = json.get("nodes");
            
            if (nodesElement.isJsonObject()) {
                // Object format: { "node_id": { ... }, ... }
                JsonObject nodesObj = nodesElement.getAsJsonObject();
                for (Map.Entry<String, com.google.gson.JsonElement> entry : nodesObj.entrySet()) {
                    JsonObject nodeJson = entry.getValue().getAsJsonObject();
                    // If the node object doesn't have an "id" field, use the key as the id
                    if (!nodeJson.has("id")) {
                        // Writes into the caller's JsonObject, so the parsed input afterwards
                        // carries an explicit id for every node.
                        nodeJson.addProperty("id", entry.getKey());
                    }
                    StoryNode node = StoryNode.fromJson(nodeJson);
                    story.addNode(node);
                }
            } else if (nodesElement.isJsonArray()) {
                // Array format: [ { "id": "..." }, ... ]
                for (com.google.gson.JsonElement nodeElement : nodesElement.getAsJsonArray()) {
                    JsonObject nodeJson = nodeElement.getAsJsonObject();
                    StoryNode node = StoryNode.fromJson(nodeJson);
                    story.addNode(node);
                }
            }
        }

        return story;
    }

    @Override
    public String toString() {
        // Shows only the node count, not the nodes themselves.
        return "Story{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", nodes=" + nodes.size() +
                '}';
    }
}
