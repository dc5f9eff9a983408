/*
 * Pairs an optional transition with an optional overlay and drives both from one shared tick
 * counter, which the renderer reads back through the alpha getters.
 */
package dev.obvora.starscript.client.scene;

public class SceneState {
    private final SceneTransition transition;
    private final SceneOverlay overlay;
    private int ticksElapsed = 0;
    private boolean finished = false;

    public SceneState(SceneTransition transition, SceneOverlay overlay) {
        this.transition = transition;
        this.overlay = overlay;
    }

    public void tick() {
        // The counter is raised before the parts are checked, so after the first tick both parts
        // are evaluated at 1, not 0.
        ticksElapsed++;
        
        // A missing part counts as finished, so a state with neither part finishes on its first
        // tick.
        boolean transitionFinished = true;
        boolean overlayFinished = true;

        if (transition != null) {
            transition.tick(ticksElapsed);
            transitionFinished = transition.isFinished(ticksElapsed);
        }

        if (overlay != null) {
            overlay.tick(ticksElapsed);
            overlayFinished = ticksElapsed >= overlay.getDurationTicks();
        }

        // The scene is finished when all active parts are finished
        this.finished = transitionFinished && overlayFinished;
    }

    public SceneTransition getTransition() {
        return transition;
    }

    public SceneOverlay getOverlay() {
        return overlay;
    }

    public int getTicksElapsed() {
        return ticksElapsed;
    }
    
    public boolean isFinished() {
        return finished;
    }
    
    /**
     * A value set here holds only until the next tick recomputes it from the parts.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }
    
    public float getTransitionAlpha() {
        if (transition == null) return 0.0f;
        return transition.getAlpha(ticksElapsed);
    }
    
    public float getOverlayAlpha() {
        if (overlay == null) return 0.0f;
        return overlay.getAlpha(ticksElapsed);
    }
}
