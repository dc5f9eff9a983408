/*
 * Defines an empty server-to-client packet whose only effect on arrival is to open a
 * MinimalDebugScreen on the client. register() adds the packet type and its codec to the play S2C
 * payload registry, which is what lets a received packet be decoded, and registerClient() installs
 * the client receiver that reacts to it.
 */
package dev.obvora.starscript.story.network;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.gui.MinimalDebugScreen;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Minimal test payload with no complex data
 */
public record MinimalGuiPayload() implements class_8710 {
    public static final class_8710.class_9154<MinimalGuiPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("starscript", "open_minimal_gui"));

    public static final class_9139<class_9129, MinimalGuiPayload> CODEC =
        class_9139.method_56438((value, buf) -> {}, buf -> new MinimalGuiPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StarscriptConfig.debug("Registered MinimalGuiPayload");
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            // The screen change is queued through the client's executor rather than run inline in
            // the receiver callback.
            context.client().execute(() -> {
                StarscriptConfig.debug("Received MinimalGuiPayload");
                context.client().method_1507(new MinimalDebugScreen());
            });
        });
    }
}
