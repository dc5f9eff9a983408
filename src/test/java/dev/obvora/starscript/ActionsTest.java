/*
 * Each test starts one story built around a few action types and sends launcher commands such as
 * choices, movement, damage or item use. It then checks the output lines, often only those after a
 * given command. This covers both what an action prints and where it moves the story.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

/** Each story action type run from a small story in the launcher, checked by what the player sees. */
class ActionsTest {
    @Test
    void itemActionsGiveItemsRunCommandsTeleportAndMessage() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "custom_recipes": [{"type": "shaped", "id": "lamp", "name": "Lamp"}],
             "nodes": {"a": {"text": ["a"], "show_gui": false, "on_start": [
               {"type": "give_item", "item": "minecraft:written_book", "title": "Log", "author": "Ann", "pages": ["p1"]},
               {"type": "give_item", "item": "minecraft:apple", "count": 3},
               {"type": "run_command", "command": "story progress"},
               {"type": "teleport", "x": 5, "y": 6, "z": 7},
               {"type": "send_message", "message": "hello"},
               {"type": "unlock_recipe", "recipe_id": "lamp"}]}}}""",
            "/story start starscript:s");

        // The written book's title is shown in quotes. The run_command action prints the same
        // progress header as the /story progress command.
        assertTrue(out.contains("[item] +1 minecraft:written_book \"Log\"\n[item] +3 minecraft:apple\n"
            + "[chat] === Your Story Progress ===\n"), out);
        assertTrue(out.contains("[teleport] 5.00 6.00 7.00\n"), out);
        // unlock_recipe finds "lamp" among the story's custom_recipes and announces it by its
        // name, Lamp.
        assertTrue(out.contains("[chat] hello\n[chat] ✦ Recipe Unlocked! ✦\n[chat] Lamp\n"), out);
    }

    /**
     * f1 is set and then removed, leaving only f2, so the flag check prints "yes". n goes from 4
     * to 4 + 2 = 6, so "n > 6" fails and "small" prints.
     */
    @Test
    void flagsAndVariablesAreSetAndConditionalsChooseTheirBranch() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "on_start": [
               {"type": "set_flag", "flag": "f1"}, {"type": "set_flag", "flag": "f2"}, {"type": "remove_flag", "flag": "f1"},
               {"type": "set_var", "name": "n", "value": 4}, {"type": "set_var", "name": "b", "bool_value": true},
               {"type": "set_var", "name": "t", "string_value": "x"}, {"type": "set_var", "name": "i", "int_value": 9},
               {"type": "increment_var", "name": "n", "amount": 2}, {"type": "remove_var", "name": "i"},
               {"type": "if", "condition": {"type": "flag", "flag": "f2"},
                "then": [{"type": "send_message", "message": "yes"}], "else": [{"type": "send_message", "message": "no"}]},
               {"type": "conditional", "condition": {"type": "variable", "name": "n", "operator": ">", "value": 6},
                "then": [{"type": "send_message", "message": "big"}], "else": [{"type": "send_message", "message": "small"}]}]}}}""",
            "/story start starscript:s", "/story progress");

        assertTrue(out.contains("[chat] yes\n[chat] small\n"), out);
        // Every value is stored as a string, whichever key set it (bool_value, string_value or
        // value). i is missing because remove_var dropped it after int_value set it to 9.
        assertTrue(out.contains("variablesJson={\"b\":\"true\",\"t\":\"x\",\"n\":\"6\"}]"), out);
        assertTrue(out.contains("Flags: f2\n"), out);
    }

    /**
     * Choice 0 on a calls sub, choice 0 on sub returns to a, and choice 1 on a jumps to end. Each
     * step is checked through the Current line of the progress report that follows it.
     */
    @Test
    void callReturnsToTheCallerAndJumpMovesOn() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {
              "a": {"text": ["a"], "show_gui": false, "choices": [{"text": "call", "on_choice": [{"type": "call", "node": "sub"}]},
                                                                 {"text": "jump", "on_choice": [{"type": "jump", "node": "end"}]}]},
              "sub": {"text": ["sub"], "show_gui": false, "choices": [{"text": "back", "on_choice": [{"type": "return"}]}]},
              "end": {"text": ["end"], "show_gui": false}}}""",
            "/story start starscript:s", "/story choose 0 a starscript:s", "/story progress",
            "/story choose 0 sub starscript:s", "/story progress", "/story choose 1 a starscript:s", "/story progress");

        assertTrue(LauncherRun.after(out, "/story choose 0 a starscript:s").contains("Current: sub\n"), out);
        assertTrue(LauncherRun.after(out, "/story choose 0 sub starscript:s").contains("Current: a\n"), out);
        assertTrue(LauncherRun.after(out, "/story choose 1 a starscript:s").contains("Current: end\n"), out);
    }

    @Test
    void sceneAndScreenshakeActionsSendTheirPayloads() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "show_gui": false, "on_start": [
               {"type": "scene_transition", "transition": "fade", "duration": 30, "color": "red", "direction": "in"},
               {"type": "scene_overlay", "overlay": "vignette", "intensity": 0.75, "duration": 50, "fade_in": 5, "fade_out": 6},
               {"type": "scene", "transition": "wipe", "transition_duration": 10, "color": "#00FF00", "overlay": "blur", "overlay_duration": 20},
               {"type": "screenshake", "duration": 15, "strength": 3}]}}}""",
            "/story start starscript:s");

        // The colour name red arrives as 16711680, which is 0xFF0000. The overlay type is none
        // because this action sets only a transition.
        assertTrue(out.contains("[transitionType=fade, transitionDuration=30, transitionColor=16711680, transitionDirection=in, "
            + "overlayType=none,"), out);
        // An overlay-only action leaves the transition fields at none, 0, 0 and direction out.
        assertTrue(out.contains("[transitionType=none, transitionDuration=0, transitionColor=0, transitionDirection=out, "
            + "overlayType=vignette, overlayIntensity=0.75, overlayDuration=50, overlayFadeIn=5, overlayFadeOut=6]"), out);
        // The combined scene action reads "#00FF00" as 65280 (0x00FF00). With no intensity given,
        // it reports an overlay intensity of 0.5.
        assertTrue(out.contains("[transitionType=wipe, transitionDuration=10, transitionColor=65280, transitionDirection=out, "
            + "overlayType=blur, overlayIntensity=0.5, overlayDuration=20,"), out);
        // The strength of 3 arrives in the payload as intensity 3.0.
        assertTrue(out.contains("SimpleScreenshakePayload[duration=15, intensity=3.0]"), out);
    }

    @Test
    void bossArenaAndDeathHandlerActions() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "bosses": [{"id": "golem", "name": "Golem", "base_entity": "minecraft:zombie"}],
             "nodes": {"a": {"text": ["a"], "show_gui": false, "on_start": [
                 {"type": "spawn_boss", "boss_id": "golem", "x": 3, "y": 0, "z": 4}, {"type": "lock_arena", "radius": 5},
                 {"type": "enable_death_handler", "death_node": "dead", "retry_node": "b"}]},
               "dead": {"text": ["dead"], "show_gui": false, "on_start": [{"type": "death_retry"}]},
               "b": {"text": ["b"], "show_gui": false, "on_start": [{"type": "unlock_arena"}, {"type": "disable_death_handler"}]}}}""",
            "/story start starscript:s", "goto 20 0 0", "tick", "damage 100", "/story progress", "damage 100");

        // x and z are centred in their block (3 becomes 3.50, 4 becomes 4.50), while y stays 0.
        assertTrue(out.contains("[spawn] minecraft:zombie Golem at 3.50 0.00 4.50\n"), out);
        // At x 20 the player is outside the arena radius of 5, so the next tick teleports them to
        // 0.50 0.50 0.50.
        assertTrue(LauncherRun.after(out, "tick").startsWith("[teleport] 0.50 0.50 0.50\n"), out);
        // The fatal damage sends the story to dead, whose death_retry moves it to the retry node
        // b. b's unlock_arena prints the leave message, and the player's health is back at 20.0.
        assertTrue(LauncherRun.after(out, "damage 100").startsWith("[chat] You are free to leave.\n"), out);
        assertTrue(LauncherRun.after(out, "damage 100").contains("[health] 20.0\n"), out);
        assertTrue(out.contains("Current: b\n"), out);
        // b also disabled the death handler, so the second 100 damage leaves health at 0.0 with no
        // retry.
        assertTrue(LauncherRun.after(LauncherRun.after(out, "damage 100"), "damage 100").startsWith("[health] 0.0\n"), out);
    }

    /**
     * give_relic hands over an amethyst shard, and set_relic_state announces the Awakened state.
     * The dark choice sets the alignment that a's relic_alignment_change trigger waits for, which
     * moves the story to b. In b, the act choice fires the use event that b's relic_activate
     * trigger waits for, which moves the story to c.
     */
    @Test
    void relicActionsWorkOnTheCurrentStorysRelic() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "relics": [{"id": "orb", "name": "Orb", "awakened": {}, "alignment": {"states": ["pure", "dark"]}}],
             "nodes": {"a": {"text": ["a"], "show_gui": false,
                 "on_start": [{"type": "give_relic", "relic_id": "orb"}, {"type": "set_relic_state", "relic": "orb", "state": "awakened"}],
                 "triggers": [{"type": "relic_alignment_change", "relic": "orb", "state": "dark", "next": "b"}],
                 "choices": [{"text": "dark", "on_choice": [{"type": "set_relic_alignment", "relic": "orb", "state": "dark"}]}]},
               "b": {"text": ["b"], "show_gui": false, "triggers": [{"type": "relic_activate", "relic": "orb", "event": "use", "next": "c"}],
                 "choices": [{"text": "act", "on_choice": [{"type": "relic_activate", "relic": "orb", "event": "use"}]}]},
               "c": {"text": ["c"], "show_gui": false}}}""",
            "/story start starscript:s", "/story choose 0 a starscript:s", "/story progress",
            "/story choose 0 b starscript:s", "/story progress");

        assertTrue(out.contains("[item] +1 minecraft:amethyst_shard\n[chat] The relic transforms into its Awakened state!\n"), out);
        assertTrue(LauncherRun.after(out, "/story choose 0 a starscript:s").contains("Current: b\n"), out);
        assertTrue(LauncherRun.after(out, "/story choose 0 b starscript:s").contains("Current: c\n"), out);
    }

    /**
     * The clock is bound for node b only, and lore "stone" is announced by its title, Old Stone.
     */
    @Test
    void bindUnbindAndLoreActions() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "lore_entries": [{"id": "stone", "title": "Old Stone"}],
             "nodes": {"a": {"text": ["a"], "show_gui": false, "choices": [{"text": "go", "next": "b"}], "on_start": [
                 {"type": "give_item", "item": "minecraft:clock"}, {"type": "bind_item", "item": "minecraft:clock", "allowed_nodes": ["b"]},
                 {"type": "unlock_lore", "lore_id": "stone"}]},
               "b": {"text": ["b"], "show_gui": false, "triggers": [{"type": "item_used", "item": "minecraft:clock", "next": "c"}]},
               "c": {"text": ["c"], "show_gui": false, "on_start": [{"type": "unbind_item", "item": "minecraft:clock"}]}}}""",
            "/story start starscript:s", "use minecraft:clock", "/story choose 0 a starscript:s", "use minecraft:clock");

        assertTrue(out.contains("[chat] Clock has been bound to your story.\n[chat] ✦ Lore Discovered ✦\n[chat] Old Stone\n"), out);
        // At node a the bound clock is refused with the action-bar message.
        assertTrue(LauncherRun.after(out, "use minecraft:clock").startsWith("[actionbar] This item cannot be used yet.\n"), out);
        String used = LauncherRun.after(LauncherRun.after(out, "use minecraft:clock"), "use minecraft:clock");
        // After the go choice reaches b, using the clock completes b's item_used trigger. The
        // story moves to c, whose on_start unbinds the clock.
        assertTrue(used.startsWith("[chat] [Story] Objective completed!\n[chat] Item unbound.\n"), out);
    }
}
