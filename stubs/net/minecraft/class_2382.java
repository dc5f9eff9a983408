// Stand-in for Minecraft's net.minecraft.util.math.Vec3i (class_2382): an immutable integer vector.
package net.minecraft;

public class class_2382 implements Comparable<class_2382> {
    private final int x;
    private final int y;
    private final int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { // getX()
        return x;
    }

    public int method_10264() { // getY()
        return y;
    }

    public int method_10260() { // getZ()
        return z;
    }

    /** getSquaredDistance(Vec3i): squared distance between the two integer positions. */
    public double method_10262(class_2382 vec) { // getSquaredDistance(Vec3i)
        double dx = x - vec.x;
        double dy = y - vec.y;
        double dz = z - vec.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getSquaredDistance(Position): squared distance from this block's centre to the point. */
    public double method_19770(class_2374 pos) { // getSquaredDistance(Position)
        double dx = x + 0.5 - pos.method_10216();
        double dy = y + 0.5 - pos.method_10214();
        double dz = z + 0.5 - pos.method_10215();
        return dx * dx + dy * dy + dz * dz;
    }

    /** isWithinDistance(Vec3i, double): squared distance strictly below distance squared. */
    public boolean method_19771(class_2382 vec, double distance) { // isWithinDistance(Vec3i, double)
        return method_10262(vec) < distance * distance;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_2382 v && x == v.x && y == v.y && z == v.z);
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(class_2382 o) {
        if (y != o.y) return Integer.compare(y, o.y);
        if (z != o.z) return Integer.compare(z, o.z);
        return Integer.compare(x, o.x);
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
