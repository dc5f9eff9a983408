package dev.obvora.starscript.debug;

import com.google.gson.JsonSyntaxException;

import dev.obvora.starscript.config.StarscriptConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Error recovery system for handling story errors gracefully.
 * 
 * Features:
 * - Track errors per story
 * - Provide fallback story node IDs
 * - Show error notifications to players
 * - Log errors for debugging
 */
public class ErrorRecovery {
    
    // Errors keyed by story and error context
    private static final Map<String, StoryError> STORY_ERRORS = new HashMap<>();
    
    // Track which players have seen error messages
    private static final Map<UUID, Set<String>> PLAYER_SHOWN_ERRORS = new HashMap<>();
    
    /**
     * One recorded story problem. All fields except the recovered flag are fixed at construction,
     * and the timestamp is the creation time in epoch milliseconds.
     */
    public static class StoryError {
        private final String storyId;
        private final ErrorType type;
        private final String message;
        private final String details;
        private final long timestamp;
        /**
         * Recovered errors stay in the map but are ignored by hasErrors and getErrorCount.
         */
        private boolean recovered;
        
        public StoryError(String storyId, ErrorType type, String message, String details) {
            this.storyId = storyId;
            this.type = type;
            this.message = message;
            this.details = details;
            this.timestamp = System.currentTimeMillis();
            this.recovered = false;
        }
        
        public String getStoryId() {
            return storyId;
        }
        
        public ErrorType getType() {
            return type;
        }
        
        public String getMessage() {
            return message;
        }
        
        public String getDetails() {
            return details;
        }
        
        public long getTimestamp() {
            return timestamp;
        }
        
        public boolean isRecovered() {
            return recovered;
        }
        
        public void setRecovered(boolean recovered) {
            this.recovered = recovered;
        }
    }
    
    /**
     * Error types for categorization.
     */
    public enum ErrorType {
        JSON_SYNTAX("JSON Syntax Error", "§c"),
        MISSING_NODE("Missing Node", "§e"),
        INVALID_ACTION("Invalid Action", "§6"),
        MISSING_RESOURCE("Missing Resource", "§e"),
        SCRIPT_ERROR("Script Error", "§c"),
        NETWORK_ERROR("Network Error", "§6"),
        STATE_ERROR("State Error", "§e");
        
        private final String displayName;
        private final String color;
        
        ErrorType(String displayName, String color) {
            this.displayName = displayName;
            this.color = color;
        }
        
        public String getDisplayName() {
            return displayName;
        }
        
        public String getColor() {
            return color;
        }
    }
    
    /**
     * Handle JSON syntax error in story data.
     * 
     * @param storyId The story ID
     * @param e The JSON exception
     */
    public static void handleJsonError(String storyId, JsonSyntaxException e) {
        String message = "Failed to parse story JSON";
        String details = extractJsonErrorDetails(e);
        
        StoryError error = new StoryError(storyId, ErrorType.JSON_SYNTAX, message, details);
        // JSON errors are keyed by the bare story ID, so a story keeps only its latest JSON error.
        STORY_ERRORS.put(storyId, error);
        
        StarscriptConfig.warn("ErrorRecovery", "JSON error in story " + storyId + ": " + details);
    }
    
    /**
     * Handle missing story node error.
     * 
     * @param storyId The story ID
     * @param nodeId The missing node ID
     */
    public static void handleMissingNode(String storyId, String nodeId) {
        String message = "Missing story node: " + nodeId;
        String details = "The story references a node that doesn't exist. This may be a typo or the node was removed.";
        
        StoryError error = new StoryError(storyId, ErrorType.MISSING_NODE, message, details);
        // The key is storyId:nodeId, so each missing node is kept separately. Reporting the same
        // node again replaces the earlier entry and its timestamp.
        STORY_ERRORS.put(storyId + ":" + nodeId, error);
        
        StarscriptConfig.warn("ErrorRecovery", message + " in story " + storyId);
    }
    
    /**
     * Handle invalid action error.
     * 
     * @param storyId The story ID
     * @param actionType The invalid action type
     * @param reason The reason why it's invalid
     */
    public static void handleInvalidAction(String storyId, String actionType, String reason) {
        String message = "Invalid action: " + actionType;
        
        StoryError error = new StoryError(storyId, ErrorType.INVALID_ACTION, message, reason);
        // The key is storyId:actionType, so a repeat of the same action type replaces the earlier
        // entry.
        STORY_ERRORS.put(storyId + ":" + actionType, error);
        
        StarscriptConfig.warn("ErrorRecovery", message + " in story " + storyId + ": " + reason);
    }
    
    /**
     * Handle a story error of the given type.
     * 
     * @param storyId The story ID
     * @param type The error type
     * @param message The error message
     * @param details Additional details
     */
    public static void handleStoryError(String storyId, ErrorType type, String message, String details) {
        StoryError error = new StoryError(storyId, type, message, details);
        // The key is storyId:TYPE, and repeats of a type replace the earlier entry.
        STORY_ERRORS.put(storyId + ":" + type.name(), error);
        
        StarscriptConfig.warn("ErrorRecovery", type.getDisplayName() + " in story " + storyId + ": " + message);
    }
    
    /**
     * Show error notification to player.
     * Only shows each error type once per player and story.
     * 
     * @param player The player to notify
     * @param storyId The story ID
     */
    public static void showErrorToPlayer(class_3222 player, String storyId) {
        UUID playerId = player.method_5667();
        // Creates the player's shown-set the first time they are notified. Entries are removed
        // only by clearAllErrors, so the map grows with every player notified.
        Set<String> shownErrors = PLAYER_SHOWN_ERRORS.computeIfAbsent(playerId, k -> new HashSet<>());
        
        // Find errors for this story
        List<StoryError> errors = new ArrayList<>();
        // Matches on the story ID stored in each error, not on the map key. This finds errors
        // stored under any of the key forms above.
        for (Map.Entry<String, StoryError> entry : STORY_ERRORS.entrySet()) {
            if (entry.getValue().getStoryId().equals(storyId)) {
                errors.add(entry.getValue());
            }
        }
        
        if (errors.isEmpty()) {
            return;
        }
        
        // Show each error once
        for (StoryError error : errors) {
            // The "already shown" key is storyId:TYPE. Several errors of one type, such as two
            // missing nodes, share this key, so only the first one met in map iteration is sent.
            // HashMap order makes which one that is unpredictable.
            String errorKey = storyId + ":" + error.getType().name();
            
            if (!shownErrors.contains(errorKey)) {
                sendErrorMessage(player, error);
                shownErrors.add(errorKey);
            }
        }
    }
    
    /**
     * Send error message to player.
     */
    private static void sendErrorMessage(class_3222 player, StoryError error) {
        // Blank lines before and after separate the error block from surrounding chat. The false
        // argument sends each line as a chat message rather than an action-bar message.
        player.method_7353(class_2561.method_43470(""), false);
        player.method_7353(class_2561.method_43470("§c§l⚠ StarScript Error ⚠")
                .method_27695(class_124.field_1061, class_124.field_1067), false);
        
        player.method_7353(class_2561.method_43470(error.getType().getColor() + error.getType().getDisplayName()), false);
        player.method_7353(class_2561.method_43470("§7Story: §f" + error.getStoryId()), false);
        player.method_7353(class_2561.method_43470("§7Error: §f" + error.getMessage()), false);
        
        // The details line is skipped when details are null or empty, so callers may pass either.
        if (error.getDetails() != null && !error.getDetails().isEmpty()) {
            player.method_7353(class_2561.method_43470("§7Details: §f" + error.getDetails()), false);
        }
        
        player.method_7353(class_2561.method_43470("§7The story will continue with default behavior."), false);
        player.method_7353(class_2561.method_43470(""), false);
    }
    
    /**
     * Extract useful details from JSON syntax exception.
     */
    private static String extractJsonErrorDetails(JsonSyntaxException e) {
        String message = e.getMessage();
        
        if (message == null) {
            return "Unknown JSON error";
        }
        
        // Extract line number if present
        if (message.contains("line")) {
            // Returns the text from "line" up to the first space found at least 5 characters after
            // it. For "... at line 3 column 7" this gives "line 3". If no such space exists, it
            // falls through to the first-line rule.
            int lineStart = message.indexOf("line");
            int lineEnd = message.indexOf(" ", lineStart + 5);
            if (lineEnd > lineStart) {
                return message.substring(lineStart, lineEnd);
            }
        }
        
        // Return first line of message
        int newline = message.indexOf('\n');
        // A newline at index 0 is not treated as a cut point, so the whole message is returned in
        // that case.
        if (newline > 0) {
            return message.substring(0, newline);
        }
        
        return message;
    }
    
    /**
     * Check if a story has errors.
     * 
     * @param storyId The story ID
     * @return true if story has unrecovered errors, false otherwise
     */
    public static boolean hasErrors(String storyId) {
        for (StoryError error : STORY_ERRORS.values()) {
            // Only unrecovered errors count, while getErrors returns recovered ones as well.
            if (error.getStoryId().equals(storyId) && !error.isRecovered()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Get all errors for a story.
     * 
     * @param storyId The story ID
     * @return List of errors
     */
    public static List<StoryError> getErrors(String storyId) {
        List<StoryError> errors = new ArrayList<>();
        
        for (StoryError error : STORY_ERRORS.values()) {
            if (error.getStoryId().equals(storyId)) {
                errors.add(error);
            }
        }
        
        return errors;
    }
    
    /**
     * Clear errors for a story.
     * 
     * @param storyId The story ID
     */
    public static void clearErrors(String storyId) {
        // Removes every error with this story ID whatever its key. It leaves the players'
        // shown-sets alone, so a recurring error of an already-shown type is not re-announced to
        // them.
        STORY_ERRORS.entrySet().removeIf(entry -> entry.getValue().getStoryId().equals(storyId));
    }
    
    /**
     * Clear all errors and the record of shown errors.
     */
    public static void clearAllErrors() {
        STORY_ERRORS.clear();
        PLAYER_SHOWN_ERRORS.clear();
    }
    
    /**
     * Mark an error as recovered.
     * 
     * @param storyId The story ID
     * @param type The error type
     */
    public static void markRecovered(String storyId, ErrorType type) {
        // Matches on each error's story ID and type, not on the map key, so errors stored under
        // any of the key forms above are found. If nothing matches, the call does nothing.
        for (StoryError error : STORY_ERRORS.values()) {
            if (error.getStoryId().equals(storyId) && error.getType() == type) {
                error.setRecovered(true);
            }
        }
    }
    
    /**
     * Get error count for debugging.
     * 
     * @return Number of active errors
     */
    public static int getErrorCount() {
        int count = 0;
        for (StoryError error : STORY_ERRORS.values()) {
            if (!error.isRecovered()) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Build a fallback node ID for a missing node.
     * 
     * @param storyId The story ID
     * @param originalNode The missing node ID
     * @return Fallback node ID
     */
    public static String createFallbackNode(String storyId, String originalNode) {
        // The ID embeds both the story and the missing node, so it is distinct per pair. The
        // prefix must stay equal to the one isFallbackNode tests for.
        return "error_fallback_" + storyId + "_" + originalNode;
    }
    
    /**
     * Check if a node ID is a fallback node.
     * 
     * @param nodeId The node ID to check
     * @return true if it's a fallback node, false otherwise
     */
    public static boolean isFallbackNode(String nodeId) {
        // Null is treated as not a fallback rather than throwing an exception.
        return nodeId != null && nodeId.startsWith("error_fallback_");
    }
}
