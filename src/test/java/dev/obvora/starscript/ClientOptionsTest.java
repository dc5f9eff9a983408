package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obvora.starscript.client.StarscriptClient;
import dev.obvora.starscript.client.accessibility.SubtitleSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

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

    /** No story or command adds subtitles, so this calls SubtitleSystem as other code would, on the client as the launcher makes it. */
    @Test
    void subtitlesAreTickedAndDrawnOnTheHud() throws Exception {
        FabricLoader.getInstance().setConfigDir(Files.createDirectories(LauncherRun.newGame().resolve("config")));
        class_310 client = new class_310();
        new Starscript().onInitialize();
        new StarscriptClient().onInitializeClient();
        SubtitleSystem.addNarration("Thunder rolls");
        SubtitleSystem.addSubtitle("A door creaks", null, 0, SubtitleSystem.SubtitleType.SOUND_EFFECT);
        Thread.sleep(5);

        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        class_332 hud = client.newDrawContext();
        HudRenderCallback.EVENT.invoker().onHudRender(hud, class_9779.DEFAULT);

        assertTrue(hud.texts.contains("Thunder rolls"), hud.texts.toString());
        assertFalse(hud.texts.contains("A door creaks"), hud.texts.toString());
    }
}
