/*
 * Carries an objectives checklist from server to client: a title plus a list of objective strings.
 * register() records the payload type for the server-to-client direction. registerClient()
 * installs the client receiver, which on the client thread either pushes each received list into
 * ObjectiveManager or clears the checklist when the list is empty.
 */
package dev.obvora.starscript.story.network;

import dev.obvora.starscript.story.objectives.ObjectiveManager;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Packet sent from server to client to update the objectives checklist.
 */
public record UpdateObjectivesPayload(
    String title,
    List<String> objectives
) implements class_8710 {

    public static final class_8710.class_9154<UpdateObjectivesPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("starscript", "update_objectives"));

    /**
     * Fields are written and read in the order given, title then objectives, and decoding rebuilds
     * the record through its canonical constructor.
     */
    public static final class_9139<class_9129, UpdateObjectivesPayload> CODEC =
        class_9139.method_56435(
            class_9135.field_48554, UpdateObjectivesPayload::title,
            class_9135.field_48554.method_56433(class_9135.method_56363()), UpdateObjectivesPayload::objectives,
            UpdateObjectivesPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register the server-to-client payload type.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    /**
     * Register client-side receiver.
     * An empty objectives list clears the checklist.
     */
    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            // ObjectiveManager is updated on the client thread, not inside the networking callback
            // itself.
            context.client().execute(() -> {
                if (payload.objectives().isEmpty()) {
                    ObjectiveManager.clearObjectives();
                } else {
                    // The title is passed along only when objectives are present; with an empty
                    // list it is dropped.
                    ObjectiveManager.setObjectives(payload.title(), payload.objectives());
                }
            });
        });
    }
}
