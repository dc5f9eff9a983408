/*
 * Drives the launcher through story save slots and checks the chat and screen text each step
 * prints. The first test plays one choice and then changes the save data on disk between two runs.
 * A second run on the same game directory then reads the slot list. The other two tests run slot
 * commands or key presses in a single run. They use LauncherRun.after to check the text printed
 * after a given step.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;

import org.junit.jupiter.api.Test;

class SaveSlotsTest {
    /**
     * Every run starts the example story under this id, so the slot commands and the listing refer
     * to the same story's saves.
     */
    private static final String ID = "starscript:example";

    @Test
    void progressAndLastPlayedSurviveQuitAndRestart() throws Exception {
        Path game = LauncherRun.newGame();
        LauncherRun.run(game, "/story start " + ID, "press 1");
        Path save;
        // Files.list must be closed, hence try-with-resources; findFirst takes whichever entry the
        // listing returns first, which only picks the right file when the one story left a single
        // save there.
        try (var files = Files.list(game.resolve("starscript_data"))) {
            save = files.findFirst().orElseThrow();
        }
        class_2487 data = class_2507.method_30613(save, class_2505.method_53898());
        // The timestamp is now minus 3 × 3,600,000 ms minus 60,000 ms, so 3 hours and 1 minute
        // ago; the slot list on the next run is expected to show "3 hours ago".
        data.method_10554("stories").orElseThrow().method_10602(0).orElseThrow().method_10562("metadata").orElseThrow()
            .method_10544("last_played", System.currentTimeMillis() - 3 * 3_600_000L - 60_000L);
        class_2507.method_30614(data, save);

        String out = LauncherRun.run(game, "/story slot list " + ID);

        assertTrue(out.contains("Current: road"), out);
        assertTrue(out.contains("Last Played: 3 hours ago"), out);
    }

    @Test
    void slotCommands() throws Exception {
        // Slot 0 is copied to 1, the copy renamed, slot 2 created, slot 0 deleted and slot 1
        // selected, all before the list, so only slots 1 and 2 may appear in it.
        String out = LauncherRun.run(LauncherRun.newGame(), "/story start " + ID, "press 1",
            "/story slot copy 0 1 " + ID, "/story slot rename 1 \"" + ID + "\" Hero run",
            "/story slot new 2 " + ID, "/story slot delete 0 " + ID, "/story slot select 1 " + ID,
            "/story slot list " + ID);

        assertTrue(out.contains("Copied save from slot 0 to slot 1"), out);
        assertTrue(out.contains("Renamed slot 1 from Slot 1 (Copy) to Hero run"), out);
        assertTrue(out.contains("Created new save in slot 2"), out);
        assertTrue(out.contains("Deleted save slot 0: Slot 1"), out);
        String list = LauncherRun.after(out, "/story slot list " + ID);
        // The ★ marks the selected slot 1, and its "Current" line is a separate chat line, hence
        // the \n[chat]; the copy keeps node road reached by press 1, while the fresh slot 2 is at
        // intro.
        assertTrue(list.contains("[1] Hero run ★\n[chat]   Current: road"), list);
        assertTrue(list.contains("[2] Slot 3\n[chat]   Current: intro"), list);
        assertFalse(list.contains("[0]"), list);
    }

    @Test
    void slotScreenShowsSlotsRenamesAndScrolls() throws Exception {
        // The step "type  Hero" has two spaces: one after the step word and one at the start of
        // the typed text " Hero", which joins the field's "Slot 1" to give "Slot 1 Hero".
        String out = LauncherRun.run(LauncherRun.newGame(), "/story start " + ID, "press 5", "press 1", "press 4",
            "press 3", "screen", "press 4", "type  Hero", "screen", "enter", "scroll -5", "screen");

        String manage = LauncherRun.after(out, "screen");
        assertTrue(manage.contains("[2] Slot 1 ★"), manage);
        assertTrue(manage.contains("[6] Slot 3"), manage);
        assertTrue(manage.contains("[4] ✎"), manage);
        assertTrue(LauncherRun.after(out, "type  Hero").contains("  Press Enter to confirm\n  [field] Slot 1 Hero\n"), out);
        assertTrue(out.contains("Renamed slot 1 to: Slot 1 Hero"), out);
        String scrolled = LauncherRun.after(out, "scroll -5");
        // Scrolling by -5 must bring empty slot 6 into view and move the renamed slot 1 out of it.
        assertTrue(scrolled.contains("[Empty Slot 6]") && !scrolled.contains("Slot 1 Hero"), scrolled);
    }
}
