/*
 * Checks client-side options and drawing in two ways: most tests run scripted launcher sessions
 * with LauncherRun, sometimes after writing a config JSON or a story file, and search the printed
 * screen, hud or camera output after a given command. The others build a client and a draw context
 * by hand, fire the registered tick and HUD callbacks or draw the objectives HUD directly, and
 * inspect the recorded texts, fills and entries. Each test starts from a new game folder, so
 * settings from one test do not reach the next.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obvora.starscript.client.StarscriptClient;
import dev.obvora.starscript.client.accessibility.SubtitleSystem;
import dev.obvora.starscript.client.hud.ObjectivesHud;
import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.gui.StoryOptionsScreen;
import dev.obvora.starscript.story.objectives.ObjectiveManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.junit.jupiter.api.Test;

class ClientOptionsTest {
    @Test
    void typewriterTickDrawsTheTextAfterAPause() throws Exception {
        Path game = LauncherRun.newGame();
        // The [pause:1] marker is not drawn: the expected line keeps only the space after it.
        LauncherRun.story(game, "s", """
            {"start_node": "a", "nodes": {"a": {"text": ["Hi there[pause:1] friend"], "text_effect": {"typewriter_speed": 200}}}}""");
        // The callable's 300 ms sleep runs after the start command and before the ticks and screen
        // dump.
        String out = LauncherRun.run(game, new String[] {"/story start starscript:s"}, () -> {
            Thread.sleep(300);
            return null;
        }, "tick", "tick 200", "screen");

        assertTrue(LauncherRun.after(out, "screen").contains("  Hi there friend\n"), out);
    }

    @Test
    void malformedConfigFallsBackToTheDefaults() throws Exception {
        // One config is cut off mid-value and the other gives uiScale as a string; both must leave
        // Text Speed at its default.
        for (String config : new String[] {"{\"textSpeed\": ", "{\"uiScale\": \"big\"}"}) {
            Path game = LauncherRun.newGame();
            LauncherRun.config(game, config);

            String out = LauncherRun.run(game, "/story start starscript:example", "press 5", "press 4");

            assertTrue(LauncherRun.after(out, "press 4").contains("[1] Text Speed: Normal"), out);
        }
    }

    @Test
    void simpleScreenshakeFadesOverItsDuration() throws Exception {
        String out = LauncherRun.run(LauncherRun.newGame(),
            "send dev.obvora.starscript.story.network.SimpleScreenshakePayload 100 100", "tick 95", "camera");

        // 5 ticks of 100 left: intensity 5, so yaw and pitch move by at most 1.5 x 5
        Matcher camera = Pattern.compile("yaw (\\S+) pitch (\\S+)").matcher(LauncherRun.after(out, "camera"));
        assertTrue(camera.find(), out);
        assertTrue(Math.abs(Float.parseFloat(camera.group(1))) <= 7.5f && Math.abs(Float.parseFloat(camera.group(2))) <= 7.5f, out);
    }

    @Test
    void debugOverlayCountsTriggersAndItsKeysTurnAndScrollPages() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "a", "nodes": {"a": {"text": ["a"], "triggers": [{"type": "custom_event", "event": "x", "next": "a"},
              {"type": "custom_event", "event": "y", "next": "a"}]}}}""",
            "/story overlay on", "hud", "key debug_page", "key debug_page", "key debug_scroll_down", "tick", "hud");

        // two triggers here and one in the shipped example story
        assertTrue(LauncherRun.after(out, "hud").contains("Active Triggers: 3"), out);
        // Text after the first tick, which follows two page turns and one scroll of the debug
        // overlay, and ends with the second hud dump.
        String triggers = LauncherRun.after(out, "tick");
        assertTrue(triggers.contains("Active Trigger Listeners\n  • Block Place\n"), out);
        assertTrue(triggers.contains("F6: Page | PageUp/Down: Scroll"), out);
    }

    /** No story or command adds subtitles, so this calls SubtitleSystem as other code would, on the client as the launcher makes it. */
    @Test
    void subtitlesAreTickedAndDrawnOnTheHud() throws Exception {
        // The config folder is set before either initializer runs, and the client object is made
        // first.
        FabricLoader.getInstance().setConfigDir(Files.createDirectories(LauncherRun.newGame().resolve("config")));
        class_310 client = new class_310();
        new Starscript().onInitialize();
        new StarscriptClient().onInitializeClient();
        SubtitleSystem.addNarration("Thunder rolls");
        SubtitleSystem.addSubtitle("A door creaks", null, 0, SubtitleSystem.SubtitleType.SOUND_EFFECT);
        // The subtitle added with 0 as its third argument is gone after this sleep and one client
        // tick, while the narration is still drawn.
        Thread.sleep(5);

        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        class_332 hud = client.newDrawContext();
        HudRenderCallback.EVENT.invoker().onHudRender(hud, class_9779.DEFAULT);

        assertTrue(hud.texts.contains("Thunder rolls"), hud.texts.toString());
        assertFalse(hud.texts.contains("A door creaks"), hud.texts.toString());
    }

    /** No launcher word reads these getters: settings saved in an earlier game, before the options screen is opened. */
    @Test
    void optionGettersReportTheSavedSettings() throws Exception {
        FabricLoader.getInstance().setConfigDir(Files.createDirectories(LauncherRun.newGame().resolve("config")));
        // Saved through StarscriptConfig and read back through StoryOptionsScreen's static
        // getters.
        StarscriptConfig.setTextSpeed(40);
        StarscriptConfig.setSkipRead(true);

        assertEquals(40, StoryOptionsScreen.getTextSpeed());
        assertTrue(StoryOptionsScreen.isSkipReadEnabled());
    }

    /** The launcher's hud word prints no positions, so this draws the objectives HUD directly at HUD Scale 0.5 and 2. */
    @Test
    void objectivesHudTextIsScaledWithItsPanel() throws Exception {
        FabricLoader.getInstance().setConfigDir(Files.createDirectories(LauncherRun.newGame().resolve("config")));
        for (float scale : new float[] {0.5f, 2f}) {
            // The scale is saved before the HUD is drawn, and the expected sizes below are
            // multiplied by it.
            StarscriptConfig.setHudScale(scale);
            class_310 client = new class_310();
            ObjectiveManager.setObjectives("The Lantern Keeper", List.of("Answer the keeper"));
            class_332 hud = client.newDrawContext();
            new ObjectivesHud().onHudRender(hud, class_9779.DEFAULT);

            // The first fill is the panel and the last entry is the objective line.
            class_332.Entry panel = hud.fills.getFirst(), objective = hud.entries.getLast();
            // text 6 px a character, 10 px padding on each side, all scaled
            assertEquals(Math.round(class_327.CHAR_WIDTH * 19 * scale), objective.x2() - objective.x1(), hud.entries.toString());
            // The extra 1 allows for rounding of the scaled padding.
            assertTrue(objective.x2() <= panel.x2() - 10 * scale + 1 && objective.y2() <= panel.y2(), hud.entries.toString());
        }
    }

    @Test
    void rainbowAndWavyTextAreDrawnPerCharacter() throws Exception {
        String out = LauncherRun.runStory("""
            {"start_node": "r", "nodes": {"r": {"text": ["Hi"], "text_effect": {"mode": "rainbow", "typewriter_speed": 0},
              "choices": [{"text": "Wave", "next": "w"}]}, "w": {"text": ["Yo"], "text_effect": {"mode": "wavy", "typewriter_speed": 0}}}}""",
            "/story start starscript:s", "press 1");

        // Each character is drawn as its own entry, so every letter is printed on its own line.
        assertTrue(out.contains("[DIALOGUE]\n  H\n  i\n"), out);
        assertTrue(LauncherRun.after(out, "press 1").contains("[DIALOGUE]\n  Y\n  o\n"), out);
    }

    @Test
    void skipReadUiScaleAndAutoAdvanceOptions() throws Exception {
        Path game = LauncherRun.newGame();
        LauncherRun.config(game, "{\"autoAdvance\": true, \"skipRead\": true, \"uiScale\": 1.5}");
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            lines.append(i == 1 ? "" : ", ").append("\"line ").append(i).append('"');
        }
        LauncherRun.story(game, "s", """
            {"start_node": "a", "nodes": {"a": {"text": ["Hello there"], "text_effect": {"typewriter_speed": 2},
              "choices": [{"text": "Again", "next": "a"}, {"text": "Long", "next": "l"}]},
             "l": {"text": [%s], "text_effect": {"typewriter_speed": 0}}}}""".formatted(lines));

        String out = LauncherRun.run(game, "/story start starscript:s", "press 1", "press 2", "tick 39", "tick");

        // read before: the whole text at once, though the typewriter shows 2 characters a second
        assertTrue(LauncherRun.after(out, "press 1").contains("  Hello there\n"), out);
        // 1.5x: lines of 17 px instead of 11 in the 300 px text area
        assertTrue(LauncherRun.after(out, "press 2").contains("  1-17 / 40\n"), out);
        // With autoAdvance on, the screen stays open through 39 ticks and the next tick closes it.
        assertTrue(LauncherRun.after(out, "tick 39").startsWith("> tick\n[screen] closed"), out);
    }
}
