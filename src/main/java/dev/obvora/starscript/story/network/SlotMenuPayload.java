package dev.obvora.starscript.story.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Packet sent from client to request slot actions (save, load, delete, etc.)
 */
public record SlotMenuPayload(
        String storyId,
        String action, // "save", "load", "delete", "rename", "copy", "request_slots"
        int slotId,
        String extraData  // Can be used for rename (new name) or copy (target slot)
) implements class_8710 {
    public static final class_8710.class_9154<SlotMenuPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("starscript", "slot_action"));

    public static final class_9139<class_2540, SlotMenuPayload> CODEC =
            class_9139.method_56438(SlotMenuPayload::write, SlotMenuPayload::read);

    /**
     * Fields are written in the order storyId, action, slotId, extraData, and read must consume
     * them in the same order. extraData must be non-null to be written, so senders pass an empty
     * string when there is nothing extra.
     */
    public static void write(SlotMenuPayload payload, class_2540 buf) {
        buf.method_10814(payload.storyId);
        buf.method_10814(payload.action);
        buf.method_53002(payload.slotId);
        buf.method_10814(payload.extraData);
    }

    public static SlotMenuPayload read(class_2540 buf) {
        // The constructor arguments are evaluated left to right, which matches the order in which
        // write emitted the fields.
        return new SlotMenuPayload(
                buf.method_19772(),
                buf.method_19772(),
                buf.readInt(),
                buf.method_19772()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
