package dev.obvora.starscript.mixin;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.story.triggers.AdvancedTriggerHandler;

import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to capture crafted items before they're taken from the result slot
 */
@Mixin(class_1734.class)
public class CraftingResultSlotMixin {

    /**
     * Empty means nothing has been captured since the last take, so onCraftItem falls back to the
     * stack it is passed.
     */
    @Unique
    private class_1799 starscript$lastCraftedStack = class_1799.field_8037; // EMPTY constant

    /**
     * Capture a copy of the crafted stack so it is still known when the item is taken
     */
    @Inject(method = "method_7669(Lnet/minecraft/class_1799;)V", at = @At("HEAD"))
    private void captureCraftedItem(class_1799 stack, CallbackInfo ci) {
        // An empty stack never overwrites an earlier capture.
        if (!stack.method_7960()) {
            // A copy is kept because the stack passed in may be emptied or changed before the take
            // hook reads it.
            this.starscript$lastCraftedStack = stack.method_7972(); // copy()
            Starscript.LOGGER.debug("[CRAFTING] Captured crafted item: {} x{}",
                class_7923.field_41178.method_10221(stack.method_7909()), // Registries.ITEM, getItem(), getId()
                stack.method_7947()); // getCount()
        }
    }

    /**
     * Intercept crafting when an item is taken from the result slot
     */
    @Inject(method = "method_7667", at = @At("HEAD"))
    private void onCraftItem(class_1657 player, class_1799 stack,
                            CallbackInfo ci) {
        // Only process on server
        if (!(player instanceof class_3222)) {
            // Client-side takes return here; their capture is reset when the take returns.
            return;
        }
        class_3222 serverPlayer = (class_3222) player;

        // Prefer the captured stack, fall back to the passed stack
        class_1799 craftedStack = !this.starscript$lastCraftedStack.method_7960() // isEmpty()
            ? this.starscript$lastCraftedStack
            : stack;

        // Both the captured and the passed stack can be empty; no crafting trigger fires then.
        if (craftedStack.method_7960()) { // isEmpty()
            return;
        }

        // The trigger receives the registry id as a string together with the count of the whole
        // stack, so a shift-craft of 4 stacks of 16 still reports 16 per take.
        String itemId = class_7923.field_41178.method_10221(craftedStack.method_7909()).toString(); // Registries.ITEM, getItem(), getId(), toString()
        int count = craftedStack.method_7947(); // getCount()

        Starscript.LOGGER.debug("[CRAFTING] Player {} crafted {} x{}",
            player.method_5477().getString(), itemId, count); // getName().getString()

        // Trigger advanced crafting event
        AdvancedTriggerHandler.onItemCrafted(serverPlayer, itemId, count);

        // Clear the captured stack
        this.starscript$lastCraftedStack = class_1799.field_8037; // EMPTY constant
    }

    /**
     * Clear the capture once the take is done: the take itself calls onCrafted after the hook above,
     * and what that captures must not stand in for the next take's item
     */
    @Inject(method = "method_7667", at = @At("RETURN"))
    private void clearCapturedItem(class_1657 player, class_1799 stack,
                                   CallbackInfo ci) {
        this.starscript$lastCraftedStack = class_1799.field_8037; // EMPTY constant
    }

}
