/*
 * Validates StarScript story files from the command line. The target path is either one file or a
 * directory that is searched recursively for .json files. Each file goes through the same steps in
 * order: version check, migration when the file is older, building a Story, then StoryValidator.
 * The outcome of each file is tallied in static counters that printSummary reports and that decide
 * the process exit code, so every validateFile call must finish before the summary and exit.
 */
package dev.obvora.starscript.tools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.validation.StoryValidator;
import dev.obvora.starscript.story.validation.ValidationResult;
import dev.obvora.starscript.story.versioning.StoryVersioning;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Command-line tool for validating StarScript story files.
 *
 * Usage:
 *   java -cp starscript.jar dev.obvora.starscript.tools.StoryValidationTool <path-to-story-or-directory> [-v]
 */
public class StoryValidationTool {

    /**
     * Shared tallies across all validateFile calls; filesChecked rises once per file, while the
     * outcome counters are bumped on each reported result.
     */
    private static int filesChecked = 0;
    private static int filesValid = 0;
    private static int filesWithWarnings = 0;
    private static int filesWithErrors = 0;

    public static void main(String[] args) {
        System.out.println("=== StarScript Story Validation Tool ===");
        System.out.println("Version: " + StoryVersioning.getVersionInfo());
        System.out.println();

        if (args.length == 0) {
            printUsage();
            // Exiting here keeps args[0] from being read when no arguments were given.
            System.exit(1);
        }

        String targetPath = args[0];
        // Only an exact second argument "-v" turns verbose on, so "-V" or "--verbose" leave it
        // off, and any further arguments are ignored.
        boolean verbose = args.length > 1 && args[1].equals("-v");

        Path path = Paths.get(targetPath);

        if (!Files.exists(path)) {
            System.err.println("Error: File or directory not found: " + targetPath);
            System.exit(1);
        }

        List<File> storyFiles = new ArrayList<>();

        // A directory is searched recursively, but a single named file is validated whatever its
        // extension.
        if (Files.isDirectory(path)) {
            System.out.println("Scanning directory: " + path.toAbsolutePath());
            collectStoryFiles(path.toFile(), storyFiles);
        } else {
            storyFiles.add(path.toFile());
        }

        System.out.println("Found " + storyFiles.size() + " story file(s)\n");

        for (File file : storyFiles) {
            validateFile(file, verbose);
        }

        printSummary();

        // Warnings alone still give exit status 0; any file counted with errors gives 1.
        System.exit(filesWithErrors > 0 ? 1 : 0);
    }

    /**
     * Walks the tree depth-first, appending matches in the order listFiles returns them, which the
     * platform does not guarantee.
     */
    private static void collectStoryFiles(File dir, List<File> storyFiles) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable directory or an I/O error, so such a directory
        // is skipped silently.
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                collectStoryFiles(file, storyFiles);
            } else if (file.getName().endsWith(".json")) {
                storyFiles.add(file);
            }
        }
    }

    /**
     * Runs the checks for one file, returning early at the first fatal stage so later stages never
     * see a story that failed an earlier one.
     */
    private static void validateFile(File file, boolean verbose) {
        filesChecked++;
        System.out.println("─────────────────────────────────────");
        System.out.println("Validating: " + file.getName());
        System.out.println("Path: " + file.getAbsolutePath());

        try {
            JsonObject storyJson;
            try (FileReader reader = new FileReader(file)) {
                // Malformed JSON, or a top level that is not an object, raises an unchecked Gson
                // exception that is reported by the generic Parse Error branch, not the IO branch.
                storyJson = JsonParser.parseReader(reader).getAsJsonObject();
            }

            // Check version compatibility
            StoryVersioning.ValidationResult versionResult = StoryVersioning.validateVersion(storyJson);
            // Version errors end the check before migration or parsing are tried.
            if (versionResult.hasErrors()) {
                System.out.println("❌ VERSION ERRORS:");
                for (String error : versionResult.getErrors()) {
                    System.out.println("   - " + error);
                }
                filesWithErrors++;
                return;
            }

            // Version warnings are only printed; they don't count toward the warnings tally, which
            // depends on the validator result alone.
            if (versionResult.hasWarnings()) {
                System.out.println("⚠ VERSION WARNINGS:");
                for (String warning : versionResult.getWarnings()) {
                    System.out.println("   - " + warning);
                }
            }

            // Migrate if needed
            int version = StoryVersioning.getStoryVersion(storyJson);
            // Only older files are migrated, and a version equal to or above CURRENT_VERSION
            // passes unchanged; migrateStory returning null counts as an error.
            if (version < StoryVersioning.CURRENT_VERSION) {
                System.out.println("📦 Migrating from version " + version + " to 1");
                storyJson = StoryVersioning.migrateStory(storyJson);
                if (storyJson == null) {
                    System.out.println("❌ Migration failed!");
                    filesWithErrors++;
                    return;
                }
            }

            // Parse story as the loader does
            Story story = parseStory(storyJson, file.getName());
            // parseStory turns any exception into null, so the cause of a structural failure is
            // not printed here.
            if (story == null) {
                System.out.println("❌ Failed to parse story structure");
                filesWithErrors++;
                return;
            }

            // Validate story
            ValidationResult result = StoryValidator.validate(story);

            // Errors take precedence: a story with both errors and warnings prints only the errors
            // and is counted only under errors.
            if (result.hasErrors()) {
                System.out.println("❌ VALIDATION ERRORS (" + result.getErrors().size() + "):");
                for (ValidationResult.ValidationMessage error : result.getErrors()) {
                    System.out.println("   - " + error.toString());
                }
                filesWithErrors++;
            } else if (result.hasWarnings()) {
                System.out.println("⚠ VALIDATION WARNINGS (" + result.getWarnings().size() + "):");
                for (ValidationResult.ValidationMessage warning : result.getWarnings()) {
                    System.out.println("   - " + warning.toString());
                }
                filesWithWarnings++;
            } else {
                System.out.println("✅ Valid story!");
                filesValid++;
            }

            // Story details print after the verdict, whatever that verdict was.
            if (verbose && story != null) {
                System.out.println("\nStory Info:");
                System.out.println("   ID: " + story.getId());
                System.out.println("   Nodes: " + story.getAllNodes().size());
                System.out.println("   Start Node: " + story.getStartNode());
            }

        } catch (IOException e) {
            // Covers failures opening or reading the file, such as a file deleted after it was
            // collected.
            System.out.println("❌ IO Error: " + e.getMessage());
            filesWithErrors++;
        } catch (Exception e) {
            // Catches every other exception so one bad file doesn't stop the remaining files; the
            // stack trace is shown only in verbose mode.
            System.out.println("❌ Parse Error: " + e.getMessage());
            if (verbose) {
                e.printStackTrace();
            }
            filesWithErrors++;
        }

        System.out.println();
    }

    /**
     * Builds the Story the same way loading does, adding an id to storyJson itself when the file
     * has none.
     */
    private static Story parseStory(JsonObject storyJson, String fileName) {
        try {
            // Parsed as the loader does: the id comes from the file name unless the file names one
            if (!storyJson.has("id")) {
                // Drops the last five characters, the length of ".json": "intro.json" becomes
                // "starscript:intro". A name shorter than five characters throws here, and the
                // catch turns that into null.
                storyJson.addProperty("id", "starscript:" + fileName.substring(0, fileName.length() - 5));
            }
            return Story.fromJson(storyJson);
        } catch (Exception e) {
            return null;
        }
    }

    private static void printSummary() {
        System.out.println("═════════════════════════════════════");
        System.out.println("VALIDATION SUMMARY");
        System.out.println("═════════════════════════════════════");
        System.out.println("Files Checked:      " + filesChecked);
        System.out.println("✅ Valid:           " + filesValid);
        System.out.println("⚠ With Warnings:   " + filesWithWarnings);
        System.out.println("❌ With Errors:     " + filesWithErrors);
        System.out.println("═════════════════════════════════════");

        // The final verdict follows the same rule as the exit code: errors fail, and warnings
        // alone still pass.
        if (filesWithErrors > 0) {
            System.out.println("❌ Validation FAILED - fix errors above");
        } else if (filesWithWarnings > 0) {
            System.out.println("⚠ Validation passed with warnings");
        } else {
            System.out.println("✅ All stories are valid!");
        }
    }

    /**
     * Prints help text; main calls it only when no path argument was supplied.
     */
    private static void printUsage() {
        System.out.println("Usage:");
        System.out.println("  java -cp starscript.jar dev.obvora.starscript.tools.StoryValidationTool <path> [-v]");
        System.out.println();
        System.out.println("Arguments:");
        System.out.println("  <path>    Path to story JSON file or directory containing story files");
        System.out.println("  -v        Verbose mode (show detailed story info)");
        System.out.println();
        System.out.println("Examples:");
        System.out.println("  Validate single file:");
        System.out.println("    java -cp starscript.jar dev.obvora.starscript.tools.StoryValidationTool story.json");
        System.out.println();
        System.out.println("  Validate all stories in directory:");
        System.out.println("    java -cp starscript.jar dev.obvora.starscript.tools.StoryValidationTool ./stories/");
        System.out.println();
        System.out.println("  Validate with verbose output:");
        System.out.println("    java -cp starscript.jar dev.obvora.starscript.tools.StoryValidationTool ./stories/ -v");
    }
}
