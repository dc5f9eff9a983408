// Stand-in for Minecraft's net.minecraft.particle.ParticleEffect (class_2394): a particle to show.
package net.minecraft;

public interface class_2394 {
    /** The particle type's id. Host side. */
    class_2960 particleId();
}
