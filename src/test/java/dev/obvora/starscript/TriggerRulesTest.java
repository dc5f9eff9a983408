/*
 * Writes small stories in which each node waits on one trigger. It plays them in the launcher or
 * loads them directly, then checks which node each story reached. chain builds the usual story; a
 * few tests write their own JSON or set more fields. Progress is read from the "Current:" lines of
 * /story progress, often with a regex over the whole output. Counting is done by splitting on the
 * text and subtracting one.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.builder.StoryTriggerBuilder;
import dev.obvora.starscript.story.triggers.TriggerCache;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Trigger names, counts, auto-starts and values as a story writes them, played in the launcher. */
class TriggerRulesTest {
    /** A story whose node n<i> waits on the trigger with the fields triggers[i] (' for ") and next n<i+1>. */
    private static String chain(String... triggers) {
        StringBuilder nodes = new StringBuilder();
        for (int i = 0; i < triggers.length; i++) {
            // For chain("'type': 'x'") node n0 reads {'show_gui': false, 'triggers': [{'type':
            // 'x', 'next': 'n1'}]}; the text is built with single quotes so the trigger strings
            // need no escaping.
            nodes.append("'n" + i + "': {'show_gui': false, 'triggers': [{" + triggers[i] + ", 'next': 'n" + (i + 1) + "'}]}, ");
        }
        // The extra last node has no triggers, so a story that passed every trigger stays there;
        // reaching n<length> means all fired in order.
        return ("{'start_node': 'n0', 'nodes': {" + nodes + "'n" + triggers.length + "': {'show_gui': false}}}").replace('\'', '"');
    }

    @Test
    void aliasNamesFireOnTheWorldTickAndLevelReadsMinLevel() throws Exception {
        // Night is set with time 13000 and day with 30000, and progress must then show n2. Later,
        // goto y 110 passes height_above 100. Level 4 falls short of the player_level min_level 5
        // and level 5 fires it, reaching n5.
        String out = LauncherRun.runStory(chain("'type': 'night_only'", "'type': 'day_only'", "'type': 'day_count', 'day': 2",
                "'type': 'height_above', 'y': 100", "'type': 'player_level', 'min_level': 5"),
            "/story start starscript:s", "tick 20", "time 13000", "tick 20", "time 30000", "tick 20", "/story progress", "time 50000",
            "tick 20", "goto 0 110 0", "tick 20", "level 4", "level 5", "/story progress");

        // (?s) lets . cross newlines, so the pattern requires n2 in an earlier progress reply and
        // n5 in a later one.
        assertTrue(out.matches("(?s).*Current: n2.*Current: n5.*"), out);
    }

    @Test
    void builderTriggersFireOnVariablesRecipesRelicStatesAndBossPhases() throws Exception {
        Path game = LauncherRun.newGame();
        // The five %s slots take, in order, the builder JSON for nodes v, c, r, o and b, each
        // pointing at the next node.
        LauncherRun.story(game, "s", """
            {"start_node": "v", "relics": [{"id": "orb", "item": "minecraft:amethyst_shard"}],
             "bosses": [{"id": "golem", "name": "Golem", "base_entity": "minecraft:zombie", "phases": [
               {"threshold": 0.9, "phase_id": "scratched", "pause_combat": false}, {"threshold": 0.5, "phase_id": "cracked", "pause_combat": false}]}],
             "custom_recipes": [{"type": "shaped", "id": "lamp"}, {"type": "shaped", "id": "torch"}],
             "nodes": {
              "v": {"show_gui": false, "triggers": [%s], "choices": [{"text": "sad", "on_choice": [{"type": "set_var", "name": "mood", "value": "sad"}]},
                {"text": "happy", "on_choice": [{"type": "set_var", "name": "mood", "value": "happy"}]}]},
              "c": {"show_gui": false, "triggers": [%s], "choices": [{"text": "coin", "on_choice": [{"type": "increment_var", "name": "coins"}]}]},
              "r": {"show_gui": false, "triggers": [%s], "choices": [{"text": "torch", "on_choice": [{"type": "unlock_recipe", "recipe_id": "torch"}]},
                {"text": "lamp", "on_choice": [{"type": "unlock_recipe", "recipe_id": "lamp"}]}]},
              "o": {"show_gui": false, "triggers": [%s], "on_start": [{"type": "give_relic", "relic_id": "orb"}],
                "choices": [{"text": "dark", "on_choice": [{"type": "set_relic_state", "relic": "orb", "state": "corrupted"}]},
                {"text": "wake", "on_choice": [{"type": "set_relic_state", "relic": "orb", "state": "awakened"}]}]},
              "b": {"show_gui": false, "triggers": [%s], "on_start": [{"type": "spawn_boss", "boss_id": "golem"}]},
              "end": {"show_gui": false}}}""".formatted(StoryTriggerBuilder.variable("mood", "happy", "c").build().toJson(),
            StoryTriggerBuilder.counter("coins", 2, "r").build().toJson(), StoryTriggerBuilder.recipeUnlock("lamp", "o").build().toJson(),
            StoryTriggerBuilder.relicState("orb", "awakened", "b").build().toJson(),
            StoryTriggerBuilder.bossPhase("golem", "cracked", "end").build().toJson()));
        // Each wrong choice is shown not to fire: mood sad, one coin, the torch recipe and the
        // corrupted state. Only the right one moves on: mood happy, the second coin, the lamp
        // recipe, the awakened state. The first attack is expected to reach only the scratched
        // phase and the second the cracked phase the trigger waits for.
        String out = LauncherRun.run(game, "/story start starscript:s", "/story choose 0 v starscript:s", "/story progress",
            "/story choose 1 v starscript:s", "/story choose 0 c starscript:s", "/story progress", "/story choose 0 c starscript:s",
            "/story choose 0 r starscript:s", "/story progress", "/story choose 1 r starscript:s", "/story choose 0 o starscript:s",
            "/story progress", "/story choose 1 o starscript:s", "attack Golem 3", "/story progress", "attack Golem 8", "/story progress");

        // A progress reply after each wrong step and the final one must show v, c, r, o, b and end
        // in that order.
        assertTrue(out.matches("(?s).*Current: v.*Current: c.*Current: r.*Current: o.*Current: b.*Current: end.*"), out);
        String check = LauncherRun.output(false, "", "dev.obvora.starscript.tools.StoryValidationTool", game.resolve("config/starscript/stories/s.json").toString());
        // The validation tool must accept each trigger type the builder writes, not call it
        // unknown.
        assertFalse(check.matches("(?s).*Unknown trigger type '(variable|counter|recipe_unlock|boss_phase)'.*"), check);
    }

    @Test
    void worldTickTriggersReachAPlayerInTheOverworldWhileTheNetherIsLoaded() throws Exception {
        // The nether is loaded and the player moved back to the overworld before the story starts.
        // The rain, proximity and inventory triggers must still fire from the world tick.
        String out = LauncherRun.runStory(chain("'type': 'weather_change', 'event': 'rain_start'",
                "'type': 'proximity', 'x': 0.5, 'y': 0, 'z': 0.5, 'distance': 0.1", "'type': 'inventory_check', 'item': 'minecraft:torch'"),
            "dimension minecraft:the_nether", "dimension minecraft:overworld", "/story start starscript:s", "weather rain", "tick 20",
            "goto 0.5 0 0.5", "tick 20", "give minecraft:torch", "tick 20", "/story progress");

        // n3 means all three triggers fired; the proximity check needs the player within 0.1
        // blocks of (0.5, 0, 0.5), which the goto places exactly.
        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: n3"), out);
    }

    @Test
    void theTriggerCacheKeepsEveryTriggerOfATypeOnANode() {
        // Node a has two item_pickup triggers, for a torch and a stick, both looping back to a.
        Story story = Story.fromJson(JsonParser.parseString("""
            {"id": "s", "start_node": "a", "nodes": {"a": {"triggers": [{"type": "item_pickup", "item": "minecraft:torch", "next": "a"},
              {"type": "item_pickup", "item": "minecraft:stick", "next": "a"}]}}}""").getAsJsonObject());
        TriggerCache.buildCache(Map.of("s", story));

        // Both triggers must be kept, in the order written, not only the last one of that type.
        assertEquals(List.of("minecraft:torch", "minecraft:stick"), TriggerCache.getCompiledTriggers("s", "a", "item_pickup")
            .stream().map(trigger -> trigger.getStringData("item")).toList());
    }

    @Test
    void killsCountPerStoryAndTradesPerProfession() throws Exception {
        // Two zombies and a skeleton do not reach the zombie count of 3, so progress shows n0; the
        // third zombie moves on. A farmer trade does not count towards librarian, so the second
        // librarian trade gives n2.
        String out = LauncherRun.runStory(chain("'type': 'kill_entity', 'entity': 'minecraft:zombie', 'count': 3",
                "'type': 'village_trade', 'profession': 'minecraft:librarian', 'count': 2"),
            "/story start starscript:s", "kill zombie", "kill zombie", "kill skeleton", "/story progress", "kill zombie", "trade farmer",
            "trade librarian", "/story progress", "trade librarian", "/story progress");

        assertTrue(out.matches("(?s).*Current: n0.*Current: n1.*Current: n2.*"), out);
    }

    @Test
    void healthThresholdMovesEveryStoryAndNumbersParseUnderAGermanLocale() throws Exception {
        Path game = LauncherRun.newGame();
        for (String name : List.of("a", "b", "c")) {
            LauncherRun.story(game, name, chain("'type': 'health_threshold', 'threshold': 50"));
        }
        // Story "low" waits on a lower threshold of 20 and story "pig" on a pig within 5 blocks,
        // beside three stories at threshold 50.
        LauncherRun.story(game, "low", chain("'type': 'health_threshold', 'threshold': 20"));
        LauncherRun.story(game, "pig", chain("'type': 'entity_nearby', 'entity': 'minecraft:pig', 'radius': 5"));
        // Standard input is the steps plus "quit". The JVM runs with a German locale, which writes
        // decimals with a comma, so the story numbers must still parse.
        String out = LauncherRun.output(false, String.join("\n", List.of("/story start starscript:a", "/story start starscript:b", "/story start starscript:c",
                "/story start starscript:low", "/story start starscript:pig", "tick 10", "damage 14", "attack pig 1", "tick 10", "/story progress")) + "\nquit\n",
            "-Duser.language=de", "-Duser.country=DE", "net.fabricmc.loader.impl.launch.GameLauncher", game.toString());

        String progress = LauncherRun.after(out, "/story progress");
        // split with limit -1 keeps trailing empty strings, so pieces minus one counts every
        // "Current: n1", including one at the very end; 4 means a, b, c and pig moved on.
        assertEquals(4, progress.split("Current: n1", -1).length - 1, out);
        // The damage that moved the threshold-50 stories must not move the threshold-20 one.
        assertTrue(progress.contains("starscript:low\n[chat]   Current: n0"), out);
    }

    @Test
    void autoStartWorksForEveryTriggerType() throws Exception {
        Path game = LauncherRun.newGame();
        // Fifteen trigger types; the last, item_used for an apple, is never matched by any step
        // and serves as a control that must not auto-start.
        List<String> triggers = List.of("'type': 'item_used', 'item': 'minecraft:stick'", "'type': 'item_pickup', 'item': 'minecraft:torch'",
            "'type': 'crafting', 'item': 'minecraft:bread'", "'type': 'block_break', 'block': 'minecraft:stone'",
            "'type': 'block_place', 'block': 'minecraft:torch'", "'type': 'block_interact', 'block': 'minecraft:chest'",
            "'type': 'dimension_enter', 'dimension': 'minecraft:the_nether'", "'type': 'advancement', 'advancement': 'minecraft:story/mine_stone'",
            "'type': 'player_level', 'level': '5'", "'type': 'village_trade', 'profession': 'minecraft:farmer'", "'type': 'timed', 'seconds': '1'",
            "'type': 'health_threshold', 'threshold': 50", "'type': 'inventory_check', 'item': 'minecraft:torch'",
            "'type': 'entity_nearby', 'entity': 'minecraft:pig', 'radius': 5", "'type': 'item_used', 'item': 'minecraft:apple'");
        for (int i = 0; i < triggers.size(); i++) {
            // This relies on chain writing node n0 as "n0": { after the quote swap, so the flag
            // lands inside n0.
            LauncherRun.story(game, "s" + i, chain(triggers.get(i)).replace("\"n0\": {", "\"n0\": {\"auto_start_trigger\": true, "));
        }
        String out = LauncherRun.run(game, "use minecraft:stick", "give minecraft:torch", "craft minecraft:bread", "break minecraft:stone",
            "place minecraft:torch", "useblock minecraft:chest", "dimension minecraft:the_nether", "advance story/mine_stone", "level 5",
            "trade farmer", "tick 20", "damage 12", "attack pig 1", "tick 20", "/story progress");

        String progress = LauncherRun.after(out, "/story progress");
        // triggers.size() - 1 is 14: every story but the apple one must auto-start and then reach
        // n1.
        assertEquals(triggers.size() - 1, progress.split("Current: n1", -1).length - 1, out);
        // The apple story was never started, so it must not appear in progress at all.
        assertFalse(progress.contains("starscript:s14"), out);
    }

    @Test
    void aMalformedTriggerValueLeavesThatStoryOutAndLoadsTheOthers() throws Exception {
        Path game = LauncherRun.newGame();
        // The level "ten" is not a number, so story bad must fail to load while story s, with a
        // numeric level, loads.
        LauncherRun.story(game, "bad", chain("'type': 'player_level', 'level': 'ten'"));
        LauncherRun.story(game, "s", chain("'type': 'player_level', 'level': 5"));
        String out = LauncherRun.run(game, "/story list", "/story start starscript:s", "level 4", "/story progress", "level 5", "/story progress");

        // Output starting with [ready] shows the launcher still started, and the bad story is
        // absent from the list.
        assertTrue(out.startsWith("[ready]") && !out.contains("starscript:bad"), out);
        assertTrue(out.matches("(?s).*Current: n0.*Current: n1.*"), out);
    }
}
