/*
 * Tracks one fading shake: each tick counts down and scales intensity linearly toward zero, and
 * the offset getters return random jitter bounded by the current intensity.
 */
package dev.obvora.starscript.client.screenshake;

public class SimpleScreenshake {
    private int ticksRemaining;
    private float intensity;
    private final float initialIntensity;
    private final int durationTicks;

    public SimpleScreenshake(int durationTicks, float intensity) {
        this.ticksRemaining = durationTicks;
        this.intensity = intensity;
        this.initialIntensity = intensity;
        this.durationTicks = durationTicks;
    }

    public void tick() {
        if (ticksRemaining > 0) {
            // With duration 10 and intensity 2, the first tick leaves 9 ticks and intensity 1.8; a
            // duration of 0 or less is finished from the start, so the division never runs.
            ticksRemaining--;
            // Fade out over the shake's duration
            intensity = initialIntensity * ((float) ticksRemaining / durationTicks);
        }
    }

    public boolean isFinished() {
        return ticksRemaining <= 0;
    }

    public float getOffsetX() {
        if (isFinished()) return 0f;
        // Math.random() minus 0.5 lies in [-0.5, 0.5), so doubling and scaling gives an offset in
        // [-intensity, intensity).
        return (float) (Math.random() - 0.5) * intensity * 2;
    }

    public float getOffsetY() {
        if (isFinished()) return 0f;
        return (float) (Math.random() - 0.5) * intensity * 2;
    }

    public float getIntensity() {
        return intensity;
    }
}
