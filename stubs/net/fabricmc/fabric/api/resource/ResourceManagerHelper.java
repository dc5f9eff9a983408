// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.ResourceManagerHelper: keeps the reload listeners
// registered per resource type, so the host can run them over its resources.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new HashMap<>();

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener existing : listeners) {
            if (existing.getFabricId().equals(listener.getFabricId())) {
                throw new IllegalStateException("Tried to register resource reload listener "
                    + listener.getFabricId() + " twice!");
            }
        }
        listeners.add(listener);
    }

    /** host side: the listeners registered for this type, in registration order. */
    public List<IdentifiableResourceReloadListener> getReloadListeners() {
        return Collections.unmodifiableList(listeners);
    }

    /** host side: runs every synchronous listener of this type over the resource manager, in order. */
    public void reloadAll(class_3300 manager) {
        for (IdentifiableResourceReloadListener listener : List.copyOf(listeners)) {
            // Other listeners are skipped here, unlike the game, which runs every registered
            // reload listener.
            if (listener instanceof SimpleSynchronousResourceReloadListener synchronous) {
                synchronous.method_14491(manager);
            }
        }
    }
}
