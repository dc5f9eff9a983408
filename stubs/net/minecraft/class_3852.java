// Stand-in for Minecraft's net.minecraft.village.VillagerProfession (class_3852): a profession,
// known by its id.
package net.minecraft;

public class class_3852 {
    private final String id;

    /** host side: a profession with its id, e.g. "minecraft:farmer". */
    public class_3852(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
