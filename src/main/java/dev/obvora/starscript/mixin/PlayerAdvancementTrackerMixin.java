package dev.obvora.starscript.mixin;

import dev.obvora.starscript.story.listener.StoryEventListeners;

import net.minecraft.class_167;
import net.minecraft.class_2985;
import net.minecraft.class_3222;
import net.minecraft.class_8779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to detect advancements granted to a player
 *
 * Fabric has no event for this, so the criterion grant that completes an advancement is hooked
 */
@Mixin(class_2985.class)
public abstract class PlayerAdvancementTrackerMixin {

    /**
     * Must match the tracker's owner field; this is the player the advancement is reported for.
     */
    @Shadow
    @Final
    private class_3222 field_13391; // owner

    @Shadow
    public abstract class_167 method_12882(class_8779 advancement); // getProgress(AdvancementEntry)

    /**
     * At RETURN both the grant's result and the updated progress can be read.
     */
    @Inject(method = "method_12878", at = @At("RETURN")) // grantCriterion(AdvancementEntry, String)
    private void onGrantCriterion(class_8779 advancement, String criterion, CallbackInfoReturnable<Boolean> cir) {
        // Only a grant that obtained a criterion and left the advancement done counts as earning it
        if (cir.getReturnValueZ() && method_12882(advancement).method_740()) { // isDone()
            StoryEventListeners.onAdvancementGranted(field_13391, advancement);
        }
    }
}
