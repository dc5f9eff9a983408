package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ClientOptionsTest {
    @Test
    void typewriterTickDrawsTheTextAfterAPause() throws Exception {
        Path game = LauncherRun.newGame();
        LauncherRun.story(game, "s", """
            {"start_node": "a", "nodes": {"a": {"text": ["Hi there[pause:1] friend"], "text_effect": {"typewriter_speed": 200}}}}""");
        String out = LauncherRun.run(game, new String[] {"/story start starscript:s"}, () -> {
            Thread.sleep(300);
            return null;
        }, "tick", "tick 200", "screen");

        assertTrue(LauncherRun.after(out, "screen").contains("  Hi there friend\n"), out);
    }

    @Test
    void malformedConfigFallsBackToTheDefaults() throws Exception {
        Path game = LauncherRun.newGame();
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/starscript.json"), "{\"textSpeed\": ");

        String out = LauncherRun.run(game, "/story start starscript:example", "press 5", "press 4");

        assertTrue(LauncherRun.after(out, "press 4").contains("[1] Text Speed: Normal"), out);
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
        String triggers = LauncherRun.after(out, "tick");
        assertTrue(triggers.contains("Active Trigger Listeners\n  • Block Place\n"), out);
        assertTrue(triggers.contains("F6: Page | PageUp/Down: Scroll"), out);
    }
}
