package dev.obvora.starscript.story;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.debug.ErrorRecovery;
import dev.obvora.starscript.story.character.CharacterLoader;
import dev.obvora.starscript.story.triggers.TriggerCache;
import dev.obvora.starscript.story.validation.StoryValidator;
import dev.obvora.starscript.story.validation.ValidationResult;
import dev.obvora.starscript.story.versioning.StoryVersioning;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/**
 * Loads story files from the config folder and data packs and validates them,
 * logging and skipping stories that fail to parse or validate.
 */
public class StoryLoader implements SimpleSynchronousResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String STORY_DIRECTORY = "stories";
    private static final String CONFIG_STORIES_PATH = "starscript/stories";
    
    // Store loaded stories and their validation results
    private static final Map<String, Story> LOADED_STORIES = new HashMap<>();
    /**
     * Only the config-folder paths and single-story reload record results here; data pack stories
     * loaded by a full reload never appear, so a lookup for them returns null.
     */
    private static final Map<String, ValidationResult> VALIDATION_RESULTS = new HashMap<>();

    public static void initialize() {
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new StoryLoader());
        StarscriptConfig.info("StoryLoader", "Story loader initialized");
        
        // Also load from config folder on initialization
        loadFromConfigFolder();
    }

    @Override
    public class_2960 getFabricId() {
        return class_2960.method_60655("starscript", "story_loader");
    }

    @Override
    public void method_14491(class_3300 manager) {
        StarscriptConfig.info("StoryLoader", "=== Starting Story Reload ===");
        
        // Reload character definitions from data packs
        dev.obvora.starscript.story.character.CharacterLoader.loadCharacters(manager);
        
        // Both maps, and the managers Story.fromJson fills, are emptied before reloading so
        // stories whose files were removed do not survive a reload.
        LOADED_STORIES.clear();
        VALIDATION_RESULTS.clear();
        dev.obvora.starscript.story.bosses.StoryBossManager.clear();
        dev.obvora.starscript.story.recipes.StoryRecipeManager.clear();
        dev.obvora.starscript.story.items.RelicManager.clear();
        dev.obvora.starscript.story.lore.LoreManager.clear();
        dev.obvora.starscript.story.items.ItemBindingManager.clear();
        
        int loadedCount = 0;
        int errorCount = 0;
        
        // First, load stories from config folder
        int[] configCounts = loadFromConfigFolder();
        loadedCount += configCounts[0];
        errorCount += configCounts[1];
        
        // Then load stories from data packs (can override config stories)
        Map<class_2960, class_3298> resources = manager.method_14488(
            STORY_DIRECTORY,
            id -> id.method_12832().endsWith(".json")
        );

        StarscriptConfig.info("StoryLoader", "Found " + resources.size() + " story files in data packs");

        for (Map.Entry<class_2960, class_3298> entry : resources.entrySet()) {
            class_2960 fileId = entry.getKey();
            StarscriptConfig.info("StoryLoader", "Processing story file: " + fileId);
            try (InputStream stream = entry.getValue().method_14482()) {
                InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);

                // Parse JSON, reporting syntax errors and non-object roots separately
                JsonObject json;
                try {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                } catch (com.google.gson.JsonSyntaxException e) {
                    StarscriptConfig.error("StoryLoader", "✗ Invalid JSON syntax in " + fileId + ": " + e.getMessage(), e);
                    // Builds the ID for error reporting from the path, e.g.
                    // "demo:stories/intro.json" becomes "demo:intro"; any JSON "id" is unknown
                    // because parsing failed.
                    String storyIdForError = fileId.method_12836() + ":" + fileId.method_12832()
                            .replace(STORY_DIRECTORY + "/", "")
                            .replace(".json", "");
                    ErrorRecovery.handleJsonError(storyIdForError, e);
                    errorCount++;
                    continue;
                } catch (IllegalStateException e) {
                    StarscriptConfig.error("StoryLoader", "✗ JSON is not an object in " + fileId + ": " + e.getMessage(), e);
                    errorCount++;
                    continue;
                }

                // Create story ID from file path
                String path = fileId.method_12832();
                // Strips the "stories/" prefix and the 5-character ".json" suffix, e.g.
                // "stories/ch1/intro.json" gives "ch1/intro", keeping subfolders in the ID.
                String storyFileName = path.substring(STORY_DIRECTORY.length() + 1, path.length() - 5);
                String storyId = fileId.method_12836() + ":" + storyFileName;

                // Use the file-based ID only when the JSON does not declare one
                if (!json.has("id")) {
                    // The derived ID is written into the JSON so Story.fromJson sees an id even
                    // when the file omits one.
                    json.addProperty("id", storyId);
                } else {
                    storyId = json.get("id").getAsString();
                }
                
                StarscriptConfig.info("StoryLoader", "Loading story with ID: " + storyId);

                // Parse the story with error handling
                Story story;
                try {
                    // Any exception from parsing is caught here so one broken story does not stop
                    // the loop over the remaining files.
                    story = Story.fromJson(migrate(json));
                } catch (Exception e) {
                    StarscriptConfig.error("StoryLoader", "✗ Failed to parse story from " + fileId + ": " + e.getMessage(), e);
                    ErrorRecovery.handleStoryError(storyId, ErrorRecovery.ErrorType.JSON_SYNTAX, "Parse failed", e.getMessage());
                    errorCount++;
                    continue;
                }
                
                ValidationResult validationResult = StoryValidator.validate(story);
                
                // Invalid stories are skipped entirely rather than loaded partially.
                if (!validationResult.isValid()) {
                    // Story has errors - don't load it
                    StarscriptConfig.error("StoryLoader", "✗ Story '" + storyId + "' failed validation with " + validationResult.getErrorCount() + " errors:", null);
                    Starscript.LOGGER.error("✗ Story '{}' failed validation with {} errors:", storyId, validationResult.getErrorCount());
                    for (ValidationResult.ValidationMessage error : validationResult.getErrors()) {
                        Starscript.LOGGER.error("  - {}", error);
                    }
                    errorCount++;
                    continue;
                }
                
                // Log warnings even for valid stories
                if (validationResult.hasWarnings()) {
                    Starscript.LOGGER.warn("⚠ Story '{}' has {} warnings:", storyId, validationResult.getWarningCount());
                    for (ValidationResult.ValidationMessage warning : validationResult.getWarnings()) {
                        Starscript.LOGGER.warn("  - {}", warning);
                    }
                }
                
                // Story is valid (perhaps with warnings), store it
                LOADED_STORIES.put(story.getId(), story);
                loadedCount++;
                Starscript.LOGGER.info("✓ Loaded story '{}' ({}) with {} nodes",
                    story.getName(), story.getId(), story.getNodes().size());
                
            } catch (Exception e) {
                Starscript.LOGGER.error("✗ Failed to load story from {}: {}", fileId, e.getMessage(), e);
                errorCount++;
            }
        }
        
        // A story whose trigger values do not compile (e.g. "level": "ten") is reported and left
        // out, so the others still load
        int before = LOADED_STORIES.size();
        LOADED_STORIES.values().removeIf(StoryLoader::hasMalformedTrigger);
        loadedCount -= before - LOADED_STORIES.size();
        errorCount += before - LOADED_STORIES.size();

        Starscript.LOGGER.info("=== Story Reload Complete: {} stories loaded, {} errors ===",
            loadedCount, errorCount);
        
        // Build trigger cache if we have stories; else empty it, so no triggers of unloaded stories stay
        if (!LOADED_STORIES.isEmpty()) {
            dev.obvora.starscript.story.triggers.TriggerCache.buildCache(LOADED_STORIES);
        } else {
            dev.obvora.starscript.story.triggers.TriggerCache.clear();
        }
        
        // Log all loaded story IDs for debugging
        if (!LOADED_STORIES.isEmpty()) {
            Starscript.LOGGER.info("Available stories: {}", String.join(", ", LOADED_STORIES.keySet()));
        } else {
            Starscript.LOGGER.warn("No stories were loaded! Check that story files are in:");
            Starscript.LOGGER.warn("  - config/starscript/stories/");
            Starscript.LOGGER.warn("  - src/main/resources/data/<namespace>/stories/");
        }
    }

    /**
     * Load stories from the config folder; returns the loaded and error counts
     */
    private static int[] loadFromConfigFolder() {
        int loadedCount = 0;
        int errorCount = 0;
        
        // Resolves to config/starscript/stories under the Fabric config directory.
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_STORIES_PATH);
        
        try {
            if (!Files.exists(configPath)) {
                // A missing folder is created and the method returns zeros at once, since a new folder
                // holds no stories.
                Files.createDirectories(configPath);
                Starscript.LOGGER.info("Created config stories directory at: {}", configPath);
                return new int[2];
            }
            
            // Files.walk descends into subfolders, but the ID below uses only the file name, so
            // two files with the same name in different folders share an ID and the later one
            // wins.
            try (Stream<Path> paths = Files.walk(configPath)) {
                List<Path> storyFiles = paths
                    .filter(Files::isRegularFile)
                    .filter(p -> p.toString().endsWith(".json"))
                    .toList();
                
                for (Path path : storyFiles) {
                    try {
                        Starscript.LOGGER.info("Loading story from config: {}", path.getFileName());
                        
                        // Read and parse JSON
                        String jsonContent = Files.readString(path, StandardCharsets.UTF_8);
                        JsonObject json;
                        try {
                            // Unlike the data pack path, a non-object root is not caught here; the
                            // IllegalStateException falls to the outer per-file catch.
                            json = JsonParser.parseString(jsonContent).getAsJsonObject();
                        } catch (com.google.gson.JsonSyntaxException e) {
                            Starscript.LOGGER.error("✗ Invalid JSON syntax in {}: {}", path.getFileName(), e.getMessage());
                            errorCount++;
                            continue;
                        }
                        
                        // Derive story ID from the file name unless the JSON declares one
                        String fileName = path.getFileName().toString();
                        // Drops the 5-character ".json" suffix, e.g. "intro.json" gives
                        // "starscript:intro".
                        String storyFileName = fileName.substring(0, fileName.length() - 5);
                        String storyId = "starscript:" + storyFileName;
                        
                        if (!json.has("id")) {
                            json.addProperty("id", storyId);
                        } else {
                            storyId = json.get("id").getAsString();
                        }
                        
                        Starscript.LOGGER.info("Loading config story with ID: {}", storyId);
                        
                        // Parse story
                        Story story;
                        try {
                            story = Story.fromJson(migrate(json));
                        } catch (Exception e) {
                            Starscript.LOGGER.error("✗ Failed to parse story from {}: {}", path.getFileName(), e.getMessage(), e);
                            errorCount++;
                            continue;
                        }
                        
                        // Validate
                        ValidationResult validationResult = StoryValidator.validate(story);
                        VALIDATION_RESULTS.put(storyId, validationResult);
                        
                        // Uses hasErrors where the data pack path uses isValid; both reject the
                        // story.
                        if (validationResult.hasErrors()) {
                            Starscript.LOGGER.error("✗ Config story '{}' failed validation with {} errors:",
                                storyId, validationResult.getErrorCount());
                            for (ValidationResult.ValidationMessage error : validationResult.getErrors()) {
                                Starscript.LOGGER.error("  - {}", error);
                            }
                            errorCount++;
                            continue;
                        }
                        
                        // Log warnings
                        if (validationResult.hasWarnings()) {
                            Starscript.LOGGER.warn("⚠ Config story '{}' has {} warnings:",
                                storyId, validationResult.getWarningCount());
                            for (ValidationResult.ValidationMessage warning : validationResult.getWarnings()) {
                                Starscript.LOGGER.warn("  - {}", warning);
                            }
                        }
                        
                        // Add to loaded stories
                        LOADED_STORIES.put(story.getId(), story);
                        loadedCount++;
                        
                        Starscript.LOGGER.info("✓ Loaded config story '{}' ({}) with {} nodes",
                            story.getName(), story.getId(), story.getNodes().size());
                        
                    } catch (Exception e) {
                        Starscript.LOGGER.error("✗ Failed to load config story from {}: {}",
                            path.getFileName(), e.getMessage(), e);
                        errorCount++;
                    }
                }
            }
            
            // Quiet when the folder held no JSON files at all.
            if (loadedCount > 0 || errorCount > 0) {
                Starscript.LOGGER.info("Loaded {} stories from config folder ({} errors)", loadedCount, errorCount);
            }
            
        } catch (Exception e) {
            Starscript.LOGGER.error("Failed to load stories from config folder: {}", e.getMessage(), e);
        }
        
        // The caller adds both counts to its own.
        return new int[] {loadedCount, errorCount};
    }

    /**
     * Reads the story's version as the validation tool does: a refused version throws, so the
     * story is reported and skipped, and an older story is migrated to the current version.
     */
    private static JsonObject migrate(JsonObject json) {
        StoryVersioning.ValidationResult version = StoryVersioning.validateVersion(json);
        if (version.hasErrors()) {
            throw new IllegalArgumentException(String.join("; ", version.getErrors()));
        }
        return StoryVersioning.getStoryVersion(json) < StoryVersioning.CURRENT_VERSION ? StoryVersioning.migrateStory(json) : json;
    }

    /**
     * Get validation result for a specific story
     */
    public static ValidationResult getValidationResult(String storyId) {
        return VALIDATION_RESULTS.get(storyId);
    }
    
    /**
     * Get a story by ID
     */
    public static Story getStory(String storyId) {
        return LOADED_STORIES.get(storyId);
    }
    
    /**
     * Get all loaded stories
     */
    public static Map<String, Story> getAllStories() {
        // Returns a copy so callers cannot modify the loader's map, though the Story objects are
        // shared.
        return new HashMap<>(LOADED_STORIES);
    }
    
    /**
     * Get all loaded stories (alias of getAllStories)
     */
    public static Map<String, Story> getLoadedStories() {
        return getAllStories();
    }
    
    /**
     * Get all loaded story IDs
     */
    public static Set<String> getAllStoryIds() {
        return new HashSet<>(LOADED_STORIES.keySet());
    }
    
    /**
     * Check if a story is loaded and valid
     */
    public static boolean isStoryLoaded(String storyId) {
        return LOADED_STORIES.containsKey(storyId);
    }
    
    /**
     * Load all stories from a resource manager
     */
    public static void loadAllStories(class_3300 manager) {
        StoryLoader loader = new StoryLoader();
        // Runs the full reload, including clearing both maps and reloading characters.
        loader.method_14491(manager);
    }
    
    /**
     * Reload a specific story the way /story reload <id> does
     */
    public static void reloadStory(String storyId, class_3300 manager) throws Exception {
        StarscriptConfig.info("StoryLoader", "Reloading story: " + storyId);
        
        if (!reloadSingleStory(storyId, manager)) {
            throw new Exception("Failed to reload story: " + storyId);
        }
        StarscriptConfig.info("StoryLoader", "✓ Story reloaded: " + storyId);
    }
    
    /**
     * Compiles every trigger of the story; a value that does not compile is reported and true returned.
     */
    private static boolean hasMalformedTrigger(Story story) {
        try {
            story.getNodes().values().forEach(node -> node.getTriggers().forEach(TriggerCache.CompiledTrigger::new));
            return false;
        } catch (RuntimeException e) {
            StarscriptConfig.error("StoryLoader", "✗ Story '" + story.getId() + "' has a malformed trigger value: " + e.getMessage(), e);
            return true;
        }
    }

    /**
     * Reload a single story from both config and data packs.
     * Other loaded stories are left untouched.
     */
    public static boolean reloadSingleStory(String storyId, class_3300 manager) {
        Starscript.LOGGER.info("Attempting to reload story: {}", storyId);
        
        // Remove the old version
        Story oldStory = LOADED_STORIES.remove(storyId);
        VALIDATION_RESULTS.remove(storyId);
        
        boolean found = false;
        
        // First try to reload from config folder (higher priority)
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_STORIES_PATH);
        if (Files.exists(configPath)) {
            // The config folder is searched first; a match there means data packs are never
            // scanned.
            try (Stream<Path> paths = Files.walk(configPath)) {
                List<Path> storyFiles = paths
                    .filter(Files::isRegularFile)
                    .filter(p -> p.toString().endsWith(".json"))
                    .toList();
                
                for (Path path : storyFiles) {
                    try {
                        String jsonContent = Files.readString(path, StandardCharsets.UTF_8);
                        // Every config file is parsed to learn its ID, since the ID may come from
                        // inside the JSON rather than the file name.
                        JsonObject json = JsonParser.parseString(jsonContent).getAsJsonObject();
                        
                        // Get story ID from file
                        String fileStoryId;
                        if (!json.has("id")) {
                            String fileName = path.getFileName().toString();
                            // Same rule as the initial load: "intro.json" becomes
                            // "starscript:intro", written into the JSON for Story.fromJson.
                            fileStoryId = "starscript:" + fileName.substring(0, fileName.length() - 5);
                            json.addProperty("id", fileStoryId);
                        } else {
                            fileStoryId = json.get("id").getAsString();
                        }
                        
                        // Check if this is the story we're looking for
                        if (fileStoryId.equals(storyId)) {
                            Starscript.LOGGER.info("Found story in config folder: {}", path.getFileName());
                            
                            // Parse and validate
                            Story story = Story.fromJson(migrate(json));
                            ValidationResult validation = StoryValidator.validate(story);
                            
                            VALIDATION_RESULTS.put(storyId, validation);
                            
                            if (validation.hasErrors()) {
                                Starscript.LOGGER.error("✗ Story '{}' failed validation with {} errors:",
                                    storyId, validation.getErrorCount());
                                for (ValidationResult.ValidationMessage error : validation.getErrors()) {
                                    Starscript.LOGGER.error("  - {}", error);
                                }
                                
                                // Restore old version if it existed
                                if (oldStory != null) {
                                    // On failed validation the previous version returns, so a bad
                                    // edit leaves the working story in place.
                                    LOADED_STORIES.put(storyId, oldStory);
                                }
                                return false;
                            }
                            
                            // Log warnings
                            if (validation.hasWarnings()) {
                                Starscript.LOGGER.warn("⚠ Story '{}' has {} warnings:",
                                    storyId, validation.getWarningCount());
                                for (ValidationResult.ValidationMessage warning : validation.getWarnings()) {
                                    Starscript.LOGGER.warn("  - {}", warning);
                                }
                            }
                            
                            // A malformed trigger value leaves the new version out, as the full reload does
                            if (hasMalformedTrigger(story)) {
                                if (oldStory != null) {
                                    LOADED_STORIES.put(storyId, oldStory);
                                }
                                return false;
                            }

                            // Add the new version
                            LOADED_STORIES.put(story.getId(), story);
                            
                            // Rebuild triggers for this story
                            TriggerCache.rebuildStory(story);
                            
                            Starscript.LOGGER.info("✓ Reloaded story '{}' from config folder", storyId);
                            found = true;
                            break;
                        }
                    } catch (Exception e) {
                        Starscript.LOGGER.error("Failed to check story file {}: {}", path.getFileName(), e.getMessage());
                    }
                }
            } catch (Exception e) {
                Starscript.LOGGER.error("Failed to scan config folder: {}", e.getMessage());
            }
        }
        
        // If not found in config, try data packs
        if (!found) {
            Map<class_2960, class_3298> resources = manager.method_14488(
                STORY_DIRECTORY,
                id -> id.method_12832().endsWith(".json")
            );
            
            for (Map.Entry<class_2960, class_3298> entry : resources.entrySet()) {
                class_2960 fileId = entry.getKey();
                
                try (InputStream stream = entry.getValue().method_14482()) {
                    InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    
                    // Get story ID from file
                    String fileStoryId;
                    if (!json.has("id")) {
                        String path = fileId.method_12832();
                        // Same rule as the full reload: "stories/ch1/intro.json" gives "ch1/intro",
                        // written into the JSON for Story.fromJson.
                        fileStoryId = fileId.method_12836() + ":" + path.substring(STORY_DIRECTORY.length() + 1, path.length() - 5);
                        json.addProperty("id", fileStoryId);
                    } else {
                        fileStoryId = json.get("id").getAsString();
                    }
                    
                    // Check if this is the story we're looking for
                    if (fileStoryId.equals(storyId)) {
                        Starscript.LOGGER.info("Found story in data pack: {}", fileId);
                        
                        // Parse and validate
                        Story story = Story.fromJson(migrate(json));
                        ValidationResult validation = StoryValidator.validate(story);
                        
                        VALIDATION_RESULTS.put(storyId, validation);
                        
                        if (validation.hasErrors()) {
                            Starscript.LOGGER.error("✗ Story '{}' failed validation with {} errors:",
                                storyId, validation.getErrorCount());
                            for (ValidationResult.ValidationMessage error : validation.getErrors()) {
                                Starscript.LOGGER.error("  - {}", error);
                            }
                            
                            // Restore old version if it existed
                            if (oldStory != null) {
                                LOADED_STORIES.put(storyId, oldStory);
                            }
                            return false;
                        }
                        
                        // Log warnings
                        if (validation.hasWarnings()) {
                            Starscript.LOGGER.warn("⚠ Story '{}' has {} warnings:",
                                storyId, validation.getWarningCount());
                            for (ValidationResult.ValidationMessage warning : validation.getWarnings()) {
                                Starscript.LOGGER.warn("  - {}", warning);
                            }
                        }
                        
                        // A malformed trigger value leaves the new version out, as the full reload does
                        if (hasMalformedTrigger(story)) {
                            if (oldStory != null) {
                                LOADED_STORIES.put(storyId, oldStory);
                            }
                            return false;
                        }

                        // Add the new version
                        LOADED_STORIES.put(story.getId(), story);
                        
                        // Rebuild triggers for this story
                        TriggerCache.rebuildStory(story);
                        
                        Starscript.LOGGER.info("✓ Reloaded story '{}' from data pack", storyId);
                        found = true;
                        break;
                    }
                } catch (Exception e) {
                    Starscript.LOGGER.error("Failed to check data pack story {}: {}", fileId, e.getMessage());
                }
            }
        }
        
        // When neither source has the story, the previous version is restored so a missing file
        // never unloads a loaded story.
        if (!found) {
            Starscript.LOGGER.warn("Story '{}' not found in config or data packs", storyId);
            
            // Restore old version if it existed
            if (oldStory != null) {
                LOADED_STORIES.put(storyId, oldStory);
                Starscript.LOGGER.info("Restored previous version of story '{}'", storyId);
            }
        }
        
        return found;
    }
}
