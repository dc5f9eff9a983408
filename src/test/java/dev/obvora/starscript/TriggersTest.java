/*
 * Plays each trigger type as the player would in the launcher and checks that the story moves
 * through every node in order. play builds the story from short trigger specs, runs the steps with
 * /story progress added at the end, and asserts both the final node and the count of "Objective
 * completed!" messages. The tests group the types into items and blocks, combat and levels,
 * world-tick checks and relics.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Each trigger type fires from what the player does in the launcher and moves the story on. */
class TriggersTest {
    /**
     * Plays the lines, then "/story progress", on a game holding the story "starscript:s" whose node n<i> waits on
     * triggers[i] ("type 'field': value, ..." with ' for ", optionally "| on_start actions") with next n<i+1>, and
     * asserts that every trigger fired once in order. extra holds further story fields.
     */
    private static String play(Path game, String extra, String[] triggers, String... lines) throws Exception {
        StringBuilder nodes = new StringBuilder();
        for (int i = 0; i < triggers.length; i++) {
            // Adding "|" before the split, with limit -1, ensures parts[1] always exists.
            // "item_used 'item': 'x'" gives ["item_used 'item': 'x'", ""], so on_start becomes [].
            // "a | {...}" gives ["a ", " {...}", ""].
            String[] parts = (triggers[i] + "|").split("\\|", -1);
            // A spec that is only a type word, such as "night_only", gives one part, so the
            // trigger gets just its type and next.
            String[] type = parts[0].split(" ", 2);
            nodes.append("'n" + i + "': {'show_gui': false, 'on_start': [" + parts[1] + "], 'triggers': [{'type': '" + type[0]
                + "', " + (type.length > 1 ? type[1] + ", " : "") + "'next': 'n" + (i + 1) + "'}]}, ");
        }
        // extra is pasted right after start_node, so it must begin with a comma, as the relic and
        // boss tests do.
        LauncherRun.story(game, "s", ("{'start_node': 'n0'" + extra + ", 'nodes': {" + nodes + "'n" + triggers.length
            + "': {'show_gui': false}}}").replace('\'', '"'));
        // copyOf leaves one empty slot at the end, which receives the progress command.
        String[] all = Arrays.copyOf(lines, lines.length + 1);
        all[lines.length] = "/story progress";
        String out = LauncherRun.run(game, all);
        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: n" + triggers.length), out);
        // The bracket is escaped because split takes a regex; one completion message per trigger
        // means none fired twice.
        assertEquals(triggers.length, out.split("\\[Story] Objective completed!", -1).length - 1, out);
        return out;
    }

    @Test
    void itemAndBlockTriggers() throws Exception {
        // Two torches and then one reach the pickup count of 3. Stone is broken twice for its
        // count of 2. Placing dirt must not fire the torch placement.
        play(LauncherRun.newGame(), "", new String[] {"item_used 'item': 'minecraft:stick'", "item_pickup 'item': 'minecraft:torch', 'count': 3",
                "item_obtain 'item': 'minecraft:dirt'", "crafting 'item': 'minecraft:bread'", "block_interact 'block': 'minecraft:chest'",
                "block_break 'block': 'minecraft:stone', 'count': 2", "block_place 'block': 'minecraft:torch'",
                "dimension_enter 'dimension': 'minecraft:the_nether'"},
            "/story start starscript:s", "use minecraft:stick", "give minecraft:torch 2", "give minecraft:torch", "give minecraft:dirt",
            "craft minecraft:bread", "useblock minecraft:chest", "break minecraft:stone", "break minecraft:stone",
            "place minecraft:dirt", "place minecraft:torch", "dimension minecraft:the_nether");
    }

    @Test
    void combatAndLevelTriggersAndAnAutoStart() throws Exception {
        Path game = LauncherRun.newGame();
        // Story "auto" starts itself on a spider kill, which the final "kill spider" step provides
        // after story s is done.
        LauncherRun.story(game, "auto", """
            {"start_node": "a", "nodes": {"a": {"show_gui": false, "auto_start_trigger": true,
              "triggers": [{"type": "kill_entity", "entity": "minecraft:spider", "next": "b"}]}, "b": {"show_gui": false}}}""");
        // The boss node's on_start spawns golem, and its kill trigger names the boss as
        // starscript:s:golem. Level 3 is below the level '5' and level 5 fires it.
        String out = play(game, ", 'bosses': [{'id': 'golem', 'name': 'Golem', 'base_entity': 'minecraft:zombie'}]",
            new String[] {"kill_entity 'entity': 'minecraft:zombie'", "entity_kill 'entity': 'minecraft:skeleton'",
                "mob_kill 'mob': 'minecraft:creeper'", "boss_kill 'boss': 'starscript:s:golem' | {'type': 'spawn_boss', 'boss_id': 'golem'}",
                "player_level 'level': '5'", "advancement 'advancement': 'minecraft:story/mine_stone'",
                "village_trade 'profession': 'minecraft:farmer'"},
            "/story start starscript:s", "kill zombie", "kill skeleton", "kill creeper", "kill Golem", "level 3", "level 5",
            "advance story/mine_stone", "trade farmer", "kill spider");

        // play returns the full output, so this can check that the auto-started story reached b
        // from the same run.
        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: b"), out);
    }

    @Test
    void worldTickTriggers() throws Exception {
        // Each position, time, weather, effect or damage change is followed by a tick step so the
        // world-tick checks run with the new state.
        play(LauncherRun.newGame(), "", new String[] {"timed 'seconds': '1'", "proximity 'x': 10, 'y': 0, 'z': 0, 'distance': 3",
                "weather_change 'event': 'rain_start'", "time_change 'event': 'dusk'", "night_time", "day_number 'day': 1", "day_time",
                "region_enter 'region': 'region_2_0'", "biome_discover 'biome': 'minecraft:desert'",
                "structure_enter 'structure': 'minecraft:village_plains'", "has_effect 'effect': 'minecraft:speed'",
                "potion_effect 'effect': 'minecraft:speed'", "health_below 'threshold': 10", "low_health", "health_above 'threshold': 1",
                "depth 'y': 5", "depth_below 'y': -10", "deep_underground", "deepslate_level", "altitude_above 'y': 100", "high_altitude"},
            "/story start starscript:s", "tick 20", "goto 10 0 0", "tick 20", "weather rain", "tick 20", "time 13000", "tick 20",
            "time 30000", "tick 40", "goto 2500 64 0", "tick 20", "biome minecraft:desert", "goto 2600 64 0", "tick 20",
            "structure minecraft:village_plains", "goto 2605 64 0", "tick 20", "effect minecraft:speed", "tick 40", "damage 12", "tick 20",
            "damage 4", "tick 20", "goto 0 5 0", "tick 20", "goto 0 -10 0", "tick 20", "goto 0 -40 0", "tick 20", "goto 0 -60 0", "tick 20",
            "goto 0 100 0", "tick 20", "goto 0 130 0", "tick 20");
    }

    @Test
    void relicTriggers() throws Exception {
        // The lore entry, relic abilities, synergy and upgrade path are set in extra. Triggers
        // such as reveal_lore, relic_synergy and relic_near_structure have something to meet. The
        // last node sets ripe, the flag orb's upgrade path requires.
        play(LauncherRun.newGame(), """
            , 'lore_entries': [{'id': 'rune'}], 'relics': [{'id': 'orb', 'item': 'minecraft:amethyst_shard', 'lore_unlock': 'rune',
              'abilities': [{'type': 'detect_structure', 'structure': 'minecraft:ancient_city', 'range': 32}],
              'synergies': [{'relics': ['orb'], 'effect': 'glow'}], 'upgrade_paths': [{'requires_flag': 'ripe', 'upgrade_to': 'orb2'}]},
              {'id': 'orb2', 'item': 'minecraft:amethyst_shard'}]""",
            new String[] {"relic_obtain 'relic': 'orb' | {'type': 'give_relic', 'story_id': 'starscript:s', 'relic_id': 'orb'}",
                "relic_in_inventory 'relic': 'orb'", "relic_synergy 'effect': 'glow'", "relic_equipped 'relic': 'orb'",
                "relic_use 'relic': 'orb'", "relic_used 'relic': 'orb'", "relic_activate 'relic': 'orb'", "reveal_lore 'lore_id': 'rune'",
                "relic_near_structure 'relic': 'orb', 'structure': 'minecraft:ancient_city'",
                "relic_activate 'relic': 'bell', 'event': 'ring' | {'type': 'relic_activate', 'relic': 'bell', 'event': 'ring'}",
                "relic_state_change 'relic': 'orb', 'state': 'awakened' | {'type': 'set_relic_state', 'story_id': 'starscript:s', 'relic': 'orb', 'state': 'awakened'}",
                "relic_alignment_change 'relic': 'orb', 'state': 'dark' | {'type': 'set_relic_alignment', 'story_id': 'starscript:s', 'relic': 'orb', 'state': 'dark'}",
                "relic_channel_complete 'relic': 'orb2' | {'type': 'set_flag', 'flag': 'ripe'}"},
            "/story start starscript:s", "tick", "tick", "use minecraft:amethyst_shard", "use minecraft:amethyst_shard",
            "use minecraft:amethyst_shard", "structure minecraft:ancient_city", "use minecraft:amethyst_shard", "tick");
    }
}
