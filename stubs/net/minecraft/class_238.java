// Stand-in for Minecraft's net.minecraft.util.math.Box (class_238): an axis-aligned box of doubles.
package net.minecraft;

public class class_238 {
    public final double minX; // host side (field_1323)
    public final double minY; // host side (field_1322)
    public final double minZ; // host side (field_1321)
    public final double maxX; // host side (field_1320)
    public final double maxY; // host side (field_1325)
    public final double maxZ; // host side (field_1324)

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public class_238 method_1014(double value) { // expand(double)
        return new class_238(minX - value, minY - value, minZ - value, maxX + value, maxY + value, maxZ + value);
    }

    /** intersects(Box): true when the boxes overlap. Host side. */
    public boolean intersects(class_238 o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    /** contains(x, y, z): true when the point is inside. Host side. */
    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
