package dev.obvora.starscript.mixin;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryLoader;
import dev.obvora.starscript.story.combat.ArenaManager;
import dev.obvora.starscript.story.combat.StoryDeathHandler;
import dev.obvora.starscript.story.triggers.TriggerEventHandler;

import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to hook player level changes
 *
 * Intercepts player tick to detect level changes
 */
@Mixin(class_1657.class)
public abstract class PlayerEntityMixin {

    /**
     * Shadowed so the current level can be compared with the last value seen, once each tick.
     */
    @Shadow
    public int field_7520; // experienceLevel

    /**
     * Starts at 0, so a player who is already above level 0 fires one player_level trigger on the
     * first server tick.
     */
    @Unique
    private int starscript$previousLevel = 0;

    /**
     * Hook into player tick to check for level changes
     */
    @Inject(method = "method_5773", at = @At("TAIL")) // tick()
    private void onTick(CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;

        // Only process on server
        if (!(player instanceof class_3222)) {
            return;
        }
        class_3222 serverPlayer = (class_3222) player;

        // Check for level change
        if (field_7520 != starscript$previousLevel) {
            int newLevel = field_7520;
            Starscript.LOGGER.debug("[PLAYER_LEVEL] Player {} is now level {}",
                player.method_5477().getString(), newLevel); // getName().getString()

            // Trigger player_level check for all active stories
            for (Story story : StoryLoader.getAllStories().values()) {
                // A story neither under way nor waiting on an auto-start is skipped.
                if (TriggerEventHandler.shouldEvaluateStoryTriggers(serverPlayer, story.getId())) {
                    StoryEngine.checkTrigger(serverPlayer, story.getId(),
                        "player_level", String.valueOf(newLevel));
                }
            }

            // Updated only after the triggers have run, so each level change is reported exactly
            // once.
            starscript$previousLevel = newLevel;
        }

        // Check arena boundary if player is in an arena
        if (ArenaManager.isPlayerLocked(serverPlayer.method_5667())) { // getUuid()
            class_243 playerPos = new class_243( // Vec3d
                serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321() // getX(), getY(), getZ()
            );
            ArenaManager.checkBoundary(serverPlayer, playerPos);
        }
    }

    /**
     * Intercept damage to check for story death trigger, once armour, effects and absorption have
     * reduced it and health has been set
     * Detects player death and cancels if story death handler is active
     */
    @Inject(method = "method_6074", cancellable = true, // applyDamage(ServerWorld, DamageSource, float)
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1657;method_6033(F)V", shift = At.Shift.AFTER)) // after setHealth(float)
    private void onDamage(class_3218 world, class_1282 source, float amount, // ServerWorld, DamageSource
                         CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;

        // Only process on server
        if (!(player instanceof class_3222)) {
            return;
        }
        class_3222 serverPlayer = (class_3222) player;

        // Check if this damage killed the player
        if (player.method_6032() <= 0.0f && // getHealth()
            StoryDeathHandler.hasActiveHandler(serverPlayer.method_5667())) { // getUuid()

            // The handler decides whether to cancel; when it returns false the player dies as
            // usual.
            boolean cancelled = StoryDeathHandler.onPlayerDeath(serverPlayer, source);

            // The handler has already set health above 0 when it cancels; cancelling skips the rest
            // of applying this damage.
            if (cancelled) {
                // Cancel the death - player stays alive
                ci.cancel();
            }
        }
    }

}
