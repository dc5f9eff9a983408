/*
 * Covers story bosses in two ways: scripted launcher runs, whose printed output is searched after
 * a given command with LauncherRun.after for boss bar, actionbar and chat lines, and direct calls
 * on a player built by newPlayer, as for phase auras and arena templates. fight wraps a boss JSON
 * fragment in a story saved as s, whose node a spawns golem when it starts, and the commands reach
 * it as starscript:s. Besides bosses, the tests check recipe unlocks, arenas locked from a JSON
 * template, that error JSON keeps backslashes, and that markRecovered clears the errors logged by
 * each ErrorRecovery handler.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.authlib.GameProfile;

import dev.obvora.starscript.debug.ErrorRecovery;
import dev.obvora.starscript.error.AuthorizationError;
import dev.obvora.starscript.error.LunarCoreError;
import dev.obvora.starscript.error.ResourceError;
import dev.obvora.starscript.story.bosses.BossPhaseEffects;
import dev.obvora.starscript.story.bosses.StoryBossManager;
import dev.obvora.starscript.story.combat.ArenaManager;
import dev.obvora.starscript.story.combat.ArenaTemplates;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Story bosses (bar, phases, auras), recipe unlock conditions, custom arena templates and error reports. */
class BossesTest {
    private static String fight(String boss, String... lines) throws Exception {
        // The boss argument is spliced after base_entity by formatted, so it must be one or more
        // JSON members with no leading comma; node b is there for phases whose trigger_node names
        // it.
        return LauncherRun.runStory("""
            {"start_node": "a", "bosses": [{"id": "golem", "name": "Golem", "base_entity": "minecraft:zombie", %s}],
             "nodes": {"a": {"text": ["a"], "show_gui": false, "on_start": [{"type": "spawn_boss", "boss_id": "golem"}]},
                       "b": {"text": ["b"], "show_gui": false}}}""".formatted(boss), lines);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static class_3222 newPlayer() throws Exception {
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("starscript-bosses"));
        class_3222 player = new class_3222(server, new class_3218(server), new GameProfile(UUID.randomUUID(), "Player"));
        server.method_3760().addPlayer(player);
        return player;
    }

    @Test
    void bossBarShowsTheBossHealthUntilItDies() throws Exception {
        // A zombie-based golem: after 5 damage the bar shows 75%, which fits 15 of 20 health left.
        String out = fight("\"show_boss_bar\": true", "/story start starscript:s", "attack Golem 5", "kill Golem");

        assertTrue(out.contains("[bossbar] Golem 100% shown to Player\n"), out);
        assertTrue(LauncherRun.after(out, "attack Golem 5").startsWith("[bossbar] Golem 75%\n"), out);
        assertTrue(LauncherRun.after(out, "kill Golem").startsWith("[bossbar] Golem removed\n"), out);
    }

    @Test
    void phaseFiresAtExactlyItsThreshold() throws Exception {
        // 15 damage leaves 5 of 20, 25% and above the 0.2 threshold; the next hit of 1 leaves 4,
        // exactly 20%, and the dialogue must appear on that hit.
        String out = fight("\"phases\": [{\"threshold\": 0.2, \"dialogue\": \"Enraged!\", \"pause_combat\": false}]",
            "/story start starscript:s", "attack Golem 15", "attack Golem 1");

        assertTrue(LauncherRun.after(out, "attack Golem 1").contains("[actionbar] Enraged!\n"), out);
    }

    @Test
    void phaseNodeOpensWhenThePauseEnds() throws Exception {
        Path game = LauncherRun.newGame();
        LauncherRun.story(game, "s", """
            {"start_node": "a", "bosses": [{"id": "golem", "name": "Golem", "base_entity": "minecraft:zombie",
               "phases": [{"threshold": 0.5, "pause_duration": 20, "trigger_node": "b"}]}],
             "nodes": {"a": {"text": ["a"], "show_gui": false, "on_start": [{"type": "spawn_boss", "boss_id": "golem"}]},
                       "b": {"text": ["b"], "show_gui": false}}}""");
        // 12 damage takes the golem from 20 to 8, below the 0.5 threshold, which starts the
        // phase's pause; the callable sleeps 1.5 s between the two command lists before the second
        // tick and progress.
        String out = LauncherRun.run(game, new String[] {"/story start starscript:s", "attack Golem 12", "tick", "/story progress"},
            () -> {
                Thread.sleep(1500);
                return null;
            }, "tick", "/story progress");

        // paused is the output after the first progress command, still showing node a; searching
        // it again after the second progress command finds node b.
        String paused = LauncherRun.after(out, "/story progress");
        assertTrue(paused.startsWith("[chat] === Your Story Progress ===\n[chat] starscript:s\n[chat]   Current: a\n"), out);
        assertTrue(LauncherRun.after(paused, "/story progress").contains("Current: b\n"), out);
    }

    @Test
    void phaseAuraTicksWithItsBossWorld() throws Exception {
        Path game = LauncherRun.newGame();
        // The mod is started on a fresh config folder before the boss is registered and spawned.
        FabricLoader.getInstance().setConfigDir(game.resolve("config"));
        new Starscript().onInitialize();
        class_3222 player = newPlayer();
        class_3218 world = player.method_51469();
        StoryBossManager.registerBoss("api:aura", json("{\"id\": \"golem\", \"base_entity\": \"minecraft:zombie\"}"));
        class_1309 boss = StoryBossManager.spawnBoss("api:aura:golem", world, new class_2338(0, 0, 0), player);
        BossPhaseEffects.playPhaseTransitionEffects(world, boss, "p", json("{\"aura\": {\"particle\": \"flame\"}}"));

        // A tick on another world of the same server comes first, and the boss world's own tick
        // must still draw the aura's particles.
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(new class_3218(world.getServer()));
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);

        assertFalse(world.getParticles().isEmpty());
    }

    @Test
    void recipeUnlocksWhenItsConditionsHold() throws Exception {
        // lamp unlocks on flag:lit, while bell has no conditions; the story sets the flag only
        // after the first 20 ticks.
        String out = LauncherRun.runStory("""
            {"start_node": "a", "custom_recipes": [{"type": "shaped", "id": "lamp", "name": "Lamp", "unlock_conditions": ["flag:lit"]},
                                                   {"type": "shaped", "id": "bell", "name": "Bell"}],
             "nodes": {"a": {"text": ["a"], "show_gui": false}}}""",
            "/story start starscript:s", "tick 20", "/story flag set \"starscript:s\" lit", "tick 20");

        // Nothing is printed during the first 20 ticks, so the next output is the flag command
        // itself.
        assertTrue(LauncherRun.after(out, "tick 20").startsWith("> /story flag"), out);
        assertTrue(LauncherRun.after(out, "/story flag set \"starscript:s\" lit").contains("[chat] ✦ Recipe Unlocked! ✦\n[chat] Lamp\n"), out);
        // bell is never announced.
        assertFalse(out.contains("Bell"), out);
    }

    @Test
    void customTemplateFromJsonLocksAnArena() throws Exception {
        class_3222 player = newPlayer();
        // A template registered from JSON can be named in lockArena, which copies its radius, exit
        // mode and warning count into the player's arena.
        ArenaTemplates.registerTemplateFromJson(json("""
            {"id": "pit", "name": "Pit", "radius": 12, "exit_mode": "TELEPORT", "max_warnings": 1,
             "spawn_points": {"boss": {"position": [0, 0, 5], "type": "boss"}}}"""));

        ArenaManager.lockArena(player, json("{\"template\": \"pit\"}"));

        ArenaManager.ArenaData arena = ArenaManager.getArena(player.method_5667());
        assertEquals(12.0, arena.getRadius());
        assertEquals("TELEPORT", arena.getExitMode());
        assertEquals(1, arena.getMaxWarnings());
    }

    @Test
    void errorJsonKeepsBackslashes() {
        // Backslashes and quotes in the message, the permission and the resource id must survive
        // escaping into JSON and parsing back.
        LunarCoreError[] errors = {new LunarCoreError("C:\\stories \"x\"", "X"), AuthorizationError.insufficientPermissions("a\\b"),
            ResourceError.notFound("Story", "C:\\s")};
        for (LunarCoreError error : errors) {
            assertEquals(error.getMessage(), json(error.toJson()).get("message").getAsString());
        }
        assertEquals("a\\b", json(errors[1].toJson()).get("requiredPermission").getAsString());
        assertEquals("C:\\s", json(errors[2].toJson()).get("resourceId").getAsString());
    }

    @Test
    void markRecoveredFindsErrorsOfEveryHandler() {
        ErrorRecovery.handleJsonError("api:recover", new JsonSyntaxException("bad"));
        ErrorRecovery.handleMissingNode("api:recover", "gone");
        ErrorRecovery.handleInvalidAction("api:recover", "fly", "unknown");

        // Each of the three types matches one of the handlers called above; once all three are
        // marked recovered, the story has no errors left.
        for (ErrorRecovery.ErrorType type : new ErrorRecovery.ErrorType[] {ErrorRecovery.ErrorType.JSON_SYNTAX,
                ErrorRecovery.ErrorType.MISSING_NODE, ErrorRecovery.ErrorType.INVALID_ACTION}) {
            ErrorRecovery.markRecovered("api:recover", type);
        }

        assertFalse(ErrorRecovery.hasErrors("api:recover"));
    }
}
