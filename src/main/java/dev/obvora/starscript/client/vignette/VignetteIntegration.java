package dev.obvora.starscript.client.vignette;

import dev.obvora.starscript.client.scene.SceneManager;
import dev.obvora.starscript.client.scene.SceneOverlay;
import dev.obvora.starscript.client.scene.SceneState;

/**
 * Integrates the vignette effect with the existing story state system
 */
public class VignetteIntegration {
    
    /**
     * Update vignette based on current story state
     */
    public static void updateFromStoryState() {
        // The strength is set outright while a vignette overlay is active and eases down by 0.02
        // per call otherwise, so it fades out over about 50 calls when starting from 1.0.
        SceneState scene = SceneManager.getClientScene();
        if (scene != null && scene.getOverlay() != null && 
            scene.getOverlay().getType() == SceneOverlay.OverlayType.VIGNETTE) {
            // Use the overlay alpha to set the vignette strength
            // 0.0 = no vignette, 1.0 = full vignette
            float storyAlpha = scene.getOverlayAlpha();
            VignetteRenderer.setStrength(storyAlpha);
        } else {
            // No vignette overlay, fade out current strength
            VignetteRenderer.fadeTowards(0.0f, 0.02f);
        }
    }
}
