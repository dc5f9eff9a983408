// Stand-in for Minecraft's net.minecraft.entity.Entity (class_1297): an entity with a type, a uuid,
// a position and rotation, a world, a custom name and a few flags. No physics, no AI: it only
// holds what the mod reads and writes.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean removed;
    private final class_5819 random = class_5819.create();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    // ---- identity ----

    public UUID method_5667() { // getUuid()
        return uuid;
    }

    public String method_5845() { // getUuidAsString()
        return uuid.toString();
    }

    /** host side: give the entity a fixed uuid (e.g. a player's profile id). */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1299<?> method_5864() { // getType()
        return type;
    }

    public class_2561 method_5477() { // getName()
        if (customName != null) {
            return customName;
        }
        class_2960 id = type == null ? null : class_7923.field_41177.method_10221(type);
        // A literal name here; Minecraft returns the type's translatable name.
        return class_2561.method_43470(id == null ? typeIdString() : class_1792.displayName(id)); // e.g. "Zombie"
    }

    /** host side: the registry id of this entity's type as a string, or "-" when it has none. */
    public String typeIdString() {
        if (type == null) {
            return "-";
        }
        class_2960 id = class_7923.field_41177.method_10221(type);
        return id == null ? String.valueOf(type) : id.toString();
    }

    // ---- world ----

    /** host side: the world this entity is in. */
    public class_1937 getWorld() {
        return world;
    }

    public class_1937 method_73183() { // getEntityWorld() (newer id)
        return world;
    }

    /** host side: move this entity into a world (the world lists keep track of it). */
    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public class_5819 method_59922() { // getRandom()
        return random;
    }

    // ---- position and rotation ----

    public double method_23317() { // getX()
        return x;
    }

    public double method_23318() { // getY()
        return y;
    }

    public double method_23321() { // getZ()
        return z;
    }

    public class_243 method_73189() { // getPos() (newer id): the position as a Vec3d
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() { // getBlockPos()
        return class_2338.ofFloored(x, y, z);
    }

    public float method_36454() { // getYaw()
        return yaw;
    }

    /** host side: the pitch in degrees. */
    public float getPitch() {
        return pitch;
    }

    /** host side: set the position without any message. */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) { // refreshPositionAndAngles(x, y, z, yaw, pitch)
        setPosition(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void method_5725(class_2338 pos, float yaw, float pitch) { // refreshPositionAndAngles(BlockPos, yaw, pitch): stands on the block's centre
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, pitch);
    }

    public void method_5859(double x, double y, double z) { // requestTeleport(x, y, z)
        setPosition(x, y, z);
    }

    public class_243 method_5720() { // getRotationVector(): unit vector of the look direction
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRad);
        return new class_243(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    public double method_5649(double x, double y, double z) { // squaredDistanceTo(x, y, z)
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float method_5739(class_1297 other) { // distanceTo(Entity)
        return (float) Math.sqrt(method_5649(other.x, other.y, other.z));
    }

    /** host side: the width of the entity's box (0.6 like a player-sized mob). */
    protected double boxWidth() {
        return 0.6;
    }

    /** host side: the height of the entity's box. */
    protected double boxHeight() {
        return 1.8;
    }

    public class_238 method_5829() { // getBoundingBox()
        // Every type gets this box; Minecraft sizes it from the entity type's dimensions.
        double half = boxWidth() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + boxHeight(), z + half);
    }

    // ---- name and flags ----

    public void method_5665(class_2561 name) { // setCustomName(Text)
        this.customName = name;
    }

    /** host side: the custom name, or null. */
    public class_2561 getCustomName() {
        return customName;
    }

    public void method_5880(boolean visible) { // setCustomNameVisible(boolean)
        this.customNameVisible = visible;
    }

    /** host side: whether the custom name is always shown. */
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void method_5684(boolean invulnerable) { // setInvulnerable(boolean)
        this.invulnerable = invulnerable;
    }

    /** host side: the invulnerable flag. */
    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean method_7325() { // isSpectator()
        return false;
    }

    public boolean method_5805() { // isAlive()
        return !removed;
    }

    /** host side: take the entity out of its world (it is no longer alive). */
    public void discard() {
        removed = true;
        if (world != null) {
            world.removeEntity(this);
        }
    }

    /** host side: whether the entity was removed. */
    public boolean isRemoved() {
        return removed;
    }

    /** host side: mark removed without touching the world lists. */
    protected void markRemoved() {
        removed = true;
    }

    // ---- behaviour ----

    public void method_5773() { // tick(): a plain entity does nothing each tick
    }

    public boolean method_64397(class_3218 world, class_1282 source, float amount) { // damage(ServerWorld, DamageSource, float): a plain entity takes no damage
        return false;
    }

    public void method_5783(class_3414 sound, float volume, float pitch) { // playSound(SoundEvent, volume, pitch): recorded on the world
        // Records at the block position with no sound category; Minecraft plays at the exact
        // position, in the entity's category, and skips silent entities.
        if (world != null) {
            world.recordSound(null, method_24515(), sound, null, volume, pitch);
        }
    }

    /** host side: "x y z" with two decimals, as the [spawn] and [teleport] lines show positions. */
    public static String formatCoordinates(double x, double y, double z) {
        return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + typeIdString() + " '" + method_5477().getString() + "' "
            + String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
