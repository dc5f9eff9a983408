/*
 * Turns server events into story triggers. Entity deaths and damage arrive through Fabric
 * callbacks. Every CHECK_INTERVAL ticks of each world, the handler samples weather, time of day
 * and each player's position, biome, structure, health, effects and height. Every trigger goes to
 * StoryEngine.checkTrigger as a trigger name and a string value, and only for stories that
 * shouldEvaluateStoryTriggers accepts for that player. Per-player state (last checked positions,
 * entered regions, discovered biomes, current structures, kill counts) lives in static maps keyed
 * by player UUID, and weather and day state in maps keyed by world. register must run before
 * anything fires; clearPlayerData and clearAll drop stored state, after which first-time triggers
 * such as region_enter and biome_discover can fire again.
 */
package dev.obvora.starscript.story.triggers;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryLoader;
import dev.obvora.starscript.story.StoryState;
import dev.obvora.starscript.story.StoryStateManager;
import dev.obvora.starscript.story.bosses.BossPhaseManager;
import dev.obvora.starscript.story.bosses.StoryBossManager;
import dev.obvora.starscript.story.items.RelicManager;
import dev.obvora.starscript.story.lore.LoreManager;
import dev.obvora.starscript.story.recipes.StoryRecipeManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1550;
import net.minecraft.class_2338;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3449;
import net.minecraft.class_5138;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7260;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Has only static members, so one set of maps is shared by every world and player the callbacks
 * see.
 */
public class TriggerEventHandler {

    /**
     * Player's block position at the last region check; a new region check runs only once
     * method_19771 with radius 5 no longer holds between this and the current position.
     */
    private static final Map<UUID, class_2338> lastRegionCheckPosition = new HashMap<>();
    /**
     * Same as the region map, but for biome checks and with a radius of 10.
     */
    private static final Map<UUID, class_2338> lastBiomeCheckPosition = new HashMap<>();
    /**
     * Same as the region map, but for structure checks and with a radius of 3, the tightest of the
     * three.
     */
    private static final Map<UUID, class_2338> lastStructureCheckPosition = new HashMap<>();
    /**
     * Regions already entered, per player but shared by all stories, so region_enter fires once
     * per region per player however many stories listen.
     */
    private static final Map<UUID, Set<String>> enteredRegions = new HashMap<>();
    /**
     * Kills per player, story and entity ID, counted as BlockTriggerHandler counts block breaks.
     */
    private static final Map<UUID, Map<String, Map<String, Integer>>> killedEntities = new HashMap<>();

    /**
     * Rain state at each world's previous check. A missing entry counts as false, so a world
     * already raining at its first check fires rain_start; thunder works the same way.
     */
    private static final Map<class_3218, Boolean> wasRaining = new HashMap<>();
    private static final Map<class_3218, Boolean> wasThundering = new HashMap<>();
    /**
     * Day state at the previous check. A missing entry defaults to the current state, so the first
     * check of a world never fires dawn or dusk.
     */
    private static final Map<class_3218, Boolean> wasDay = new HashMap<>();
    /**
     * Guards that keep midnight and noon from firing twice. midnightFired is reset at dusk and
     * noonFired at dawn.
     */
    private static final Map<class_3218, Boolean> midnightFired = new HashMap<>();
    private static final Map<class_3218, Boolean> noonFired = new HashMap<>();

    /**
     * Biomes already reported per player, kept apart per story, so one biome fires biome_discover
     * once for every story that evaluates it.
     */
    private static final Map<UUID, Map<String, Set<String>>> discoveredBiomesPerStory = new HashMap<>();

    /**
     * Structure each player was last seen inside, per story. The entry is removed when a check
     * finds the player outside all structures, so entering the same structure again fires again.
     */
    private static final Map<UUID, Map<String, String>> currentStructurePerStory = new HashMap<>();

    /**
     * Ticks counted per world, so each loaded world reaches its checks on its own ticks.
     */
    private static final Map<class_3218, Integer> tickCounter = new HashMap<>();
    /**
     * Movement and status checks run once every 20 ticks of a world's tickCounter. The noon and
     * midnight windows below are 20 ticks wide to match.
     */
    private static final int CHECK_INTERVAL = 20;

    /**
     * Stays false if any registration throws, since the assignment comes after all three calls.
     */
    private static boolean isRegistered = false;
    /**
     * Counts the ticks of all worlds together and serves only the debug heartbeat, unlike the
     * per-world tickCounter.
     */
    private static int debugTickCounter = 0;

    /**
     * Hooks the entity-death, entity-damage and end-of-world-tick events. isRegistered becomes true
     * only if all registrations finish without throwing.
     */
    public static void register() {
        StarscriptConfig.debug("=== REGISTERING STORY TRIGGER EVENT HANDLERS ===");

        try {
            // Kill triggers, boss_kill and custom-boss cleanup all run from this one callback.
            ServerLivingEntityEvents.AFTER_DEATH.register(TriggerEventHandler::onEntityDeath);
            StarscriptConfig.debug("✓ Boss kill handler registered");

            ServerLivingEntityEvents.AFTER_DAMAGE.register(TriggerEventHandler::onEntityDamage);

            ServerTickEvents.END_WORLD_TICK.register(TriggerEventHandler::onWorldTick);
            StarscriptConfig.debug("✓ World tick handler registered");

            isRegistered = true;
            StarscriptConfig.debug("=== STORY TRIGGER EVENT HANDLERS REGISTERED SUCCESSFULLY ===");

        } catch (Exception e) {
            StarscriptConfig.debugError("!!! FAILED TO REGISTER TRIGGER HANDLERS !!!");
            e.printStackTrace();
        }
    }

    /**
     * Fires kill triggers for each story the killing player evaluates. When the dead entity was a
     * tracked custom boss, it then passes the death to StoryBossManager and drops the boss's phase
     * state. The custom-boss flag is read first, and the cleanup runs whether or not a player
     * dealt the final blow.
     */
    private static void onEntityDeath(class_1309 entity, class_1282 damageSource) {
        try {
            UUID entityUuid = entity.method_5667();
            boolean wasCustomBoss = StoryBossManager.isCustomBoss(entityUuid);

            // Only deaths whose source method_5529 is a player fire triggers; kills by mobs or by
            // the environment fire nothing.
            if (damageSource.method_5529() instanceof class_3222 player) {
                // The entity ID is the registry key of the entity's type as text, such as
                // minecraft:zombie, which is also the key of the kill count.
                String entityId = class_7923.field_41177.method_10221(entity.method_5864()).toString();

                StarscriptConfig.debug("[ENTITY_DEATH] Player " + player.method_5477().getString() +
                        " killed entity: " + entityId);

                Set<String> allStoryIds = StoryLoader.getAllStoryIds();
                for (String storyId : allStoryIds) {
                    if (!shouldEvaluateStoryTriggers(player, storyId)) {
                        continue;
                    }

                    // Every kill is reported as kill_entity, entity_kill and mob_kill with the same
                    // entity ID and this story's count of it, e.g. "minecraft:zombie@3". A story can
                    // listen on any of these names.
                    String kill = entityId + "@" + killedEntities.computeIfAbsent(player.method_5667(), k -> new HashMap<>())
                            .computeIfAbsent(storyId, k -> new HashMap<>()).merge(entityId, 1, Integer::sum);
                    StoryEngine.checkTrigger(player, storyId, "kill_entity", kill);
                    StoryEngine.checkTrigger(player, storyId, "entity_kill", kill);

                    StoryEngine.checkTrigger(player, storyId, "mob_kill", kill);

                    // boss_kill fires in addition to the three kill triggers, with the name from
                    // getBossType rather than the counted entity ID.
                    if (isBossEntity(entity)) {
                        String bossType = getBossType(entity);
                        StoryEngine.checkTrigger(player, storyId, "boss_kill", bossType);
                        StarscriptConfig.debug("[BOSS_KILL] Boss killed: " + bossType);
                    }
                }
            }

            // Cleanup comes after the trigger loop, so isBossEntity and getBossType still find the
            // custom boss while its triggers fire.
            if (wasCustomBoss) {
                StoryBossManager.onBossDeath(entityUuid, (class_3218) entity.method_73183(), entity.method_24515());
                BossPhaseManager.cleanupBoss(entityUuid);
                StarscriptConfig.debug("[BOSS_CLEANUP] Removed custom boss from tracking: " + entityUuid);
            }

        } catch (Exception e) {
            StarscriptConfig.debugError("[DEATH] Error handling entity death");
            e.printStackTrace();
        }
    }

    /**
     * A player's hit on a tracked custom boss checks its phases; the story id is the part of the
     * boss id before its last ':'.
     */
    private static void onEntityDamage(class_1309 entity, class_1282 source, float baseDamageTaken, float damageTaken, boolean blocked) {
        // updateBossBar is called for every damaged entity, not only custom bosses. For a boss id
        // such as quest:warden, the phase check receives the story id quest.
        StoryBossManager.updateBossBar(entity);
        StoryBossManager.CustomBoss customBoss = StoryBossManager.getCustomBoss(entity.method_5667());
        if (customBoss != null && source.method_5529() instanceof class_3222 player) {
            BossPhaseManager.checkPhaseTransition(entity, player, customBoss.id.substring(0, customBoss.id.lastIndexOf(':')));
        }
    }

    /**
     * An entity is a boss if it is one of the four listed types, a tracked custom boss, or if its
     * type's toString, lowercased, contains boss, lord or king.
     */
    private static boolean isBossEntity(class_1309 entity) {
        if (entity instanceof class_1510 ||
                entity instanceof class_1528 ||
                entity instanceof class_7260 ||
                entity instanceof class_1550) {
            return true;
        }

        if (StoryBossManager.isCustomBoss(entity.method_5667())) {
            return true;
        }

        // A plain substring test, so type text such as walking_mob also matches, through king.
        String entityId = entity.method_5864().toString().toLowerCase();
        return entityId.contains("boss") ||
                entityId.contains("lord") ||
                entityId.contains("king");
    }

    /**
     * Custom bosses report their full id, including the story prefix. The four listed types get
     * fixed names, and any other entity gets its type's toString with entity. and Entity removed.
     */
    private static String getBossType(class_1309 entity) {
        if (StoryBossManager.isCustomBoss(entity.method_5667())) {
            StoryBossManager.CustomBoss customBoss = StoryBossManager.getCustomBoss(entity.method_5667());
            if (customBoss != null) {
                return customBoss.id;
            }
        }

        return switch (entity) {
            case class_1510 ignored -> "ender_dragon";
            case class_1528 ignored -> "wither";
            case class_7260 ignored -> "warden";
            case class_1550 ignored -> "elder_guardian";
            // For type text of the form entity.x.y, the result is x.y; text without either
            // substring is returned unchanged.
            default -> entity.method_5864().toString().replace("entity.", "").replace("Entity", "");
        };
    }

    /**
     * Called once per world per tick. tickCounter counts this world's ticks; the heartbeat counter is
     * shared by all worlds and logs every 200 counts, and only when debug is enabled.
     */
    private static void onWorldTick(class_3218 world) {
        try {
            // merge returns the incremented count, so a world's first tick yields 1 and its checks
            // first run on its 20th tick.
            int worldTick = tickCounter.merge(world, 1, Integer::sum);
            debugTickCounter++;

            // Because debugTickCounter is shared, with two loaded worlds the heartbeat logs every
            // 100 ticks of each world, from whichever world reaches the multiple of 200.
            if (debugTickCounter % 200 == 0 && StarscriptConfig.isDebugEnabled()) {
                int totalPlayers = world.method_18456().size();
                StarscriptConfig.debug("[TICK] ❤️ Heartbeat! Tick: " + worldTick +
                        ", Players in world: " + totalPlayers);
            }

            if (worldTick % CHECK_INTERVAL != 0) {
                return;
            }

            StarscriptConfig.debug("[TICK] Running checks at tick " + worldTick);

            // Weather and time edges are checked before the player loop and without the
            // hasActiveStories filter; their fan-out filters per story instead.
            checkWeatherEvents(world);
            checkTimeEvents(world);

            int playersChecked = 0;
            int playersWithActiveStories = 0;

            for (class_3222 player : world.method_18456()) {
                playersChecked++;

                // hasActiveStories gates all per-player checks, recipe unlocks included, and each
                // check filters again per story. Each check catches its own exceptions, so one
                // failing does not skip the next. An exception from checkRecipeUnlocks reaches
                // only the outer catch, which ends this tick's loop for the remaining players.
                boolean hasActive = hasActiveStories(player);
                if (hasActive) {
                    playersWithActiveStories++;
                    StarscriptConfig.debug("[TICK] Player '" + player.method_5477().getString() +
                            "' has active stories - running checks");

                    checkRegionTriggers(player);
                    checkBiomeDiscovery(player, world);
                    checkStructureTriggers(player, world);
                    checkProximityTriggers(player);
                    checkHealthStatusTriggers(player);
                    checkTimeBasedTriggers(player, world);
                    checkDepthTriggers(player);
                    // Recipes of the player's stories unlock once their unlock conditions hold
                    for (String storyId : StoryLoader.getAllStoryIds()) {
                        if (shouldEvaluateStoryTriggers(player, storyId)) {
                            StoryRecipeManager.checkRecipeUnlocks(player, storyId);
                        }
                    }
                } else {
                    StarscriptConfig.debug("[TICK] Player '" + player.method_5477().getString() +
                            "' has no active stories - skipping");
                }
            }

            if (playersChecked > 0) {
                StarscriptConfig.debug("[TICK] Processed " + playersWithActiveStories + "/" +
                        playersChecked + " players with active stories");
            }

        } catch (Exception e) {
            StarscriptConfig.debugError("[TICK] Error in world tick handler");
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first story where the player has a current node or whose start node is
     * an auto-start trigger. Returns false when there are no stories or when any exception is
     * thrown while checking.
     */
    private static boolean hasActiveStories(class_3222 player) {
        try {
            StarscriptConfig.debug("[ACTIVE CHECK] Player '" + player.method_5477().getString() +
                    "' - checking " + StoryLoader.getAllStories().size() + " stories");

            for (var story : StoryLoader.getAllStories().values()) {
                StoryState state = StoryStateManager.getState(player, story.getId());

                if (state.getCurrentNode() != null) {
                    StarscriptConfig.debug("[ACTIVE CHECK] Player '" + player.method_5477().getString() +
                            "' has active story: " + story.getId() +
                            " (node: " + state.getCurrentNode() + ")");
                    return true;
                }

                var startNode = story.getNode(story.getStartNode());
                if (startNode != null && startNode.isAutoStartTrigger()) {
                    StarscriptConfig.debug("[ACTIVE CHECK] Player '" + player.method_5477().getString() +
                            "' has auto-start trigger story: " + story.getId());
                    return true;
                }
            }

            StarscriptConfig.debug("[ACTIVE CHECK] Player '" + player.method_5477().getString() +
                    "' has no active stories");
            return false;
        } catch (Exception e) {
            StarscriptConfig.debugError("[ACTIVE CHECK] Error checking active stories");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A story is evaluated for a player already inside it, meaning a current node is set. Before
     * that, it is evaluated only when its start node is an auto-start trigger. An unknown story id
     * gives false.
     */
    public static boolean shouldEvaluateStoryTriggers(class_3222 player, String storyId) {
        StoryState state = StoryStateManager.getState(player, storyId);
        if (state != null && state.getCurrentNode() != null) {
            return true;
        }

        Story story = StoryLoader.getStory(storyId);
        if (story == null) {
            return false;
        }

        var startNode = story.getNode(story.getStartNode());
        return startNode != null && startNode.isAutoStartTrigger();
    }

    /**
     * Compares this check's rain and thunder flags with the stored ones and fires one event per
     * change. Rain and thunder are tracked apart, so a storm that begins between two checks fires
     * both rain_start and thunder_start.
     */
    private static void checkWeatherEvents(class_3218 world) {
        try {
            boolean isRaining = world.method_8419();
            boolean isThundering = world.method_8546();

            Boolean wasRainingBefore = wasRaining.getOrDefault(world, false);
            Boolean wasThunderingBefore = wasThundering.getOrDefault(world, false);

            StarscriptConfig.debug("[WEATHER] Rain: " + isRaining + " (was: " + wasRainingBefore +
                    "), Thunder: " + isThundering + " (was: " + wasThunderingBefore + ")");

            if (isRaining && !wasRainingBefore) {
                StarscriptConfig.debug("[WEATHER] Rain started!");
                triggerWeatherEvent(world, "rain_start");
            }

            if (!isRaining && wasRainingBefore) {
                StarscriptConfig.debug("[WEATHER] Rain stopped!");
                triggerWeatherEvent(world, "rain_stop");
            }

            if (isThundering && !wasThunderingBefore) {
                StarscriptConfig.debug("[WEATHER] Thunder started!");
                triggerWeatherEvent(world, "thunder_start");
            }

            if (!isThundering && wasThunderingBefore) {
                StarscriptConfig.debug("[WEATHER] Thunder stopped!");
                triggerWeatherEvent(world, "thunder_stop");
            }

            // Stored after the triggers; triggerWeatherEvent catches its own errors, so the state
            // advances even if a trigger fails and no edge fires twice.
            wasRaining.put(world, isRaining);
            wasThundering.put(world, isThundering);

        } catch (Exception e) {
            StarscriptConfig.debugError("[WEATHER] Error checking weather events");
            e.printStackTrace();
        }
    }

    /**
     * Sends weather_change with the edge name to each player in this world, for each story they
     * evaluate. playersTriggered counts player-story pairs, so one player with two stories counts
     * as 2.
     */
    private static void triggerWeatherEvent(class_3218 world, String eventType) {
        try {
            int playersTriggered = 0;
            for (class_3222 player : world.method_18456()) {
                for (String storyId : StoryLoader.getAllStoryIds()) {
                    if (!shouldEvaluateStoryTriggers(player, storyId)) {
                        continue;
                    }
                    StarscriptConfig.debug("[WEATHER] Triggering '" + eventType +
                            "' for player '" + player.method_5477().getString() +
                            "' in story '" + storyId + "'");
                    StoryEngine.checkTrigger(player, storyId, "weather_change", eventType);
                    playersTriggered++;
                }
            }
            StarscriptConfig.debug("[WEATHER] Triggered " + eventType +
                    " for " + playersTriggered + " players");
        } catch (Exception e) {
            StarscriptConfig.debugError("[WEATHER] Error triggering weather event");
            e.printStackTrace();
        }
    }

    /**
     * Fires dawn and dusk on day-state changes, and noon and midnight inside their windows. Day is
     * time of day 0 to 12999 after reducing world time modulo 24000. For example, world time 42000
     * gives 18000: night, and inside the midnight window 18000 to 18019.
     */
    private static void checkTimeEvents(class_3218 world) {
        try {
            long timeOfDay = world.method_8532() % 24000;
            boolean isDay = timeOfDay >= 0 && timeOfDay < 13000;

            Boolean wasDayBefore = wasDay.getOrDefault(world, isDay);
            Boolean midnightAlreadyFired = midnightFired.getOrDefault(world, false);
            Boolean noonAlreadyFired = noonFired.getOrDefault(world, false);

            StarscriptConfig.debug("[TIME] Time of day: " + timeOfDay + ", Is day: " + isDay +
                    " (was: " + wasDayBefore + ")");

            // Dawn re-arms noon and dusk re-arms midnight. Each therefore fires at most once per
            // day or night, even if time of day stays inside its window over several checks.
            if (isDay && !wasDayBefore) {
                StarscriptConfig.debug("[TIME] Dawn detected!");
                triggerTimeEvent(world, "dawn");
                noonFired.put(world, false);
            }

            if (!isDay && wasDayBefore) {
                StarscriptConfig.debug("[TIME] Dusk detected!");
                triggerTimeEvent(world, "dusk");
                midnightFired.put(world, false);
            }

            // While time of day advances one per tick, exactly one check every 20 ticks lands in a
            // 20-tick window. A jump in time past the window skips noon for that day.
            if (isDay && timeOfDay >= 6000 && timeOfDay < 6020 && !noonAlreadyFired) {
                StarscriptConfig.debug("[TIME] Noon detected!");
                triggerTimeEvent(world, "noon");
                noonFired.put(world, true);
            }

            if (!isDay && timeOfDay >= 18000 && timeOfDay < 18020 && !midnightAlreadyFired) {
                StarscriptConfig.debug("[TIME] Midnight detected!");
                triggerTimeEvent(world, "midnight");
                midnightFired.put(world, true);
            }

            // Stored last, so the next check compares against this one.
            wasDay.put(world, isDay);
        } catch (Exception e) {
            StarscriptConfig.debugError("[TIME] Error checking time events");
            e.printStackTrace();
        }
    }

    /**
     * Same fan-out as triggerWeatherEvent, under the trigger name time_change, with dawn, dusk,
     * noon or midnight as the value.
     */
    private static void triggerTimeEvent(class_3218 world, String eventType) {
        try {
            int playersTriggered = 0;
            for (class_3222 player : world.method_18456()) {
                for (String storyId : StoryLoader.getAllStoryIds()) {
                    if (!shouldEvaluateStoryTriggers(player, storyId)) {
                        continue;
                    }
                    StarscriptConfig.debug("[TIME] Triggering '" + eventType +
                            "' for player '" + player.method_5477().getString() +
                            "' in story '" + storyId + "'");
                    StoryEngine.checkTrigger(player, storyId, "time_change", eventType);
                    playersTriggered++;
                }
            }
            StarscriptConfig.debug("[TIME] Triggered for " + playersTriggered + " player-story combinations");
        } catch (Exception e) {
            StarscriptConfig.debugError("[TIME] Error triggering time event");
            e.printStackTrace();
        }
    }

    /**
     * Re-evaluates the region only after the player leaves the radius of 5 around the last checked
     * position. The first check always runs because no position is stored yet.
     */
    private static void checkRegionTriggers(class_3222 player) {
        try {
            class_2338 currentPos = player.method_24515();
            class_2338 lastPos = lastRegionCheckPosition.get(player.method_5667());

            StarscriptConfig.debug("[REGION] Player '" + player.method_5477().getString() +
                    "' at position: " + currentPos);

            if (lastPos != null && lastPos.method_19771(currentPos, 5)) {
                return;
            }

            StarscriptConfig.debug("[REGION] Player '" + player.method_5477().getString() +
                    "' moved significantly from " + lastPos);
            // The stored position moves only when a check runs, so slow movement adds up until the
            // player finally leaves the radius.
            lastRegionCheckPosition.put(player.method_5667(), currentPos);

            String regionId = getRegionId(currentPos);
            StarscriptConfig.debug("[REGION] Current region ID: " + regionId);

            Set<String> enteredRegionsSet = enteredRegions.computeIfAbsent(player.method_5667(), k -> new HashSet<>());

            // The region is marked entered even when no story evaluates it at that moment. A story
            // that becomes active later never sees region_enter for regions already visited, until
            // clearPlayerData resets the set.
            if (!enteredRegionsSet.contains(regionId)) {
                enteredRegionsSet.add(regionId);

                StarscriptConfig.debug("[REGION] Player '" + player.method_5477().getString() +
                        "' entered NEW region: " + regionId);

                for (String storyId : StoryLoader.getAllStoryIds()) {
                    if (!shouldEvaluateStoryTriggers(player, storyId)) {
                        continue;
                    }
                    StarscriptConfig.debug("[REGION] Triggering region_enter for story '" +
                            storyId + "' with region '" + regionId + "'");
                    StoryEngine.checkTrigger(player, storyId, "region_enter", regionId);
                }
            }
        } catch (Exception e) {
            StarscriptConfig.debugError("[REGION] Error checking region triggers");
            e.printStackTrace();
        }
    }

    /**
     * Divides the world into 1000 by 1000 squares on x and z. floorDiv rounds toward negative
     * infinity, so x = -1, z = 2500 gives region_-1_2, while x = 0 falls in column 0.
     */
    private static String getRegionId(class_2338 pos) {
        int regionX = Math.floorDiv(pos.method_10263(), 1000);
        int regionZ = Math.floorDiv(pos.method_10260(), 1000);
        return "region_" + regionX + "_" + regionZ;
    }

    /**
     * Fires biome_discover once per player, story and biome, after the player leaves the radius of
     * 10 around the last checked position. The position is stored before the lookup, so a skipped
     * unknown biome still moves it forward.
     */
    private static void checkBiomeDiscovery(class_3222 player, class_3218 world) {
        try {
            class_2338 currentPos = player.method_24515();

            class_2338 lastPos = lastBiomeCheckPosition.get(player.method_5667());
            if (lastPos != null && lastPos.method_19771(currentPos, 10)) {
                StarscriptConfig.debug("[BIOME] Player '" + player.method_5477().getString() +
                        "' hasn't moved far enough (< 10 blocks)");
                return;
            }

            lastBiomeCheckPosition.put(player.method_5667(), currentPos);

            var biomeEntry = world.method_23753(currentPos);

            // The biome id is the registry key of the holder at the player's block, such as
            // minecraft:plains. A holder without a key becomes unknown and is ignored.
            String biomeId = biomeEntry.method_40230()
                    .map(key -> key.method_29177().toString())
                    .orElse("unknown");

            StarscriptConfig.debug("[BIOME] Player '" + player.method_5477().getString() +
                    "' in biome: " + biomeId);

            if ("unknown".equals(biomeId)) {
                StarscriptConfig.debug("[BIOME] Skipping unknown biome");
                return;
            }

            for (String storyId : StoryLoader.getAllStoryIds()) {
                if (!shouldEvaluateStoryTriggers(player, storyId)) {
                    continue;
                }

                var playerBiomes = discoveredBiomesPerStory.computeIfAbsent(
                        player.method_5667(), k -> new HashMap<>());
                var storyBiomes = playerBiomes.computeIfAbsent(storyId, k -> new HashSet<>());

                // A story that becomes active later starts with an empty set, so it still gets
                // biome_discover for a biome the player is already in, at the next check outside
                // the radius.
                if (!storyBiomes.contains(biomeId)) {
                    storyBiomes.add(biomeId);

                    StarscriptConfig.debug("[BIOME] Player '" + player.method_5477().getString() +
                            "' discovered NEW biome '" + biomeId +
                            "' for story '" + storyId + "'");
                    StoryEngine.checkTrigger(player, storyId, "biome_discover", biomeId);
                }
            }
        } catch (Exception e) {
            StarscriptConfig.debugError("[BIOME] Error checking biome discovery");
            e.printStackTrace();
        }
    }

    /**
     * Finds one structure containing the player. It fires structure_enter for each evaluating
     * story whose recorded structure differs, including a move straight from one structure into
     * another. Leaving fires nothing; it only removes the recorded entry.
     */
    private static void checkStructureTriggers(class_3222 player, class_3218 world) {
        try {
            class_2338 currentPos = player.method_24515();

            class_2338 lastPos = lastStructureCheckPosition.get(player.method_5667());
            StarscriptConfig.debug("[STRUCTURE] Checking player '" + player.method_5477().getString() +
                    "' at position " + currentPos);

            if (lastPos != null && lastPos.method_19771(currentPos, 3)) {
                StarscriptConfig.debug("[STRUCTURE] Player '" + player.method_5477().getString() +
                        "' hasn't moved far enough (< 3 blocks)");
                return;
            }

            StarscriptConfig.debug("[STRUCTURE] Player '" + player.method_5477().getString() +
                    "' moved enough, checking for structures at " + currentPos);
            lastStructureCheckPosition.put(player.method_5667(), currentPos);

            var registryManager = world.method_30349();
            var structureRegistry = registryManager.method_30530(class_7924.field_41246);
            class_5138 structureAccessor = world.method_27056();

            String playerCurrentStructure = null;

            // Every registered structure is tested at the position, and the first hit in registry
            // iteration order wins, so overlapping structures report only one. The scan runs at
            // most once per check, and only after the player leaves the radius of 3.
            for (var entry : structureRegistry.method_29722()) {
                class_5321<class_3195> structureKey = entry.getKey();
                class_3195 structure = entry.getValue();

                class_3449 structureStart = structureAccessor.method_28388(currentPos, structure);

                // A start that fails method_16657 counts as no structure. Otherwise, method_14662
                // on its method_14969 value must accept the player's position.
                if (structureStart.method_16657() && structureStart.method_14969().method_14662(currentPos)) {
                    playerCurrentStructure = structureKey.method_29177().toString();
                    break;
                }
            }

            if (playerCurrentStructure != null) {
                StarscriptConfig.debug("[STRUCTURE] Player '" + player.method_5477().getString() +
                        "' is inside structure: " + playerCurrentStructure);
            } else {
                StarscriptConfig.debug("[STRUCTURE] No structure found at player position " + currentPos);
            }

            for (String storyId : StoryLoader.getAllStoryIds()) {
                if (!shouldEvaluateStoryTriggers(player, storyId)) {
                    continue;
                }

                var playerStoryStructures = currentStructurePerStory.computeIfAbsent(
                        player.method_5667(), k -> new HashMap<>());
                String previousStructure = playerStoryStructures.get(storyId);

                if (playerCurrentStructure != null && !playerCurrentStructure.equals(previousStructure)) {
                    playerStoryStructures.put(storyId, playerCurrentStructure);

                    StarscriptConfig.debug("[STRUCTURE] Player '" + player.method_5477().getString() +
                            "' entered structure '" + playerCurrentStructure +
                            "' for story '" + storyId + "'");

                    // Auto-discover structure entry for relics
                    RelicManager.handleStructureEntryDiscovery(player, playerCurrentStructure);

                    StoryEngine.checkTrigger(player, storyId, "structure_enter", playerCurrentStructure);
                }

                // Only an observed absence clears the entry. If the player leaves and comes back
                // between two checks, no absence is seen and no new structure_enter fires.
                if (playerCurrentStructure == null && previousStructure != null) {
                    playerStoryStructures.remove(storyId);
                }
            }

        } catch (Exception e) {
            StarscriptConfig.debugError("[STRUCTURE] Error checking structure triggers");
            e.printStackTrace();
        }
    }

    /**
     * On every check, sends the player's block coordinates as x,y,z (for example 120,64,-35) to
     * each evaluating story, then asks LoreManager for proximity discoveries in that story. No
     * distance is compared here; the raw position is passed on.
     */
    private static void checkProximityTriggers(class_3222 player) {
        try {
            class_2338 playerPos = player.method_24515();

            for (var story : StoryLoader.getAllStories().values()) {
                if (!shouldEvaluateStoryTriggers(player, story.getId())) {
                    continue;
                }

                String posString = playerPos.method_10263() + "," + playerPos.method_10264() + "," + playerPos.method_10260();
                StoryEngine.checkTrigger(player, story.getId(), "proximity", posString);
                LoreManager.checkProximityDiscovery(player, story.getId());
            }
        } catch (Exception e) {
            StarscriptConfig.debugError("[PROXIMITY] Error checking proximity triggers");
            e.printStackTrace();
        }
    }

    private static void checkHealthStatusTriggers(class_3222 player) {
        try {
            // A fraction of maximum health: 4 of 20 gives 0.2, which is at most 0.25, so
            // low_health fires with the value 20 after truncation to an int.
            float healthPercent = player.method_6032() / player.method_6063();

            for (var story : StoryLoader.getAllStories().values()) {
                if (!shouldEvaluateStoryTriggers(player, story.getId())) {
                    continue;
                }

                if (healthPercent <= 0.25f) {
                    StoryEngine.checkTrigger(player, story.getId(), "low_health",
                            String.valueOf((int)(healthPercent * 100)));
                }
                // The health level itself, compared with each trigger's threshold by the engine.
                StoryEngine.checkTrigger(player, story.getId(), "health_below", String.valueOf(player.method_6032()));
                StoryEngine.checkTrigger(player, story.getId(), "health_above", String.valueOf(player.method_6032()));

                // Every active effect fires potion_effect and has_effect once per story on every
                // check, not just when the effect is first gained.
                Map<class_6880<class_1291>, class_1293> activeEffects =
                        player.method_6088();
                // Keys are registry holders, and comp_349 yields the effect itself, whose registry
                // id becomes the trigger value.
                for (class_6880<class_1291> effectEntry : activeEffects.keySet()) {
                    class_1291 effect = effectEntry.comp_349();
                    if (effect != null) {
                        String effectId = class_7923.field_41174.method_10221(effect).toString();
                        StoryEngine.checkTrigger(player, story.getId(), "potion_effect", effectId);
                        StoryEngine.checkTrigger(player, story.getId(), "has_effect", effectId);
                    }
                }
            }
        } catch (Exception e) {
            StarscriptConfig.debugError("[HEALTH] Error checking health/status triggers");
            e.printStackTrace();
        }
    }

    /**
     * Night here is 13000 to 22999 of the 24000-tick day, unlike checkTimeEvents, where everything
     * from 13000 up is night. Time of day 23500 is therefore day for day_time but still night for
     * dawn detection.
     */
    private static void checkTimeBasedTriggers(class_3222 player, class_3218 world) {
        try {
            long timeOfDay = world.method_8532() % 24000;
            boolean isNight = timeOfDay >= 13000 && timeOfDay < 23000;
            boolean isDay = !isNight;

            // Whole days elapsed: world time 50000 gives day 2 and time of day 2000.
            long worldDay = world.method_8532() / 24000;

            for (var story : StoryLoader.getAllStories().values()) {
                if (!shouldEvaluateStoryTriggers(player, story.getId())) {
                    continue;
                }

                // Each state fires a pair of names with the same value on every check, not only
                // when the state changes.
                if (isNight) {
                    StoryEngine.checkTrigger(player, story.getId(), "night_time",
                            String.valueOf(timeOfDay));
                    StoryEngine.checkTrigger(player, story.getId(), "night_only", String.valueOf(timeOfDay));
                }

                if (isDay) {
                    StoryEngine.checkTrigger(player, story.getId(), "day_time",
                            String.valueOf(timeOfDay));
                    StoryEngine.checkTrigger(player, story.getId(), "day_only", String.valueOf(timeOfDay));
                }

                // day_number and day_count fire on every check with the same value, regardless of
                // day or night.
                StoryEngine.checkTrigger(player, story.getId(), "day_number",
                        String.valueOf(worldDay));
                StoryEngine.checkTrigger(player, story.getId(), "day_count", String.valueOf(worldDay));
            }
        } catch (Exception e) {
            StarscriptConfig.debugError("[TIME] Error checking time-based triggers");
            e.printStackTrace();
        }
    }

    /**
     * Fires depth, depth_below and altitude_above on every check. The deep and high triggers add on
     * cumulatively: at y = -60, depth, deep_underground and deepslate_level all fire.
     */
    private static void checkDepthTriggers(class_3222 player) {
        try {
            // Uses the y of the player's block position; the same value goes to every trigger
            // below.
            int yLevel = player.method_24515().method_10264();

            for (var story : StoryLoader.getAllStories().values()) {
                if (!shouldEvaluateStoryTriggers(player, story.getId())) {
                    continue;
                }

                StoryEngine.checkTrigger(player, story.getId(), "depth",
                        String.valueOf(yLevel));
                StoryEngine.checkTrigger(player, story.getId(), "depth_below", String.valueOf(yLevel));
                StoryEngine.checkTrigger(player, story.getId(), "altitude_above", String.valueOf(yLevel));
                StoryEngine.checkTrigger(player, story.getId(), "height_above", String.valueOf(yLevel));

                // Thresholds are inclusive: y = -32 fires deep_underground, y = -54 fires
                // deepslate_level, and y = 120 fires high_altitude.
                if (yLevel <= -32) {
                    StoryEngine.checkTrigger(player, story.getId(), "deep_underground",
                            String.valueOf(yLevel));
                }

                if (yLevel <= -54) {
                    StoryEngine.checkTrigger(player, story.getId(), "deepslate_level",
                            String.valueOf(yLevel));
                }

                if (yLevel >= 120) {
                    StoryEngine.checkTrigger(player, story.getId(), "high_altitude",
                            String.valueOf(yLevel));
                }
            }
        } catch (Exception e) {
            StarscriptConfig.debugError("[DEPTH] Error checking depth triggers");
            e.printStackTrace();
        }
    }

    /**
     * Drops every per-player map for one player, leaving the world-keyed weather and time state as
     * it is. Afterwards, region_enter, biome_discover, structure_enter and kill counts start over
     * for that player.
     */
    public static void clearPlayerData(UUID playerId) {
        lastRegionCheckPosition.remove(playerId);
        lastBiomeCheckPosition.remove(playerId);
        lastStructureCheckPosition.remove(playerId);
        discoveredBiomesPerStory.remove(playerId);
        currentStructurePerStory.remove(playerId);
        enteredRegions.remove(playerId);
        killedEntities.remove(playerId);
        StarscriptConfig.debug("[CLEANUP] Cleared trigger data for player: " + playerId);
    }

    /**
     * Resets per-player maps and per-world weather and day flags. tickCounter and debugTickCounter
     * are not reset, so each world keeps its check timing. The registered callbacks remain hooked,
     * and isRegistered keeps its value.
     */
    public static void clearAll() {
        lastRegionCheckPosition.clear();
        lastBiomeCheckPosition.clear();
        lastStructureCheckPosition.clear();
        discoveredBiomesPerStory.clear();
        currentStructurePerStory.clear();
        enteredRegions.clear();
        killedEntities.clear();
        wasRaining.clear();
        wasThundering.clear();
        wasDay.clear();
        midnightFired.clear();
        noonFired.clear();
        StarscriptConfig.debug("[CLEANUP] Cleared all trigger handler data");
    }

    /**
     * Reports whether register got through all three registrations; clearAll does not change it.
     */
    public static boolean isRegistered() {
        return isRegistered;
    }
}
