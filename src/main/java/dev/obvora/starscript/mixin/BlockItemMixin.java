package dev.obvora.starscript.mixin;

import dev.obvora.starscript.story.triggers.BlockTriggerHandler;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to detect placed blocks
 *
 * Fabric has no event for this, so the block item's place step is hooked; only a successful placement counts
 */
@Mixin(class_1747.class)
public abstract class BlockItemMixin {

    /**
     * Injected at RETURN so the placement's result is known; at HEAD a refused placement would
     * also count.
     */
    @Inject(method = "method_7712", at = @At("RETURN")) // place(ItemPlacementContext)
    private void onPlace(class_1750 context, CallbackInfoReturnable<class_1269> cir) {
        // Only placements by a server player count
        if (cir.getReturnValue() instanceof class_1269.class_9860 && context.method_8036() instanceof class_3222 player) { // Success, getPlayer()
            // The block is passed by its id string, e.g. "minecraft:stone".
            BlockTriggerHandler.onBlockPlace(player, class_7923.field_41175.method_10221(((class_1747) (Object) this).method_7711()).toString()); // getBlock()
        }
    }
}
