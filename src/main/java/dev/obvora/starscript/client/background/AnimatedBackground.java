/*
 * Draws full-screen backgrounds into a class_332 context. Each render call picks a drawing routine
 * by BackgroundType and drives the animation from wall-clock time since construction, scaled by
 * animationSpeed. Colour backgrounds blend color1 and color2, while texture backgrounds tile
 * translucent grey squares shifted by the slide style. Static factories build preset instances.
 * BackgroundTransition draws one background, darkens it towards black over a duration, then
 * switches to the second.
 */
package dev.obvora.starscript.client.background;

import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Animated backgrounds and transitions between them
 */
public class AnimatedBackground {
    private BackgroundType type;
    private int color1;
    private int color2;
    private class_2960 texture;
    private AnimationStyle animationStyle;
    private float animationSpeed;
    /**
     * Origin of the animation clock; withAnimation does not reset it, so changing the speed
     * rescales all time already elapsed and the animation can jump.
     */
    private long startTime;

    public AnimatedBackground(BackgroundType type, int color1, int color2) {
        this.type = type;
        this.color1 = color1;
        this.color2 = color2;
        this.animationStyle = AnimationStyle.NONE;
        this.animationSpeed = 1.0f;
        this.startTime = System.currentTimeMillis();
    }

    public AnimatedBackground(BackgroundType type, class_2960 texture) {
        this.type = type;
        this.texture = texture;
        this.animationStyle = AnimationStyle.NONE;
        this.animationSpeed = 1.0f;
        this.startTime = System.currentTimeMillis();
    }

    public enum BackgroundType {
        SOLID, GRADIENT, TEXTURE, ANIMATED_GRADIENT, PARTICLE, BLUR
    }

    public enum AnimationStyle {
        NONE, FADE, SLIDE_LEFT, SLIDE_RIGHT, SLIDE_UP, SLIDE_DOWN, ZOOM_IN, ZOOM_OUT, PULSE, WAVE
    }

    /**
     * Set animation style and speed
     */
    public AnimatedBackground withAnimation(AnimationStyle style, float speed) {
        // Style only matters to the texture slide cases, but speed scales time for every animated
        // type; returning this lets it chain onto a factory call.
        this.animationStyle = style;
        this.animationSpeed = speed;
        return this;
    }

    /**
     * Render the background
     */
    public void render(class_332 context, int width, int height) {
        long elapsed = System.currentTimeMillis() - startTime;
        // Time in animated seconds, for example 2500 ms elapsed at speed 2 gives 5.0.
        float time = (elapsed / 1000f) * animationSpeed;

        switch (type) {
            case SOLID -> renderSolid(context, width, height);
            case GRADIENT -> renderGradient(context, width, height, time);
            case TEXTURE -> renderTexture(context, width, height, time);
            case ANIMATED_GRADIENT -> renderAnimatedGradient(context, width, height, time);
            case PARTICLE -> renderParticles(context, width, height, time);
            case BLUR -> renderBlur(context, width, height);
        }
    }

    private void renderSolid(class_332 context, int width, int height) {
        context.method_25294(0, 0, width, height, color1);
    }

    private void renderGradient(class_332 context, int width, int height, float time) {
        // With height 250, band 3 fills rows 7 up to 11 (3*250/100 and 4*250/100+1), so each band
        // overlaps the next by one row. The time argument is not used here.
        int steps = 100;
        // Band i spans rows i * height / steps up to where band i + 1 starts, so the bands reach
        // the bottom edge whatever the height.
        for (int i = 0; i < steps; i++) {
            // Progress runs from 0 to 0.99, so the last band stops just short of color2.
            float progress = (float) i / steps;
            int color = interpolateColor(color1, color2, progress);
            int y = i * height / steps;
            context.method_25294(0, y, width, (i + 1) * height / steps + 1, color);
        }
    }

    private void renderAnimatedGradient(class_332 context, int width, int height, float time) {
        int steps = 100;

        for (int i = 0; i < steps; i++) {
            float progress = (float) i / steps;
            // Animate the gradient position
            float animatedProgress = (progress + time * 0.1f) % 1.0f;
            // time*0.1 moves the gradient one full cycle every 10 animated seconds. The wrap gives
            // a hard edge where the blend jumps from color2 back to color1, e.g. at time 3 band 80
            // gets (0.8+0.3)%1 = 0.1.
            int color = interpolateColor(color1, color2, animatedProgress);
            int y = i * height / steps;
            context.method_25294(0, y, width, (i + 1) * height / steps + 1, color);
        }
    }

    private void renderTexture(class_332 context, int width, int height, float time) {
        // Falls back to a solid fill with color1, which the texture constructor leaves at 0.
        if (texture == null) {
            renderSolid(context, width, height);
            return;
        }

        // Apply animation transformations
        int offsetX = 0;
        int offsetY = 0;

        int tileSize = 128;
        switch (animationStyle) {
            // Slides 10 px per animated second and wraps every tile, as the tiles repeat. Because %
            // keeps the sign of the dividend, leftward offsets stay in (-tileSize, 0]; rightward ones
            // are moved back one tile, into [-tileSize, 0).
            case SLIDE_LEFT -> offsetX = (int)(-(time * 10) % tileSize);
            // At time 15, 150 % 128 = 22, so the offset is 22-128 = -106.
            case SLIDE_RIGHT -> offsetX = (int)((time * 10) % tileSize) - tileSize;
            case SLIDE_UP -> offsetY = (int)(-(time * 10) % tileSize);
            case SLIDE_DOWN -> offsetY = (int)((time * 10) % tileSize) - tileSize;
            default -> {}
        }

        // Tile across the screen, with extra tiles to cover the offset
        // Two extra tiles per axis cover the area exposed when the grid is shifted by the slide
        // offset, which is at most one tile in magnitude.
        int tilesX = (width / tileSize) + 2;
        // For width 300, 300/128 = 2 plus 2 gives 4 tiles, covering out to 512 px. Even shifted
        // left by up to 128 px they reach 384, past the screen edge.
        int tilesY = (height / tileSize) + 2;

        for (int x = 0; x < tilesX; x++) {
            for (int y = 0; y < tilesY; y++) {
                int drawX = x * tileSize + offsetX;
                int drawY = y * tileSize + offsetY;
                
                // Simple colored rectangle as placeholder for texture
                context.method_25294(drawX, drawY, drawX + tileSize, drawY + tileSize, 0x80808080);
            }
        }
    }

    private void renderParticles(class_332 context, int width, int height, float time) {
        // Simple particle effect using dots
        renderGradient(context, width, height, time);

        // Particles are drawn on top of a static gradient of color1 and color2.
        int particleCount = 50;
        for (int i = 0; i < particleCount; i++) {
            float seed = i * 123.456f;
            // Each seed fixes a particle's phase: x sways across the full width at 0.5 rad per
            // animated second, and y falls one screen height every 5 animated seconds, wrapping to
            // the top.
            float x = (float)((Math.sin(seed + time * 0.5f) * 0.5 + 0.5) * width);
            float y = ((time * 0.2f + seed) % 1.0f) * height;
            // Size ranges from 0 to 4 pixels with sin(seed).
            float size = 2 + (float)Math.sin(seed) * 2;

            int particleColor = 0x40FFFFFF; // Semi-transparent white
            context.method_25294((int)x, (int)y, (int)(x + size), (int)(y + size), particleColor);
        }
    }

    private void renderBlur(class_332 context, int width, int height) {
        // Simulate blur with a semi-transparent overlay
        context.method_25294(0, 0, width, height, 0xAA000000);
    }

    /**
     * Interpolate between two colors
     */
    private int interpolateColor(int color1, int color2, float progress) {
        // Masking with 0xFF after each shift drops the sign bits that >> copies in when an ARGB
        // value with alpha of 128 or more is negative.
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        // Each channel blends linearly and truncates, e.g. 0 to 255 at progress 0.5 gives 127.
        int a = (int)(a1 + (a2 - a1) * progress);
        int r = (int)(r1 + (r2 - r1) * progress);
        int g = (int)(g1 + (g2 - g1) * progress);
        int b = (int)(b1 + (b2 - b1) * progress);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Create preset backgrounds
     */
    public static AnimatedBackground createSolidBackground(int color) {
        // Passing the colour twice keeps color2 equal to color1.
        return new AnimatedBackground(BackgroundType.SOLID, color, color);
    }

    public static AnimatedBackground createGradientBackground(int color1, int color2) {
        return new AnimatedBackground(BackgroundType.GRADIENT, color1, color2);
    }

    public static AnimatedBackground createAnimatedGradient(int color1, int color2) {
        return new AnimatedBackground(BackgroundType.ANIMATED_GRADIENT, color1, color2);
    }

    public static AnimatedBackground createParticleBackground(int color1, int color2) {
        return new AnimatedBackground(BackgroundType.PARTICLE, color1, color2);
    }

    public static AnimatedBackground createBlurBackground() {
        // Blur ignores both colours and always draws its fixed dark overlay.
        return new AnimatedBackground(BackgroundType.BLUR, 0, 0);
    }

    /**
     * Transition between backgrounds
     */
    public static class BackgroundTransition {
        private AnimatedBackground from;
        private AnimatedBackground to;
        private long startTime;
        private int duration;

        public BackgroundTransition(AnimatedBackground from, AnimatedBackground to, int duration) {
            this.from = from;
            this.to = to;
            this.startTime = System.currentTimeMillis();
            this.duration = duration;
        }

        public void render(class_332 context, int width, int height) {
            long elapsed = System.currentTimeMillis() - startTime;
            // With duration 0, progress is NaN while elapsed is 0, so only the outgoing background
            // is drawn that frame, and 1 afterwards.
            float progress = Math.min(1.0f, (float)elapsed / duration);

            // Render the outgoing background
            from.render(context, width, height);

            if (progress < 1.0f) {
                // Darken towards black as the transition progresses
                int alpha = (int)(255 * progress);
                context.method_25294(0, 0, width, height, alpha << 24);
            }

            // Render next background
            if (progress >= 1.0f) {
                to.render(context, width, height);
            }
        }

        public boolean isComplete() {
            // Uses the same clock and >= test as render, so it turns true on the frame where the
            // new background first appears.
            return System.currentTimeMillis() - startTime >= duration;
        }
    }
}
