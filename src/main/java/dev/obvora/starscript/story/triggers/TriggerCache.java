package dev.obvora.starscript.story.triggers;

import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryNode;
import dev.obvora.starscript.story.StoryTrigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache for story triggers so trigger data is not re-parsed on every check.
 *
 * - Cache trigger lookups by node ID
 * - Pre-parse trigger data (avoid JSON overhead)
 * - Index triggers by type for fast lookups
 */
public class TriggerCache {

    // Cache: triggerType -> storyId -> Set<nodeId>
    private static final Map<String, Map<String, Set<String>>> TRIGGER_INDEX = new ConcurrentHashMap<>();

    // Cache: storyId -> nodeId -> List<Trigger>
    private static final Map<String, Map<String, List<StoryTrigger>>> NODE_TRIGGERS = new ConcurrentHashMap<>();

    // Cache: "storyId:nodeId:triggerType" -> pre-parsed conditions of each trigger of that type on the node
    private static final Map<String, List<CompiledTrigger>> COMPILED_TRIGGERS = new ConcurrentHashMap<>();

    /**
     * Compiled trigger for faster matching without repeated JSON parsing
     */
    public static class CompiledTrigger {
        /**
         * Keeps the original trigger so callers can reach fields not pre-parsed below.
         */
        private final StoryTrigger trigger;
        private final String type;
        private final Map<String, Object> parsedData;

        public CompiledTrigger(StoryTrigger trigger) {
            this.trigger = trigger;
            this.type = trigger.getType();
            this.parsedData = new HashMap<>();

            // Pre-parse trigger data
            JsonObject data = trigger.getData();
            // Each value is read as a string; a value that does not parse here throws, and
            // StoryLoader leaves that story out before the cache is built.
            if (data.has("item")) {
                parsedData.put("item", data.get("item").getAsString());
            }
            if (data.has("block")) {
                parsedData.put("block", data.get("block").getAsString());
            }
            if (data.has("entity")) {
                parsedData.put("entity", data.get("entity").getAsString());
            }
            if (data.has("biome")) {
                parsedData.put("biome", data.get("biome").getAsString());
            }
            if (data.has("structure")) {
                parsedData.put("structure", data.get("structure").getAsString());
            }
            // "level" wins over "min_level" when both are present; either is stored under the
            // single key "level".
            if (data.has("level") || data.has("min_level")) {
                int level = data.has("level") ? data.get("level").getAsInt() :
                           data.get("min_level").getAsInt();
                parsedData.put("level", level);
            }
            // "radius" wins over "distance"; both are stored under "radius" as a double.
            if (data.has("radius") || data.has("distance")) {
                double radius = data.has("radius") ? data.get("radius").getAsDouble() :
                               data.get("distance").getAsDouble();
                parsedData.put("radius", radius);
            }
        }

        public StoryTrigger getTrigger() {
            return trigger;
        }

        public String getType() {
            return type;
        }

        public Object getData(String key) {
            return parsedData.get(key);
        }

        public String getStringData(String key) {
            // Casts return null for a missing key but throw ClassCastException if the key holds
            // another type, e.g. asking getIntData("item").
            return (String) parsedData.get(key);
        }

        public Integer getIntData(String key) {
            return (Integer) parsedData.get(key);
        }

        public Double getDoubleData(String key) {
            return (Double) parsedData.get(key);
        }
    }

    /**
     * Build trigger cache from loaded stories, replacing any previous contents
     */
    public static void buildCache(Map<String, Story> stories) {
        StarscriptConfig.debug("Building trigger cache for " + stories.size() + " stories");
        // Clears first so stories removed since the last build leave no stale entries.
        clear();

        int totalTriggers = 0;

        for (Story story : stories.values()) {
            // Index all triggers by type
            for (StoryNode node : story.getNodes().values()) {
                if (node.getTriggers() == null || node.getTriggers().isEmpty()) {
                    continue;
                }

                // Cache node triggers
                NODE_TRIGGERS.computeIfAbsent(story.getId(), k -> new HashMap<>())
                    .put(node.getId(), new ArrayList<>(node.getTriggers()));

                // Index by trigger type
                for (StoryTrigger trigger : node.getTriggers()) {
                    String type = trigger.getType();

                    // Inner maps are plain HashMap and HashSet; only the outer maps are
                    // concurrent, so building while another thread reads is not covered by them.
                    TRIGGER_INDEX.computeIfAbsent(type, k -> new HashMap<>())
                        .computeIfAbsent(story.getId(), k -> new HashSet<>())
                        .add(node.getId());

                    // Pre-compile trigger
                    String key = story.getId() + ":" + node.getId() + ":" + trigger.getType();
                    COMPILED_TRIGGERS.computeIfAbsent(key, k -> new ArrayList<>()).add(new CompiledTrigger(trigger));

                    totalTriggers++;
                }
            }
        }

        StarscriptConfig.debug("Trigger cache built: " + totalTriggers + " total triggers, " +
            TRIGGER_INDEX.size() + " unique types");
    }

    /**
     * Get nodes that have a specific trigger type
     */
    public static Set<String> getNodesWithTriggerType(String storyId, String triggerType) {
        Map<String, Set<String>> storyIndex = TRIGGER_INDEX.get(triggerType);
        if (storyIndex == null) {
            // Callers always get a non-null set; the returned set is the live index, not a copy.
            return Collections.emptySet();
        }

        Set<String> nodes = storyIndex.get(storyId);
        return nodes != null ? nodes : Collections.emptySet();
    }

    /**
     * Get all triggers for a specific node
     */
    public static List<StoryTrigger> getNodeTriggers(String storyId, String nodeId) {
        Map<String, List<StoryTrigger>> storyTriggers = NODE_TRIGGERS.get(storyId);
        if (storyTriggers == null) {
            return Collections.emptyList();
        }

        List<StoryTrigger> triggers = storyTriggers.get(nodeId);
        return triggers != null ? triggers : Collections.emptyList();
    }

    /**
     * Get the compiled triggers of a type on a node, in the node's order, for fast matching
     */
    public static List<CompiledTrigger> getCompiledTriggers(String storyId, String nodeId, String triggerType) {
        // Key form must match buildCache exactly, e.g. "intro:n1:item_pickup"; ids containing ":"
        // can collide.
        String key = storyId + ":" + nodeId + ":" + triggerType;
        return COMPILED_TRIGGERS.getOrDefault(key, Collections.emptyList());
    }

    /**
     * Check if any story has triggers of a specific type
     */
    public static boolean hasTriggerType(String triggerType) {
        Map<String, Set<String>> index = TRIGGER_INDEX.get(triggerType);
        // An empty per-story map can remain after rebuildStory removes a story, so emptiness is
        // checked as well as presence.
        return index != null && !index.isEmpty();
    }

    /**
     * Get all unique trigger types in the cache
     */
    public static Set<String> getAllTriggerTypes() {
        // Returns a copy so callers can iterate while the cache changes; types left with no
        // stories after rebuildStory are still listed.
        return new HashSet<>(TRIGGER_INDEX.keySet());
    }

    /**
     * Get cache statistics for debugging
     */
    public static Map<String, Integer> getStatistics() {
        Map<String, Integer> stats = new HashMap<>();
        stats.put("total_stories", NODE_TRIGGERS.size());
        stats.put("total_trigger_types", TRIGGER_INDEX.size());
        stats.put("compiled_triggers", COMPILED_TRIGGERS.values().stream().mapToInt(List::size).sum());

        int totalNodes = 0;
        for (Map<String, List<StoryTrigger>> storyTriggers : NODE_TRIGGERS.values()) {
            totalNodes += storyTriggers.size();
        }
        stats.put("nodes_with_triggers", totalNodes);

        return stats;
    }

    /**
     * Clear entire cache
     */
    public static void clear() {
        TRIGGER_INDEX.clear();
        NODE_TRIGGERS.clear();
        COMPILED_TRIGGERS.clear();
    }

    /**
     * Rebuild cache for a single story
     */
    public static void rebuildStory(Story story) {
        String storyId = story.getId();

        // Remove old data
        NODE_TRIGGERS.remove(storyId);
        // Removes only this story's entry; the type keys stay even when they become empty.
        TRIGGER_INDEX.values().forEach(map -> map.remove(storyId));
        // Prefix match with the trailing colon keeps "intro" from removing entries of "intro2"; a
        // story id that itself contains ":" can still match others.
        COMPILED_TRIGGERS.entrySet().removeIf(entry -> entry.getKey().startsWith(storyId + ":"));

        // Rebuild
        for (StoryNode node : story.getNodes().values()) {
            // Nodes without triggers get no entry, so a story with no triggers has no
            // NODE_TRIGGERS entry either.
            if (node.getTriggers() == null || node.getTriggers().isEmpty()) {
                continue;
            }

            NODE_TRIGGERS.computeIfAbsent(storyId, k -> new HashMap<>())
                .put(node.getId(), new ArrayList<>(node.getTriggers()));

            for (StoryTrigger trigger : node.getTriggers()) {
                String type = trigger.getType();

                TRIGGER_INDEX.computeIfAbsent(type, k -> new HashMap<>())
                    .computeIfAbsent(storyId, k -> new HashSet<>())
                    .add(node.getId());

                String key = storyId + ":" + node.getId() + ":" + trigger.getType();
                COMPILED_TRIGGERS.computeIfAbsent(key, k -> new ArrayList<>()).add(new CompiledTrigger(trigger));
            }
        }

        StarscriptConfig.debug("Rebuilt trigger cache for story '" + storyId + "'");
    }
}
