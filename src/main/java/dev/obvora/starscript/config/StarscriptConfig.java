/*
 * Keeps the user settings in one static ConfigData instance, saved as pretty-printed JSON in
 * starscript.json in Fabric's config directory, and supplies log helpers that add timestamps and
 * redact values. load replaces the shared instance from disk, or writes the defaults when the file
 * is absent; until load runs, the getters return ConfigData's initial values. Each setter changes
 * one field, clamping it first where a range applies, and then rewrites the whole file through
 * save. The debug, debugError and trace helpers print only while debugMode is on.
 */
package dev.obvora.starscript.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.obvora.starscript.Starscript;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import net.fabricmc.loader.api.FabricLoader;

public class StarscriptConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class initializes, so FabricLoader must be ready before this class is
     * first used.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("starscript.json");
    
    // Configuration data
    private static ConfigData config = new ConfigData();
    
    // Log levels
    public static final int LOG_LEVEL_ERROR = 50;
    /**
     * Higher numbers mark more severe levels; LunarCoreConfig compares these values to decide
     * whether a level is enabled.
     */
    public static final int LOG_LEVEL_WARN = 40;
    public static final int LOG_LEVEL_INFO = 30;
    public static final int LOG_LEVEL_DEBUG = 20;
    public static final int LOG_LEVEL_TRACE = 10;

    // Formatter for ISO 8601 timestamps with millisecond precision
    private static final DateTimeFormatter TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        .withZone(ZoneOffset.UTC);
    
    public static void load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                String json = Files.readString(CONFIG_PATH);
                // Gson builds ConfigData through its no-argument constructor, so keys missing from
                // the file keep the initial values below and unknown keys are ignored; an empty
                // file parses to null, which the next check handles.
                config = GSON.fromJson(json, ConfigData.class);
                if (config == null) {
                    config = new ConfigData();
                }
                info("Config", "Loaded StarScript configuration");
            } catch (IOException | JsonParseException | NumberFormatException e) {
                // An unreadable or malformed file, or a decimal setting holding a non-number
                // (which Gson reports as NumberFormatException), falls back to the defaults.
                error("Config", "Failed to load StarScript configuration", e);
                // Only the in-memory settings go back to defaults; the bad file on disk is left as
                // it is.
                config = new ConfigData();
            }
        } else {
            // Create default config
            config = new ConfigData();
            // Writes the defaults so that a file exists to edit; if it can't be written, save only
            // logs the error.
            save();
        }
    }
    
    public static void save() {
        try {
            String json = GSON.toJson(config);
            // writeString creates or truncates the file, so each save replaces the whole document
            // with the current settings.
            Files.writeString(CONFIG_PATH, json);
            info("Config", "Saved StarScript configuration");
        } catch (IOException e) {
            error("Config", "Failed to save StarScript configuration", e);
        }
    }
    
    // Getters and setters
    public static void setDebugMode(boolean enabled) {
        config.debugMode = enabled;
        // Every setter saves at once, so changing several settings rewrites the file once per
        // call.
        save();
    }
    
    public static boolean isDebugEnabled() {
        return config.debugMode;
    }
    
    public static void setShowObjectivesHud(boolean enabled) {
        config.showObjectivesHud = enabled;
        save();
    }
    
    public static boolean isShowObjectivesHud() {
        return config.showObjectivesHud;
    }
    
    public static void setHudXOffset(int offset) {
        config.hudXOffset = offset;
        save();
    }
    
    public static int getHudXOffset() {
        return config.hudXOffset;
    }
    
    public static void setHudYOffset(int offset) {
        config.hudYOffset = offset;
        save();
    }
    
    public static int getHudYOffset() {
        return config.hudYOffset;
    }
    
    public static void setHudScale(float scale) {
        // Clamped to 0.5–2.0 before storing: 3.0 is stored as 2.0 and 0.2 as 0.5.
        config.hudScale = Math.max(0.5f, Math.min(2.0f, scale));
        save();
    }
    
    public static float getHudScale() {
        return config.hudScale;
    }
    
    public static void setAutoSaveEnabled(boolean enabled) {
        config.autoSaveEnabled = enabled;
        save();
    }
    
    public static boolean isAutoSaveEnabled() {
        return config.autoSaveEnabled;
    }
    
    public static void setAutoSaveInterval(int seconds) {
        // Clamped to 30–600 seconds: 10 becomes 30 and 900 becomes 600.
        config.autoSaveInterval = Math.max(30, Math.min(600, seconds));
        save();
    }
    
    public static int getAutoSaveInterval() {
        return config.autoSaveInterval;
    }
    
    public static void setShowTriggerNotifications(boolean enabled) {
        config.showTriggerNotifications = enabled;
        save();
    }
    
    public static boolean isShowTriggerNotifications() {
        return config.showTriggerNotifications;
    }
    
    public static void setTextSpeed(int speed) {
        // Clamped to 0–100, the range noted on the field.
        config.textSpeed = Math.max(0, Math.min(100, speed));
        save();
    }
    
    public static int getTextSpeed() {
        return config.textSpeed;
    }
    
    public static void setAutoAdvance(boolean enabled) {
        config.autoAdvance = enabled;
        save();
    }
    
    public static boolean isAutoAdvance() {
        return config.autoAdvance;
    }
    
    public static void setSkipRead(boolean enabled) {
        config.skipRead = enabled;
        save();
    }
    
    public static boolean isSkipRead() {
        return config.skipRead;
    }
    
    public static void setShowObjectives(boolean enabled) {
        config.showObjectives = enabled;
        save();
    }
    
    public static boolean isShowObjectives() {
        return config.showObjectives;
    }
    
    public static void setUiScale(float scale) {
        config.uiScale = Math.max(0.5f, Math.min(2.0f, scale));
        save();
    }
    
    public static float getUiScale() {
        return config.uiScale;
    }
    
    public static boolean getEnableSubtitles() {
        return config.enableSubtitles;
    }
    
    public static float getSubtitleOpacity() {
        return config.subtitleOpacity;
    }
    
    public static void setEnableSubtitles(boolean enabled) {
        config.enableSubtitles = enabled;
        save();
    }
    
    public static void setSubtitleOpacity(float opacity) {
        // The floor is 0.1, so 0.0 is stored as 0.1 and this setter can't make subtitles fully
        // transparent.
        config.subtitleOpacity = Math.max(0.1f, Math.min(1.0f, opacity));
        save();
    }
    
    /**
     * Format a log message with ISO 8601 timestamp
     * @param level Log level (TRACE, DEBUG, INFO, WARN, ERROR)
     * @param component Component name (e.g., "StoryManager", "Config")
     * @param message The log message
     * @return Formatted message with timestamp
     */
    private static String formatLog(String level, String component, String message) {
        // The current instant is printed in UTC with milliseconds, so a line looks like
        // [yyyy-MM-ddTHH:mm:ss.SSSZ] [INFO] [LunarCore.Config] message, with the component always
        // given the LunarCore. prefix.
        String timestamp = TIMESTAMP_FORMATTER.format(Instant.now());
        return String.format("[%s] [%s] [LunarCore.%s] %s", timestamp, level, component, message);
    }
    
    /**
     * Redact sensitive information from log messages
     * @param message The message to redact
     * @return Redacted message
     */
    private static String redactSensitiveData(String message) {
        // Null comes back as null; each rule below is a case-sensitive regex whose group 1 keeps
        // the key, an optional quote, the : or = separator and an opening quote.
        if (message == null) return null;
        
        // Redact API keys, tokens, passwords, secrets
        message = message.replaceAll("(api[_-]?key[\"']?\\s*[:=]\\s*[\"']?)([a-zA-Z0-9]{4})[a-zA-Z0-9]+", "$1$2...[REDACTED]");
        // Tokens keep their first 8 characters and API keys their first 4, but only when more
        // alphanumerics follow: token=abcdefgh12 becomes token=abcdefgh...[REDACTED], while a
        // token of exactly 8 characters is left unchanged.
        message = message.replaceAll("(token[\"']?\\s*[:=]\\s*[\"']?)([a-zA-Z0-9]{8})[a-zA-Z0-9]+", "$1$2...[REDACTED]");
        // Password and secret values are replaced whole, up to the next whitespace or quote:
        // password: "abc123" becomes password: "[REDACTED]".
        message = message.replaceAll("(password[\"']?\\s*[:=]\\s*[\"']?)[^\\s\"']+", "$1[REDACTED]");
        message = message.replaceAll("(secret[\"']?\\s*[:=]\\s*[\"']?)[^\\s\"']+", "$1[REDACTED]");
        
        return message;
    }
    
    // Logging helpers with timestamps and redaction
    public static void debug(String message) {
        if (config.debugMode) {
            // Debug text goes through LOGGER.info with a DEBUG label, so it appears wherever info
            // does, but only while debugMode is on.
            Starscript.LOGGER.info(formatLog("DEBUG", "StarScript", redactSensitiveData(message)));
        }
    }
    
    public static void debugError(String message) {
        if (config.debugMode) {
            // Gated by debugMode, unlike error(), which logs every time.
            Starscript.LOGGER.error(formatLog("ERROR", "StarScript", redactSensitiveData(message)));
        }
    }
    
    // Component-specific logging with timestamps
    public static void trace(String component, String message) {
        if (config.debugMode) {
            Starscript.LOGGER.info(formatLog("TRACE", component, redactSensitiveData(message)));
        }
    }
    
    public static void debug(String component, String message) {
        if (config.debugMode) {
            Starscript.LOGGER.info(formatLog("DEBUG", component, redactSensitiveData(message)));
        }
    }
    
    public static void info(String component, String message) {
        // info, warn and error print whatever debugMode is set to.
        Starscript.LOGGER.info(formatLog("INFO", component, redactSensitiveData(message)));
    }
    
    public static void warn(String component, String message) {
        Starscript.LOGGER.warn(formatLog("WARN", component, redactSensitiveData(message)));
    }
    
    public static void error(String component, String message, Throwable error) {
        String formatted = formatLog("ERROR", component, redactSensitiveData(message));
        // The throwable is passed to the logger separately, so its stack trace prints after the
        // formatted line.
        Starscript.LOGGER.error(formatted, error);
    }
    
    /**
     * The field names are the JSON keys in starscript.json, so renaming one makes existing files
     * lose that value, and it falls back to its initial value here.
     */
    private static class ConfigData {
        public boolean debugMode = false;
        public boolean showObjectivesHud = true;
        public int hudXOffset = 10;
        public int hudYOffset = 10;
        public float hudScale = 1.0f;
        public boolean autoSaveEnabled = true;
        public int autoSaveInterval = 60; // seconds
        public boolean showTriggerNotifications = true;
        public int textSpeed = 20; // 0-100
        public boolean autoAdvance = false;
        public boolean skipRead = false;
        public boolean showObjectives = true;
        public float uiScale = 1.0f;
        public boolean enableSubtitles = true;
        public float subtitleOpacity = 0.8f;
    }
}
