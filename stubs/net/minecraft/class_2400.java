// Stand-in for Minecraft's net.minecraft.particle.SimpleParticleType (class_2400): a particle type with no
// parameters, which is its own particle effect.
package net.minecraft;

public final class class_2400 implements class_2394 {
    private final class_2960 id;

    /** Host side. */
    public class_2400(class_2960 id) {
        this.id = id;
    }

    @Override
    public class_2960 particleId() { // host side
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
