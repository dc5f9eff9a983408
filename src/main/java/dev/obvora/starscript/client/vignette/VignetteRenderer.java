package dev.obvora.starscript.client.vignette;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Simple GUI-based vignette renderer that darkens the edges of the screen
 */
public class VignetteRenderer {
    
    private static float currentStrength = 0.0f;
    
    /**
     * Set the vignette strength (0.0 = no vignette, 1.0 = full vignette)
     */
    public static void setStrength(float strength) {
        currentStrength = Math.max(0.0f, Math.min(1.0f, strength));
    }
    
    /**
     * Get the current vignette strength
     */
    public static float getStrength() {
        return currentStrength;
    }
    
    /**
     * Render the vignette effect as a GUI overlay
     */
    public static void render(class_332 context, float tickDelta) {
        // Strengths at or below 0.001 draw nothing, so a fade that gets very close to zero stops
        // drawing before it reaches exactly 0.
        if (currentStrength > 0.001f) {
            renderVignette(context, currentStrength);
        }
    }
    
    /**
     * Render a smooth gradient vignette effect on the screen edges
     */
    public static void renderVignette(class_332 context, float strength) {
        if (strength <= 0.001f) return;
        
        class_310 client = class_310.method_1551();
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        
        // Calculate the darkness based on strength
        float alpha = Math.max(0.0f, Math.min(1.0f, strength));
        
        // Number of gradient layers for smooth falloff
        int numLayers = 12;
        
        // Create smooth gradient from edges to center
        for (int i = 0; i < numLayers; i++) {
            // Calculate progress from edge (0) to center (1)
            float edgeProgress = (float)i / numLayers;
            
            // Use quadratic easing for smoother falloff
            float layerAlpha = alpha * (1.0f - edgeProgress) * (1.0f - edgeProgress);
            
            // Make the outer layers slightly stronger for more pronounced vignette
            if (i < 3) {
                // The first three layers are boosted by 1.5, so layer 0 at full strength would
                // reach 382 before the 255 cap. This is why the clamp below is needed.
                layerAlpha *= 1.5f;
            }
            
            int layerColor = (int)(layerAlpha * 255);
            layerColor = Math.min(255, layerColor);  // Ensure we don't exceed 255
            // Only the alpha byte is set, so every layer is pure black at that opacity. At alpha
            // 0.5, layer 0 gets 0.5*1.5 = 0.75, which becomes 191, giving 0xBF000000.
            int layerColorHex = (layerColor << 24) | 0x000000;
            
            // Calculate how far from edge this layer extends (fraction of the smaller screen dimension)
            int edgeOffset = (int)(edgeProgress * Math.min(screenWidth, screenHeight) * 0.45f);
            // Layer 0 is 25 pixels thick and layer 11 is 3. With a 1080-pixel short side, the
            // offsets step about 40 pixels apart, so the inner bands leave gaps while overlapping
            // strips stack their alpha.
            int layerThickness = 1 + (numLayers - i) * 2;  // Outer layers slightly thicker
            
            // Top edge
            context.method_25294(0, edgeOffset, screenWidth, 
                        edgeOffset + layerThickness, layerColorHex);
            
            // Bottom edge
            context.method_25294(0, screenHeight - edgeOffset - layerThickness, 
                        screenWidth, screenHeight - edgeOffset, layerColorHex);
            
            // Left edge
            context.method_25294(edgeOffset, 0, 
                        edgeOffset + layerThickness, screenHeight, layerColorHex);
            
            // Right edge
            context.method_25294(screenWidth - edgeOffset - layerThickness, 0, 
                        screenWidth - edgeOffset, screenHeight, layerColorHex);
        }
        
        // Add extra darkness to corners for more pronounced effect
        renderCornerEmphasis(context, screenWidth, screenHeight, alpha, numLayers);
    }
    
    /**
     * Add extra darkening to corners for a more pronounced effect
     */
    private static void renderCornerEmphasis(class_332 context, int width, int height, float alpha, int layers) {
        int cornerSize = Math.min(width, height) / 3;
        
        for (int i = 0; i < layers; i++) {
            float layerProgress = (float)i / layers;
            // Corner alpha falls off quadratically in progress and is capped at 0.6 of the
            // strength, so it never goes above 153 and the clamp below never triggers.
            float cornerAlpha = alpha * (1.0f - layerProgress * layerProgress) * 0.6f;
            int cornerColor = (int)(cornerAlpha * 255);
            cornerColor = Math.min(255, cornerColor);
            int cornerColorHex = (cornerColor << 24) | 0x000000;
            
            // Integer division shrinks the corner square toward the last layer. With cornerSize
            // 360 and 12 layers, the sizes run 360, 330, ..., 30, and each pair of rectangles
            // forms an L at the corner.
            int size = cornerSize - (i * cornerSize / layers);
            
            // Top-left corner
            context.method_25294(0, 0, size, size / 2, cornerColorHex);
            context.method_25294(0, 0, size / 2, size, cornerColorHex);
            
            // Top-right corner
            context.method_25294(width - size, 0, width, size / 2, cornerColorHex);
            context.method_25294(width - size / 2, 0, width, size, cornerColorHex);
            
            // Bottom-left corner
            context.method_25294(0, height - size / 2, size, height, cornerColorHex);
            context.method_25294(0, height - size, size / 2, height, cornerColorHex);
            
            // Bottom-right corner
            context.method_25294(width - size, height - size / 2, width, height, cornerColorHex);
            context.method_25294(width - size / 2, height - size, width, height, cornerColorHex);
        }
    }
    
    /**
     * Reset vignette to 0
     */
    public static void reset() {
        currentStrength = 0.0f;
    }
    
    /**
     * Smoothly fade the vignette towards a target strength
     */
    public static void fadeTowards(float targetStrength, float fadeSpeed) {
        // Only the target is clamped. A negative or very large fadeSpeed can overshoot the limits,
        // but the Math.min and Math.max calls still stop at the target.
        targetStrength = Math.max(0.0f, Math.min(1.0f, targetStrength));
        if (currentStrength < targetStrength) {
            currentStrength = Math.min(currentStrength + fadeSpeed, targetStrength);
        } else if (currentStrength > targetStrength) {
            currentStrength = Math.max(currentStrength - fadeSpeed, targetStrength);
        }
    }
}
