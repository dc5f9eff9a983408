/*
 * Tests the story engine end to end. Each test composes a story from node fragments, runs it
 * through the launcher with /story commands and game-event lines, and reads the node printed by
 * the final /story progress. run wraps the nodes in a story with start node a and the lore rune,
 * written as starscript:s, and node builds each fragment with its id as its text and the GUI off.
 * The last test instead runs the launcher twice on one game folder, so progress must survive
 * between the two processes.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class EngineTest {
    /** Runs the lines on a new game holding the story "starscript:s" (with the lore "rune") and returns the output. */
    private static String run(String nodes, String... lines) throws Exception {
        // The nodes string is spliced in as the body of the nodes object, so the caller must join
        // fragments with commas.
        return LauncherRun.runStory("{\"start_node\": \"a\", \"lore_entries\": [{\"id\": \"rune\"}], \"nodes\": {" + nodes + "}}", lines);
    }

    private static String node(String id, String rest) {
        // Any rest must begin with a comma, since it follows show_gui directly; node("b", "")
        // yields "b": {"text": ["b"], "show_gui": false}.
        return "\"" + id + "\": {\"text\": [\"" + id + "\"], \"show_gui\": false" + rest + "}";
    }

    @Test
    void choiceSkipsHiddenChoiceAndWeightedOutcomePicksByFlag() throws Exception {
        // Index 0 at a must mean Go, because Hidden requires the unset flag secret and is left
        // out; Go sets brave and leads to b. At b the first outcome needs not:brave and fails,
        // while the second needs brave and passes, so the story lands on bold rather than meek or
        // x.
        String out = run(node("a", ", \"choices\": [{\"text\": \"Hidden\", \"requires\": [\"secret\"], \"next\": \"x\"},"
                + " {\"text\": \"Go\", \"flag\": \"brave\", \"next\": \"b\"}]") + ","
            + node("b", ", \"choices\": [{\"text\": \"Roll\", \"weighted_outcomes\": ["
                + "{\"next\": \"meek\", \"condition\": \"not:brave\"}, {\"next\": \"bold\", \"condition\": \"brave\"}]}]") + ","
            + node("bold", "") + "," + node("meek", "") + "," + node("x", ""),
            "/story start starscript:s", "/story choose 0 a starscript:s", "/story choose 0 b starscript:s", "/story progress");

        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: bold"), out);
    }

    @Test
    void killLoreFromAnIfActionAndTickChecksAdvance() throws Exception {
        // Killing a zombie moves a to b. Choosing at b runs the if, whose flag blind was never set
        // and so reads false, which unlocks rune and fires lore_discover to c. The three torches,
        // the pig within radius 5 and the damage are each followed by tick 10, stepping c to d, d
        // to e and e to f.
        String out = run(node("a", ", \"triggers\": [{\"type\": \"kill_entity\", \"entity\": \"minecraft:zombie\", \"next\": \"b\"}]") + ","
            + node("b", ", \"triggers\": [{\"type\": \"lore_discover\", \"lore\": \"rune\", \"next\": \"c\"}],"
                + " \"choices\": [{\"text\": \"Read\", \"on_choice\": [{\"type\": \"if\", \"condition\": {\"flag\": \"blind\", \"value\": false},"
                + " \"then\": [{\"type\": \"unlock_lore\", \"lore_id\": \"rune\"}]}]}]") + ","
            + node("c", ", \"triggers\": [{\"type\": \"inventory_check\", \"item\": \"minecraft:torch\", \"count\": 3, \"next\": \"d\"}]") + ","
            + node("d", ", \"triggers\": [{\"type\": \"entity_nearby\", \"entity\": \"minecraft:pig\", \"radius\": 5, \"next\": \"e\"}]") + ","
            + node("e", ", \"triggers\": [{\"type\": \"health_threshold\", \"threshold\": 50, \"next\": \"f\"}]") + "," + node("f", ""),
            "/story start starscript:s", "kill zombie", "/story choose 0 b starscript:s", "give minecraft:torch 3", "tick 10",
            "attack pig 1", "tick 10", "damage 12", "tick 10", "/story progress");

        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: f"), out);
    }

    @Test
    void advancementAndVillagerTradeAdvance() throws Exception {
        // The village_trade trigger has count 2, so both trade lines are needed before b advances
        // to c.
        String out = run(node("a", ", \"triggers\": [{\"type\": \"advancement\", \"advancement\": \"minecraft:story/mine_stone\", \"next\": \"b\"}]") + ","
            + node("b", ", \"triggers\": [{\"type\": \"village_trade\", \"profession\": \"minecraft:farmer\", \"count\": 2, \"next\": \"c\"}]") + ","
            + node("c", ""),
            "/story start starscript:s", "advance story/mine_stone", "trade farmer", "trade farmer", "/story progress");

        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: c"), out);
    }

    @Test
    void pausedStoryIgnoresTriggersUntilResumed() throws Exception {
        // The first torch arrives while the story is paused and must not advance it; the second,
        // given after resume, moves a to b.
        String out = run(node("a", ", \"triggers\": [{\"type\": \"item_pickup\", \"item\": \"minecraft:torch\", \"next\": \"b\"}]") + ","
            + node("b", ""),
            "/story start starscript:s", "/story pause starscript:s", "give minecraft:torch", "/story progress",
            "/story resume starscript:s", "give minecraft:torch", "/story progress");

        // after starts at the first progress echo. The pattern, with dot matching newlines,
        // therefore needs Current: a from that report, followed later by Current: b from the
        // second.
        assertTrue(LauncherRun.after(out, "/story progress").matches("(?s).*Current: a.*Current: b.*"), out);
    }

    @Test
    void selectedSlotIsContinuedByStart() throws Exception {
        Path game = LauncherRun.newGame();
        LauncherRun.story(game, "s", "{\"start_node\": \"a\", \"nodes\": {" + node("a", ", \"choices\": [{\"text\": \"Go\", \"next\": \"b\"}]")
            + "," + node("b", "") + "}}");
        // This first run only records the choice from a to b in the game folder, and its output is
        // discarded.
        LauncherRun.run(game, "/story start starscript:s", "/story choose 0 a starscript:s");
        // A second process on the same folder selects slot 0 before starting, and start is
        // expected to continue from b rather than restart at a.
        String out = LauncherRun.run(game, "/story slot select 0 starscript:s", "/story start starscript:s", "/story progress");

        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: b"), out);
    }
}
