/*
 * Runs the launcher as the host would start it. The tests check that a story starts and its screen
 * opens, and that game events typed into the launcher reach story triggers, including events that
 * must not count. Each test types lines through LauncherRun and reads the output after a chosen
 * echo.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class LauncherTest {
    @Test
    void exampleStoryStartsAndItsFirstScreenOpens() throws Exception {
        // The built-in example story is started without writing a file. After a click, the output
        // must show screen node intro, its text and its first choice numbered [1].
        String out = LauncherRun.run(LauncherRun.newGame(), "/story start starscript:example", "click", "screen");

        assertTrue(out.contains("[screen] StoryNodeScreen \"intro\""), out);
        assertTrue(LauncherRun.after(out, "screen").contains("An old keeper holds out a dim lantern."), out);
        assertTrue(out.contains("[1] Take the lantern"), out);
    }

    @Test
    void mixinsCarryPickupCraftAndLevelTriggers() throws Exception {
        Path game = LauncherRun.newGame();
        // Each hook moves the story one node on: the torch pickup from a to b, crafting four
        // sticks from b to c, and reaching level 5 from c to d.
        LauncherRun.story(game, "hooks", """
            {"start_node": "a", "nodes": {
              "a": {"text": ["a"], "show_gui": false, "triggers": [{"type": "item_pickup", "item": "minecraft:torch", "next": "b"}]},
              "b": {"text": ["b"], "show_gui": false, "triggers": [{"type": "crafting", "item": "minecraft:stick", "count": 4, "next": "c"}]},
              "c": {"text": ["c"], "show_gui": false, "triggers": [{"type": "player_level", "level": "5", "next": "d"}]},
              "d": {"text": ["d"], "show_gui": false}
            }}""");
        String out = LauncherRun.run(game, "/story start starscript:hooks", "give minecraft:torch",
            "craft minecraft:stick 4", "level 5", "/story progress");

        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: d"), out);
    }

    @Test
    void aFullInventoryPicksUpNothingAndFiresNoPickupTrigger() throws Exception {
        // The 2304 dirt is given first so the inventory is full when the torch arrives. The pickup
        // trigger must then not fire, leaving the story at a.
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "show_gui": false,
               "triggers": [{"type": "item_pickup", "item": "minecraft:torch", "next": "b"}]}, "b": {"text": ["b"], "show_gui": false}}}""",
            "/story start starscript:s", "give minecraft:dirt 2304", "give minecraft:torch", "/story progress");

        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: a"), out);
    }

    @Test
    void eachCraftReportsItsOwnItem() throws Exception {
        // The stick craft must not satisfy the torch trigger; only the later torch craft moves a
        // to b.
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "show_gui": false,
               "triggers": [{"type": "crafting", "item": "minecraft:torch", "next": "b"}]}, "b": {"text": ["b"], "show_gui": false}}}""",
            "/story start starscript:s", "craft minecraft:stick 4", "craft minecraft:torch 4", "/story progress");

        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: b"), out);
    }

    @Test
    void aHitAbsorptionTakesIsNoStoryDeath() throws Exception {
        // With absorption in effect, the damage of 22 is expected to leave health at 2.0. The
        // story stays at a, so the death handler did not send it to dead.
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "show_gui": false,
               "on_start": [{"type": "enable_death_handler", "death_node": "dead"}]}, "dead": {"text": ["dead"], "show_gui": false}}}""",
            "/story start starscript:s", "effect minecraft:absorption", "damage 22", "/story progress");

        assertTrue(LauncherRun.after(out, "damage 22").startsWith("[health] 2.0\n"), out);
        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: a"), out);
    }
}
