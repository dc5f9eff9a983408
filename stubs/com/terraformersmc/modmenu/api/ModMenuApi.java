// Stand-in for ModMenu's com.terraformersmc.modmenu.api.ModMenuApi: the "modmenu" entrypoint a mod implements to
// offer a config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** getModConfigScreenFactory(): by default no config screen (the factory returns null). */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
