/*
 * Runs the /story command family against a small two-node story and checks the exact chat, error
 * and console lines it prints. game() writes a story whose only choice calls a subnode. The tests
 * use it for listing, choosing, returning, stopping, flags, the debug toggle, operator checks and
 * error replies. Several assertions match whole multi-line runs of output, so the order of printed
 * lines matters as much as their text.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StoryCommandTest {
    /**
     * The payload line that clears the objectives HUD has an empty title and an empty objective
     * list; the tests expect it to print just before each stop message.
     */
    private static final String CLEAR = "[payload] starscript:update_objectives UpdateObjectivesPayload[title=, objectives=[]]";

    private static Path game() throws Exception {
        // Story "calls" has node a with one choice whose action calls sub, and sub with no
        // choices; that is two nodes, matching "(2 nodes)" in the list and info output.
        Path game = LauncherRun.newGame();
        LauncherRun.story(game, "calls", """
            {"name": "Calls", "description": "A call test", "start_node": "a", "nodes": {
              "a": {"text": ["Start here"], "show_gui": false, "objectives": ["Do a"],
                    "choices": [{"text": "Ask", "actions": [{"type": "call", "node": "sub"}]}]},
              "sub": {"text": ["Sub"], "show_gui": false}
            }}""");
        return game;
    }

    @Test
    void listInfoAndProgressShowTheStory() throws Exception {
        String out = LauncherRun.run(game(), "/story list", "/story info starscript:calls",
            "/story start starscript:calls", "/story progress");

        assertTrue(out.contains("[chat] starscript:calls - Calls (2 nodes)"), out);
        assertTrue(out.contains("[chat] Description: A call test\n[chat] Start Node: a\n[chat] Total Nodes: 2"), out);
        assertTrue(out.contains("[chat] a [dialogue] - 0 triggers, 1 choices\n[chat]   \"Start here\""), out);
        assertTrue(LauncherRun.after(out, "/story progress").contains("[chat] Calls\n[chat]   Current: a\n"), out);
    }

    @Test
    void chooseCallsReturnGoesBackAndStopClearsTheHud() throws Exception {
        // Choice 0 at a calls sub, and the first return goes back to a. The second return finds no
        // return point and ends the story. The story is then restarted and stopped, and restarted
        // once more for the final stop that stops every story.
        String out = LauncherRun.run(game(), "/story start starscript:calls", "/story choose 0 a starscript:calls",
            "/story return starscript:calls", "/story progress", "/story return starscript:calls",
            "/story start starscript:calls", "/story stop starscript:calls", "hud",
            "/story start starscript:calls", "/story flag check \"starscript:example\" x", "/story stop");

        // Progress after the return reports a as current with 2 completed nodes, the visit to a
        // and to sub.
        assertTrue(out.contains("[chat] Returned to: a\n> /story progress\n[chat] === Your Story Progress ===\n"
            + "[chat] Calls\n[chat]   Current: a\n[chat]   Completed: 2 nodes"), out);
        assertTrue(out.contains("[chat] Story ended (no return points available)"), out);
        // After the stop, the "hud" step prints a bare [hud] line, showing the objectives are
        // gone.
        assertTrue(out.contains(CLEAR + "\n[chat] Stopped story: starscript:calls\n> hud\n[hud]\n> "), out);
        // The last stop takes no story id and reports the one story still active, again after the
        // clear payload.
        assertTrue(LauncherRun.after(out, "/story stop").startsWith(CLEAR + "\n[chat] Stopped all 1 active story\n"), out);
    }

    @Test
    void flagsAreSetAndCheckedAndDebugFlipsAndSaves() throws Exception {
        Path game = game();
        String out = LauncherRun.run(game, "/story flag set \"starscript:calls\" met",
            "/story flag check \"starscript:calls\" met", "/story flag check \"starscript:calls\" other", "/story debug");

        assertTrue(out.contains("[chat] Set flag met in story starscript:calls\n"), out);
        assertTrue(out.contains("[chat] You have flag: met\n"), out);
        assertTrue(out.contains("[chat] You don't have flag: other\n"), out);
        assertTrue(out.contains("[chat] Debug mode enabled"), out);
        // The debug toggle must be written to config/starscript.json, not only reported in chat.
        assertTrue(Files.readString(game.resolve("config/starscript.json")).contains("\"debugMode\": true"));
        assertTrue(LauncherRun.run(game, "/story debug").contains("[chat] Debug mode disabled"));
    }

    @Test
    void onlyOperatorsReloadToggleDebugSetFlagsAndEdit() throws Exception {
        // The player loses operator rights first, so each operator-only subcommand is refused,
        // while flag check still runs and the console can still reload.
        String out = LauncherRun.run(game(), "console deop Player", "/story reload", "/story reload starscript:calls",
            "/story debug", "/story flag set \"starscript:calls\" met", "/story edit text hi",
            "/story flag check \"starscript:calls\" met", "console story reload");

        // Each refused command's output must begin with the generic argument error, the same reply
        // an unknown subcommand gets.
        for (String line : new String[] {"reload", "reload starscript:calls", "debug", "flag set \"starscript:calls\" met", "edit text hi"}) {
            assertTrue(LauncherRun.after(out, "/story " + line).startsWith("[error] Incorrect argument for command\n"), out);
        }
        // The flag set was refused, so the later check must report the flag as missing.
        assertTrue(out.contains("[chat] You don't have flag: met"), out);
        assertTrue(out.contains("[console] Reloaded all stories"), out);
    }

    @Test
    void mistakesGetTheirErrorReplies() throws Exception {
        // Story lookups with an unknown id, a non-numeric choice index, a slot above the allowed
        // range and console calls each get their own reply.
        String out = LauncherRun.run(game(), "/story info starscript:nope", "/story start starscript:nope",
            "/story return starscript:nope", "/story choose x a starscript:calls", "/story slot select 12 starscript:calls",
            "console story progress", "console story list");

        // The three unknown-id commands run back to back, so their errors must appear in order
        // with each command echo between them.
        assertTrue(LauncherRun.after(out, "/story info starscript:nope").startsWith("[error] Story not found: starscript:nope\n> "
            + "/story start starscript:nope\n[error] Story not found: starscript:nope\n> /story return starscript:nope\n"
            + "[error] Story not found: starscript:nope\n"), out);
        assertTrue(out.contains("[error] Invalid choice index"), out);
        // Slot 12 is refused by the slot argument's range, whose upper bound the message gives as
        // 9.
        assertTrue(out.contains("[error] Integer must not be more than 9, found 12"), out);
        assertTrue(out.contains("> console story progress\n[error] This command must be run by a player"), out);
        // The console may list stories, with a [console] prefix, although progress needs a player.
        assertTrue(out.contains("[console] starscript:calls - Calls (2 nodes)"), out);
    }
}
