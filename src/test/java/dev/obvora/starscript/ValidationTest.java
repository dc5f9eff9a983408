/*
 * Checks what happens to story files on load: old versions are migrated, refused versions skipped
 * and broken files counted as errors. It also checks that known action and trigger types load
 * without warnings and that nodes reached only through actions or weighted outcomes are not
 * reported unreachable. log and LauncherRun.output capture the load log where the tests need it.
 * The last tests cover a builder example, a failed single-story reload and stories made by the
 * template generator.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obvora.starscript.story.builder.BuilderExamples;
import dev.obvora.starscript.story.builder.StoryBuilder;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ValidationTest {
    /** The launcher's output and load log for a game holding the given story as "s". */
    private static String log(String story) throws Exception {
        // Each call makes a fresh game, so the story under test is written as "s" next to nothing
        // else the test adds.
        Path game = LauncherRun.newGame();
        LauncherRun.story(game, "s", story);
        return LauncherRun.output(true, "quit\n", "net.fabricmc.loader.impl.launch.GameLauncher", game.toString());
    }

    @Test
    void oldVersionsMigrateOnLoadAndRefusedOnesAreSkipped() throws Exception {
        Path game = LauncherRun.newGame();
        // Version 0 with the old action types give and flag must still run. Starting it gives the
        // bread and sets old_flag.
        LauncherRun.story(game, "s", """
            {"version": 0, "name": "Old", "start_node": "a", "nodes": {"a": {"type": "ending", "text": ["a"],
              "on_start": [{"type": "give", "item": "minecraft:bread"}, {"type": "flag", "flag": "old_flag"}]}}}""");
        // Version -1 is refused, so "refused" must not appear in the list.
        LauncherRun.story(game, "refused", "{\"version\": -1, \"start_node\": \"a\", \"nodes\": {\"a\": {\"text\": [\"a\"]}}}");
        String out = LauncherRun.run(game, "/story list", "/story start starscript:s", "/story progress");
        String tool = LauncherRun.output(true, "", "dev.obvora.starscript.tools.StoryValidationTool",
            game.resolve("config/starscript/stories/s.json").toString());

        assertFalse(LauncherRun.after(out, "/story list").contains("refused"), out);
        assertTrue(out.contains("[item] +1 minecraft:bread") && out.contains("Flags: old_flag"), out);
        // The validation tool is run on the same file and must name it as the legacy format.
        assertTrue(tool.contains("legacy format (version 0)"), tool);
    }

    @Test
    void actionAndTriggerTypesTheEngineRunsAreKnown() throws Exception {
        // Both if and conditional actions and the listed trigger types are given, each aimed at
        // ending node e.
        String out = log("""
            {"start_node": "a", "nodes": {"e": {"type": "ending", "text": ["e"]}, "a": {"text": ["a"],
              "on_start": [{"type": "if", "condition": "x", "then": []}, {"type": "conditional", "condition": "x", "then": []}],
              "triggers": [{"type": "entity_kill", "entity": "minecraft:zombie", "next": "e"},
                {"type": "mob_kill", "mob": "minecraft:zombie", "next": "e"},
                {"type": "entity_nearby", "entity": "minecraft:cow", "radius": 5, "next": "e"},
                {"type": "health_threshold", "threshold": 50, "next": "e"},
                {"type": "inventory_check", "item": "minecraft:stone", "next": "e"},
                {"type": "lore_discover", "lore": "l", "next": "e"}, {"type": "relic_state_change", "next": "e"},
                {"type": "relic_alignment_change", "next": "e"}, {"type": "relic_synergy", "effect": "f", "next": "e"},
                {"type": "custom_event", "event": "ev", "next": "e"}]}}}""");

        // The story must load and no line of the log may contain "Unknown".
        assertTrue(out.contains("✓ Loaded config story 'starscript:s'") && !out.contains("Unknown"), out);
    }

    @Test
    void nodesReachedThroughChoiceActionsAndWeightedOutcomesAreReachable() throws Exception {
        // Node b is reached only through the jump action and c only through a weighted outcome;
        // the choices' own next points back to a.
        String out = log("""
            {"start_node": "a", "nodes": {"b": {"type": "ending", "text": ["b"]}, "c": {"type": "ending", "text": ["c"]},
              "a": {"text": ["a"], "choices": [{"text": "jump", "next": "a", "actions": [{"type": "jump", "node": "b"}]},
                {"text": "luck", "next": "a", "weighted_outcomes": [{"next": "c"}]}]}}}""");

        assertTrue(out.contains("✓ Loaded config story 'starscript:s'") && !out.contains("unreachable"), out);
    }

    @Test
    void configFolderErrorsCountInTheReload() throws Exception {
        // One good story and four broken ones: bad JSON syntax, an array instead of an object, a
        // choice that cannot be parsed, and a start node that does not exist.
        Path game = LauncherRun.newGame();
        LauncherRun.story(game, "good", "{\"start_node\": \"a\", \"nodes\": {\"a\": {\"type\": \"ending\", \"text\": [\"a\"]}}}");
        LauncherRun.story(game, "syntax", "{");
        LauncherRun.story(game, "array", "[]");
        LauncherRun.story(game, "parse", "{\"nodes\": {\"a\": {\"choices\": [{}]}}}");
        LauncherRun.story(game, "invalid", "{\"start_node\": \"none\", \"nodes\": {}}");
        String out = LauncherRun.output(true, "quit\n", "net.fabricmc.loader.impl.launch.GameLauncher", game.toString());

        // The four broken files each count as one error, and loading still goes on past them.
        assertTrue(out.contains("=== Story Reload Complete: 2 stories loaded, 4 errors ==="), out);
    }

    @Test
    void builderExampleExportedKeepsItsLoreTextForTheJournal() throws Exception {
        // String.replace changes every set_flag action in the exported JSON, putting an
        // unlock_lore action for ancient_civilization in front of each.
        String story = StoryBuilder.from(BuilderExamples.createDiscoveryStory()).toJson().toString().replace(
            "{\"type\":\"set_flag\"", "{\"type\":\"unlock_lore\",\"lore_id\":\"ancient_civilization\"},{\"type\":\"set_flag\"");
        // The key presses and click open the lore journal, and the screen dump must show the
        // unlocked lore text.
        String out = LauncherRun.runStory(story, "/story start ruins_exploration", "press 4", "press 5", "click 20 70", "screen");

        assertTrue(LauncherRun.after(out, "screen").contains("An ancient civilization that once ruled these lands..."), out);
    }

    @Test
    void reloadingOneStoryWithAMalformedTriggerValueLeavesItOut() throws Exception {
        // The trigger level "ten" cannot be read as a number, so reloading that one story must
        // fail.
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "show_gui": false,
              "triggers": [{"type": "player_level", "level": "ten", "next": "b"}]}, "b": {"type": "ending", "text": ["b"]}}}""",
            "/story reload starscript:s", "/story list");

        assertTrue(out.contains("[error] Failed to reload story: starscript:s"), out);
        // The trailing space in "starscript:s " stops a match on a longer id, so only this story's
        // list entry is checked.
        assertFalse(LauncherRun.after(out, "/story list").contains("starscript:s "), out);
    }

    @Test
    void generatedQuestGivesItsRewardAndVisualNovelStyleIsRead() throws Exception {
        Path game = LauncherRun.newGame();
        Path stories = game.resolve("config/starscript/stories");
        String generator = "dev.obvora.starscript.tools.StoryTemplateGenerator";
        // The generator reads its answers from standard input, one per line, ending with the file
        // path under the stories folder.
        LauncherRun.output(false, "3\nq\nQuest\n" + stories.resolve("q.json") + "\n", generator);
        LauncherRun.output(false, "4\nvn\nNovel\n" + stories.resolve("vn.json") + "\n", generator);
        // Story q is played with two presses and its reward and flag are checked; story vn is only
        // started, to read the style it sends.
        String out = LauncherRun.run(game, "/story start q", "press 1", "press 1", "/story progress", "/story start vn");

        assertTrue(out.contains("[item] +1 minecraft:diamond_sword") && out.contains("Flags: quest_completed"), out);
        // The panel colour from the visual novel template must appear in the output after vn
        // starts.
        assertTrue(LauncherRun.after(out, "/story start vn").contains("\"panel_color\":\"#FF2C2F33\""), out);
    }
}
