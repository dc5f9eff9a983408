/*
 * Keeps in-memory gameplay analytics for stories: one shared aggregate per story ID, plus one
 * tracker per player and story, held in two static concurrent maps. The static record methods are
 * the entry points. They get or create the matching objects through getAnalytics and
 * getPlayerAnalytics, and each per-player tracker writes node time, visits and completions back
 * into the story's aggregate. A usual order is recordStoryStart, then recordNodeVisit and
 * recordChoiceSelection as play moves, then recordStoryCompletion, and finally endPlayerSession to
 * add the time spent on the last node. saveToNbt and loadFromNbt cover only the story aggregates.
 */
package dev.obvora.starscript.story.analytics;

import dev.obvora.starscript.Starscript;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Analytics tracking for story gameplay
 */
public class StoryAnalytics {
    
    /**
     * Keyed by story ID. Entries are created lazily by getAnalytics, and loadFromNbt replaces the
     * entry for each story ID it reads.
     */
    private static final Map<String, StoryAnalyticsData> STORY_ANALYTICS = new ConcurrentHashMap<>();
    /**
     * Two levels, player UUID then story ID. The inner maps are concurrent too, so
     * getPlayerAnalytics can create trackers from either level with computeIfAbsent.
     */
    private static final Map<UUID, Map<String, PlayerStoryAnalytics>> PLAYER_ANALYTICS = new ConcurrentHashMap<>();
    
    /**
     * Analytics data for a single story
     */
    public static class StoryAnalyticsData {
        private final String storyId;
        /**
         * Raised by recordStoryStart on every start and by a player's first completion;
         * getCompletionRate divides one by the other.
         */
        private int totalStarts;
        private int totalCompletions;
        private final Map<String, Integer> nodeVisits;
        private final Map<String, Integer> choiceSelections;
        /**
         * Milliseconds summed per node across all players, added when a player leaves a node or
         * ends a session.
         */
        private final Map<String, Long> totalTimeSpentPerNode;
        /**
         * Set to the current clock at construction; fromNbt overwrites it with the stored value
         * when one is present.
         */
        private long createdTime;
        
        public StoryAnalyticsData(String storyId) {
            this.storyId = storyId;
            this.totalStarts = 0;
            this.totalCompletions = 0;
            this.nodeVisits = new ConcurrentHashMap<>();
            this.choiceSelections = new ConcurrentHashMap<>();
            this.totalTimeSpentPerNode = new ConcurrentHashMap<>();
            this.createdTime = System.currentTimeMillis();
        }
        
        public String getStoryId() { return storyId; }
        public int getTotalStarts() { return totalStarts; }
        public int getTotalCompletions() { return totalCompletions; }
        /**
         * Each getter returns a HashMap copy, so callers get a snapshot and cannot change the live
         * counts.
         */
        public Map<String, Integer> getNodeVisits() { return new HashMap<>(nodeVisits); }
        public Map<String, Integer> getChoiceSelections() { return new HashMap<>(choiceSelections); }
        public Map<String, Long> getTotalTimeSpentPerNode() { return new HashMap<>(totalTimeSpentPerNode); }
        
        public double getCompletionRate() {
            // Gives a percentage, not a fraction: 3 completions from 4 starts gives 75.0. With
            // zero starts it returns 0.0 instead of dividing by zero.
            return totalStarts > 0 ? (double) totalCompletions / totalStarts * 100.0 : 0.0;
        }
        
        public void incrementStarts() { totalStarts++; }
        public void incrementCompletions() { totalCompletions++; }
        
        public void recordNodeVisit(String nodeId) {
            // merge stores 1 for a new node and otherwise adds 1 to the existing count.
            nodeVisits.merge(nodeId, 1, Integer::sum);
        }
        
        public void recordChoiceSelection(String nodeId, int choiceIndex) {
            // The key joins the node ID and the choice index with a colon, so node intro with
            // choice 2 is counted under intro:2.
            String key = nodeId + ":" + choiceIndex;
            choiceSelections.merge(key, 1, Integer::sum);
        }
        
        public void addTimeSpent(String nodeId, long milliseconds) {
            totalTimeSpentPerNode.merge(nodeId, milliseconds, Long::sum);
        }
        
        /**
         * Serialize to NBT
         */
        public net.minecraft.class_2487 toNbt() {
            // Scalar fields go under fixed keys, and each map becomes a nested compound keyed by
            // the map's own keys. fromNbt reads back the same key names.
            net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
            nbt.method_10582("story_id", storyId);
            nbt.method_10569("total_starts", totalStarts);
            nbt.method_10569("total_completions", totalCompletions);
            nbt.method_10544("created_time", createdTime);
            
            // Node visits
            net.minecraft.class_2487 visitsNbt = new net.minecraft.class_2487();
            for (Map.Entry<String, Integer> entry : nodeVisits.entrySet()) {
                visitsNbt.method_10569(entry.getKey(), entry.getValue());
            }
            nbt.method_10566("node_visits", visitsNbt);
            
            // Choice selections
            net.minecraft.class_2487 choicesNbt = new net.minecraft.class_2487();
            for (Map.Entry<String, Integer> entry : choiceSelections.entrySet()) {
                choicesNbt.method_10569(entry.getKey(), entry.getValue());
            }
            nbt.method_10566("choice_selections", choicesNbt);
            
            // Time spent
            net.minecraft.class_2487 timeNbt = new net.minecraft.class_2487();
            for (Map.Entry<String, Long> entry : totalTimeSpentPerNode.entrySet()) {
                timeNbt.method_10544(entry.getKey(), entry.getValue());
            }
            nbt.method_10566("time_spent", timeNbt);
            
            return nbt;
        }
        
        /**
         * Deserialize from NBT
         */
        public static StoryAnalyticsData fromNbt(net.minecraft.class_2487 nbt) {
            // Each missing value falls back to a default: the story ID to "unknown", the counters
            // to 0 and the created time to now. A missing nested compound leaves its map empty.
            String storyId = nbt.method_10558("story_id").orElse("unknown");
            StoryAnalyticsData data = new StoryAnalyticsData(storyId);
            
            data.totalStarts = nbt.method_10550("total_starts").orElse(0);
            data.totalCompletions = nbt.method_10550("total_completions").orElse(0);
            data.createdTime = nbt.method_10537("created_time").orElse(System.currentTimeMillis());
            
            // Node visits
            nbt.method_10562("node_visits").ifPresent(visitsNbt -> {
                for (String key : visitsNbt.method_10541()) {
                    // Entries whose lookup returns an empty Optional are skipped by ifPresent, so
                    // one bad entry does not stop the load.
                    visitsNbt.method_10550(key).ifPresent(count -> data.nodeVisits.put(key, count));
                }
            });
            
            // Choice selections
            nbt.method_10562("choice_selections").ifPresent(choicesNbt -> {
                for (String key : choicesNbt.method_10541()) {
                    choicesNbt.method_10550(key).ifPresent(count -> data.choiceSelections.put(key, count));
                }
            });
            
            // Time spent
            nbt.method_10562("time_spent").ifPresent(timeNbt -> {
                for (String key : timeNbt.method_10541()) {
                    timeNbt.method_10537(key).ifPresent(time -> data.totalTimeSpentPerNode.put(key, time));
                }
            });
            
            return data;
        }
    }
    
    /**
     * Analytics data for a single player's progress in a story
     */
    public static class PlayerStoryAnalytics {
        private final UUID playerId;
        private final String storyId;
        /**
         * A value of zero in sessionStartTime or nodeEnterTime means no clock is running.
         * endSession and enterNode check for > 0 before adding elapsed time.
         */
        private long sessionStartTime;
        private long totalPlayTime;
        private String currentNode;
        private long nodeEnterTime;
        private int sessionsPlayed;
        private boolean completed;
        
        public PlayerStoryAnalytics(UUID playerId, String storyId) {
            this.playerId = playerId;
            this.storyId = storyId;
            this.sessionStartTime = 0;
            this.totalPlayTime = 0;
            this.currentNode = null;
            this.nodeEnterTime = 0;
            this.sessionsPlayed = 0;
            this.completed = false;
        }
        
        /**
         * Calling this again before endSession restarts the clock from now, and sessionsPlayed
         * counts every call.
         */
        public void startSession() {
            sessionStartTime = System.currentTimeMillis();
            sessionsPlayed++;
        }
        
        /**
         * A session started at 1000 ms and ended at 61000 ms adds 60000 to totalPlayTime. Node
         * time goes to the shared story aggregate, not to this object. nodeEnterTime is reset to 0
         * so a later enterNode does not add the same time again.
         */
        public void endSession() {
            if (sessionStartTime > 0) {
                totalPlayTime += System.currentTimeMillis() - sessionStartTime;
                sessionStartTime = 0;
            }
            if (currentNode != null && nodeEnterTime > 0) {
                long timeSpent = System.currentTimeMillis() - nodeEnterTime;
                getAnalytics(storyId).addTimeSpent(currentNode, timeSpent);
                nodeEnterTime = 0;
            }
        }
        
        /**
         * Closes the previous node's timer before switching. Entering B at 5000 ms after entering
         * A at 2000 ms credits 3000 ms to A in the story aggregate and then counts a visit to B.
         * Entering the same node again also counts as a new visit.
         */
        public void enterNode(String nodeId) {
            if (currentNode != null && nodeEnterTime > 0) {
                long timeSpent = System.currentTimeMillis() - nodeEnterTime;
                getAnalytics(storyId).addTimeSpent(currentNode, timeSpent);
            }
            currentNode = nodeId;
            nodeEnterTime = System.currentTimeMillis();
            getAnalytics(storyId).recordNodeVisit(nodeId);
        }
        
        /**
         * Raises the story's completion count on every call. The once-per-player check is in
         * recordStoryCompletion.
         */
        public void markCompleted() {
            completed = true;
            getAnalytics(storyId).incrementCompletions();
        }
        
        public long getTotalPlayTime() { return totalPlayTime; }
        public int getSessionsPlayed() { return sessionsPlayed; }
        public boolean isCompleted() { return completed; }
    }
    
    /**
     * Get or create analytics for a story
     */
    public static StoryAnalyticsData getAnalytics(String storyId) {
        // The constructor reference means the first lookup creates an empty aggregate.
        // getAnalyticsReport uses get instead, so it never creates one.
        return STORY_ANALYTICS.computeIfAbsent(storyId, StoryAnalyticsData::new);
    }
    
    /**
     * Get or create player analytics for a story
     */
    public static PlayerStoryAnalytics getPlayerAnalytics(UUID playerId, String storyId) {
        // The outer lookup creates a map per player and the inner one a tracker per story, with
        // the story key k passed in as storyId.
        return PLAYER_ANALYTICS.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
            .computeIfAbsent(storyId, k -> new PlayerStoryAnalytics(playerId, k));
    }
    
    /**
     * Record story start
     */
    public static void recordStoryStart(UUID playerId, String storyId) {
        // Counts every call, even for a player who has already started or completed the story, and
        // starts that player's session clock.
        getAnalytics(storyId).incrementStarts();
        PlayerStoryAnalytics playerStats = getPlayerAnalytics(playerId, storyId);
        playerStats.startSession();
        Starscript.LOGGER.debug("Recorded story start for player {} in story {}", playerId, storyId);
    }
    
    /**
     * Record story completion
     */
    public static void recordStoryCompletion(UUID playerId, String storyId) {
        PlayerStoryAnalytics playerStats = getPlayerAnalytics(playerId, storyId);
        // Only the first completion per player and story adds to the story's totalCompletions,
        // until clearAll drops the tracker.
        if (!playerStats.isCompleted()) {
            playerStats.markCompleted();
            Starscript.LOGGER.info("Player {} completed story {}!", playerId, storyId);
        }
    }
    
    /**
     * Record node visit
     */
    public static void recordNodeVisit(UUID playerId, String storyId, String nodeId) {
        PlayerStoryAnalytics playerStats = getPlayerAnalytics(playerId, storyId);
        playerStats.enterNode(nodeId);
    }
    
    /**
     * Record choice selection
     */
    public static void recordChoiceSelection(UUID playerId, String storyId, String nodeId, int choiceIndex) {
        // Choice picks go only to the story aggregate. The player's tracker is left alone, and
        // playerId is used only in the log line.
        getAnalytics(storyId).recordChoiceSelection(nodeId, choiceIndex);
        Starscript.LOGGER.debug("Player {} selected choice {} at node {} in story {}", 
            playerId, choiceIndex, nodeId, storyId);
    }
    
    /**
     * End player session
     */
    public static void endPlayerSession(UUID playerId, String storyId) {
        PlayerStoryAnalytics playerStats = getPlayerAnalytics(playerId, storyId);
        playerStats.endSession();
    }
    
    /**
     * Get analytics report for a story
     */
    public static String getAnalyticsReport(String storyId) {
        // Uses a plain get, so asking about an unknown story returns the message and does not
        // create an empty entry.
        StoryAnalyticsData data = STORY_ANALYTICS.get(storyId);
        if (data == null) {
            return "No analytics data for story: " + storyId;
        }
        
        StringBuilder report = new StringBuilder();
        report.append("=== Story Analytics: ").append(storyId).append(" ===\n");
        report.append("Total Starts: ").append(data.getTotalStarts()).append("\n");
        report.append("Total Completions: ").append(data.getTotalCompletions()).append("\n");
        report.append("Completion Rate: ").append(String.format("%.1f%%", data.getCompletionRate())).append("\n");
        report.append("\nMost Visited Nodes:\n");
        
        // Sort nodes by visits
        java.util.List<Map.Entry<String, Integer>> sortedNodes = new java.util.ArrayList<>(data.getNodeVisits().entrySet());
        // Sorts by visit count, highest first. The copy comes from a HashMap, so tied nodes appear
        // in no set order.
        sortedNodes.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        
        // Lists at most the ten most visited nodes, or fewer if fewer were visited.
        for (int i = 0; i < Math.min(10, sortedNodes.size()); i++) {
            Map.Entry<String, Integer> entry = sortedNodes.get(i);
            report.append("  ").append(entry.getKey()).append(": ").append(entry.getValue()).append(" visits\n");
        }
        
        return report.toString();
    }
    
    /**
     * Save analytics to NBT
     */
    public static net.minecraft.class_2487 saveToNbt() {
        net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
        net.minecraft.class_2499 analyticsList = new net.minecraft.class_2499();
        
        // Only story aggregates are written, one compound per story in a list under the key
        // analytics.
        for (StoryAnalyticsData data : STORY_ANALYTICS.values()) {
            analyticsList.add(data.toNbt());
        }
        
        nbt.method_10566("analytics", analyticsList);
        return nbt;
    }
    
    /**
     * Load analytics from NBT
     */
    public static void loadFromNbt(net.minecraft.class_2487 nbt) {
        // Loaded entries replace in-memory aggregates that have the same story ID. Stories missing
        // from the NBT keep their current data, and list elements whose lookup is empty are
        // skipped.
        nbt.method_10554("analytics").ifPresent(analyticsList -> {
            for (int i = 0; i < analyticsList.size(); i++) {
                analyticsList.method_10602(i).ifPresent(compoundNbt -> {
                    StoryAnalyticsData data = StoryAnalyticsData.fromNbt(compoundNbt);
                    STORY_ANALYTICS.put(data.getStoryId(), data);
                });
            }
            
            // The count is the total map size after loading, so it includes stories that were
            // already in memory.
            Starscript.LOGGER.info("Loaded analytics for {} stories", STORY_ANALYTICS.size());
        });
    }
    
    /**
     * Clear all analytics data
     */
    public static void clearAll() {
        // After clearing, later lookups create fresh zeroed objects. Trackers already held by
        // callers are no longer in either map.
        STORY_ANALYTICS.clear();
        PLAYER_ANALYTICS.clear();
    }
    
    /**
     * Get all tracked stories
     */
    public static Set<String> getTrackedStories() {
        // Returns a copy of the story IDs at the time of the call, so later additions do not show
        // up in it.
        return new HashSet<>(STORY_ANALYTICS.keySet());
    }
}
