// Stand-in for the part of Fabric Loader that hosts Mixin: starts Mixin with this launcher's service, hands it
// the mixin configs named in every fabric.mod.json on the class path, moves it to the DEFAULT phase and then
// runs the game's main class inside WovenClassLoader, so the mixin targets are woven as they load.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigSource;

public final class MixinLauncher { // host side

    private static WovenClassLoader classLoader;

    private MixinLauncher() {
    }

    /**
     * Boots Mixin, then loads {@code mainClass} through the woven class loader and calls its
     * {@code public static void main(String[])} with the thread context class loader set to that loader.
     * Exceptions thrown by main are rethrown as they are.
     */
    public static void launch(String mainClass, String[] args) throws Exception {
        WovenClassLoader loader = init();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class<?> main = Class.forName(mainClass, false, loader);
            Method method = main.getMethod("main", String[].class);
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new NoSuchMethodException(mainClass + ".main(String[]) is not static");
            }
            method.invoke(null, (Object) (args != null ? args : new String[0]));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception ex) {
                throw ex;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw e;
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * Boots Mixin once (later calls return the same loader): registers this launcher's service, adds the
     * configs from fabric.mod.json, selects the client side (one JVM holds client and server, and the
     * "client" list of a config is applied only on the client side; common "mixins" apply on both) and goes
     * to the DEFAULT phase. Returns the class loader the game must be loaded from.
     */
    public static synchronized WovenClassLoader init() {
        if (classLoader != null) {
            return classLoader;
        }
        ClassLoader appLoader = MixinLauncher.class.getClassLoader();
        WovenClassLoader loader = new WovenClassLoader(appLoader);
        LauncherMixinService.classLoader = loader;

        // Mixin picks its service from these properties first, then from META-INF/services.
        setIfAbsent("mixin.service", LauncherMixinService.class.getName());
        setIfAbsent("mixin.bootstrapService", LauncherMixinBootstrap.class.getName());

        requireServiceFile(appLoader, "org.spongepowered.asm.service.IGlobalPropertyService", LauncherGlobalProperties.class);
        MixinBootstrap.init();
        LauncherMixinService service = LauncherMixinService.get();
        if (service == null) {
            throw new IllegalStateException("Mixin chose another service than " + LauncherMixinService.class.getName());
        }

        List<ModConfig> modConfigs = mixinConfigs(appLoader);
        for (ModConfig config : modConfigs) {
            Mixins.addConfiguration(config.name(), config.source());
        }
        // Mixin names the mod of a config (in its messages and handler names) from this decoration
        for (Config config : Mixins.getConfigs()) {
            for (ModConfig modConfig : modConfigs) {
                if (modConfig.name().equals(config.getName()) && !config.getConfig().hasDecoration(FabricUtil.KEY_MOD_ID)) {
                    // Only the mod id is set here. Fabric Loader also sets
                    // FabricUtil.KEY_COMPATIBILITY on each config, and this stub never sets it.
                    config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modConfig.source().id());
                }
            }
        }

        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        service.transformer(); // created now, so a broken setup fails here and not on the first class

        classLoader = loader;
        return loader;
    }

    /** The woven class loader (null before init()). */
    public static WovenClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * The mixin config names from the "mixins" entry of every fabric.mod.json on the class path. An entry is
     * either a config name or {"config": name, "environment": ...}; all environments are taken, as this JVM
     * is client and server at once.
     */
    static List<ModConfig> mixinConfigs(ClassLoader loader) {
        Set<ModConfig> configs = new LinkedHashSet<>();
        try {
            Enumeration<URL> mods = loader.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                URL url = mods.nextElement();
                try (InputStream in = url.openStream();
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    String modId = mod.has("id") ? mod.get("id").getAsString() : url.toString();
                    ModSource source = new ModSource(modId, mod.has("name") ? mod.get("name").getAsString() : modId);
                    JsonElement mixins = mod.get("mixins");
                    if (mixins == null || !mixins.isJsonArray()) {
                        continue;
                    }
                    for (JsonElement entry : (JsonArray) mixins) {
                        if (entry.isJsonPrimitive()) {
                            configs.add(new ModConfig(entry.getAsString(), source));
                        } else if (entry.isJsonObject() && entry.getAsJsonObject().has("config")) {
                            configs.add(new ModConfig(entry.getAsJsonObject().get("config").getAsString(), source));
                        }
                    }
                } catch (RuntimeException e) {
                    throw new IllegalStateException("cannot read " + url + ": " + e.getMessage(), e);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot list fabric.mod.json files", e);
        }
        return new ArrayList<>(configs);
    }

    /** Mixin finds its global property service only through META-INF/services, so that file must be on the class path. */
    private static void requireServiceFile(ClassLoader loader, String service, Class<?> provider) {
        String path = "META-INF/services/" + service;
        try {
            Enumeration<URL> files = loader.getResources(path);
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    if (new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(provider.getName())) {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            // reported below
        }
        throw new IllegalStateException(path + " naming " + provider.getName()
            + " is not on the class path (it lives in stubs/META-INF/services; add stubs/ as a resource directory)");
    }

    /** A mixin config name and the mod that declares it. */
    record ModConfig(String name, ModSource source) {
    }

    /** The mod a mixin config comes from, as Mixin shows it in its messages. */
    record ModSource(String id, String name) implements IMixinConfigSource {
        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDescription() {
            return name;
        }
    }

    private static void setIfAbsent(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }
}
