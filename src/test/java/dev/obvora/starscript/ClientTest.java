/*
 * Checks client-side behaviour in two ways. Most tests drive the launcher through LauncherRun with
 * typed lines and read its printed echo. The journal-opacity and background tests instead build
 * screens or draw contexts in this JVM and inspect the entries that were drawn. LauncherRun.after
 * cuts the output at the echo of one input line, so each assertion sees only what followed that
 * line. The shared LORE story and runLore serve the journal and slide tests, and firstGap turns a
 * draw context's fill list into a coverage check.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obvora.starscript.client.background.AnimatedBackground;
import dev.obvora.starscript.client.background.AnimatedBackground.AnimationStyle;
import dev.obvora.starscript.client.background.AnimatedBackground.BackgroundType;
import dev.obvora.starscript.story.gui.LoreScreen;
import dev.obvora.starscript.story.gui.MinimalDebugScreen;
import dev.obvora.starscript.story.lore.LoreEntry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * Node a unlocks the lore entry tablet and starts a 20-tick slide transition as soon as it
     * begins. Its only choice loops back to a, so the story never ends while a test inspects it.
     * The unlock_lore story_id matches the id the file gets, since LauncherRun.story writes it
     * under the name lore.
     */
    private static final String LORE = """
        {"start_node": "a",
         "lore_entries": [{"id": "tablet", "title": "Old Tablet", "type": "inscription", "content": ["Carved words."]}],
         "nodes": {"a": {"text": ["a"], "choices": [{"text": "Go on", "next": "a"}], "on_start": [
           {"type": "unlock_lore", "story_id": "starscript:lore", "lore_id": "tablet"},
           {"type": "scene_transition", "transition": "slide", "duration": 20, "direction": "out"}]}}}""";

    /**
     * Each call writes LORE into a fresh game folder, so no story progress carries over between
     * tests.
     */
    private static String runLore(String... lines) throws Exception {
        Path game = LauncherRun.newGame();
        LauncherRun.story(game, "lore", LORE);
        return LauncherRun.run(game, lines);
    }

    @Test
    void minguiOpensTheMinimalScreen() throws Exception {
        String out = LauncherRun.run(LauncherRun.newGame(), "/story mingui");

        assertTrue(out.contains("[screen] MinimalDebugScreen"), out);
    }

    @Test
    void debugOverlayDrawsOnceEnabled() throws Exception {
        String out = LauncherRun.run(LauncherRun.newGame(), "/story overlay on", "hud");

        assertTrue(LauncherRun.after(out, "hud").contains("StarScript Debug"), out);
    }

    /**
     * The example story ships with the game, so no story file is written. The assertion looks for
     * its full quoted question, which is expected only once the skip key has revealed all the
     * text.
     */
    @Test
    void skipKeyRevealsTheWholeText() throws Exception {
        String out = LauncherRun.run(LauncherRun.newGame(), "/story start starscript:example", "key skip_text", "screen");

        assertTrue(LauncherRun.after(out, "screen").contains("\"Will you carry it to the tower?\""), out);
    }

    /**
     * Node a unlocks tablet on start, so the journal already lists it after the second key press.
     * The click at 20, 70 then opens the entry, so the final screen dump shows its content and its
     * type label, with inscription printed capitalised.
     */
    @Test
    void journalFromPauseMenuListsAndShowsADiscoveredEntry() throws Exception {
        String out = runLore("/story start starscript:lore", "press 4", "press 5", "click 20 70", "screen");

        assertTrue(LauncherRun.after(out, "press 5").contains("📖\n  Old Tablet"), out);
        assertTrue(LauncherRun.after(out, "screen").contains("Carved words."), out);
        assertTrue(LauncherRun.after(out, "screen").contains("  Inscription • "), out);
    }

    /** The launcher prints no colours, so the screens are drawn here directly; the host skips text drawn with zero alpha. */
    @Test
    void journalAndDebugScreenTextIsDrawnOpaque() {
        class_310 client = new class_310();
        LoreEntry tablet = new LoreEntry("tablet", "Old Tablet", LoreEntry.LoreType.INSCRIPTION, List.of("Carved words."), null, 0, null, null);
        // The discovered set and the entry map both hold tablet, so the journal has exactly one
        // entry to list, and the click opens it so its detail text is drawn as well.
        client.method_1507(new LoreScreen(null, "starscript:lore", Set.of("tablet"), Map.of("tablet", tablet)));
        client.field_1755.click(20, 70);
        // A fresh list holds the entries of both renders, with the debug screen's entries added
        // after the journal's.
        List<class_332.Entry> drawn = new ArrayList<>(client.renderScreen().entries);
        client.method_1507(new MinimalDebugScreen());
        drawn.addAll(client.renderScreen().entries);

        for (class_332.Entry entry : drawn) {
            // The top byte of the colour is the alpha the host checks. Each text entry must have
            // it non-zero, while entries of any other kind pass whatever their colour.
            assertTrue(!entry.kind().equals("text") || entry.color() >>> 24 != 0, entry.toString());
        }
    }

    @Test
    void slideTransitionWipesFromTheLeft() throws Exception {
        // The transition starts when node a starts. Five ticks in, the HUD dump is expected to
        // hold a black fill anchored at the left edge, running from 0,0 to 213,480.
        String out = runLore("/story start starscript:lore", "tick 5", "hud");

        assertTrue(LauncherRun.after(out, "hud").contains("(fill 0,0 to 213,480 FF000000)"), out);
    }

    @Test
    void screenshakePayloadMovesTheCamera() throws Exception {
        String send = "send dev.obvora.starscript.story.network.ScreenshakePayload 40 5 5 5 linear linear 1";
        // The first tick and camera pair records the resting pose before any shake. The second
        // pair reads the camera one tick after the payload is sent.
        String out = LauncherRun.run(LauncherRun.newGame(), "tick", "camera", send, "tick", "camera");

        assertTrue(out.contains("[camera] pos (0.0, 1.62, 0.0) yaw 0.0 pitch 0.0"), out);
        // After the send a camera line must still print, but no longer with yaw and pitch both
        // zero.
        assertFalse(LauncherRun.after(out, send).contains("yaw 0.0 pitch 0.0"), out);
        assertTrue(LauncherRun.after(out, send).contains("[camera] pos"), out);
    }

    /** No screen draws these backgrounds yet, so this renders them directly, 300 ms in at 100x speed (a 300 px slide). */
    @Test
    void backgroundsCoverEveryPixel() throws Exception {
        // Two gradients plus one sliding texture for each of the four directions make six
        // backgrounds. All are created before the sleep, so each has run for the same time when it
        // is drawn.
        List<AnimatedBackground> backgrounds = new ArrayList<>(List.of(AnimatedBackground.createGradientBackground(0xFF000000, 0xFFFFFFFF),
            AnimatedBackground.createAnimatedGradient(0xFF000000, 0xFFFFFFFF)));
        for (AnimationStyle style : List.of(AnimationStyle.SLIDE_LEFT, AnimationStyle.SLIDE_RIGHT, AnimationStyle.SLIDE_UP, AnimationStyle.SLIDE_DOWN)) {
            backgrounds.add(new AnimatedBackground(BackgroundType.TEXTURE, class_2960.method_60654("starscript:tile")).withAnimation(style, 100));
        }
        Thread.sleep(300);

        // Heights 50 and 250 are shorter than the 300 px slide and 480 is taller, so coverage is
        // checked on both sides of that distance.
        for (int height : new int[] {50, 250, 480}) {
            for (int i = 0; i < backgrounds.size(); i++) {
                class_332 context = new class_332(854, height);
                backgrounds.get(i).render(context, 854, height);
                // The message names the background index and the height, because all six
                // backgrounds share one loop.
                assertEquals(-1, firstGap(context), "background " + i + " at height " + height);
            }
        }
    }

    /** The first pixel (y * width + x) no fill covers, or -1. */
    private static int firstGap(class_332 context) {
        // Marks every pixel that any fill covers. Fill edges are clamped to the context, so a fill
        // reaching past it or starting at negative coordinates counts only its visible part, and
        // x2 and y2 are exclusive. For example, on an 854 by 50 context an uncovered pixel at x 3,
        // y 1 is returned as 1 * 854 + 3 = 857.
        int width = context.method_51421(), height = context.method_51443();
        boolean[] filled = new boolean[width * height];
        for (class_332.Entry fill : context.fills) {
            for (int y = Math.max(0, fill.y1()); y < Math.min(height, fill.y2()); y++) {
                for (int x = Math.max(0, fill.x1()); x < Math.min(width, fill.x2()); x++) {
                    filled[y * width + x] = true;
                }
            }
        }
        // The scan runs in row order, so the gap returned is the topmost, then leftmost, uncovered
        // pixel.
        for (int i = 0; i < filled.length; i++) {
            if (!filled[i]) {
                return i;
            }
        }
        return -1;
    }
}
