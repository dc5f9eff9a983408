/*
 * Builds one settings object from an optional config file and from environment variables, where a
 * set environment variable beats the file and the file beats the built-in defaults. The first
 * getInstance call runs the constructor, which finds a JSON or YAML file, turns YAML into a Gson
 * JsonObject, reads each setting through an env helper whose fallback is the file value, then
 * validates and logs. An unreadable or absent file becomes an empty JsonObject, so every setting
 * then falls back to its default. After construction the getters only read fields.
 */
package dev.obvora.starscript.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.obvora.starscript.Starscript;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Centralized configuration system for LunarCore.
 * 
 * Supports configuration through:
 * - Environment variables (LUNARCORE_*)
 * - Configuration files (.lunarcore.yaml/json)
 */
public class LunarCoreConfig {
    
    // Default values
    private static final String DEFAULT_LOG_LEVEL = "INFO";
    private static final int DEFAULT_STORY_SAVE_SLOTS = 10;
    private static final boolean DEFAULT_DEBUG_MODE = false;
    private static final int DEFAULT_TYPEWRITER_DELAY_MS = 50;
    private static final int DEFAULT_GUI_UPDATE_INTERVAL_TICKS = 1;
    
    // Configuration fields
    private String logLevel;
    private int storySaveSlots;
    private boolean debugMode;
    private int typewriterDelayMs;
    private int guiUpdateIntervalTicks;
    
    // Singleton instance
    private static LunarCoreConfig instance;
    
    private LunarCoreConfig() {
        loadConfiguration();
    }
    
    /**
     * Get the singleton instance of the configuration
     */
    public static LunarCoreConfig getInstance() {
        // If validation throws inside the constructor, instance stays null, so the next call
        // rebuilds and re-validates from scratch.
        if (instance == null) {
            instance = new LunarCoreConfig();
        }
        return instance;
    }
    
    /**
     * Load configuration from all sources
     */
    private void loadConfiguration() {
        // Load from config file first
        JsonObject configFromFile = loadConfigFile();
        
        // Override with environment variables (highest priority)
        logLevel = getEnvOrDefault("LUNARCORE_LOG_LEVEL", 
            getConfigString(configFromFile, "log_level", DEFAULT_LOG_LEVEL));
        
        // The file lookup runs first and its result is the fallback handed to the env helper, so a
        // non-numeric variable falls back to the file value rather than the built-in default:
        // LUNARCORE_STORY_SAVE_SLOTS=abc with story_save_slots: 20 in the file gives 20.
        storySaveSlots = getEnvIntOrDefault("LUNARCORE_STORY_SAVE_SLOTS",
            getConfigInt(configFromFile, "story_save_slots", DEFAULT_STORY_SAVE_SLOTS));
        
        debugMode = getEnvBoolOrDefault("LUNARCORE_DEBUG_MODE",
            getConfigBool(configFromFile, "debug_mode", DEFAULT_DEBUG_MODE));
        
        typewriterDelayMs = getEnvIntOrDefault("LUNARCORE_TYPEWRITER_DELAY_MS",
            getConfigInt(configFromFile, "typewriter_delay_ms", DEFAULT_TYPEWRITER_DELAY_MS));
        
        // The variable is LUNARCORE_GUI_UPDATE_INTERVAL and the file key is gui_update_interval,
        // both without the ticks suffix the field carries.
        guiUpdateIntervalTicks = getEnvIntOrDefault("LUNARCORE_GUI_UPDATE_INTERVAL",
            getConfigInt(configFromFile, "gui_update_interval", DEFAULT_GUI_UPDATE_INTERVAL_TICKS));
        
        // Validate configuration
        validateConfiguration();
        
        Starscript.LOGGER.info("[LunarCore.Config] Configuration loaded successfully");
        Starscript.LOGGER.info("[LunarCore.Config] Log level: {}", logLevel);
        Starscript.LOGGER.info("[LunarCore.Config] Debug mode: {}", debugMode);
    }
    
    /**
     * Load configuration from file
     */
    private JsonObject loadConfigFile() {
        // A null path means no candidate exists; the empty object makes every getConfig* call
        // return its default.
        Path configPath = findConfigFile();
        if (configPath == null) {
            Starscript.LOGGER.debug("[LunarCore.Config] No configuration file found, using defaults");
            return new JsonObject();
        }
        
        try {
            String content = Files.readString(configPath);
            // The parser is chosen by the lower-cased suffix, so CONFIG.JSON parses as JSON, while
            // a LUNARCORE_CONFIG_PATH file with any other suffix is logged and ignored.
            String fileName = configPath.getFileName().toString().toLowerCase();
            
            if (fileName.endsWith(".json")) {
                // getAsJsonObject needs the file's top level to be an object, not an array or a
                // scalar.
                return JsonParser.parseString(content).getAsJsonObject();
            } else if (fileName.endsWith(".yaml") || fileName.endsWith(".yml")) {
                return yamlToJson(content);
            } else {
                Starscript.LOGGER.warn("[LunarCore.Config] Unknown config file format: {}", fileName);
                return new JsonObject();
            }
        } catch (IOException e) {
            // A read failure is logged with its stack trace and then treated like a missing file.
            Starscript.LOGGER.error("[LunarCore.Config] Failed to read config file: {}", configPath, e);
            return new JsonObject();
        }
    }
    
    /**
     * Find the configuration file in standard locations
     */
    private Path findConfigFile() {
        // Check environment variable for config file path
        String envPath = System.getenv("LUNARCORE_CONFIG_PATH");
        // A LUNARCORE_CONFIG_PATH that names no existing file is skipped without a message, and
        // the search moves on to the working directory.
        if (envPath != null) {
            Path path = Paths.get(envPath);
            if (Files.exists(path)) {
                Starscript.LOGGER.info("[LunarCore.Config] Using config from LUNARCORE_CONFIG_PATH: {}", path);
                return path;
            }
        }
        
        // Check current directory
        Path[] cwd = {
            Paths.get(".lunarcore.json"),
            Paths.get(".lunarcore.yaml"),
            Paths.get(".lunarcore.yml")
        };
        
        // The first existing file in each group wins, so .lunarcore.json in the working directory
        // shadows .lunarcore.yaml and .lunarcore.yml.
        for (Path path : cwd) {
            if (Files.exists(path)) {
                Starscript.LOGGER.info("[LunarCore.Config] Using config from current directory: {}", path);
                return path;
            }
        }
        
        // Check home directory
        String userHome = System.getProperty("user.home");
        if (userHome != null) {
            // Four candidates, in order: config.json and config.yaml in a .lunarcore folder, then
            // the .lunarcore.json and .lunarcore.yaml dotfiles directly in home.
            Path[] home = {
                Paths.get(userHome, ".lunarcore", "config.json"),
                Paths.get(userHome, ".lunarcore", "config.yaml"),
                Paths.get(userHome, ".lunarcore.json"),
                Paths.get(userHome, ".lunarcore.yaml")
            };
            
            for (Path path : home) {
                if (Files.exists(path)) {
                    Starscript.LOGGER.info("[LunarCore.Config] Using config from home directory: {}", path);
                    return path;
                }
            }
        }
        
        // Check system-wide config
        String os = System.getProperty("os.name").toLowerCase();
        Path systemConfig = null;
        
        // The platform is picked by substring of os.name; Windows looks under APPDATA, macOS under
        // Library/Application Support in home, and anything else checks /etc/lunarcore before
        // .config/lunarcore in home, all only for config.json.
        if (os.contains("win")) {
            String appData = System.getenv("APPDATA");
            if (appData != null) {
                systemConfig = Paths.get(appData, "LunarCore", "config.json");
            }
        } else if (os.contains("mac")) {
            systemConfig = Paths.get(userHome, "Library", "Application Support", "LunarCore", "config.json");
        } else {
            // Linux/Unix
            Path etcConfig = Paths.get("/etc", "lunarcore", "config.json");
            if (Files.exists(etcConfig)) {
                Starscript.LOGGER.info("[LunarCore.Config] Using system config: {}", etcConfig);
                return etcConfig;
            }
            systemConfig = Paths.get(userHome, ".config", "lunarcore", "config.json");
        }
        
        if (systemConfig != null && Files.exists(systemConfig)) {
            Starscript.LOGGER.info("[LunarCore.Config] Using system config: {}", systemConfig);
            return systemConfig;
        }
        
        return null;
    }
    
    /**
     * Convert YAML content to JSON for uniform handling
     */
    private JsonObject yamlToJson(String yamlContent) {
        try {
            Yaml yaml = new Yaml();
            // Empty YAML loads as null, which Gson writes as the JSON literal null;
            // getAsJsonObject then throws and the catch turns that into an empty object, as it
            // does for any top level that is not a mapping.
            Map<String, Object> yamlMap = yaml.load(yamlContent);
            
            // Convert to JSON
            Gson gson = new Gson();
            // The Gson round trip turns nested maps, lists, numbers and booleans into a
            // JsonElement tree, so the getConfig* helpers handle both file formats the same way.
            String json = gson.toJson(yamlMap);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            Starscript.LOGGER.error("[LunarCore.Config] Failed to parse YAML config", e);
            return new JsonObject();
        }
    }
    
    /**
     * Get string value from config with fallback to default
     */
    private String getConfigString(JsonObject config, String key, String defaultValue) {
        if (config.has(key)) {
            // getAsString also turns numbers into text, so log_level: 5 yields "5", which then
            // fails validation.
            return config.get(key).getAsString();
        }
        return defaultValue;
    }
    
    /**
     * Get int value from config with fallback to default
     */
    private int getConfigInt(JsonObject config, String key, int defaultValue) {
        if (config.has(key)) {
            // getAsInt also parses numeric strings and narrows fractions, so "15" gives 15 and
            // 12.7 gives 12.
            return config.get(key).getAsInt();
        }
        return defaultValue;
    }
    
    /**
     * Get boolean value from config with fallback to default
     */
    private boolean getConfigBool(JsonObject config, String key, boolean defaultValue) {
        if (config.has(key)) {
            // A string value goes through Boolean.parseBoolean, so only a case-insensitive "true"
            // gives true; unlike the env helper, "yes", "on" or 1 here give false.
            return config.get(key).getAsBoolean();
        }
        return defaultValue;
    }
    
    /**
     * Validate the configuration values
     */
    private void validateConfiguration() {
        // Validate log level
        if (!isValidLogLevel(logLevel)) {
            // The check is case-sensitive, so LUNARCORE_LOG_LEVEL=debug throws here, and the
            // exception leaves the constructor and getInstance.
            throw new IllegalStateException(
                String.format("Invalid log level: %s. Valid values: ERROR, WARN, INFO, DEBUG, TRACE", logLevel));
        }
        
        // Validate save slots
        if (storySaveSlots < 1 || storySaveSlots > 100) {
            // Bounds are inclusive: 1 and 100 pass, while 0 and 101 throw.
            throw new IllegalStateException(
                String.format("Story save slots must be between 1 and 100, got: %d", storySaveSlots));
        }
        
        // Validate typewriter delay
        if (typewriterDelayMs < 0 || typewriterDelayMs > 1000) {
            throw new IllegalStateException(
                String.format("Typewriter delay must be between 0 and 1000ms, got: %d", typewriterDelayMs));
        }
    }
    
    private boolean isValidLogLevel(String level) {
        return level.equals("ERROR") || level.equals("WARN") || 
               level.equals("INFO") || level.equals("DEBUG") || 
               level.equals("TRACE");
    }
    
    // Utility methods for environment variables
    
    private String getEnvOrDefault(String key, String defaultValue) {
        // A variable set to an empty string still overrides the file, because only null falls
        // through.
        String value = System.getenv(key);
        return value != null ? value : defaultValue;
    }
    
    private int getEnvIntOrDefault(String key, int defaultValue) {
        String value = System.getenv(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // parseInt takes an optional sign but no spaces or decimals, so " 5" or "5.0" is
            // logged and replaced by the fallback.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Starscript.LOGGER.warn("[LunarCore.Config] Invalid integer value for {}: {}, using default: {}", 
                key, value, defaultValue);
            return defaultValue;
        }
    }
    
    private boolean getEnvBoolOrDefault(String key, boolean defaultValue) {
        String value = System.getenv(key);
        if (value == null) {
            return defaultValue;
        }
        // Matching ignores case and accepts true/1/yes/on or false/0/no/off; anything else, such
        // as "enabled", is logged and replaced by the fallback.
        String lowerValue = value.toLowerCase();
        if (lowerValue.equals("true") || lowerValue.equals("1") || 
            lowerValue.equals("yes") || lowerValue.equals("on")) {
            return true;
        }
        if (lowerValue.equals("false") || lowerValue.equals("0") || 
            lowerValue.equals("no") || lowerValue.equals("off")) {
            return false;
        }
        Starscript.LOGGER.warn("[LunarCore.Config] Invalid boolean value for {}: {}, using default: {}", 
            key, value, defaultValue);
        return defaultValue;
    }
    
    // Public getters
    
    public String getLogLevel() {
        return logLevel;
    }
    
    public int getStorySaveSlots() {
        return storySaveSlots;
    }
    
    public boolean isDebugMode() {
        return debugMode;
    }
    
    public int getTypewriterDelayMs() {
        return typewriterDelayMs;
    }
    
    public int getGuiUpdateIntervalTicks() {
        return guiUpdateIntervalTicks;
    }
    
    /**
     * Check if a log level is enabled
     */
    public boolean isLogLevelEnabled(String level) {
        // Higher constants mean more severe levels, so a level is enabled when it is at least as
        // severe as the configured one: with INFO (30) set, WARN (40) passes and DEBUG (20) does
        // not.
        int currentLevel = getLogLevelValue(logLevel);
        int requestedLevel = getLogLevelValue(level);
        return requestedLevel >= currentLevel;
    }
    
    private int getLogLevelValue(String level) {
        // The names must match exactly, and any unknown name maps to INFO's value, so
        // isLogLevelEnabled("VERBOSE") answers as if INFO had been asked.
        switch (level) {
            case "TRACE": return StarscriptConfig.LOG_LEVEL_TRACE;
            case "DEBUG": return StarscriptConfig.LOG_LEVEL_DEBUG;
            case "INFO": return StarscriptConfig.LOG_LEVEL_INFO;
            case "WARN": return StarscriptConfig.LOG_LEVEL_WARN;
            case "ERROR": return StarscriptConfig.LOG_LEVEL_ERROR;
            default: return StarscriptConfig.LOG_LEVEL_INFO; // Default to INFO
        }
    }
}
