// Stand-in for Minecraft's net.minecraft.client.render.Camera (class_4184): a mixin target (CameraMixin), so the
// shapes are kept: update() first stores the eye position in a Vec3d local, assigns pos from it, then calls
// setRotation(yaw, pitch), which stores the angles.
package net.minecraft;

public class class_4184 {
    private class_243 field_18712 = new class_243(0.0, 0.0, 0.0); // pos
    private float yaw;
    private float pitch;

    /** host side */
    public class_4184() {
    }

    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) { // update(BlockView, Entity, thirdPerson, inverseView, tickDelta)
        // tickDelta, thirdPerson and inverseView are ignored; Minecraft interpolates the position
        // and pulls a third-person camera back.
        class_243 pos = new class_243(focusedEntity.method_23317(), focusedEntity.method_23318() + eyeHeight(focusedEntity), focusedEntity.method_23321());
        this.field_18712 = pos;
        this.method_19325(focusedEntity.method_36454(), focusedEntity.getPitch());
    }

    protected void method_19325(float yaw, float pitch) { // setRotation(yaw, pitch)
        this.yaw = yaw;
        this.pitch = pitch;
    }

    private static double eyeHeight(class_1297 entity) {
        return entity instanceof class_1657 ? 1.62 : 0.85 * entity.boxHeight();
    }

    /** host side: getPos() */
    public class_243 getPos() {
        return field_18712;
    }

    /** host side: getYaw() */
    public float getYaw() {
        return yaw;
    }

    /** host side: getPitch() */
    public float getPitch() {
        return pitch;
    }
}
