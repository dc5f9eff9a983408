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
import org.spongepowered.asm.mixin.Unique;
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
     * A copy of the stack an insertion was offered, taken at its head; empty once the return hook
     * has read it.
     */
    @Unique
    private class_1799 starscript$offeredStack = class_1799.field_8037; // EMPTY constant

    /**
     * Keep a copy of the stack before insertion, as inserting takes what goes in out of it
     */
    @Inject(method = "method_7367(ILnet/minecraft/class_1799;)Z", at = @At("HEAD")) // insertStack(int, ItemStack)
    private void captureInsertStack(int slot, class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        starscript$offeredStack = stack.method_7972(); // copy()
    }

    /**
     * Keep a copy of the stack before insertion (alternative method signature)
     */
    @Inject(method = "method_7394(Lnet/minecraft/class_1799;)Z", at = @At("HEAD")) // insertStack(ItemStack)
    private void captureInsertStackSingle(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        starscript$offeredStack = stack.method_7972(); // copy()
    }

    /**
     * Hook into inventory insertion to detect item pickups
     */
    @Inject(method = "method_7367(ILnet/minecraft/class_1799;)Z", at = @At("RETURN")) // insertStack(int, ItemStack)
    private void onInsertStack(int slot, class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        class_1799 inserted = starscript$takeInserted(stack);
        // Only process on server, and only what went in: a full inventory takes nothing
        if (inserted.method_7960() || !(field_7546 instanceof class_3222)) { // isEmpty()
            return;
        }
        class_3222 player = (class_3222) field_7546;

        // Check item pickup for stories
        ItemTriggerHandler.onItemPickup(player, inserted);

        // Check relic integration
        RelicIntegrationHandler.onRelicObtained(player, inserted);
    }

    /**
     * Hook into inventory insertion (alternative method signature)
     */
    @Inject(method = "method_7394(Lnet/minecraft/class_1799;)Z", at = @At("RETURN")) // insertStack(ItemStack)
    private void onInsertStackSingle(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        class_1799 inserted = starscript$takeInserted(stack);
        // Only process on server, and only what went in: a full inventory takes nothing
        if (inserted.method_7960() || !(field_7546 instanceof class_3222)) { // isEmpty()
            return;
        }
        class_3222 player = (class_3222) field_7546;

        // Check item pickup for stories
        ItemTriggerHandler.onItemPickup(player, inserted);

        // Check relic integration
        RelicIntegrationHandler.onRelicObtained(player, inserted);
    }

    /**
     * The offered copy with the count that went in (empty when none did), clearing it so an
     * enclosing insertStack call does not report the same items again.
     */
    @Unique
    private class_1799 starscript$takeInserted(class_1799 rest) {
        class_1799 inserted = starscript$offeredStack;
        starscript$offeredStack = class_1799.field_8037; // EMPTY constant
        int taken = inserted.method_7947() - rest.method_7947(); // getCount()
        if (taken <= 0) {
            return class_1799.field_8037; // EMPTY constant
        }
        inserted.method_7939(taken); // setCount(int)
        return inserted;
    }
}
