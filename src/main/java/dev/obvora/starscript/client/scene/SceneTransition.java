/*
 * Turns the elapsed tick count into an alpha for a full-screen color change that goes from covered
 * to clear (IN) or from clear to covered (OUT) over its duration. SLIDE reuses the linear curve as
 * the wiped share of the screen.
 */
package dev.obvora.starscript.client.scene;

public class SceneTransition {
    
    public enum TransitionType {
        FADE,           // Simple alpha fade
        DISSOLVE,       // Eased alpha fade
        HARD_CUT,       // Instant switch
        SLIDE           // Wipe
    }
    
    public enum TransitionDirection {
        IN,     // Scene is appearing
        OUT     // Scene is disappearing
    }
    
    private final TransitionType type;
    private final int durationTicks;
    private final int color; // RGB
    private final TransitionDirection direction;
    
    public SceneTransition(TransitionType type, int durationTicks, int color, TransitionDirection direction) {
        this.type = type;
        this.durationTicks = durationTicks;
        this.color = color;
        this.direction = direction;
    }

    public void tick(int ticksElapsed) {
    }
    
    public float getAlpha(int ticksElapsed) {
        // Past the end IN rests at 0 and OUT at 1; with the counts SceneState passes (1 upward), a
        // duration of zero always lands here, so the division below never sees a zero.
        if (ticksElapsed >= durationTicks) {
            return direction == TransitionDirection.IN ? 0.0f : 1.0f;
        }
        
        float progress = (float) ticksElapsed / durationTicks;
        
        switch (type) {
            case FADE:
            case SLIDE: // The renderer wipes across this share of the width
                return direction == TransitionDirection.IN ? (1.0f - progress) : progress;
            case DISSOLVE:
                // At 15 of 60 ticks progress is 0.25 and eased is 0.5 − cos(0.25π)/2 ≈ 0.146, so
                // OUT gives 0.146 against FADE's 0.25, and IN gives 0.854.
                float eased = (float) (0.5 - Math.cos(progress * Math.PI) / 2.0); // Smooth start/stop
                return direction == TransitionDirection.IN ? (1.0f - eased) : eased;
            case HARD_CUT:
                return direction == TransitionDirection.IN ? 0.0f : 1.0f;
            default:
                return 0.0f;
        }
    }
    
    public boolean isFinished(int ticksElapsed) {
        return ticksElapsed >= durationTicks;
    }
    
    public TransitionType getType() {
        return type;
    }
    
    public int getColor() {
        return color;
    }
    
    public TransitionDirection getDirection() {
        return direction;
    }

    public int getDurationTicks() {
        return durationTicks;
    }
}
