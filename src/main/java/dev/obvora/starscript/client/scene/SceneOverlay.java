/*
 * Describes a full-screen effect whose strength ramps up over the fade-in, holds at the intensity,
 * then ramps down to zero over the last fade-out ticks of its duration. The alpha is computed from
 * the elapsed tick count the caller passes in.
 */
package dev.obvora.starscript.client.scene;

public class SceneOverlay {
    
    public enum OverlayType {
        BLUR,
        VIGNETTE,
        DARKNESS,       // Full screen darkness (for scene dimming)
        CINEMATIC_BARS  // Letterbox
    }
    
    private final OverlayType type;
    private final float intensity; // 0.0 to 1.0
    private final int durationTicks;
    private final int fadeInTicks;
    private final int fadeOutTicks;
    
    public SceneOverlay(OverlayType type, float intensity, int durationTicks, int fadeInTicks, int fadeOutTicks) {
        this.type = type;
        // Clamps intensity into 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.intensity = Math.max(0.0f, Math.min(1.0f, intensity));
        this.durationTicks = durationTicks;
        this.fadeInTicks = fadeInTicks;
        this.fadeOutTicks = fadeOutTicks;
    }
    
    public void tick(int ticksElapsed) {
    }
    
    /**
     * With intensity 0.8, fade-in 10, fade-out 20 and duration 100: tick 5 gives 0.4, tick 50
     * gives 0.8, tick 90 gives 0.8 × (1 − 10/20) = 0.4, and tick 100 onward gives 0.
     */
    public float getAlpha(int ticksElapsed) {
        if (ticksElapsed < fadeInTicks) {
            // Fading in
            return intensity * ((float) ticksElapsed / fadeInTicks);
        }
        
        int fadeOutStart = durationTicks - fadeOutTicks;
        if (ticksElapsed < fadeOutStart) {
            // Fully visible
            return intensity;
        }
        
        if (ticksElapsed < durationTicks) {
            // Fading out
            int fadeOutElapsed = ticksElapsed - fadeOutStart;
            return intensity * (1.0f - ((float) fadeOutElapsed / fadeOutTicks));
        }
        
        return 0.0f;
    }
    
    public OverlayType getType() {
        return type;
    }
    
    public float getIntensity() {
        return intensity;
    }
    
    public int getDurationTicks() {
        return durationTicks;
    }
}
