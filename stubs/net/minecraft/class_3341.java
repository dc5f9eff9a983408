// Stand-in for Minecraft's net.minecraft.util.math.BlockBox (class_3341): an inclusive box of block coordinates.
package net.minecraft;

/**
 * Inclusive block box: the constructor orders each axis's corner pair, and contains tests all
 * three axes inclusively.
 */
public class class_3341 {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    public class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public boolean method_14662(class_2382 vec) { // contains(Vec3i)
        return vec.method_10263() >= minX && vec.method_10263() <= maxX
                && vec.method_10260() >= minZ && vec.method_10260() <= maxZ
                && vec.method_10264() >= minY && vec.method_10264() <= maxY;
    }

    @Override
    public String toString() {
        return "BlockBox[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
