package dev.obvora.starscript.story.bosses;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.network.SceneEffectPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Manages boss phase transitions based on health thresholds
 * Handles pausing combat, dialogue, and triggering story nodes
 */
public class BossPhaseManager {
    // Boss UUID -> List of phases (sorted by threshold descending)
    private static final Map<UUID, List<BossPhase>> BOSS_PHASES = new HashMap<>();

    // Boss UUID -> Set of triggered phase IDs
    private static final Map<UUID, Set<String>> TRIGGERED_PHASES = new HashMap<>();

    // Boss UUID -> Pause state
    private static final Map<UUID, PauseState> PAUSED_BOSSES = new HashMap<>();

    // Player UUID -> Boss UUID (for tracking which boss a player is fighting)
    private static final Map<UUID, UUID> PLAYER_BOSS_TRACKING = new HashMap<>();

    // Boss UUID -> Story node to open when the boss's pause ends
    private static final Map<UUID, Runnable> PAUSE_END_NODES = new HashMap<>();

    /**
     * Pause state for a boss
     */
    private static class PauseState {
        final long endTime;
        final String storyId;
        final UUID playerUuid;
        final class_1309 boss;

        PauseState(long endTime, String storyId, UUID playerUuid, class_1309 boss) {
            this.endTime = endTime;
            this.storyId = storyId;
            this.playerUuid = playerUuid;
            this.boss = boss;
        }
    }

    /**
     * Register phases for a boss entity
     *
     * @param bossUuid The boss entity UUID
     * @param phasesJson JSON array of phase definitions
     */
    public static void registerBossPhases(UUID bossUuid, JsonArray phasesJson) {
        // Null or empty input leaves any earlier registration for this boss untouched.
        if (phasesJson == null || phasesJson.isEmpty()) {
            return;
        }

        List<BossPhase> phases = new ArrayList<>();

        for (int i = 0; i < phasesJson.size(); i++) {
            JsonObject phaseJson = phasesJson.get(i).getAsJsonObject();
            BossPhase phase = BossPhase.fromJson(phaseJson);
            phases.add(phase);
        }

        // Sort by threshold descending (highest threshold first)
        phases.sort((a, b) -> Double.compare(b.getHealthThreshold(), a.getHealthThreshold()));

        BOSS_PHASES.put(bossUuid, phases);
        // Re-registering resets triggered phases, so all phases can fire again.
        TRIGGERED_PHASES.put(bossUuid, new HashSet<>());

        StarscriptConfig.info("BossPhases", "Registered " + phases.size() + " phases for boss " + bossUuid);
    }

    /**
     * Check if boss needs to transition to a new phase
     *
     * @param boss The boss entity
     * @param player The player dealing damage
     * @param storyId The story ID this boss belongs to
     */
    public static void checkPhaseTransition(class_1309 boss, class_3222 player, String storyId) {
        UUID bossUuid = boss.method_5667();

        List<BossPhase> phases = BOSS_PHASES.get(bossUuid);
        if (phases == null || phases.isEmpty()) {
            return; // No phases registered for this boss
        }

        // Both maps are filled together in registerBossPhases, so a missing set only occurs after
        // partial cleanup.
        Set<String> triggeredPhases = TRIGGERED_PHASES.get(bossUuid);
        if (triggeredPhases == null) {
            return;
        }

        // Calculate health percentage
        float currentHealth = boss.method_6032();
        float maxHealth = boss.method_6063();
        // A max health of zero yields NaN or infinity; NaN never passes the <= test, so no phase
        // fires.
        double healthPercent = (double) currentHealth / maxHealth;

        // Check each phase
        for (BossPhase phase : phases) {
            // Skip if already triggered
            if (triggeredPhases.contains(phase.getPhaseId())) {
                continue;
            }

            // Check if health has dropped below threshold
            if (healthPercent <= phase.getHealthThreshold()) {
                triggerPhase(boss, player, storyId, phase);
                // Marked after triggering, so an exception inside triggerPhase leaves the phase
                // able to fire again.
                triggeredPhases.add(phase.getPhaseId());
            }
        }
    }

    /**
     * Trigger a boss phase transition
     */
    private static void triggerPhase(class_1309 boss, class_3222 player, String storyId, BossPhase phase) {
        StarscriptConfig.info("BossPhases", "Boss " + boss.method_5667() + " entering phase: " + phase.getPhaseId());

        // Track player-boss relationship
        PLAYER_BOSS_TRACKING.put(player.method_5667(), boss.method_5667());
        StoryEngine.checkTrigger(player, storyId, "boss_phase", StoryBossManager.getCustomBoss(boss.method_5667()).id + "@" + phase.getPhaseId());

        BossPhaseEffects.playPhaseTransitionEffects((class_3218) boss.method_73183(), boss, phase.getPhaseId(), null);

        // Pause combat if configured
        if (phase.shouldPauseCombat()) {
            pauseBossCombat(boss, player, storyId, phase.getPauseDuration());
        }

        // Display dialogue if provided
        if (phase.getDialogueText() != null && !phase.getDialogueText().isEmpty()) {
            displayPhaseDialogue(player, phase.getDialogueText());
        }

        // Trigger story node if provided
        if (phase.getTriggerNode() != null && !phase.getTriggerNode().isEmpty()) {
            // When combat pauses, the node goes through scheduleNodeTrigger with the pause length
            // as its delay.
            if (phase.shouldPauseCombat()) {
                scheduleNodeTrigger(boss, player, storyId, phase.getTriggerNode(), phase.getPauseDuration());
            } else {
                // Trigger immediately
                StoryEngine.activateNode(player, storyId, phase.getTriggerNode());
            }
        }
    }

    /**
     * Pause boss combat
     */
    private static void pauseBossCombat(class_1309 boss, class_3222 player, String storyId, int duration) {
        UUID bossUuid = boss.method_5667();

        // Real time, not game ticks: if the server lags, the pause ends before the status effects
        // wear off.
        long endTime = System.currentTimeMillis() + duration * 50; // 50ms per tick
        PAUSED_BOSSES.put(bossUuid, new PauseState(endTime, storyId, player.method_5667(), boss));

        // Slow the boss down using status effects
        boss.method_6092(new class_1293(
                class_1294.field_5909,
                duration,
                255,
                false,
                false,
                false
        ));

        boss.method_6092(new class_1293(
                class_1294.field_5907,
                duration,
                255,
                false,
                false,
                false
        ));

        // Make boss invulnerable
        boss.method_5684(true);

        StarscriptConfig.debug("BossPhases", "Paused boss " + bossUuid + " for " + duration + " ticks");
    }

    /**
     * Display phase transition dialogue to player
     */
    private static void displayPhaseDialogue(class_3222 player, String dialogue) {
        // The section sign prefix is a legacy formatting code applied to the whole action bar
        // line.
        player.method_7353(class_2561.method_43470("\u00a76" + dialogue), true); // Action bar message

        // Send screen effect for atmosphere
        SceneEffectPayload payload = new SceneEffectPayload(
                "none",
                0,
                0,
                "out",
                "vignette",
                0.7f,
                60,
                10,
                10
        );
        // Sent only to the damaging player, not to others nearby.
        ServerPlayNetworking.send(player, payload);

        StarscriptConfig.debug("BossPhases", "Displayed phase dialogue: " + dialogue);
    }

    /**
     * Schedule a node trigger after a delay
     */
    private static void scheduleNodeTrigger(class_1309 boss, class_3222 player, String storyId, String nodeId, int delayTicks) {
        // The delay is the boss's pause; tick opens the node when that pause ends
        StarscriptConfig.debug("BossPhases", "Scheduled node trigger: " + nodeId + " in " + delayTicks + " ticks");

        PAUSE_END_NODES.put(boss.method_5667(), () -> StoryEngine.activateNode(player, storyId, nodeId));
    }

    /**
     * Check and unpause bosses
     */
    public static void tick() {
        long currentTime = System.currentTimeMillis();

        Iterator<Map.Entry<UUID, PauseState>> iterator = PAUSED_BOSSES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PauseState> entry = iterator.next();
            UUID bossUuid = entry.getKey();
            PauseState state = entry.getValue();

            // Removed through the iterator so entries can be dropped during iteration.
            if (currentTime >= state.endTime) {
                // Unpause the boss
                unpauseBoss(bossUuid, state.boss);
                iterator.remove();
                Runnable node = PAUSE_END_NODES.remove(bossUuid);
                if (node != null) {
                    node.run();
                }
            }
        }
    }

    /**
     * Unpause a boss
     */
    private static void unpauseBoss(UUID bossUuid, class_1309 boss) {
        boss.method_5684(false);
        StarscriptConfig.debug("BossPhases", "Unpaused boss " + bossUuid);
    }

    /**
     * Check if a boss is paused
     */
    public static boolean isBossPaused(UUID bossUuid) {
        return PAUSED_BOSSES.containsKey(bossUuid);
    }

    /**
     * Get the boss a player is currently fighting
     */
    public static UUID getPlayerBoss(UUID playerUuid) {
        return PLAYER_BOSS_TRACKING.get(playerUuid);
    }

    /**
     * Clear player-boss tracking
     */
    public static void clearPlayerBoss(UUID playerUuid) {
        PLAYER_BOSS_TRACKING.remove(playerUuid);
    }

    /**
     * Clean up a boss
     */
    public static void cleanupBoss(UUID bossUuid) {
        BOSS_PHASES.remove(bossUuid);
        TRIGGERED_PHASES.remove(bossUuid);
        PAUSED_BOSSES.remove(bossUuid);
        PAUSE_END_NODES.remove(bossUuid);

        // Clear player tracking for this boss
        PLAYER_BOSS_TRACKING.values().removeIf(uuid -> uuid.equals(bossUuid));

        StarscriptConfig.debug("BossPhases", "Cleaned up boss " + bossUuid);
    }

    /**
     * Clear all boss phase data
     */
    public static void clear() {
        BOSS_PHASES.clear();
        TRIGGERED_PHASES.clear();
        PAUSED_BOSSES.clear();
        PLAYER_BOSS_TRACKING.clear();
        PAUSE_END_NODES.clear();
    }
}
