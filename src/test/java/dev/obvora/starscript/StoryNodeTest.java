/*
 * Checks story nodes in two ways: a node parsed from JSON, written back with toJson and parsed
 * again must keep its actions and their data, and a pause marker inside node text must not show on
 * the story screen. The second test runs a one-node story in the launcher and reads the screen
 * text.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.obvora.starscript.story.StoryNode;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StoryNodeTest {
    @Test
    void nodeWithActionsRoundTripsThroughJson() {
        // The node has two on_start actions and one choice with an on_choice action, so both
        // action lists must come through the round trip.
        StoryNode node = StoryNode.fromJson(JsonParser.parseString("""
            {"id": "n", "text": ["hi"],
             "on_start": [{"type": "give_item", "item": "minecraft:bread", "count": 2},
                          {"type": "set_flag", "data": {"flag": "nested"}}],
             "choices": [{"text": "go", "next": "m", "on_choice": [{"type": "set_var", "name": "x", "int_value": 3}]}]}
            """).getAsJsonObject());

        StoryNode copy = StoryNode.fromJson(node.toJson());

        assertEquals(2, copy.getOnStart().size());
        assertEquals("give_item", copy.getOnStart().get(0).getType());
        assertEquals(2, copy.getOnStart().get(0).getData().get("count").getAsInt());
        // The set_flag action's fields were given inside a nested "data" object, yet the copy
        // reads flag straight from getData, like count read from the give_item action.
        assertEquals("nested", copy.getOnStart().get(1).getData().get("flag").getAsString());
        // The choice's on_choice list comes back through getActions, keeping its int_value of 3.
        assertEquals(3, copy.getChoices().get(0).getActions().get(0).getData().get("int_value").getAsInt());
    }

    @Test
    void pauseMarkersAreNotShownOnTheStoryScreen() throws Exception {
        Path game = LauncherRun.newGame();
        LauncherRun.story(game, "pause", """
            {"start_node": "a", "nodes": {"a": {"text": ["Wait...[pause:400] now!"],
              "text_effect": {"typewriter_speed": 40}}}}""");
        // The text contains a [pause:400] marker and has a typewriter speed; after one click the
        // screen is dumped.
        String out = LauncherRun.run(game, "/story start starscript:pause", "click", "screen");

        // The marker is dropped and the text around it is joined, so the line reads "Wait...
        // now!".
        assertTrue(LauncherRun.after(out, "screen").contains("  Wait... now!\n"), out);
    }
}
