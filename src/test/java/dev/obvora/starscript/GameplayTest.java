/*
 * Exercises gameplay systems driven by story data: boss phases and loot, arena locking, item
 * bindings, auto-unlocked recipes, proximity lore and analytics. Most tests pass one JSON story to
 * LauncherRun.runStory and check the launcher's echo after particular input lines. The analytics
 * test instead runs the mod in this JVM. It points FabricLoader at a game folder, initialises
 * Starscript, builds a server and player, executes commands, then fires the disconnect event
 * before reading StoryAnalytics.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.obvora.starscript.story.analytics.StoryAnalytics;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class GameplayTest {
    @Test
    void bossPhaseRunsItsEffectsPausesThenDropsLootOnDeath() throws Exception {
        // The only phase fires at threshold 0.5, sends the story to node b and has zero pause
        // duration. The drop's min and max counts are equal, so exactly two diamonds are expected.
        String out = LauncherRun.runStory("""
            {"start_node": "a", "bosses": [{"id": "golem", "name": "Golem", "base_entity": "minecraft:zombie", "show_boss_bar": false,
               "drops": [{"item": "minecraft:diamond", "min_count": 2, "max_count": 2}],
               "phases": [{"threshold": 0.5, "dialogue": "It cracks!", "pause_duration": 0, "trigger_node": "b"}]}],
             "nodes": {"a": {"text": ["a"], "show_gui": false, "on_start": [{"type": "spawn_boss", "boss_id": "golem"}]},
                       "b": {"text": ["b"], "show_gui": false}}}""",
            "/story start starscript:s", "attack Golem 5", "attack Golem 8", "attack Golem 3", "tick", "attack Golem 3",
            "/story progress", "kill Golem");

        String phase = LauncherRun.after(out, "attack Golem 8");
        // The first hit of 5 leaves health above the phase threshold, so no action bar line
        // follows it.
        assertFalse(LauncherRun.after(out, "attack Golem 5").startsWith("[actionbar]"), out);
        // The hit of 8 crosses the threshold. Its output must begin with the particle, then carry
        // the sound and the phase dialogue, and include a vignette overlay.
        assertTrue(phase.startsWith("[particle] minecraft:soul_fire_flame x1 at ")
            && phase.contains("\n[sound] minecraft:entity.wither.spawn\n[actionbar] It cracks!"), out);
        assertTrue(phase.contains("overlayType=vignette"), out);
        // after stops at the first hit of 3. Health is still the 7.0 left by the hits of 5 and 8,
        // so that hit takes nothing while the phase holds.
        assertTrue(LauncherRun.after(out, "attack Golem 3").startsWith("[attack] Golem health 7.0"), out);
        // Once a tick has passed, the repeated hit of 3 lands and takes health from 7.0 to 4.0.
        assertTrue(LauncherRun.after(out, "tick").contains("> attack Golem 3\n[attack] Golem health 4.0"), out);
        assertTrue(out.contains("Current: b"), out);
        // Killing the boss spawns the two diamonds as one item entity at 0.50 0.00 0.50.
        assertTrue(LauncherRun.after(out, "kill Golem").startsWith("[spawn] minecraft:item 2 diamond at 0.50 0.00 0.50"), out);
    }

    @Test
    void arenaTemplateFillsTheRadiusLeftOut() throws Exception {
        // lock_arena gives only a template, so the radius has to come from duel.
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "show_gui": false,
              "on_start": [{"type": "lock_arena", "template": "duel"}]}}}""",
            "/story start starscript:s", "goto 10 0 0", "tick", "goto 40 0 0", "tick");

        // At x 10 the tick prints nothing and the next echo follows at once, so the player is
        // inside the arena. At x 40 the tick teleports them back to 0.50 0.50 0.50.
        assertTrue(LauncherRun.after(out, "goto 10 0 0").startsWith("> tick\n> goto 40 0 0\n"), out);
        assertTrue(LauncherRun.after(out, "goto 40 0 0").contains("[teleport] 0.50 0.50 0.50"), out);
    }

    @Test
    void boundItemsAreRefusedOutsideTheirNodes() throws Exception {
        // The story-level binding lets the compass work only in node b, with its own message. The
        // on_start bind gives the clock the same limit but no message, and the third bind names
        // minecraft:clokc with no node list.
        String out = LauncherRun.runStory("""
            {"start_node": "a", "item_bindings": [{"item": "minecraft:compass", "allowed_nodes": ["b"], "disabled_message": "Not yet."}],
             "nodes": {"a": {"text": ["a"], "show_gui": false,
                 "on_start": [{"type": "give_item", "item": "minecraft:clock"},
                              {"type": "bind_item", "item": "minecraft:clock", "story_id": "starscript:s", "allowed_nodes": ["b"]},
                              {"type": "bind_item", "item": "minecraft:clokc", "story_id": "starscript:s"}],
                 "triggers": [{"type": "item_used", "item": "minecraft:compass", "next": "b"},
                              {"type": "item_used", "item": "minecraft:stick", "next": "b"}]},
               "b": {"text": ["b"], "show_gui": false, "triggers": [{"type": "item_used", "item": "minecraft:compass", "next": "c"}]},
               "c": {"text": ["c"], "show_gui": false}}}""",
            "/story start starscript:s", "use minecraft:clock", "use minecraft:compass", "/story progress",
            "use minecraft:stick", "use minecraft:compass", "/story progress");

        // No output may report air as bound, whatever item ids the binds name.
        assertFalse(out.contains("Air has been bound"), out);
        // The clock was bound without a message, so it is refused in a with the default text.
        assertTrue(LauncherRun.after(out, "use minecraft:clock").startsWith("[actionbar] This item cannot be used yet."), out);
        // The compass is refused with its own message, and the progress echo follows directly, so
        // its item_used trigger did not fire.
        assertTrue(LauncherRun.after(out, "use minecraft:compass").startsWith("[actionbar] Not yet.\n> /story progress"), out);
        assertTrue(LauncherRun.after(out, "/story progress").contains("Current: a"), out);
        // The stick trigger moves a to b, where the compass is allowed and its trigger moves b to
        // c.
        assertTrue(out.contains("Current: c"), out);
    }

    @Test
    void recipeUnlocksOnlyOnTheItemItsConditionNames() throws Exception {
        // Both recipes unlock automatically and differ only in the item their condition names. The
        // torch matches only the kit's condition, so after 40 ticks only Torch Kit appears in
        // chat.
        String out = LauncherRun.runStory("""
            {"start_node": "a", "custom_recipes": [
               {"type": "shaped", "id": "lamp", "name": "Lamp", "unlock_method": "auto", "unlock_conditions": ["item:minecraft:lanternn"]},
               {"type": "shaped", "id": "kit", "name": "Torch Kit", "unlock_method": "auto", "unlock_conditions": ["item:minecraft:torch"]}],
             "nodes": {"a": {"text": ["a"], "show_gui": false}}}""",
            "/story start starscript:s", "give minecraft:torch", "tick 40");

        assertTrue(out.contains("[chat] Torch Kit"), out);
        assertFalse(out.contains("[chat] Lamp"), out);
    }

    @Test
    void walkingNearProximityLoreDiscoversIt() throws Exception {
        // The lore lies at x 20 with radius 3. At x 10 the player is 10 blocks off and nothing is
        // announced; at x 19 they are only 1 block off and the discovery is printed.
        String out = LauncherRun.runStory("""
            {"start_node": "a", "lore_entries": [{"id": "stone", "title": "Old Stone", "discovery_method": "proximity",
                 "discovery_data": {"position": [20, 0, 0], "radius": 3}}],
             "nodes": {"a": {"text": ["a"], "show_gui": false}}}""",
            "/story start starscript:s", "goto 10 0 0", "tick 20", "goto 19 0 0", "tick 20");

        assertFalse(LauncherRun.after(out, "goto 10 0 0").startsWith("> tick 20\n[chat]"), out);
        assertTrue(LauncherRun.after(out, "goto 19 0 0").contains("[chat] ✦ Lore Discovered ✦\n[chat] Old Stone"), out);
    }

    @Test
    void analyticsCountStartsNodeVisitsChoicesAndSessionTime() throws Exception {
        Path game = LauncherRun.newGame();
        LauncherRun.story(game, "tally", """
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "show_gui": false, "choices": [{"text": "go", "next": "b"}]},
                                          "b": {"text": ["b"], "show_gui": false}}}""");
        // Both folders are set before onInitialize, so the mod works on this game folder and the
        // tally story written into it.
        FabricLoader.getInstance().setGameDir(game);
        FabricLoader.getInstance().setConfigDir(game.resolve("config"));
        new Starscript().onInitialize();
        MinecraftServer server = new MinecraftServer(game);
        class_3222 player = new class_3222(server, new class_3218(server), new GameProfile(UUID.randomUUID(), "P"));
        // The player joins the player list and commands are registered before any line is
        // executed.
        server.method_3760().addPlayer(player);
        server.method_3734().fireCommandRegistration();
        for (String line : new String[] {"/story start starscript:tally", "/story choose 0 a starscript:tally"}) {
            server.method_3734().executeWithPrefix(player.method_64396(), line);
        }
        // The disconnect ends the player's session before the report is read, and the time check
        // on node b expects that session's time to be recorded by then.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.getNetworkHandler(), server);

        String report = StoryAnalytics.getAnalyticsReport("starscript:tally");
        // One start and the one choice from a to b give one visit each to a and b.
        assertTrue(report.contains("Total Starts: 1\n") && report.contains("  a: 1 visits\n") && report.contains("  b: 1 visits\n"), report);
        // Choice selections are keyed by node id and choice index, here a:0.
        assertEquals(1, StoryAnalytics.getAnalytics("starscript:tally").getChoiceSelections().get("a:0"));
        assertTrue(StoryAnalytics.getAnalytics("starscript:tally").getTotalTimeSpentPerNode().containsKey("b"));
    }
}
