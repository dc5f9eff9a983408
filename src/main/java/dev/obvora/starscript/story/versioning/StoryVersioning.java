package dev.obvora.starscript.story.versioning;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles story format versioning and migration
 */
public class StoryVersioning {

    // Current story format version
    public static final int CURRENT_VERSION = 1;

    // Minimum supported version for migration
    public static final int MINIMUM_SUPPORTED_VERSION = 0;

    /**
     * Get the version of a story JSON
     * @param storyJson The story JSON object
     * @return The version number, or 0 if not specified (legacy format)
     */
    public static int getStoryVersion(JsonObject storyJson) {
        // A present but non-numeric or null "version" member makes getAsInt throw rather than fall
        // back to 0.
        if (storyJson.has("version")) {
            return storyJson.get("version").getAsInt();
        }
        return 0; // Legacy format without version
    }

    /**
     * Check if a story version is supported
     * @param version The version to check
     * @return true if supported, false otherwise
     */
    public static boolean isVersionSupported(int version) {
        return version >= MINIMUM_SUPPORTED_VERSION && version <= CURRENT_VERSION;
    }

    /**
     * Migrate a story from an older version to the current version
     * @param storyJson The story JSON to migrate
     * @return Migrated story JSON, or null if migration failed
     */
    public static JsonObject migrateStory(JsonObject storyJson) {
        int version = getStoryVersion(storyJson);

        // An object at or above CURRENT_VERSION is returned as is, not copied, so later edits by
        // the caller touch the input; a newer one is not relabelled to the older version.
        if (version >= CURRENT_VERSION) {
            return storyJson; // Already up to date
        }

        if (version < MINIMUM_SUPPORTED_VERSION) {
            StarscriptConfig.debugError("Story version " + version + " is too old (minimum: " + MINIMUM_SUPPORTED_VERSION + "). Migration not possible.");
            return null;
        }

        StarscriptConfig.debug("Migrating story from version " + version + " to " + CURRENT_VERSION);

        // Apply migrations sequentially
        JsonObject migratedJson = storyJson.deepCopy();

        // Each step takes v to v + 1, so a story at 1 with CURRENT_VERSION 3 would run 1->2 then
        // 2->3.
        for (int v = version; v < CURRENT_VERSION; v++) {
            migratedJson = applyMigration(migratedJson, v, v + 1);
            // A step that returns null stops the chain and the whole migration yields null; no
            // partial result is handed back.
            if (migratedJson == null) {
                StarscriptConfig.debugError("Migration from version " + v + " to " + (v + 1) + " failed");
                return null;
            }
        }

        // Update version to current
        migratedJson.addProperty("version", CURRENT_VERSION);

        StarscriptConfig.debug("Successfully migrated story to version " + CURRENT_VERSION);
        return migratedJson;
    }

    /**
     * Apply a single migration step
     * @param storyJson The story JSON
     * @param fromVersion Source version
     * @param toVersion Target version
     * @return Migrated JSON
     */
    private static JsonObject applyMigration(JsonObject storyJson, int fromVersion, int toVersion) {
        StarscriptConfig.debug("Applying migration: " + fromVersion + " -> " + toVersion);

        // Define migration paths
        switch (fromVersion) {
            case 0:
                return migrateV0toV1(storyJson);
            // Versions with no case pass through unchanged, so adding a version needs a matching
            // case or its data is only relabelled.
            default:
                StarscriptConfig.debug("No migration defined for " + fromVersion + " -> " + toVersion);
                return storyJson;
        }
    }

    /**
     * Migrate from legacy format (v0) to version 1
     * Legacy format has no version field and slightly different structure
     * @param storyJson Legacy story JSON
     * @return Migrated JSON in version 1 format
     */
    private static JsonObject migrateV0toV1(JsonObject storyJson) {
        StarscriptConfig.debug("Migrating legacy story to version 1");

        // The copy keeps the caller's object untouched even though the caller also copies first.
        JsonObject migrated = storyJson.deepCopy();

        // Add version field
        migrated.addProperty("version", 1);

        // Legacy format used different action type names
        if (migrated.has("nodes") && migrated.get("nodes").isJsonObject()) {
            // A "nodes" array is left as it is; each node and choice entry must be an object.
            JsonObject nodes = migrated.getAsJsonObject("nodes");

            for (String nodeId : nodes.keySet()) {
                JsonObject node = nodes.getAsJsonObject(nodeId);

                // Migrate on_start actions
                if (node.has("on_start")) {
                    migrateActions(node.getAsJsonArray("on_start"));
                }

                // Migrate on_complete actions
                if (node.has("on_complete")) {
                    migrateActions(node.getAsJsonArray("on_complete"));
                }

                // Migrate choice actions
                if (node.has("choices")) {
                    JsonArray choices = node.getAsJsonArray("choices");
                    for (int i = 0; i < choices.size(); i++) {
                        JsonObject choice = choices.get(i).getAsJsonObject();
                        if (choice.has("actions")) {
                            migrateActions(choice.getAsJsonArray("actions"));
                        }
                    }
                }
            }
        }

        // Add metadata if missing
        if (!migrated.has("metadata")) {
            // Metadata is added only when absent, so an existing metadata object is kept and never
            // gains migration fields.
            JsonObject metadata = new JsonObject();
            metadata.addProperty("format_version", "1.0");
            metadata.addProperty("migrated_from", "legacy");
            metadata.addProperty("migration_date", new Date().toString());
            migrated.add("metadata", metadata);
        }

        return migrated;
    }

    /**
     * Migrate action types to new naming convention
     * @param actions JsonArray of actions
     */
    private static void migrateActions(JsonArray actions) {
        for (int i = 0; i < actions.size(); i++) {
            JsonObject action = actions.get(i).getAsJsonObject();

            // Actions with no "type" or with a name outside the three renames are left as they
            // are; renaming in place twice is harmless because the new names have no case.
            if (action.has("type")) {
                String type = action.get("type").getAsString();

                // Migrate old action names to new ones
                switch (type) {
                    case "give":
                        action.addProperty("type", "give_item");
                        break;
                    case "flag":
                        action.addProperty("type", "set_flag");
                        break;
                    case "command":
                        action.addProperty("type", "run_command");
                        break;
                }
            }
        }
    }

    /**
     * Validate story format and version
     * @param storyJson The story JSON
     * @return ValidationResult with errors and warnings
     */
    public static ValidationResult validateVersion(JsonObject storyJson) {
        ValidationResult result = new ValidationResult();

        int version = getStoryVersion(storyJson);

        // Version 0 only warns; migrateStory takes it to version 1.
        if (version == 0) {
            result.addWarning("Story is using legacy format (" + (storyJson.has("version") ? "version 0" : "no version field")
                    + "). Migration recommended.");
        } else if (version < MINIMUM_SUPPORTED_VERSION) {
            result.addError("Story version " + version + " is too old (minimum: " + MINIMUM_SUPPORTED_VERSION + ")");
        } else if (version > CURRENT_VERSION) {
            // A version above CURRENT_VERSION is a warning, not an error, so isValid stays true
            // for it.
            result.addWarning("Story version " + version + " is newer than supported version " + CURRENT_VERSION +
                    ". Some features may not work correctly.");
        }

        return result;
    }

    /**
     * Result of version validation
     */
    public static class ValidationResult {
        private final List<String> errors = new ArrayList<>();
        private final List<String> warnings = new ArrayList<>();

        public void addError(String error) {
            errors.add(error);
        }

        public void addWarning(String warning) {
            warnings.add(warning);
        }

        public boolean hasErrors() {
            return !errors.isEmpty();
        }

        public boolean hasWarnings() {
            return !warnings.isEmpty();
        }

        /**
         * Callers get a copy, so changes to the returned list do not reach this result.
         */
        public List<String> getErrors() {
            return new ArrayList<>(errors);
        }

        public List<String> getWarnings() {
            return new ArrayList<>(warnings);
        }

        public boolean isValid() {
            return !hasErrors();
        }
    }

    /**
     * Get a list of all affected versions for migration
     * @param fromVersion Starting version
     * @param toVersion Target version
     * @return List of version numbers that would be migrated
     */
    public static List<Integer> getMigrationPath(int fromVersion, int toVersion) {
        List<Integer> path = new ArrayList<>();
        // The target itself is excluded: from 0 to 3 gives [0, 1, 2], each being the source of one
        // step. An empty list is returned when fromVersion >= toVersion.
        for (int v = fromVersion; v < toVersion; v++) {
            path.add(v);
        }
        return path;
    }

    /**
     * Check if a story can be migrated
     * @param fromVersion Current version
     * @param toVersion Target version
     * @return true if migration is possible
     */
    public static boolean canMigrate(int fromVersion, int toVersion) {
        // Equal versions return false, so "already current" reads as not migratable here.
        return fromVersion >= MINIMUM_SUPPORTED_VERSION &&
                fromVersion < toVersion &&
                toVersion <= CURRENT_VERSION;
    }

    /**
     * Get version information string
     * @return Human-readable version info
     */
    public static String getVersionInfo() {
        return String.format("Current Version: %d | Minimum Supported: %d", CURRENT_VERSION, MINIMUM_SUPPORTED_VERSION);
    }
}
