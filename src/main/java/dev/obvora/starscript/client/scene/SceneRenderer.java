/*
 * Draws the local player's active scene each frame as filled rectangles over the screen: first the
 * overlay, then the transition on top, each at the alpha the scene derives from its elapsed ticks.
 * Sizes come from the scaled window width and height, and nothing is drawn when no scene is
 * active.
 */
package dev.obvora.starscript.client.scene;

import net.minecraft.class_310;
import net.minecraft.class_332;

public class SceneRenderer {
    
    public static void render(class_332 context, float tickDelta) {
        SceneState scene = SceneManager.getClientScene();
        if (scene == null) return;
        
        class_310 client = class_310.method_1551();
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        
        // Render overlay first (background)
        if (scene.getOverlay() != null) {
            // Drawing the overlay before the transition lets a fade or wipe cover the dimming or
            // bars beneath it.
            renderOverlay(context, scene.getOverlay(), scene.getOverlayAlpha(), screenWidth, screenHeight);
        }
        
        // Render transition (foreground)
        if (scene.getTransition() != null) {
            renderTransition(context, scene.getTransition(), scene.getTransitionAlpha(), screenWidth, screenHeight);
        }
    }
    
    private static void renderTransition(class_332 context, SceneTransition transition, float alpha, int width, int height) {
        // Alphas at or below 0.001 are skipped, since they would round to a fully transparent
        // color anyway.
        if (alpha <= 0.001f) return;
        
        int color = transition.getColor();
        // Ensure alpha is applied to color
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int a = (int)(alpha * 255);
        int fullColor = (a << 24) | (r << 16) | (g << 8) | b;
        
        switch (transition.getType()) {
            case FADE:
            case DISSOLVE: // Dissolve is handled by its alpha curve
            case HARD_CUT:
                context.method_25294(0, 0, width, height, fullColor);
                break;
            case SLIDE:
                // Slide is basically a wipe
                renderSlideTransition(context, transition, alpha, width, height);
                break;
        }
    }
    
    private static void renderSlideTransition(class_332 context, SceneTransition transition, float alpha, int width, int height) {
        int color = transition.getColor();
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int a = 255; // Wipe is opaque
        int fullColor = (a << 24) | (r << 16) | (g << 8) | b;
        
        // The alpha is used as the covered share of the width: alpha 0.25 on a 400-wide screen
        // gives 100, covering x 0..100 for OUT or 300..400 for IN.
        int slideWidth = (int)(width * alpha);
        
        if (transition.getDirection() == SceneTransition.TransitionDirection.OUT) {
            // Cover from left
            context.method_25294(0, 0, slideWidth, height, fullColor);
        } else {
            // Cover from the right edge
            context.method_25294(width - slideWidth, 0, width, height, fullColor);
        }
    }
    
    private static void renderOverlay(class_332 context, SceneOverlay overlay, float alpha, int width, int height) {
        if (alpha <= 0.001f) return;
        
        switch (overlay.getType()) {
            case DARKNESS:
                renderDarkness(context, alpha, width, height);
                break;
            case BLUR:
                // Blur is approximated with a lighter dim
                renderDarkness(context, alpha * 0.85f, width, height);
                break;
            case CINEMATIC_BARS:
                renderCinematicBars(context, alpha, width, height);
                break;
        }
    }
    
    private static void renderDarkness(class_332 context, float alpha, int width, int height) {
        // Alpha 1.0 gives a = 220, so the screen is darkened to 0xDC000000; the BLUR case passes
        // 0.85 of the alpha and reaches 187 at most.
        int a = (int)(alpha * 220); // Capped below fully opaque black
        int color = a << 24;
        context.method_25294(0, 0, width, height, color);
    }
    
    private static void renderCinematicBars(class_332 context, float alpha, int width, int height) {
        // On a 240-high screen each bar grows to at most 24 pixels; alpha 0.5 gives 12.
        int maxBarHeight = (int)(height * 0.1f); // 10% height
        int barHeight = (int)(maxBarHeight * alpha);
        int color = 0xFF000000;
        
        context.method_25294(0, 0, width, barHeight, color); // Top
        context.method_25294(0, height - barHeight, width, height, color); // Bottom
    }
}
