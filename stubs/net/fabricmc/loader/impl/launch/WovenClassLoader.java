// Stand-in for the part of Fabric Loader that hosts Mixin: the class loader the game and the mod run in.
// Child-first for everything on the class path except the JDK, the libraries Mixin itself runs on
// (Mixin, ASM, Gson, slf4j) and this launch package; every class it defines first goes through the Mixin
// transformer, so mixin targets are woven as they load. Mixin classes themselves are refused by the
// transformer (they can't be loaded as normal classes).
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.MixinEnvironment;

public class WovenClassLoader extends SecureClassLoader { // host side

    static {
        registerAsParallelCapable();
    }

    /** Loaded from the parent (the application class loader), never defined here. */
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.xml.", "org.w3c.",
        "org.spongepowered.", "org.objectweb.asm.", "com.google.gson.", "org.slf4j.",
    };

    /** The Mixin host itself (only these classes: a launcher main class in this package is loaded woven). */
    private static final Set<String> HOST_CLASSES = Set.of(
        MixinLauncher.class.getName(), LauncherMixinService.class.getName(), LauncherMixinBootstrap.class.getName(),
        LauncherGlobalProperties.class.getName(), WovenClassLoader.class.getName(), Slf4jMixinLogger.class.getName());

    private final ClassLoader parent;
    private final Set<String> invalidClasses = ConcurrentHashMap.newKeySet();
    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();

    public WovenClassLoader(ClassLoader parent) {
        super("woven", parent);
        this.parent = parent;
    }

    static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        int nested = name.indexOf('$');
        return HOST_CLASSES.contains(nested < 0 ? name : name.substring(0, nested));
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isParentFirst(name)) {
            return parent.loadClass(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = defineWoven(name);
            }
            if (c == null) {
                return parent.loadClass(name); // not on the class path (a JDK or otherwise foreign class)
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = defineWoven(name);
            }
            if (c == null) {
                throw new ClassNotFoundException(name);
            }
            return c;
        }
    }

    /** Reads the class from the class path, runs it through Mixin and defines it; null if it's not there. */
    private Class<?> defineWoven(String name) throws ClassNotFoundException {
        if (invalidClasses.contains(name)) {
            throw new ClassNotFoundException(name + " was marked invalid by Mixin");
        }
        String path = name.replace('.', '/') + ".class";
        URL url = parent.getResource(path);
        byte[] bytes;
        if (url != null && isClassPathUrl(url)) {
            bytes = readBytes(url);
            bytes = LauncherMixinService.get().transformer().transformClassBytes(name, name, bytes);
        } else {
            // classes Mixin makes up at run time (e.g. argument bundles for @ModifyArgs)
            bytes = LauncherMixinService.get().transformer().generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            url = null;
        }
        if (bytes == null) {
            return null;
        }
        definePackageOf(name);
        return defineClass(name, bytes, 0, bytes.length, domainFor(url, path));
    }

    private static boolean isClassPathUrl(URL url) {
        String protocol = url.getProtocol();
        return protocol.equals("file") || protocol.equals("jar");
    }

    private static byte[] readBytes(URL url) throws ClassNotFoundException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException("cannot read " + url, e);
        }
    }

    /** The untransformed bytes of a class on the class path of {@code loader}, or null. */
    static byte[] readClassBytes(ClassLoader loader, String name) throws IOException {
        URL url = loader.getResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    private void definePackageOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return;
        }
        String pkg = name.substring(0, dot);
        if (getDefinedPackage(pkg) == null) {
            try {
                definePackage(pkg, null, null, null, null, null, null, null);
            } catch (IllegalArgumentException alreadyDefined) {
                // another thread was first
            }
        }
    }

    /** Protection domain whose code source is the class path entry (directory or jar) holding the class. */
    private ProtectionDomain domainFor(URL url, String path) {
        if (url == null) {
            return null;
        }
        String s = url.toString();
        String root;
        if (s.startsWith("jar:") && s.contains("!/")) {
            root = s.substring(4, s.indexOf("!/"));
        } else if (s.endsWith(path)) {
            root = s.substring(0, s.length() - path.length());
        } else {
            return null;
        }
        return domains.computeIfAbsent(root, r -> {
            try {
                return new ProtectionDomain(new CodeSource(URI.create(r).toURL(), (Certificate[]) null), null, this, null);
            } catch (MalformedURLException | IllegalArgumentException e) {
                return null;
            }
        });
    }

    void registerInvalidClass(String name) {
        invalidClasses.add(name);
    }

    boolean isClassLoaded(String name) {
        return findLoadedClass(name) != null;
    }
}
