/*
 * Runs small JSON stories through the launcher and asserts on its text output. The stories write
 * each action in the different ways the code accepts: flat keys, a nested "data" object,
 * alternative field names, and builder output. Each form is expected to run the same. The last
 * story is also read by Story.fromJson and checked with StoryValidator, to confirm the validator
 * knows every action type used.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.builder.StoryActionBuilder;
import dev.obvora.starscript.story.validation.StoryValidator;

import org.junit.jupiter.api.Test;

/** Story actions in the forms stories, the validator and the builders write them, run in the launcher. */
class ActionFormsTest {
    /**
     * a's on_start jumps to b before a is shown, so b's screen must appear and neither a's screen
     * nor a's objective list may.
     */
    @Test
    void jumpFromOnStartLeavesTheNodeItJumpedTo() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {
              "a": {"text": ["a"], "objectives": ["obj a"], "on_start": [{"type": "jump", "node": "b"}]},
              "b": {"text": ["b"], "objectives": ["obj b"], "type": "ending"}}}""",
            "/story start starscript:s");

        assertTrue(out.contains("[screen] StoryNodeScreen \"b\""), out);
        assertFalse(out.contains("StoryNodeScreen \"a\"") || out.contains("objectives=[obj a]"), out);
    }

    /**
     * Flag f is never set, so the else branch runs. Its give_item uses the nested "data" form, and
     * the count of 2 must come through from that object.
     */
    @Test
    void nestedActionsInsideIfRunAsAtTopLevel() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "show_gui": false, "on_start": [
               {"type": "if", "condition": {"flag": "f"}, "then": [], "else": [{"type": "give_item", "data": {"item": "minecraft:apple", "count": 2}}]}]}}}""",
            "/story start starscript:s");

        assertTrue(out.contains("[item] +2 minecraft:apple\n"), out);
    }

    /**
     * b is stored as false, and false != true holds, so the then branch must print "yes".
     */
    @Test
    void booleanVariableConditionHonoursNotEquals() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "show_gui": false, "on_start": [
               {"type": "set_var", "name": "b", "value": false},
               {"type": "if", "condition": {"type": "variable", "name": "b", "operator": "!=", "value": true},
                "then": [{"type": "send_message", "message": "yes"}], "else": [{"type": "send_message", "message": "no"}]}]}}}""",
            "/story start starscript:s");

        assertTrue(out.contains("[chat] yes\n"), out);
    }

    /**
     * The teleport location is a plain string, neither a list nor an object. The message after it
     * must still be sent, and the story must still start.
     */
    @Test
    void malformedFieldDoesNotStopTheNextAction() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "show_gui": false, "on_start": [
               {"type": "teleport", "location": "nowhere"}, {"type": "send_message", "message": "still here"}]}}}""",
            "/story start starscript:s");

        assertTrue(out.contains("[chat] still here\n") && out.contains("Started story"), out);
    }

    /**
     * The boss is centred on x and z in the block holding the position: floor(1.2) + 0.5 = 1.50
     * and floor(-3.7) + 0.5 = -3.50, while y stays 64.
     */
    @Test
    void spawnBossUsesTheBlockThePositionIsIn() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "bosses": [{"id": "golem", "name": "Golem", "base_entity": "minecraft:zombie"}],
             "nodes": {"a": {"text": ["a"], "show_gui": false, "on_start": [
               {"type": "spawn_boss", "boss_id": "golem", "x": 1.2, "y": 64, "z": -3.7}]}}}""",
            "/story start starscript:s");

        assertTrue(out.contains("[spawn] minecraft:zombie Golem at 1.50 64.00 -3.50\n"), out);
    }

    /**
     * n is set to 3 and raised by 2, so the condition with value 5 holds and its "actions" list
     * prints "five". call b then runs b's on_start jump, which is why progress reports c.
     */
    @Test
    void everyFieldFormTheValidatorAcceptsRuns() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "show_gui": false, "on_start": [
               {"type": "give_item", "give_item": "minecraft:bread"}, {"type": "set_flag", "set_flag": "f"},
               {"type": "set_var", "var": "n", "value": 3}, {"type": "increment_var", "var": "n", "amount": 2},
               {"type": "if", "condition": {"type": "variable", "name": "n", "value": 5}, "actions": [{"type": "send_message", "message": "five"}]},
               {"type": "teleport", "location": [1, 2, 3]}, {"type": "teleport", "location": {"x": 4, "y": 5, "z": 6}},
               {"type": "run_command", "run_command": "story progress"}, {"type": "call", "call": "b"}]},
              "b": {"text": ["b"], "show_gui": false, "on_start": [{"type": "jump", "jump": "c"}]},
              "c": {"text": ["c"], "show_gui": false}}}""",
            "/story start starscript:s", "/story progress");

        assertTrue(out.contains("[item] +1 minecraft:bread\n[chat] five\n[teleport] 1.00 2.00 3.00\n"), out);
        assertTrue(out.contains("[teleport] 4.00 5.00 6.00\n"), out);
        assertTrue(out.contains("[chat]   Flags: f\n"), out);
        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: c\n"), out);
    }

    @Test
    void builderActionTypesRunAndValidate() throws Exception {
        String story = """
            {"id": "starscript:s", "start_node": "a", "nodes": {"a": {"text": ["a"], "type": "ending", "show_gui": false, "on_start": [
               {"type": "play_sound", "sound": "entity.wither.spawn", "volume": 1.0, "pitch": 0.8},
               {"type": "spawn_particle", "particle": "smoke", "x": 0, "y": 70, "z": 0}, {"type": "give_xp", "amount": 500},
               {"type": "add_effect", "effect": "minecraft:darkness", "duration": 200, "amplifier": 0},
               {"type": "show_title", "title": "Victory!", "subtitle": "Defeated"}, %s,
               {"type": "revoke_advancement", "advancement": "minecraft:hunter"},
               {"type": "if", "condition": {}, "then": []}, {"type": "conditional", "condition": {}, "then": []}]}}}"""
            .formatted(StoryActionBuilder.grantAchievement("hunter").build().toJson());
        String out = LauncherRun.runStory(story, "/story start starscript:s");

        // Amplifier 0 appears as "x 1". 500 points give level 19 because the game's running total
        // is 493 at level 19 and 550 at level 20.
        assertTrue(out.contains("[sound] minecraft:entity.wither.spawn\n[particle] minecraft:smoke x1 at 0.00 70.00 0.00\n"
            + "[xp] +500 level 19\n[effect] minecraft:darkness x 1, Duration: 200,"), out);
        // The subtitle prints before the title, and the builder's "hunter" becomes
        // minecraft:hunter, which is granted and then revoked by the next action.
        assertTrue(out.contains("[subtitle] Defeated\n[title] Victory!\n[advancement] minecraft:hunter done\n"
            + "[advancement] revoked minecraft:hunter done\n"), out);
        // The warnings print together with their contexts. None may say "Unknown action type", so
        // every type here, including the builder's, must be known to the validator.
        String warnings = StoryValidator.validate(Story.fromJson(JsonParser.parseString(story).getAsJsonObject()))
            .getWarnings().toString();
        assertFalse(warnings.contains("Unknown action type"), warnings);
    }
}
