package dev.obvora.starscript.mixin;

import dev.obvora.starscript.story.triggers.ItemTriggerHandler;
import dev.obvora.starscript.story.triggers.RelicIntegrationHandler;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to detect item pickups
 *
 * Intercepts player inventory changes to trigger item_pickup checks and relic integration
 */
@Mixin(class_1661.class)
public abstract class PlayerInventoryMixin {

    /**
     * Shadowed so the insert hooks can tell a server player from a client one.
     */
    @Shadow
    @Final
    public class_1657 field_7546; // player

    /**
     * Hook into inventory insertion to detect item pickups
     */
    @Inject(method = "method_7367(ILnet/minecraft/class_1799;)Z", at = @At("HEAD")) // insertStack(int, ItemStack)
    private void onInsertStack(int slot, class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        // Only process on server
        if (stack.method_7960() || !(field_7546 instanceof class_3222)) { // isEmpty()
            return;
        }
        class_3222 player = (class_3222) field_7546;

        // Check item pickup for stories
        ItemTriggerHandler.onItemPickup(player, stack);

        // Check relic integration
        RelicIntegrationHandler.onRelicObtained(player, stack);
    }

    /**
     * Hook into inventory insertion (alternative method signature)
     */
    @Inject(method = "method_7394(Lnet/minecraft/class_1799;)Z", at = @At("HEAD")) // insertStack(ItemStack)
    private void onInsertStackSingle(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        // Only process on server
        if (stack.method_7960() || !(field_7546 instanceof class_3222)) { // isEmpty()
            return;
        }
        class_3222 player = (class_3222) field_7546;

        // Check item pickup for stories
        ItemTriggerHandler.onItemPickup(player, stack);

        // Check relic integration
        RelicIntegrationHandler.onRelicObtained(player, stack);
    }
}
