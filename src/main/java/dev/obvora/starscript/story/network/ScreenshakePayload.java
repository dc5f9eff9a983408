/*
 * Delivers a shaped screen shake to the client: a duration, three strengths, two easing curve
 * names and a coefficient. On arrival the curve names are resolved through Easing.fromString, and
 * any that yield null fall back to LINEAR with a warning. ScreenshakeBuilder then turns the values
 * into a ScreenshakeInstance, which is added to ScreenshakeManager.
 */
package dev.obvora.starscript.story.network;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.client.screenshake.Easing;
import dev.obvora.starscript.client.screenshake.ScreenshakeBuilder;
import dev.obvora.starscript.client.screenshake.ScreenshakeInstance;
import dev.obvora.starscript.client.screenshake.ScreenshakeManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ScreenshakePayload(
    int duration,
    float startingStrength,
    float middleStrength,
    float endingStrength,
    String startingCurve,
    String endingCurve,
    float coefficient
) implements class_8710 {
    public static final class_8710.class_9154<ScreenshakePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("starscript", "screenshake"));

    /**
     * Seven components are written and read in this order and passed to the constructor in the
     * same order. By the record types, ints use field_49675, floats field_48552 and strings
     * field_48554.
     */
    public static final class_9139<class_9129, ScreenshakePayload> CODEC = class_9139.method_64265(
        class_9135.field_49675, ScreenshakePayload::duration,
        class_9135.field_48552, ScreenshakePayload::startingStrength,
        class_9135.field_48552, ScreenshakePayload::middleStrength,
        class_9135.field_48552, ScreenshakePayload::endingStrength,
        class_9135.field_48554, ScreenshakePayload::startingCurve,
        class_9135.field_48554, ScreenshakePayload::endingCurve,
        class_9135.field_48552, ScreenshakePayload::coefficient,
        ScreenshakePayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            context.client().execute(() -> {
                Starscript.LOGGER.info("[SCREENSHAKE] Received screenshake packet: duration={}, start={}, middle={}, end={}, curves={}/{}",
                    payload.duration, payload.startingStrength, payload.middleStrength, payload.endingStrength,
                    payload.startingCurve, payload.endingCurve);

                // A null result from fromString is treated as an unknown name, and each curve is
                // checked on its own. An unknown start curve with a valid end curve becomes
                // LINEAR/end.
                Easing startCurve = Easing.fromString(payload.startingCurve);
                Easing endCurve = Easing.fromString(payload.endingCurve);

                if (startCurve == null) {
                    startCurve = Easing.LINEAR;
                    Starscript.LOGGER.warn("Unknown easing curve '{}', using LINEAR", payload.startingCurve);
                }
                if (endCurve == null) {
                    endCurve = Easing.LINEAR;
                    Starscript.LOGGER.warn("Unknown easing curve '{}', using LINEAR", payload.endingCurve);
                }

                // The numbers are handed to the builder unchanged, with no range checks here, so a
                // zero or negative duration or strength reaches the builder exactly as sent.
                ScreenshakeInstance shake = ScreenshakeBuilder.create()
                    .setDuration(payload.duration)
                    .setStrength(payload.startingStrength, payload.middleStrength, payload.endingStrength)
                    .setEasing(startCurve, endCurve)
                    .setCoefficient(payload.coefficient)
                    .build();

                Starscript.LOGGER.info("[SCREENSHAKE] Adding screenshake to manager");
                ScreenshakeManager.addScreenshake(shake);
            });
        });
    }
}
