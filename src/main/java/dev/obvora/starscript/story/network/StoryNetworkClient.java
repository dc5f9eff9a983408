/*
 * Registers the client-side receiver that opens the story screen when the server sends an
 * OpenStoryGuiPayload. On the client thread, the payload's node JSON is parsed into a StoryNode. A
 * StoryNodeScreen then opens with the story id, that node and the payload's variables, unless the
 * node is null or opts out of showing a GUI.
 */
package dev.obvora.starscript.story.network;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryNode;
import dev.obvora.starscript.story.gui.StoryNodeScreen;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Client-side networking handler for story system
 */
public class StoryNetworkClient {

    public static void register() {
        // Receive story GUI open requests from server
        ClientPlayNetworking.registerGlobalReceiver(OpenStoryGuiPayload.ID,
            (payload, context) -> {
                // The callback's work is moved onto the client thread through execute, so the
                // screen is opened there rather than on the networking thread.
                context.client().execute(() -> {
                    StarscriptConfig.debug("=== Received Story GUI Packet ===");
                    StarscriptConfig.debug("Story ID: " + payload.storyId());
                    StarscriptConfig.debug("Node JSON length: " + payload.nodeJson().length());

                    // A null node is only logged below, and no screen opens.
                    StoryNode node = payload.getNode();
                    StarscriptConfig.debug("Node parsed: " + (node != null ? "YES" : "NULL"));
                    if (node != null) {
                        // Don't open GUI if this node has show_gui=false
                        if (!node.shouldShowGui()) {
                            StarscriptConfig.debug("Skipping GUI open for show_gui=false node: " + node.getId());
                            return;
                        }

                        StarscriptConfig.debug("Opening GUI for node: " + node.getId());

                        // Pass variables to StoryNodeScreen
                        class_310.method_1551().method_1507(
                            new StoryNodeScreen(
                                payload.storyId(), node, payload.getVariables()));
                    } else {
                        StarscriptConfig.debugError("ERROR: Node is NULL! Cannot open GUI!");
                    }
                });
            });
    }
}
