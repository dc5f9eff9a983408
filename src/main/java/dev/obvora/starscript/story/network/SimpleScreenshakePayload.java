/*
 * Carries just a duration and an intensity for the simpler shake system. On the client, both
 * values are handed unchanged to SimpleScreenshakeManager.addScreenshake, with no curves or
 * fallbacks to resolve.
 */
package dev.obvora.starscript.story.network;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.client.screenshake.SimpleScreenshakeManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Simple screenshake payload using the simple screenshake system
 */
public record SimpleScreenshakePayload(
    int duration,
    float intensity
) implements class_8710 {
    public static final class_8710.class_9154<SimpleScreenshakePayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("starscript", "simple_screenshake"));

    /**
     * Two components: the int duration first, then the float intensity, decoded in the same order
     * into the constructor.
     */
    public static final class_9139<class_9129, SimpleScreenshakePayload> CODEC = class_9139.method_56435(
        class_9135.field_49675, SimpleScreenshakePayload::duration,
        class_9135.field_48552, SimpleScreenshakePayload::intensity,
        SimpleScreenshakePayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            context.client().execute(() -> {
                Starscript.LOGGER.info("[SIMPLE SCREENSHAKE] Received: duration={}, intensity={}",
                    payload.duration, payload.intensity);

                // No clamping happens between decoding and this call, so the values the sender
                // wrote are applied as they are.
                SimpleScreenshakeManager.addScreenshake(payload.duration, payload.intensity);
                Starscript.LOGGER.info("[SIMPLE SCREENSHAKE] Added to manager");
            });
        });
    }
}
