/*
 * Carries a story id plus a story node and a variable map, both flattened to JSON strings, from
 * server to client, and opens a StoryNodeScreen from them. The sender builds instances with
 * from(), which serialises the node through toJson and the variables through Gson. The codec then
 * writes the three strings in record order. On the client the receiver rebuilds both with
 * getNode() and getVariables(), and skips the screen when the node opts out of GUI display.
 */
package dev.obvora.starscript.story.network;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryNode;
import dev.obvora.starscript.story.gui.StoryNodeScreen;

import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Payload for opening the story GUI with node data
 */
public record OpenStoryGuiPayload(String storyId, String nodeJson, String variablesJson) implements class_8710 {
    public static final class_8710.class_9154<OpenStoryGuiPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("starscript", "open_story_gui"));

    /**
     * Three string codecs in component order; decoding passes the values to the canonical
     * constructor in the same order, so reordering either side would swap fields.
     */
    public static final class_9139<class_9129, OpenStoryGuiPayload> CODEC = class_9139.method_56436(
        class_9135.field_48554, OpenStoryGuiPayload::storyId,
        class_9135.field_48554, OpenStoryGuiPayload::nodeJson,
        class_9135.field_48554, OpenStoryGuiPayload::variablesJson,
        OpenStoryGuiPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            context.client().execute(() -> {
                StarscriptConfig.debug("Received OpenStoryGuiPayload for story: " + payload.storyId());

                // Deserialize the node from JSON
                StoryNode node = payload.getNode();
                Map<String, String> variables = payload.getVariables();

                // If a node is explicitly marked show_gui=false, skip showing the GUI.
                if (node != null && !node.shouldShowGui()) {
                    StarscriptConfig.debug("[GUI] Node is marked show_gui=false; skipping GUI open for node " + node.getId());
                    return;
                }

                StoryNodeScreen screen = new StoryNodeScreen(payload.storyId(), node, variables);
                class_310.method_1551().method_1507(screen);
            });
        });
    }

    /**
     * Create a payload from a story node
     */
    public static OpenStoryGuiPayload from(String storyId, StoryNode node, Map<String, String> variables) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The node's JSON must contain an "id" string member, because the debug line below reads
        // it with get("id").getAsString().
        com.google.gson.JsonObject json = node.toJson();
        String jsonString = gson.toJson(json);
        // Gson writes a Map<String,String> as a JSON object, and a null map as the text null,
        // which getVariables later treats as no variables.
        String variablesJsonString = gson.toJson(variables);

        StarscriptConfig.debug("=== Creating Story GUI Payload ===");
        StarscriptConfig.debug("Story ID: " + storyId);
        StarscriptConfig.debug("Node ID: " + json.get("id").getAsString());
        StarscriptConfig.debug("JSON length: " + jsonString.length());
        StarscriptConfig.debug("Variables: " + variablesJsonString);
        // The preview is capped at 200 characters; Math.min keeps substring in range for shorter
        // text, so a 150-character node JSON is logged whole.
        StarscriptConfig.debug("JSON preview: " + jsonString.substring(0, Math.min(200, jsonString.length())));
        StarscriptConfig.debug("==================================");

        return new OpenStoryGuiPayload(storyId, jsonString, variablesJsonString);
    }

    /**
     * Deserialize node from JSON
     */
    public StoryNode getNode() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        com.google.gson.JsonObject json = gson.fromJson(nodeJson, com.google.gson.JsonObject.class);
        return StoryNode.fromJson(json);
    }

    /**
     * Deserialize variables from JSON
     */
    public Map<String, String> getVariables() {
        // Three inputs mean no variables: null, the empty string, or the literal text null that
        // from() produces for a null map.
        if (variablesJson == null || variablesJson.isEmpty() || variablesJson.equals("null")) {
            StarscriptConfig.debug("[PAYLOAD] Variables JSON is null/empty, returning empty map");
            return new java.util.HashMap<>();
        }
        com.google.gson.Gson gson = new com.google.gson.Gson();
        com.google.gson.JsonObject json = gson.fromJson(variablesJson, com.google.gson.JsonObject.class);
        // Gson returns null for a document with no content, such as whitespace only, and that case
        // also ends in an empty map.
        if (json == null) {
            StarscriptConfig.debug("[PAYLOAD] Deserialized variables is null, returning empty map");
            return new java.util.HashMap<>();
        }
        Map<String, String> vars = new java.util.HashMap<>();
        for (Map.Entry<String, com.google.gson.JsonElement> entry : json.entrySet()) {
            com.google.gson.JsonElement value = entry.getValue();
            // Each value is flattened with getAsString, and JSON null becomes the empty string;
            // for example {"gold":5,"name":null} yields gold -> "5" and name -> "".
            vars.put(entry.getKey(), value != null && !value.isJsonNull() ? value.getAsString() : "");
        }
        StarscriptConfig.debug("[PAYLOAD] Deserialized " + vars.size() + " variables: " + vars);
        return vars;
    }
}
