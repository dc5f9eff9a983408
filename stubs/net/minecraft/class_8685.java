// Stand-in for Minecraft's net.minecraft.client.util.SkinTextures (class_8685): no textures here, only whose skin
// it is (for what PlayerSkinDrawer records).
package net.minecraft;

public class class_8685 {
    private final String owner;

    /** host side: the skin of the named player. */
    public class_8685(String owner) {
        this.owner = owner;
    }

    /** host side: the name of the player the skin belongs to. */
    public String owner() {
        return owner;
    }

    @Override
    public String toString() {
        return "SkinTextures[" + owner + "]";
    }
}
