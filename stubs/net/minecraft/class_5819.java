// Stand-in for Minecraft's net.minecraft.util.math.random.Random (class_5819), backed by java.util.Random.
package net.minecraft;

public interface class_5819 {
    int method_43048(int bound); // nextInt(int)

    double method_43058(); // nextDouble()

    /** create(): a new random source. Host side. */
    static class_5819 create() {
        return of(new java.util.Random());
    }

    /** create(seed): a seeded random source. Host side. */
    static class_5819 create(long seed) {
        return of(new java.util.Random(seed));
    }

    /** Wraps a java.util.Random. Host side. */
    static class_5819 of(java.util.Random random) {
        return new class_5819() {
            @Override
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public double method_43058() {
                return random.nextDouble();
            }
        };
    }
}
