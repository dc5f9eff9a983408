package dev.obvora.starscript.mixin.client;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.client.screenshake.ScreenshakeManager;
import dev.obvora.starscript.client.screenshake.SimpleScreenshakeManager;

import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Camera mixin to apply screenshake by modifying final rendering values
 *
 * Strategy: Use ModifyVariable to intercept camera position/rotation variables
 * as they're calculated, before they're used for the final view matrix.
 */
@Mixin(class_4184.class)
public abstract class CameraMixin {

    /**
     * Shadowed but not read here; the shake is applied through the stored local variable instead.
     */
    @Shadow private class_243 field_18712; // pos

    /**
     * Static, so one counter is shared by every camera instance and only every 20th shaken frame
     * is logged.
     */
    @Unique private static int starscript$logCounter = 0;

    /**
     * Shaking while either the simple or the full screenshake (ScreenshakeManager) is active.
     */
    @Unique
    private static boolean starscript$isShaking() {
        return SimpleScreenshakeManager.isShaking() || ScreenshakeManager.getScreenshakeIntensity() > 0;
    }

    /**
     * Adds a random offset of up to the full screenshake's summed intensity either way, like a
     * simple shake's offset.
     */
    @Unique
    private static float starscript$offset(float simpleOffset) {
        return simpleOffset + (float) (Math.random() - 0.5) * ScreenshakeManager.getScreenshakeIntensity() * 2;
    }

    /**
     * Add the screenshake offset to the first stored position variable
     */
    @ModifyVariable(
        method = "method_19321",
        at = @At(value = "STORE", ordinal = 0),
        ordinal = 0
    )
    private class_243 modifyPosition(class_243 originalPos) {
        if (starscript$isShaking()) {
            float offsetX = starscript$offset(SimpleScreenshakeManager.getOffsetX());
            float offsetY = starscript$offset(SimpleScreenshakeManager.getOffsetY());

            // Apply shake offset to camera position (in world space)
            // Reduced intensity for comfortable gameplay
            double shakeX = offsetX * 0.05;
            double shakeY = offsetY * 0.05;
            // Z has no offset of its own, so it is built from half the scale of X plus Y.
            double shakeZ = (offsetX + offsetY) * 0.025;

            // Example: offsets (2, -4) move the camera by (0.1, -0.2, -0.05) blocks.
            class_243 shaken = originalPos.method_1031(shakeX, shakeY, shakeZ); // add(x, y, z)

            // Log periodically to confirm it's working
            if (starscript$logCounter++ % 20 == 0) {
                Starscript.LOGGER.info("[CAMERA SHAKE] Position shake applied: offset({}, {}, {})",
                    shakeX, shakeY, shakeZ);
            }

            return shaken;
        }
        return originalPos;
    }

    /**
     * Modify yaw in the first setRotation parameter (at method start)
     */
    @ModifyVariable(
        method = "method_19325", // setRotation(float, float)
        at = @At("HEAD"),
        ordinal = 0,
        argsOnly = true
    )
    private float modifyYaw(float originalYaw) {
        // Yaw and pitch read the manager separately; offsets that change between the two calls are
        // not kept in step.
        if (starscript$isShaking()) {
            float offsetX = starscript$offset(SimpleScreenshakeManager.getOffsetX());
            // Reduced multiplier for subtle camera shake
            return originalYaw + (offsetX * 1.5f);
        }
        return originalYaw;
    }

    /**
     * Modify pitch in the second setRotation parameter (at method start)
     */
    @ModifyVariable(
        method = "method_19325", // setRotation(float, float)
        at = @At("HEAD"),
        ordinal = 1,
        argsOnly = true
    )
    private float modifyPitch(float originalPitch) {
        if (starscript$isShaking()) {
            float offsetY = starscript$offset(SimpleScreenshakeManager.getOffsetY());
            // Reduced multiplier for subtle camera shake
            return originalPitch + (offsetY * 1.5f);
        }
        return originalPitch;
    }
}
