// Stand-in for the part of Fabric Loader that hosts Mixin: the bootstrap entry Mixin looks up before choosing
// its service (registered via META-INF/services/org.spongepowered.asm.service.IMixinServiceBootstrap).
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class LauncherMixinBootstrap implements IMixinServiceBootstrap { // host side

    public LauncherMixinBootstrap() {
    }

    @Override
    public String getName() {
        return LauncherMixinService.NAME;
    }

    @Override
    public String getServiceClassName() {
        return LauncherMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
        // nothing to prepare: MixinLauncher sets up the class loader before Mixin starts
    }
}
