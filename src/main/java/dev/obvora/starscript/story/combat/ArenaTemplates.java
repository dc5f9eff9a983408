/*
 * Keeps a static registry of arena templates keyed by id, and turns a chosen template plus a
 * placement position into a JSON arena configuration. A static initializer fills the registry with
 * eight built-in templates when the class first loads. Callers can then add or replace entries
 * through registerTemplate or registerTemplateFromJson; the latter reads the same key names that
 * applyTemplate writes. applyTemplate derives a center from the placement point and the template's
 * offset, writes spawn points relative to that center, and then fills in any remaining keys from
 * the template's own config object. clearCustomTemplates and clearAll trim or rebuild the shared
 * TEMPLATES map.
 */
package dev.obvora.starscript.story.combat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_243;

/**
 * Collection of reusable arena templates for common combat scenarios
 */
public class ArenaTemplates {

    /**
     * Available arena template types
     */
    private static final Map<String, ArenaTemplate> TEMPLATES = new HashMap<>();

    static {
        // Initialize built-in arena templates
        initializeDefaultTemplates();
    }

    /**
     * Represents a reusable arena configuration template
     */
    public static class ArenaTemplate {
        /**
         * Registry key. registerTemplate stores the template under this value, so two templates
         * with the same id cannot coexist and the later one wins.
         */
        private final String templateId;
        private final String name;
        private final String description;
        /**
         * Written to the output as the lowercase enum name; for example OCTAGONAL becomes
         * "octagonal", which registerTemplateFromJson upper-cases back.
         */
        private final ArenaShape shape;
        /**
         * Copied unchanged to "radius". The built-in values run from 20 (duel) to 50 (large_boss),
         * and JSON templates without a radius also get 50.
         */
        private final int radius;
        private final class_2338 centerOffset; // Relative to placement point
        /**
         * Passed through verbatim as "exit_mode" and never checked here against a fixed set; the
         * built-ins use WARNING, BLOCK, TELEPORT_BACK and DAMAGE.
         */
        private final String exitMode;
        /**
         * Built-ins set a nonzero count only when exitMode is WARNING (3 or 2); every other
         * built-in uses 0.
         */
        private final int maxWarnings;
        /**
         * Fallback keys merged last by applyTemplate; any key applyTemplate has already written,
         * such as "radius" or "center", wins over an entry here.
         */
        private final JsonObject arenaConfig;
        /**
         * Keys become the member names under "spawn_points". The built-ins use HashMap, so the
         * emitted order follows hash iteration rather than insertion.
         */
        private final Map<String, SpawnPoint> spawnPoints;
        /**
         * Emitted as a "features" array only when non-empty; an empty list leaves the key out
         * entirely.
         */
        private final List<String> features;

        /**
         * Keeps the given map, list and JSON object as they are without copying, so later changes
         * by whoever built them show up in every following applyTemplate call.
         */
        public ArenaTemplate(String templateId, String name, String description,
                            ArenaShape shape, int radius, class_2338 centerOffset,
                            String exitMode, int maxWarnings, JsonObject arenaConfig,
                            Map<String, SpawnPoint> spawnPoints, List<String> features) {
            this.templateId = templateId;
            this.name = name;
            this.description = description;
            this.shape = shape;
            this.radius = radius;
            this.centerOffset = centerOffset;
            this.exitMode = exitMode;
            this.maxWarnings = maxWarnings;
            this.arenaConfig = arenaConfig;
            this.spawnPoints = spawnPoints;
            this.features = features;
        }

        // Getters
        public String getTemplateId() { return templateId; }
        public String getName() { return name; }
        public String getDescription() { return description; }
        public ArenaShape getShape() { return shape; }
        public int getRadius() { return radius; }
        public class_2338 getCenterOffset() { return centerOffset; }
        public String getExitMode() { return exitMode; }
        public int getMaxWarnings() { return maxWarnings; }
        public JsonObject getArenaConfig() { return arenaConfig; }
        public Map<String, SpawnPoint> getSpawnPoints() { return spawnPoints; }
        public List<String> getFeatures() { return features; }

        /**
         * Applies this template to a specific location, generating full arena JSON
         */
        public JsonObject applyTemplate(class_2338 basePosition) {
            JsonObject config = new JsonObject();

            // Calculate actual center position
            class_2338 center = basePosition.method_10081(centerOffset);
            // The center is the result of method_10081 on basePosition with centerOffset, written
            // as a three-element integer array in the order method_10263, method_10264,
            // method_10260; the spawn loop below pairs the same three components with the relative
            // vector's fields.
            JsonArray centerArray = new JsonArray();
            centerArray.add(center.method_10263());
            centerArray.add(center.method_10264());
            centerArray.add(center.method_10260());
            config.add("center", centerArray);

            // Core properties
            config.addProperty("radius", radius);
            config.addProperty("shape", shape.name().toLowerCase());
            config.addProperty("exit_mode", exitMode);
            // Written for every exit mode, including BLOCK and DAMAGE, where the built-ins carry
            // 0.
            config.addProperty("max_warnings", maxWarnings);

            // Generate spawn points based on relative positioning
            JsonObject spawnPointsJson = new JsonObject();
            // Each spawn position is the center component plus the matching relative field, giving
            // doubles. Example: with center components 100, 64, 200 and a relative vector whose
            // field_1352, field_1351, field_1350 are 2, 0, -3, the position is [102.0, 64.0,
            // 197.0].
            for (Map.Entry<String, SpawnPoint> entry : spawnPoints.entrySet()) {
                JsonObject spawnJson = new JsonObject();
                class_243 relativePos = entry.getValue().getRelativePosition();

                JsonArray posArray = new JsonArray();
                posArray.add(center.method_10263() + relativePos.field_1352);
                posArray.add(center.method_10264() + relativePos.field_1351);
                posArray.add(center.method_10260() + relativePos.field_1350);
                spawnJson.add("position", posArray);
                spawnJson.addProperty("type", entry.getValue().getType());

                spawnPointsJson.add(entry.getKey(), spawnJson);
            }
            // Always present, as an empty object when the template has no spawn points.
            config.add("spawn_points", spawnPointsJson);

            // Add features as flags
            if (!features.isEmpty()) {
                JsonArray featuresArray = new JsonArray();
                features.forEach(featuresArray::add);
                config.add("features", featuresArray);
            }

            // Merge with base arena config
            for (String key : arenaConfig.keySet()) {
                // Keys written above take precedence. An arena_config holding "radius": 10 is
                // ignored in favour of the template's radius field, while keys such as
                // "ceiling_height" pass through.
                if (!config.has(key)) {
                    config.add(key, arenaConfig.get(key));
                }
            }

            // A new top-level object is built on every call, so callers can add or remove its keys
            // without touching the template.
            return config;
        }
    }

    /**
     * Arena shapes supported by templates
     */
    public enum ArenaShape {
        CIRCULAR,
        SQUARE,
        RECTANGULAR,
        OCTAGONAL,
        /**
         * No built-in uses CUSTOM; it is reached only through registerTemplateFromJson with
         * "shape": "custom" or a template built directly.
         */
        CUSTOM
    }

    /**
     * Represents a spawn point in an arena template
     */
    public static class SpawnPoint {
        /**
         * Offset from the center computed in applyTemplate, not from the placement point, so a
         * template's centerOffset moves every spawn point with it.
         */
        private final class_243 relativePosition;
        private final String type; // "player", "boss", "minion", "platform", "objective", etc.

        /**
         * Neither value is checked, so any type string flows straight into the output's "type".
         */
        public SpawnPoint(class_243 relativePosition, String type) {
            this.relativePosition = relativePosition;
            this.type = type;
        }

        public class_243 getRelativePosition() { return relativePosition; }
        public String getType() { return type; }
    }

    /**
     * Initialize default arena templates
     */
    private static void initializeDefaultTemplates() {
        // Small circular arena
        createSmallCircularArena();

        // Large boss arena
        createLargeBossArena();

        // Corridor arena
        createCorridorArena();

        // Multi-platform arena
        createMultiPlatformArena();

        // Colosseum
        createColosseumArena();

        // Hazard arena
        createHazardArena();

        // Duel arena (1v1)
        createDuelArena();

        // Siege arena
        createSiegeArena();

        // On first load this reports 8. When called from clearAll after the map is cleared it
        // reports 8 again, because custom templates are gone by then.
        StarscriptConfig.info("ArenaTemplates", "Initialized " + TEMPLATES.size() + " arena templates");
    }

    /**
     * Two-point template. ceiling_height and barrier_height reach the output only through the
     * merge step in applyTemplate, since applyTemplate writes neither itself.
     */
    private static void createSmallCircularArena() {
        Map<String, SpawnPoint> spawnPoints = new HashMap<>();
        spawnPoints.put("player", new SpawnPoint(new class_243(0, 0, 0), "player"));
        spawnPoints.put("boss", new SpawnPoint(new class_243(10, 0, 0), "boss"));

        JsonObject config = new JsonObject();
        config.addProperty("ceiling_height", 20);
        config.addProperty("barrier_height", 15);

        TEMPLATES.put("small_circular", new ArenaTemplate(
            "small_circular",
            "Small Circular Arena",
            "Compact circular arena for close combat",
            ArenaShape.CIRCULAR,
            25,
            new class_2338(0, 0, 0),
            "WARNING",
            3,
            config,
            spawnPoints,
            Arrays.asList("barrier", "flat_floor")
        ));
    }

    /**
     * Four spawn points; the two "minion" entries stay distinct only because their map keys,
     * minion1 and minion2, differ.
     */
    private static void createLargeBossArena() {
        Map<String, SpawnPoint> spawnPoints = new HashMap<>();
        spawnPoints.put("player", new SpawnPoint(new class_243(0, 0, -20), "player"));
        spawnPoints.put("boss", new SpawnPoint(new class_243(0, 5, 20), "boss"));
        spawnPoints.put("minion1", new SpawnPoint(new class_243(-15, 0, 10), "minion"));
        spawnPoints.put("minion2", new SpawnPoint(new class_243(15, 0, 10), "minion"));

        JsonObject config = new JsonObject();
        config.addProperty("ceiling_height", 40);
        config.addProperty("barrier_height", 30);
        config.addProperty("has_pillars", true);

        TEMPLATES.put("large_boss", new ArenaTemplate(
            "large_boss",
            "Large Boss Arena",
            "Spacious arena for epic boss battles",
            ArenaShape.CIRCULAR,
            50,
            new class_2338(0, 0, 0),
            "BLOCK",
            0,
            config,
            spawnPoints,
            Arrays.asList("barrier", "pillars", "platforms", "spectator_area")
        ));
    }

    /**
     * RECTANGULAR, yet the core fields still carry only a radius of 35; length and width travel in
     * the config object and reach the output through the merge step.
     */
    private static void createCorridorArena() {
        Map<String, SpawnPoint> spawnPoints = new HashMap<>();
        spawnPoints.put("player", new SpawnPoint(new class_243(0, 0, -30), "player"));
        spawnPoints.put("boss", new SpawnPoint(new class_243(0, 0, 30), "boss"));

        JsonObject config = new JsonObject();
        config.addProperty("length", 70);
        config.addProperty("width", 15);
        config.addProperty("ceiling_height", 10);

        TEMPLATES.put("corridor", new ArenaTemplate(
            "corridor",
            "Corridor Arena",
            "Long narrow corridor for chase sequences",
            ArenaShape.RECTANGULAR,
            35,
            new class_2338(0, 0, 0),
            "TELEPORT_BACK",
            0,
            config,
            spawnPoints,
            Arrays.asList("barrier", "tight_space")
        ));
    }

    /**
     * Five points spread across heights; the vertical-combat and falling-hazard flags ride in the
     * config object, separate from the features list.
     */
    private static void createMultiPlatformArena() {
        Map<String, SpawnPoint> spawnPoints = new HashMap<>();
        spawnPoints.put("player", new SpawnPoint(new class_243(0, 0, 0), "player"));
        spawnPoints.put("boss", new SpawnPoint(new class_243(0, 10, 20), "boss"));
        spawnPoints.put("platform1", new SpawnPoint(new class_243(-20, 5, 0), "platform"));
        spawnPoints.put("platform2", new SpawnPoint(new class_243(20, 5, 0), "platform"));
        spawnPoints.put("platform3", new SpawnPoint(new class_243(0, 10, -20), "platform"));

        JsonObject config = new JsonObject();
        config.addProperty("has_vertical_combat", true);
        config.addProperty("has_falling_hazard", true);

        TEMPLATES.put("multi_platform", new ArenaTemplate(
            "multi_platform",
            "Multi-Platform Arena",
            "Vertical arena with multiple platforms",
            ArenaShape.CIRCULAR,
            40,
            new class_2338(0, 0, 0),
            "WARNING",
            2,
            config,
            spawnPoints,
            Arrays.asList("platforms", "vertical_combat", "void_hazard")
        ));
    }

    /**
     * The only built-in with a nonzero center offset, so its center differs from the placement
     * point; every other built-in passes class_2338(0, 0, 0).
     */
    private static void createColosseumArena() {
        Map<String, SpawnPoint> spawnPoints = new HashMap<>();
        spawnPoints.put("player", new SpawnPoint(new class_243(0, 0, -15), "player"));
        spawnPoints.put("boss", new SpawnPoint(new class_243(0, 0, 15), "boss"));

        JsonObject config = new JsonObject();
        config.addProperty("has_audience", true);
        config.addProperty("ceremony_mode", true);

        TEMPLATES.put("colosseum", new ArenaTemplate(
            "colosseum",
            "Colosseum Arena",
            "Grand colosseum for epic battles",
            ArenaShape.OCTAGONAL,
            45,
            new class_2338(0, -5, 0),
            "BLOCK",
            0,
            config,
            spawnPoints,
            Arrays.asList("barrier", "spectator_area", "grand_entrance")
        ));
    }

    /**
     * "hazard_types" is one comma-separated string rather than a JSON array, and is copied out as
     * such.
     */
    private static void createHazardArena() {
        Map<String, SpawnPoint> spawnPoints = new HashMap<>();
        spawnPoints.put("player", new SpawnPoint(new class_243(0, 0, 0), "player"));
        spawnPoints.put("boss", new SpawnPoint(new class_243(15, 0, 15), "boss"));

        JsonObject config = new JsonObject();
        config.addProperty("has_hazards", true);
        config.addProperty("hazard_types", "lava,spikes,poison");

        TEMPLATES.put("hazard", new ArenaTemplate(
            "hazard",
            "Hazard Arena",
            "Arena filled with environmental hazards",
            ArenaShape.SQUARE,
            30,
            new class_2338(0, 0, 0),
            "DAMAGE",
            0,
            config,
            spawnPoints,
            Arrays.asList("lava_pools", "spike_traps", "poison_gas", "moving_hazards")
        ));
    }

    /**
     * no_items is stored as boolean false, so the key is present in the output even though its
     * value is off.
     */
    private static void createDuelArena() {
        Map<String, SpawnPoint> spawnPoints = new HashMap<>();
        spawnPoints.put("player", new SpawnPoint(new class_243(0, 0, -10), "player"));
        spawnPoints.put("boss", new SpawnPoint(new class_243(0, 0, 10), "boss"));

        JsonObject config = new JsonObject();
        config.addProperty("honor_rules", true);
        config.addProperty("no_items", false);

        TEMPLATES.put("duel", new ArenaTemplate(
            "duel",
            "Duel Arena",
            "Honorable 1v1 combat arena",
            ArenaShape.CIRCULAR,
            20,
            new class_2338(0, 0, 0),
            "BLOCK",
            0,
            config,
            spawnPoints,
            Arrays.asList("barrier", "flat_floor", "minimal")
        ));
    }

    /**
     * No "boss" key here; the target is the "gate" point of type "objective", so a lookup for a
     * "boss" spawn finds nothing in this template.
     */
    private static void createSiegeArena() {
        Map<String, SpawnPoint> spawnPoints = new HashMap<>();
        spawnPoints.put("player", new SpawnPoint(new class_243(0, 0, -30), "player"));
        spawnPoints.put("gate", new SpawnPoint(new class_243(0, 0, 30), "objective"));
        spawnPoints.put("minion1", new SpawnPoint(new class_243(-10, 0, 20), "minion"));
        spawnPoints.put("minion2", new SpawnPoint(new class_243(10, 0, 20), "minion"));
        spawnPoints.put("minion3", new SpawnPoint(new class_243(0, 0, 10), "minion"));

        JsonObject config = new JsonObject();
        config.addProperty("has_objective", true);
        config.addProperty("wave_based", true);

        TEMPLATES.put("siege", new ArenaTemplate(
            "siege",
            "Siege Arena",
            "Objective-based siege arena with waves",
            ArenaShape.RECTANGULAR,
            40,
            new class_2338(0, 0, 0),
            "BLOCK",
            0,
            config,
            spawnPoints,
            Arrays.asList("barrier", "objective", "wave_spawners", "cover")
        ));
    }

    /**
     * Gets a template by ID
     */
    public static ArenaTemplate getTemplate(String templateId) {
        // Returns null for an unknown id without logging, unlike the static applyTemplate.
        return TEMPLATES.get(templateId);
    }

    /**
     * Registers a custom template
     */
    public static void registerTemplate(ArenaTemplate template) {
        // Overwrites any template with the same id, built-ins included. A replaced built-in
        // survives clearCustomTemplates, because that method filters by id only.
        TEMPLATES.put(template.getTemplateId(), template);
        StarscriptConfig.debug("ArenaTemplates", "Registered template: " + template.getTemplateId());
    }

    /**
     * Gets all available template IDs
     */
    public static Set<String> getTemplateIds() {
        // Returns the map's live key-set view, so it reflects later registrations, and removing an
        // id from it removes that template.
        return TEMPLATES.keySet();
    }

    /**
     * Gets all templates
     */
    public static Map<String, ArenaTemplate> getAllTemplates() {
        // Shallow copy: the map is new, but the ArenaTemplate objects inside are the registry's
        // own.
        return new HashMap<>(TEMPLATES);
    }

    /**
     * Applies a template at a position and returns JSON configuration
     */
    public static JsonObject applyTemplate(String templateId, class_2338 basePosition) {
        // A missing id yields null plus a warning, so callers must check the result before use.
        ArenaTemplate template = TEMPLATES.get(templateId);
        if (template == null) {
            StarscriptConfig.warn("ArenaTemplates", "Template not found: " + templateId);
            return null;
        }
        return template.applyTemplate(basePosition);
    }

    /**
     * Builds a template from JSON and registers it
     */
    public static void registerTemplateFromJson(JsonObject templateJson) {
        // "id" has no fallback, and a missing member makes this line throw. name defaults to the
        // id and description to an empty string.
        String templateId = templateJson.get("id").getAsString();
        String name = templateJson.has("name") ? templateJson.get("name").getAsString() : templateId;
        String description = templateJson.has("description") ? templateJson.get("description").getAsString() : "";

        // The other keys are those applyTemplate writes ("shape" in any case, "spawn_points" as
        // name -> {"position": [x, y, z] relative to the center, "type"}), plus "center_offset"
        // [x, y, z] and "arena_config"; missing ones default as lockArena does.
        ArenaShape shape = templateJson.has("shape") ? ArenaShape.valueOf(templateJson.get("shape").getAsString().toUpperCase()) : ArenaShape.CIRCULAR;
        // The shape line above matches names in any case through toUpperCase, but a name outside
        // ArenaShape makes valueOf throw IllegalArgumentException. A missing radius becomes 50.
        int radius = templateJson.has("radius") ? templateJson.get("radius").getAsInt() : 50;
        JsonArray offset = templateJson.has("center_offset") ? templateJson.getAsJsonArray("center_offset") : null;
        // center_offset must hold at least three integer entries; without it the offset is
        // class_2338(0, 0, 0).
        class_2338 centerOffset = offset != null ? new class_2338(offset.get(0).getAsInt(), offset.get(1).getAsInt(), offset.get(2).getAsInt()) : new class_2338(0, 0, 0);
        String exitMode = templateJson.has("exit_mode") ? templateJson.get("exit_mode").getAsString() : "WARNING";
        // The default of 3 warnings pairs with the default WARNING exit mode.
        int maxWarnings = templateJson.has("max_warnings") ? templateJson.get("max_warnings").getAsInt() : 3;
        // The parsed arena_config object itself becomes the template's config, so the template
        // shares it with templateJson.
        JsonObject arenaConfig = templateJson.has("arena_config") ? templateJson.getAsJsonObject("arena_config") : new JsonObject();

        Map<String, SpawnPoint> spawnPoints = new HashMap<>();
        if (templateJson.has("spawn_points")) {
            for (Map.Entry<String, JsonElement> entry : templateJson.getAsJsonObject("spawn_points").entrySet()) {
                // Each point must be an object with a "position" array of at least three numbers
                // and a "type" string; anything missing throws while parsing.
                JsonObject point = entry.getValue().getAsJsonObject();
                JsonArray position = point.getAsJsonArray("position");
                spawnPoints.put(entry.getKey(), new SpawnPoint(new class_243(position.get(0).getAsDouble(),
                    position.get(1).getAsDouble(), position.get(2).getAsDouble()), point.get("type").getAsString()));
            }
        }

        List<String> features = new ArrayList<>();
        if (templateJson.has("features")) {
            // Each element is read with getAsString, so a nested array or object in "features"
            // throws.
            templateJson.getAsJsonArray("features").forEach(feature -> features.add(feature.getAsString()));
        }

        // Registration runs only after all parsing succeeds, so any exception above leaves the
        // registry unchanged.
        registerTemplate(new ArenaTemplate(templateId, name, description, shape, radius, centerOffset,
            exitMode, maxWarnings, arenaConfig, spawnPoints, features));
        // Together with the debug line inside registerTemplate, each JSON registration logs two
        // messages.
        StarscriptConfig.info("ArenaTemplates", "Registered custom template: " + templateId);
    }

    /**
     * Clears custom templates (keeps default ones)
     */
    public static void clearCustomTemplates() {
        // This id list must match the ids the create methods register; a built-in added without
        // being listed here would be deleted by clearCustomTemplates.
        Set<String> defaultTemplates = new HashSet<>(Arrays.asList(
            "small_circular", "large_boss", "corridor", "multi_platform",
            "colosseum", "hazard", "duel", "siege"
        ));

        // removeIf on the key-set view deletes the matching entries from TEMPLATES itself.
        TEMPLATES.keySet().removeIf(id -> !defaultTemplates.contains(id));
    }

    /**
     * Clears all templates and re-initializes defaults
     */
    public static void clearAll() {
        // Clearing first drops custom templates and any replaced built-ins, so re-initialization
        // restores the original eight.
        TEMPLATES.clear();
        initializeDefaultTemplates();
    }
}
