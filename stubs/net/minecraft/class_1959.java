// Stand-in for Minecraft's net.minecraft.world.biome.Biome (class_1959): a biome, known by its key
// in the biome registry (World.getBiome hands out the registered entry).
package net.minecraft;

public class class_1959 {
    /** host side: a new biome (register it to give it an id). */
    public class_1959() {
    }
}
