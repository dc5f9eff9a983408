/*
 * Keeps at most one SceneState per player UUID in a static map and lets the client read and
 * advance the one belonging to the local player. Once per tick the local scene is advanced and, as
 * soon as it reports finished, removed, so the renderer stops drawing it.
 */
package dev.obvora.starscript.client.scene;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_310;

public class SceneManager {
    // Map of active scenes by player UUID
    private static final Map<UUID, SceneState> activeScenes = new HashMap<>();

    public static SceneState getClientScene() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return null;
        return activeScenes.get(client.field_1724.method_5667());
    }

    public static void setScene(UUID playerId, SceneState state) {
        // A null state clears the player's entry instead of storing null.
        if (state == null) {
            activeScenes.remove(playerId);
        } else {
            activeScenes.put(playerId, state);
        }
    }
    
    public static void clearAll() {
        activeScenes.clear();
    }

    public static void clear(UUID playerId) {
        activeScenes.remove(playerId);
    }

    public static void tick() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        SceneState scene = activeScenes.get(client.field_1724.method_5667());
        if (scene != null) {
            scene.tick();
            if (scene.isFinished()) {
                activeScenes.remove(client.field_1724.method_5667());
            }
        }
    }
}
