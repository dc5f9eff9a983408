package dev.obvora.starscript.mixin;

import dev.obvora.starscript.story.triggers.AdvancedTriggerHandler;

import net.minecraft.class_1646;
import net.minecraft.class_1914;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to detect completed villager trades
 *
 * Fabric has no event for this, so the villager's after-trade step (run by every completed trade) is hooked
 */
@Mixin(class_1646.class)
public abstract class VillagerEntityMixin {

    /**
     * At HEAD the customer is read before the after-trade step runs.
     */
    @Inject(method = "method_18008", at = @At("HEAD")) // afterUsing(TradeOffer)
    private void onTrade(class_1914 offer, CallbackInfo ci) {
        // Only trades with a server player count
        if (((class_1646) (Object) this).method_8257() instanceof class_3222 player) { // getCustomer()
            AdvancedTriggerHandler.onVillageTrade(player, (class_1646) (Object) this);
        }
    }
}
