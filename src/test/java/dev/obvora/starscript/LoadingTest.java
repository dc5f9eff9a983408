/*
 * Checks how stories are loaded and validated. It covers data-pack files found by their path, live
 * edit reloads, in-process parsing with StoryValidator, StoryValidationTool run as its own
 * process, generated templates, and a builder example serialised and then loaded by the launcher.
 * Launcher cases read the echoed output; tool cases read the process exit code placed ahead of the
 * tool's output.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.builder.BuilderExamples;
import dev.obvora.starscript.story.builder.StoryBuilder;
import dev.obvora.starscript.story.validation.StoryValidator;
import dev.obvora.starscript.story.validation.ValidationResult;
import dev.obvora.starscript.tools.StoryTemplateGenerator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class LoadingTest {
    /** Runs a tool's main in its own JVM; returns its exit code, then what it printed. */
    private static String tool(String tool, String file) throws Exception {
        // The log stream is merged into the output, so the tool's diagnostics end up in the
        // returned text.
        Process process = LauncherRun.java(true, "dev.obvora.starscript.tools." + tool, file);
        // All output is read before waitFor, so the tool cannot block on a full pipe while the
        // test waits for it to exit.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code leads the text, so callers check success with startsWith("0\n") and
        // failure with startsWith("1\n").
        return process.waitFor() + "\n" + out;
    }

    @Test
    void dataPackStoryInSubfolderReloadsById() throws Exception {
        Path game = LauncherRun.newGame();
        // The id is built from the namespace folder demo and the path below stories, subfolder
        // included, so this file reloads as demo:ch1/intro.
        Path file = game.resolve("datapacks/p/data/demo/stories/ch1/intro.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"start_node\": \"a\", \"nodes\": {\"a\": {\"type\": \"ending\", \"text\": [\"a\"]}}}");
        String out = LauncherRun.run(game, "/story reload demo:ch1/intro");

        assertTrue(out.contains("[chat] Reloaded story: demo:ch1/intro"), out);
    }

    @Test
    void editReloadPicksUpChangedFile() throws Exception {
        Path game = LauncherRun.newGame();
        String story = "{\"start_node\": \"a\", \"nodes\": {\"a\": {\"type\": \"ending\", \"text\": [\"%s\"]}}}";
        LauncherRun.story(game, "edited", story.formatted("old text"));
        // This run overload waits until the first two lines are handled, then rewrites the file
        // with new text before typing the reload, so the reload must read the changed file.
        String out = LauncherRun.run(game, new String[] {"/story edit start starscript:edited", "/story edit view a"},
            () -> {
                LauncherRun.story(game, "edited", story.formatted("new text"));
                return null;
            }, "/story edit reload");

        String reload = LauncherRun.after(out, "/story edit reload");
        assertTrue(reload.contains("Node reloaded successfully") && reload.contains("new text"), out);
    }

    @Test
    void intValueAndTriggerOnlyNodeValidateClean() {
        // Parsed in this JVM: a set_var given an int_value, and a node with triggers but no
        // choices, must produce neither errors nor warnings.
        Story story = Story.fromJson(JsonParser.parseString("""
            {"id": "t:s", "name": "S", "start_node": "a", "nodes": {
              "a": {"type": "dialogue", "text": ["a"], "on_start": [{"type": "set_var", "name": "n", "int_value": 2}],
                    "triggers": [{"type": "item_used", "item": "minecraft:torch", "next": "b"}]},
              "b": {"type": "ending", "text": ["b"]}}}""").getAsJsonObject());
        ValidationResult result = StoryValidator.validate(story);

        assertFalse(result.hasErrors() || result.hasWarnings(), result.getWarnings() + " " + result.getErrors());
    }

    @Test
    void validationToolExitCodesAndCounts() throws Exception {
        Path bad = Files.createTempFile("bad", ".json");
        Files.writeString(bad, "{\"start_node\": \"a\", \"nodes\": {\"a\": {\"text\": [\"a\"], "
            + "\"choices\": [{\"text\": \"go\", \"next\": \"missing\"}]}}}");
        // The path is relative to the working directory, so the test must run from the project
        // root.
        String good = tool("StoryValidationTool", "src/main/resources/data/starscript/stories/example.json");
        String broken = tool("StoryValidationTool", bad.toString());

        // The example is expected to exit 0 with no errors. The file whose choice points at
        // missing exits 1 and names that node.
        assertTrue(good.startsWith("0\n") && good.contains("Files Checked:      1")
            && good.contains("❌ With Errors:     0"), good);
        assertTrue(broken.startsWith("1\n") && broken.contains("references non-existent node 'missing'")
            && broken.contains("❌ With Errors:     1"), broken);
    }

    @Test
    void everyGeneratorTemplateValidates() throws Exception {
        Path dir = Files.createTempDirectory("templates");
        for (String type : new String[] {"simple", "branching", "quest", "visual_novel", "empty"}) {
            // Each template type is written to its own file, so validating the directory checks
            // all five at once.
            StoryTemplateGenerator.main(new String[] {type, dir.resolve(type + ".json").toString()});
        }
        String out = tool("StoryValidationTool", dir.toString());

        // Beyond there being no errors, the output must not contain the word Unknown anywhere.
        assertTrue(out.startsWith("0\n") && out.contains("Files Checked:      5")
            && out.contains("❌ With Errors:     0") && !out.contains("Unknown"), out);
    }

    @Test
    void builderExampleRoundTripsThroughToJsonAndLoads() throws Exception {
        Path game = LauncherRun.newGame();
        // The story is built by StoryBuilder, turned to JSON and written under the file name
        // moral. It is then started as moral_choice, not starscript:moral, so the id written in
        // the JSON is the one used.
        LauncherRun.story(game, "moral", new GsonBuilder().create()
            .toJson(StoryBuilder.from(BuilderExamples.createBranchingStory()).toJson()));
        // After press 2, the progress report must show node refuse_deal with the flag
        // honorable_path set.
        String out = LauncherRun.run(game, "/story reload", "/story start moral_choice", "press 2", "/story progress");

        assertTrue(out.contains("[chat] Started story: The Moral Dilemma"), out);
        String progress = LauncherRun.after(out, "/story progress");
        assertTrue(progress.contains("Current: refuse_deal") && progress.contains("Flags: honorable_path"), out);
    }
}
