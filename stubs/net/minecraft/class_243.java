// Stand-in for Minecraft's net.minecraft.util.math.Vec3d (class_243): an immutable double vector.
package net.minecraft;

/**
 * Only a few of Vec3d's operations exist in this stub; there is no subtract, multiply, normalize
 * or crossProduct, which the real class has.
 */
public class class_243 implements class_2374 {
    public static final class_243 ZERO = new class_243(0, 0, 0); // host side (Vec3d.ZERO)

    public final double field_1352; // x
    public final double field_1351; // y
    public final double field_1350; // z

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** ofCenter(Vec3i): the centre of the block at vec. */
    public static class_243 method_24953(class_2382 vec) { // ofCenter(Vec3i)
        return new class_243(vec.method_10263() + 0.5, vec.method_10264() + 0.5, vec.method_10260() + 0.5);
    }

    public class_243 method_1031(double x, double y, double z) { // add(double, double, double)
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    public double method_1025(class_243 vec) { // squaredDistanceTo(Vec3d)
        double dx = vec.field_1352 - field_1352;
        double dy = vec.field_1351 - field_1351;
        double dz = vec.field_1350 - field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public double squaredDistanceTo(double x, double y, double z) { // host side
        double dx = x - field_1352;
        double dy = y - field_1351;
        double dz = z - field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public double length() { // host side
        return Math.sqrt(field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350);
    }

    @Override
    public double method_10216() { // getX()
        return field_1352;
    }

    @Override
    public double method_10214() { // getY()
        return field_1351;
    }

    @Override
    public double method_10215() { // getZ()
        return field_1350;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_243 v && Double.compare(v.field_1352, field_1352) == 0
                && Double.compare(v.field_1351, field_1351) == 0 && Double.compare(v.field_1350, field_1350) == 0);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_1352, field_1351, field_1350);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
