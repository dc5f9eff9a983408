/*
 * Sends an optional screen transition and an optional overlay to the client in one packet, and
 * installs them together as a SceneState through SceneManager. Each half is switched off by the
 * type string none. Otherwise the receiver maps the type, and for transitions the direction, onto
 * enum constants by upper-casing the text, then builds SceneTransition and SceneOverlay from the
 * numeric fields. The resulting state holds whichever halves parsed and is keyed by method_5667 of
 * the client's field_1724.
 */
package dev.obvora.starscript.story.network;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.client.scene.SceneManager;
import dev.obvora.starscript.client.scene.SceneOverlay;
import dev.obvora.starscript.client.scene.SceneState;
import dev.obvora.starscript.client.scene.SceneTransition;

import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Payload for scene effects (transitions and overlays)
 */
public record SceneEffectPayload(
    // Transition data ("none" if no transition)
    String transitionType,
    int transitionDuration,
    int transitionColor,
    String transitionDirection,

    // Overlay data ("none" if no overlay)
    String overlayType,
    float overlayIntensity,
    int overlayDuration,
    int overlayFadeIn,
    int overlayFadeOut
) implements class_8710 {

    public static final class_8710.class_9154<SceneEffectPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("starscript", "scene_effect"));

    /**
     * Nine components are encoded and decoded in this order, matching the record's constructor. By
     * the record types, field_49675 carries the ints, field_48552 the float and field_48554 the
     * strings.
     */
    public static final class_9139<class_9129, SceneEffectPayload> CODEC = class_9139.method_67079(
        class_9135.field_48554, SceneEffectPayload::transitionType,
        class_9135.field_49675, SceneEffectPayload::transitionDuration,
        class_9135.field_49675, SceneEffectPayload::transitionColor,
        class_9135.field_48554, SceneEffectPayload::transitionDirection,
        class_9135.field_48554, SceneEffectPayload::overlayType,
        class_9135.field_48552, SceneEffectPayload::overlayIntensity,
        class_9135.field_49675, SceneEffectPayload::overlayDuration,
        class_9135.field_49675, SceneEffectPayload::overlayFadeIn,
        class_9135.field_49675, SceneEffectPayload::overlayFadeOut,
        SceneEffectPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            context.client().execute(() -> {
                // Build scene state from payload
                SceneTransition transition = null;
                SceneOverlay overlay = null;

                // Parse transition if present
                if (!payload.transitionType.equals("none")) {
                    try {
                        // valueOf matches constant names exactly, so the text is upper-cased with
                        // Locale.ROOT to keep locale-specific case rules, such as the Turkish
                        // dotted i, from altering the name.
                        SceneTransition.TransitionType type = SceneTransition.TransitionType.valueOf(
                            payload.transitionType.toUpperCase(Locale.ROOT)
                        );
                        // A bad direction throws the same IllegalArgumentException. The warning
                        // then names the type even when only the direction was wrong, and the
                        // whole transition is dropped.
                        SceneTransition.TransitionDirection direction = SceneTransition.TransitionDirection.valueOf(
                            payload.transitionDirection.toUpperCase(Locale.ROOT)
                        );

                        transition = new SceneTransition(
                            type,
                            payload.transitionDuration,
                            payload.transitionColor,
                            direction
                        );
                    } catch (IllegalArgumentException e) {
                        Starscript.LOGGER.warn("Invalid transition type: {}", payload.transitionType);
                    }
                }

                // Parse overlay if present
                if (!payload.overlayType.equals("none")) {
                    try {
                        SceneOverlay.OverlayType type = SceneOverlay.OverlayType.valueOf(
                            payload.overlayType.toUpperCase(Locale.ROOT)
                        );

                        overlay = new SceneOverlay(
                            type,
                            payload.overlayIntensity,
                            payload.overlayDuration,
                            payload.overlayFadeIn,
                            payload.overlayFadeOut
                        );
                    } catch (IllegalArgumentException e) {
                        Starscript.LOGGER.warn("Invalid overlay type: {}", payload.overlayType);
                    }
                }

                // Apply scene state
                if ((transition != null || overlay != null) && context.client().field_1724 != null) {
                    SceneState state = new SceneState(transition, overlay);
                    SceneManager.setScene(context.client().field_1724.method_5667(), state);
                }
            });
        });
    }
}
