// Stand-in for the part of Fabric Loader that hosts Mixin: the Mixin service of this launcher. It gives Mixin
// class bytes and ClassNodes from the class path, tells it which classes are already loaded, and keeps the
// transformer Mixin offers, which WovenClassLoader runs over every class it defines.
// Registered via META-INF/services/org.spongepowered.asm.service.IMixinService and the "mixin.service"
// system property (set by MixinLauncher).
package net.fabricmc.loader.impl.launch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public class LauncherMixinService extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, IClassTracker { // host side

    static final String NAME = "Starscript launcher (Fabric Loader stand-in)";

    /** The class loader the game and the mod run in; set by MixinLauncher before Mixin starts. */
    static volatile WovenClassLoader classLoader;

    private static volatile LauncherMixinService instance;

    private final IContainerHandle primaryContainer = new ContainerHandleVirtual(NAME);
    private volatile IMixinTransformerFactory transformerFactory;
    private volatile IMixinTransformer transformer;
    private volatile IConsumer<MixinEnvironment.Phase> phaseConsumer;

    public LauncherMixinService() {
        instance = this;
    }

    /** The service instance Mixin created (null before MixinBootstrap.init()). */
    static LauncherMixinService get() {
        return instance;
    }

    // ---- IMixinService -------------------------------------------------------------------------------

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            this.transformerFactory = factory;
        }
        super.offer(internal);
    }

    /** Mixin hands over the way to move to a later phase; MixinLauncher uses it to reach DEFAULT. */
    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        this.phaseConsumer = phaseConsumer;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null; // no other (legacy) transformers in this host
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return primaryContainer;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return appLoader().getResourceAsStream(name);
    }

    @Override
    protected ILogger createLogger(String name) {
        return new Slf4jMixinLogger(name);
    }

    // ---- host side: transformer and phase ------------------------------------------------------------

    /** The transformer Mixin offered (created on first use); WovenClassLoader runs it over each class. */
    IMixinTransformer transformer() {
        IMixinTransformer t = transformer;
        if (t == null) {
            synchronized (this) {
                t = transformer;
                if (t == null) {
                    if (transformerFactory == null) {
                        throw new IllegalStateException("Mixin did not offer a transformer factory (MixinBootstrap.init() not run?)");
                    }
                    t = transformerFactory.createTransformer();
                    transformer = t;
                }
            }
        }
        return t;
    }

    /** Moves Mixin to the given phase (DEFAULT: the mixin configs are selected and applied from now on). */
    void gotoPhase(MixinEnvironment.Phase phase) {
        if (phaseConsumer == null) {
            throw new IllegalStateException("Mixin did not wire a phase consumer into the service");
        }
        phaseConsumer.accept(phase);
    }

    private static ClassLoader appLoader() {
        return LauncherMixinService.class.getClassLoader();
    }

    // ---- IClassProvider ------------------------------------------------------------------------------

    @Override
    @Deprecated
    public URL[] getClassPath() {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isEmpty()) {
                continue;
            }
            try {
                urls.add(new File(entry).toURI().toURL());
            } catch (MalformedURLException e) {
                // skip entries that are no paths
            }
        }
        return urls.toArray(new URL[0]);
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, false);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        ClassLoader loader = classLoader != null ? classLoader : appLoader();
        return Class.forName(name, initialize, loader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, appLoader());
    }

    // ---- IClassBytecodeProvider ----------------------------------------------------------------------

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
    }

    /** Reads the class as it is on the class path (this host runs no other transformers before Mixin). */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        String binaryName = name.replace('/', '.');
        // runTransformers is ignored here. Fabric Loader passes it on and, when it is true,
        // returns the bytes after its own transformations, such as access wideners.
        byte[] bytes = WovenClassLoader.readClassBytes(appLoader(), binaryName);
        if (bytes == null) {
            throw new ClassNotFoundException(binaryName);
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    // ---- IClassTracker -------------------------------------------------------------------------------

    @Override
    public void registerInvalidClass(String className) {
        WovenClassLoader loader = classLoader;
        if (loader != null) {
            loader.registerInvalidClass(className.replace('/', '.'));
        }
    }

    @Override
    public boolean isClassLoaded(String className) {
        WovenClassLoader loader = classLoader;
        return loader != null && loader.isClassLoaded(className.replace('/', '.'));
    }

    @Override
    public String getClassRestrictions(String className) {
        return "";
    }
}
