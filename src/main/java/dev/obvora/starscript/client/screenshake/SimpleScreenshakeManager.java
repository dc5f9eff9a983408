/*
 * Drives a static list of SimpleScreenshake objects and caches their combined camera offset: tick
 * removes finished shakes, advances the rest and sums fresh random offsets, and the getters return
 * that sum until the next tick.
 */
package dev.obvora.starscript.client.screenshake;

import dev.obvora.starscript.Starscript;

import java.util.ArrayList;
import java.util.List;

public class SimpleScreenshakeManager {
    private static final List<SimpleScreenshake> activeShakes = new ArrayList<>();
    private static float currentOffsetX = 0;
    private static float currentOffsetY = 0;

    public static void addScreenshake(int durationTicks, float intensity) {
        Starscript.LOGGER.info("[SCREENSHAKE] Adding screenshake: duration={}, intensity={}", durationTicks, intensity);
        activeShakes.add(new SimpleScreenshake(durationTicks, intensity));
    }

    public static void tick() {
        activeShakes.removeIf(SimpleScreenshake::isFinished);

        // Offsets are reset before summing so each tick reflects only the shakes still listed;
        // with none left they stay 0.
        currentOffsetX = 0;
        currentOffsetY = 0;

        for (SimpleScreenshake shake : activeShakes) {
            shake.tick();
            currentOffsetX += shake.getOffsetX();
            currentOffsetY += shake.getOffsetY();
        }
    }

    public static float getOffsetX() {
        return currentOffsetX;
    }

    public static float getOffsetY() {
        return currentOffsetY;
    }

    public static boolean isShaking() {
        return !activeShakes.isEmpty();
    }

    /**
     * Zeroing the cached offsets keeps the getters from returning the last tick's jitter once the
     * list is emptied.
     */
    public static void clear() {
        activeShakes.clear();
        currentOffsetX = 0;
        currentOffsetY = 0;
    }
}
