// Stand-in for Minecraft's net.minecraft.client.world.ClientWorld (class_638): the client's copy of the world; the
// mod only passes it on when building a player entity for rendering.
package net.minecraft;

public class class_638 extends class_1937 {
    /** host side: a client world with the given registries. */
    public class_638(class_5455 registryManager) {
        super(registryManager);
    }

    /** host side: a client world with the default registries. */
    public class_638() {
        this(class_5455.createDefault());
    }
}
