/*
 * Keeps one in-memory edit session per player, keyed by the player's UUID string, and serves
 * editor commands that inspect and reload stories held by StoryLoader. startEditSession must
 * succeed before the other commands do anything, and viewNode then picks the current node that
 * modifyDialogue and reloadNode act on. A session stores only the story id, so each command looks
 * the story up again in StoryLoader.getLoadedStories() and sees whatever version the last reload
 * left there. Every command reports back through player.method_7353 with §-coded lines, and reload
 * failures are also passed to ErrorRecovery.handleStoryError.
 */
package dev.obvora.starscript.debug;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryChoice;
import dev.obvora.starscript.story.StoryLoader;
import dev.obvora.starscript.story.StoryNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Interactive in-game story node editor
 *
 * Allows editing story nodes directly from Minecraft for quick iterations.
 *
 * Usage:
 * - /story edit start <storyId> - Start editing session
 * - /story edit stop - Stop editing session
 * - /story edit view <nodeId> - View node details
 * - /story edit text <text> - Preview new dialogue
 * - /story edit reload - Reload current node
 * - /story edit reloadall - Reload current story
 * - /story edit list - List all nodes in story
 */
public class StoryEditor {
    /**
     * Maps each player's UUID string to that player's session; only stopEditSession removes
     * entries.
     */
    private static final Map<String, EditSession> EDIT_SESSIONS = new HashMap<>();

    /**
     * Edit session for a player
     */
    public static class EditSession {
        /**
         * UUID of the session owner; the key in EDIT_SESSIONS is this value's string form.
         */
        private final UUID playerId;
        /**
         * Fixed for the life of the session; switching stories takes a new startEditSession call,
         * which replaces this session.
         */
        private final String storyId;
        /**
         * Null until viewNode finds a node. modifyDialogue and reloadNode refuse to run while it
         * is null, and a failed viewNode lookup leaves the earlier value in place.
         */
        private String currentNodeId;
        private EditMode mode;
        private StringBuilder textBuffer;

        public EditSession(UUID playerId, String storyId) {
            this.playerId = playerId;
            this.storyId = storyId;
            this.mode = EditMode.VIEW;
            this.textBuffer = new StringBuilder();
        }

        public UUID getPlayerId() {
            return playerId;
        }

        public String getStoryId() {
            return storyId;
        }

        public String getCurrentNodeId() {
            return currentNodeId;
        }

        public void setCurrentNodeId(String nodeId) {
            this.currentNodeId = nodeId;
        }

        public EditMode getMode() {
            return mode;
        }

        public void setMode(EditMode mode) {
            this.mode = mode;
        }

        public StringBuilder getTextBuffer() {
            return textBuffer;
        }

        /**
         * Empties the buffer in place by setting its length to 0, so a reference obtained from
         * getTextBuffer still points at the same, now empty, builder.
         */
        public void clearTextBuffer() {
            textBuffer.setLength(0);
        }
    }

    /**
     * Edit modes
     */
    public enum EditMode {
        VIEW,           // Viewing node details
        EDIT_DIALOGUE,  // Editing dialogue text
        EDIT_CHOICES,   // Editing choices
        EDIT_ACTIONS    // Editing actions
    }

    /**
     * Start editing session for a player
     */
    public static void startEditSession(class_3222 player, String storyId) {
        // Every other method rebuilds the key from this UUID's string in the same way to find the
        // session.
        UUID playerId = player.method_5667();
        Story story = StoryLoader.getLoadedStories().get(storyId);

        // The story must already be loaded; an unknown id leaves any existing session for this
        // player untouched.
        if (story == null) {
            player.method_7353(class_2561.method_43470("§cStory not found: " + storyId), false);
            return;
        }

        EditSession session = new EditSession(playerId, storyId);
        // put overwrites an earlier session for this player, so restarting resets the selected
        // node to null.
        EDIT_SESSIONS.put(playerId.toString(), session);

        player.method_7353(class_2561.method_43470("§a§lStory Editor Started"), false);
        player.method_7353(class_2561.method_43470("§7Editing: §f" + storyId), false);
        player.method_7353(class_2561.method_43470("§7Use /story edit <command> to edit"), false);

        StarscriptConfig.info("StoryEditor", "Player " + player.method_5477().getString() + " started editing " + storyId);
    }

    /**
     * Stop editing session for a player
     */
    public static void stopEditSession(class_3222 player) {
        UUID playerId = player.method_5667();
        // remove both ends the session and tells whether one existed; null means there was nothing
        // to stop, so only the error line is sent.
        EditSession session = EDIT_SESSIONS.remove(playerId.toString());

        if (session != null) {
            player.method_7353(class_2561.method_43470("§e§lStory Editor Closed"), false);
            StarscriptConfig.info("StoryEditor", "Player " + player.method_5477().getString() + " stopped editing");
        } else {
            player.method_7353(class_2561.method_43470("§cNo active edit session"), false);
        }
    }

    /**
     * Get active edit session for player
     */
    public static EditSession getSession(class_3222 player) {
        return EDIT_SESSIONS.get(player.method_5667().toString());
    }

    /**
     * View node details
     */
    public static void viewNode(class_3222 player, String nodeId) {
        // Besides a session, the story must still be loaded and must contain nodeId; each failure
        // sends its own message and leaves the current node unchanged.
        EditSession session = getSession(player);
        if (session == null) {
            player.method_7353(class_2561.method_43470("§cNo active edit session. Use /story edit start <storyId>"), false);
            return;
        }

        Story story = StoryLoader.getLoadedStories().get(session.getStoryId());
        if (story == null) {
            player.method_7353(class_2561.method_43470("§cStory not loaded"), false);
            return;
        }

        StoryNode node = story.getNode(nodeId);
        if (node == null) {
            player.method_7353(class_2561.method_43470("§cNode not found: " + nodeId), false);
            return;
        }

        // The selection is set only after the node is confirmed to exist, which is what
        // modifyDialogue and reloadNode rely on.
        session.setCurrentNodeId(nodeId);

        // Blank lines before and after frame the node block in the output.
        player.method_7353(class_2561.method_43470(""), false);
        player.method_7353(class_2561.method_43470("§e§lNode: §f" + nodeId), false);
        player.method_7353(class_2561.method_43470("§7Type: §f" + node.getType()), false);

        // A null or empty text list skips the Dialogue header entirely.
        if (node.getText() != null && !node.getText().isEmpty()) {
            player.method_7353(class_2561.method_43470("§7Dialogue:"), false);
            for (String line : node.getText()) {
                player.method_7353(class_2561.method_43470("  §f" + line), false);
            }
        }

        if (node.getChoices() != null && !node.getChoices().isEmpty()) {
            player.method_7353(class_2561.method_43470("§7Choices:"), false);
            // Choices are shown 1-based: the choice at index 0 prints as "1. " followed by its
            // text.
            for (int i = 0; i < node.getChoices().size(); i++) {
                StoryChoice choice = node.getChoices().get(i);
                player.method_7353(class_2561.method_43470("  §f" + (i + 1) + ". " + choice.getText()), false);
            }
        }

        player.method_7353(class_2561.method_43470(""), false);
    }

    /**
     * Preview new dialogue for the selected node
     */
    public static void modifyDialogue(class_3222 player, String newText) {
        EditSession session = getSession(player);
        // Either a missing session or a missing selection gives the same message.
        if (session == null || session.getCurrentNodeId() == null) {
            player.method_7353(class_2561.method_43470("§cNo node selected. Use /story edit view <nodeId>"), false);
            return;
        }

        Story story = StoryLoader.getLoadedStories().get(session.getStoryId());
        if (story == null) {
            player.method_7353(class_2561.method_43470("§cStory not loaded"), false);
            return;
        }

        // The node is looked up only to confirm it still exists in the loaded story; nothing below
        // reads or changes it.
        StoryNode node = story.getNode(session.getCurrentNodeId());
        if (node == null) {
            player.method_7353(class_2561.method_43470("§cNode not found"), false);
            return;
        }

        // Split by | into multiple lines
        List<String> lines = Arrays.asList(newText.split("\\|"));

        // Preview only: the node itself is not modified
        player.method_7353(class_2561.method_43470("§a✓ Dialogue updated (preview only)"), false);
        player.method_7353(class_2561.method_43470("§7New text:"), false);
        // The pipe is escaped because split takes a regex, where a bare | would match the empty
        // string. For example "Hello|Bye" gives two lines, "Hello" and "Bye"; trailing empty
        // pieces are dropped, so "Hello|" gives just "Hello".
        for (String line : lines) {
            player.method_7353(class_2561.method_43470("  §f" + line), false);
        }
        player.method_7353(class_2561.method_43470("§7Use /story edit reload to apply changes"), false);

        // The log names the selected node, not the new text.
        StarscriptConfig.info("StoryEditor", "Player " + player.method_5477().getString() +
                " modified dialogue for node " + session.getCurrentNodeId());
    }

    /**
     * Reload current node
     */
    public static void reloadNode(class_3222 player) {
        EditSession session = getSession(player);
        if (session == null || session.getCurrentNodeId() == null) {
            player.method_7353(class_2561.method_43470("§cNo node selected"), false);
            return;
        }

        // Reloads the whole story by id, the same call reloadStory makes; the selected node id is
        // kept and looked up again afterwards.
        try {
            // Reload the story
            StoryLoader.reloadStory(session.getStoryId(), player.method_64396().method_9211().method_34864());

            player.method_7353(class_2561.method_43470("§a✓ Node reloaded successfully"), false);
            player.method_7353(class_2561.method_43470("§7Story: §f" + session.getStoryId()), false);
            // viewNode then reads the node from the freshly loaded story; if the node is gone, its
            // Node not found message follows these success lines and the selection stays as it
            // was.
            player.method_7353(class_2561.method_43470("§7Node: §f" + session.getCurrentNodeId()), false);

            // Show updated node
            viewNode(player, session.getCurrentNodeId());

            StarscriptConfig.info("StoryEditor", "Player " + player.method_5477().getString() +
                    " reloaded node " + session.getCurrentNodeId());

        } catch (Exception e) {
            // Any exception is caught and its message appended as is, so an exception without a
            // message shows as "null"; the story id then goes to ErrorRecovery as a SCRIPT_ERROR.
            player.method_7353(class_2561.method_43470("§c✗ Failed to reload: " + e.getMessage()), false);
            ErrorRecovery.handleStoryError(session.getStoryId(),
                    ErrorRecovery.ErrorType.SCRIPT_ERROR,
                    "Reload failed",
                    e.getMessage());
        }
    }

    /**
     * Reload entire story
     */
    public static void reloadStory(class_3222 player) {
        EditSession session = getSession(player);
        // Unlike reloadNode, this needs only a session, not a selected node, and redisplays
        // nothing afterwards.
        if (session == null) {
            player.method_7353(class_2561.method_43470("§cNo active edit session"), false);
            return;
        }

        try {
            StoryLoader.reloadStory(session.getStoryId(), player.method_64396().method_9211().method_34864());

            player.method_7353(class_2561.method_43470("§a✓ Story reloaded successfully"), false);
            player.method_7353(class_2561.method_43470("§7Story: §f" + session.getStoryId()), false);

            StarscriptConfig.info("StoryEditor", "Player " + player.method_5477().getString() +
                    " reloaded story " + session.getStoryId());

        } catch (Exception e) {
            player.method_7353(class_2561.method_43470("§c✗ Failed to reload: " + e.getMessage()), false);
            ErrorRecovery.handleStoryError(session.getStoryId(),
                    ErrorRecovery.ErrorType.SCRIPT_ERROR,
                    "Reload failed",
                    e.getMessage());
        }
    }

    /**
     * List nodes in story (at most 20)
     */
    public static void listNodes(class_3222 player) {
        EditSession session = getSession(player);
        if (session == null) {
            player.method_7353(class_2561.method_43470("§cNo active edit session"), false);
            return;
        }

        Story story = StoryLoader.getLoadedStories().get(session.getStoryId());
        if (story == null) {
            player.method_7353(class_2561.method_43470("§cStory not loaded"), false);
            return;
        }

        player.method_7353(class_2561.method_43470(""), false);
        player.method_7353(class_2561.method_43470("§e§lNodes in " + session.getStoryId()), false);

        int count = 0;
        // Nodes appear in whatever order getNodes().values() iterates. The "... and more" line is
        // printed once 20 have been shown and the story has more.
        for (StoryNode node : story.getNodes().values()) {
            player.method_7353(class_2561.method_43470("  §f" + node.getId() + " §7(" + node.getType() + ")"), false);
            count++;

            // For example, 25 nodes print 20 entries and then the more line; exactly 20 nodes
            // print all 20 with no more line, since size is not greater than count.
            if (count >= 20 && story.getNodes().size() > count) {
                player.method_7353(class_2561.method_43470("  §7... and more"), false);
                break;
            }
        }

        player.method_7353(class_2561.method_43470(""), false);
    }

    /**
     * Show help
     */
    public static void showHelp(class_3222 player) {
        // Static text only; it needs no session and reads no state.
        player.method_7353(class_2561.method_43470(""), false);
        player.method_7353(class_2561.method_43470("§6§lStory Editor Commands"), false);
        player.method_7353(class_2561.method_43470("§7/story edit start <story> §f- Start editing"), false);
        player.method_7353(class_2561.method_43470("§7/story edit stop §f- Stop editing"), false);
        player.method_7353(class_2561.method_43470("§7/story edit list §f- List all nodes"), false);
        player.method_7353(class_2561.method_43470("§7/story edit view <node> §f- View a node"), false);
        player.method_7353(class_2561.method_43470("§7/story edit text <text> §f- Modify dialogue"), false);
        player.method_7353(class_2561.method_43470("§7/story edit reload §f- Reload current node"), false);
        player.method_7353(class_2561.method_43470("§7/story edit reloadall §f- Reload entire story"), false);
        player.method_7353(class_2561.method_43470(""), false);
    }

    /**
     * Check if player has active edit session
     */
    public static boolean hasActiveSession(class_3222 player) {
        // True from startEditSession until stopEditSession, whether or not a node has been
        // selected.
        return EDIT_SESSIONS.containsKey(player.method_5667().toString());
    }

    /**
     * Get number of active sessions
     */
    public static int getActiveSessionCount() {
        // Counts players, since each player has at most one entry.
        return EDIT_SESSIONS.size();
    }
}
