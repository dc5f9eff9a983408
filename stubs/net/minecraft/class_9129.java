// Stand-in for Minecraft's net.minecraft.network.RegistryByteBuf (class_9129): a packet buffer that also
// carries the registries (play-phase payloads are encoded with it).
package net.minecraft;

public class class_9129 extends class_2540 {
    private final class_5455 registryManager;

    /** An empty buffer to write into. Host side. */
    public class_9129() {
        this(new byte[0]);
    }

    /** A buffer to read the given bytes from. Host side. */
    public class_9129(byte[] bytes) {
        this(bytes, null);
    }

    /** A buffer over bytes with the given registries (null: built on first use). Host side. */
    public class_9129(byte[] bytes, class_5455 registryManager) {
        super(bytes);
        this.registryManager = registryManager;
    }

    /** getRegistryManager(). Host side. */
    public class_5455 getRegistryManager() {
        return registryManager != null ? registryManager : class_5455.createDefault();
    }
}
