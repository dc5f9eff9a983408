/*
 * Keeps a shared static list of shakes: addScreenshake registers one, tick advances each and drops
 * expired ones, and getScreenshakeIntensity returns their summed strength.
 */
package dev.obvora.starscript.client.screenshake;

import java.util.ArrayList;
import java.util.List;

public class ScreenshakeManager {
    private static final List<ScreenshakeInstance> activeShakes = new ArrayList<>();

    public static void addScreenshake(ScreenshakeInstance shake) {
        activeShakes.add(shake);
    }

    public static void tick() {
        // Removal happens before ticking, so an instance expiring this tick stays listed one more
        // call, though its getStrength already returns 0.
        activeShakes.removeIf(ScreenshakeInstance::isExpired);
        for (ScreenshakeInstance shake : activeShakes) {
            shake.tick();
        }
    }

    public static float getScreenshakeIntensity() {
        if (activeShakes.isEmpty()) {
            return 0f;
        }

        // Strengths add rather than average, so 0.5 and 0.3 give 0.8.
        float totalStrength = 0;
        for (ScreenshakeInstance shake : activeShakes) {
            totalStrength += shake.getStrength();
        }
        return totalStrength;
    }

    public static void clear() {
        activeShakes.clear();
    }
}
