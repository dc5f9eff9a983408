/*
 * Holds one immutable boss phase: the fraction of max health at or below which it fires, an
 * optional story node and dialogue line, and whether combat pauses and for how many ticks.
 * fromJson builds it from a JSON object, and BossPhaseManager sorts phases by threshold and uses
 * phaseId to fire each one only once.
 */
package dev.obvora.starscript.story.bosses;

import com.google.gson.JsonObject;

/**
 * Represents a single phase transition for a boss entity
 * Defines when the phase activates and what happens (dialogue, node, etc.)
 */
public class BossPhase {
    private final double healthThreshold; // 0.0-1.0 representing percentage of max health
    private final String triggerNode;
    private final String dialogueText;
    private final boolean pauseCombat;
    private final int pauseDuration; // ticks
    private final String phaseId;

    public BossPhase(double healthThreshold, String triggerNode, String dialogueText, boolean pauseCombat, int pauseDuration, String phaseId) {
        this.healthThreshold = healthThreshold;
        this.triggerNode = triggerNode;
        this.dialogueText = dialogueText;
        this.pauseCombat = pauseCombat;
        this.pauseDuration = pauseDuration;
        this.phaseId = phaseId;
    }

    public double getHealthThreshold() {
        return healthThreshold;
    }

    public String getTriggerNode() {
        return triggerNode;
    }

    public String getDialogueText() {
        return dialogueText;
    }

    public boolean shouldPauseCombat() {
        return pauseCombat;
    }

    public int getPauseDuration() {
        return pauseDuration;
    }

    public String getPhaseId() {
        return phaseId;
    }

    public static BossPhase fromJson(JsonObject json) {
        // threshold is the only required key: Gson's get returns null for a missing member, so a
        // phase without it fails here with a NullPointerException.
        double threshold = json.get("threshold").getAsDouble();
        String triggerNode = json.has("trigger_node") ? json.get("trigger_node").getAsString() : null;
        String dialogue = json.has("dialogue") ? json.get("dialogue").getAsString() : null;
        // With no pause_combat key a phase pauses combat, and the next line supplies 40 ticks when
        // pause_duration is absent.
        boolean pauseCombat = json.has("pause_combat") ? json.get("pause_combat").getAsBoolean() : true;
        int pauseDuration = json.has("pause_duration") ? json.get("pause_duration").getAsInt() : 40; // 2 seconds default
        // The fallback id comes from the threshold, so 0.5 gives "phase_0.5". Two phases that
        // share a threshold and have no explicit ids get the same id, and BossPhaseManager's
        // triggered set then fires only the first of them.
        String phaseId = json.has("phase_id") ? json.get("phase_id").getAsString() : "phase_" + threshold;

        return new BossPhase(threshold, triggerNode, dialogue, pauseCombat, pauseDuration, phaseId);
    }

    @Override
    public String toString() {
        return "BossPhase{" +
                "phaseId='" + phaseId + '\'' +
                ", threshold=" + healthThreshold +
                ", triggerNode='" + triggerNode + '\'' +
                '}';
    }
}
