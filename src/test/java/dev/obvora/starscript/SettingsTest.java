/*
 * Checks that story settings take effect and are kept across runs. It covers the objectives HUD
 * toggle from the story options, the auto-save interval from the config file and the HUD scale set
 * from the mod menu screen. Each test reads the launcher's printed output, using LauncherRun.after
 * to look at the text following one step.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class SettingsTest {
    @Test
    void optionsObjectivesToggleHidesHudAndIsKept() throws Exception {
        Path game = LauncherRun.newGame();
        // The objectives line shows before the "hud" step and is gone after it, which proves the
        // toggle hid it.
        String out = LauncherRun.run(game, "/story start starscript:example", "press 5", "press 4", "press 4", "hud");

        assertTrue(out.contains("Answer the keeper"), out);
        assertFalse(LauncherRun.after(out, "hud").contains("Answer the keeper"), out);

        // A second run on the same game directory opens the same menu, so the HIDDEN value shows
        // the setting was stored rather than held in memory.
        out = LauncherRun.run(game, "/story start starscript:example", "press 5", "press 4");
        assertTrue(LauncherRun.after(out, "press 4").contains("[4] Objectives: HIDDEN"), out);
    }

    @Test
    void autoSaveWritesTheSaveAfterItsInterval() throws Exception {
        Path game = LauncherRun.newGame();
        LauncherRun.config(game, "{\"autoSaveInterval\": 30}");

        // 30 seconds at 20 ticks per second is 600 ticks, so nothing may be written after 599
        // ticks and the save must be written on the 600th.
        String out = LauncherRun.run(game, "/story start starscript:example", "tick 599", "tick 1");

        assertFalse(LauncherRun.after(out, "tick 599").startsWith("[nbt]"), out);
        assertTrue(LauncherRun.after(out, "tick 1").startsWith("[nbt] wrote"), out);
    }

    @Test
    void modMenuScreenSavesTheHudScale() throws Exception {
        // The second "modmenu" reopens the screen, so the 1.1 seen there is the scale that was
        // stored.
        String out = LauncherRun.run(LauncherRun.newGame(), "modmenu", "press 8", "press 13", "modmenu");

        assertTrue(LauncherRun.after(out, "press 13").contains("HUD Scale: 1.1"), out);
    }
}
