// Stand-in for the part of Fabric Loader that hosts Mixin: the global property store ("blackboard") that
// Mixin keeps its shared state in (registered via META-INF/services/org.spongepowered.asm.service.IGlobalPropertyService).
package net.fabricmc.loader.impl.launch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public class LauncherGlobalProperties implements IGlobalPropertyService { // host side

    /** A property key is just its name. */
    record Key(String name) implements IPropertyKey {
        @Override
        public String toString() {
            return name;
        }
    }

    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    public LauncherGlobalProperties() {
    }

    @Override
    public IPropertyKey resolveKey(String name) {
        return new Key(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key) {
        return (T) VALUES.get(((Key) key).name());
    }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        if (value == null) {
            VALUES.remove(((Key) key).name());
        } else {
            VALUES.put(((Key) key).name(), value);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        Object value = VALUES.get(((Key) key).name());
        return value != null ? (T) value : defaultValue;
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = VALUES.get(((Key) key).name());
        return value != null ? value.toString() : defaultValue;
    }
}
