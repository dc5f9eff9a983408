// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: the loader singleton, giving the config
// and game folders (set by the launcher) and which mods are loaded.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");
    private Path configDir = Path.of("config");
    private final Set<String> loadedMods = new LinkedHashSet<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /**
     * Only ids passed to addLoadedMod count here; Fabric Loader also reports built-in mods such as
     * minecraft and java.
     */
    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    /** host side: the folder getConfigDir() returns (default "config"); set before the entrypoints run. */
    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }

    /** host side: the folder getGameDir() returns (default "."). */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** host side: records a mod id (from fabric.mod.json) as loaded. */
    public void addLoadedMod(String id) {
        loadedMods.add(id);
    }
}
