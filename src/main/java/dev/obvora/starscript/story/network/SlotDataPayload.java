/*
 * Sends a story's save slot list and the active slot id to the client so that an open
 * SaveSlotsScreen can refresh itself. The codec is hand-written: write() and read() walk the same
 * field order, and each SlotData is serialised by its own write/read pair. The receiver converts
 * the records into the screen's SlotInfo and calls updateSlotData. It does this only when a
 * SaveSlotsScreen is the current screen; otherwise the data is discarded.
 */
package dev.obvora.starscript.story.network;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Payload for sending save slot data to the client
 */
public record SlotDataPayload(
    String storyId,
    List<SlotData> slots,
    int activeSlotId
) implements class_8710 {

    public static final class_8710.class_9154<SlotDataPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("starscript", "slot_data"));

    /**
     * Built from custom functions over class_2540 rather than per-field codecs, so write and read
     * must stay in lockstep field by field.
     */
    public static final class_9139<class_2540, SlotDataPayload> CODEC = class_9139.method_56438(
        SlotDataPayload::write,
        SlotDataPayload::read
    );

    public static void write(SlotDataPayload payload, class_2540 buf) {
        buf.method_10814(payload.storyId);
        // The count goes out as a plain int before the slots so read knows how many records
        // follow; for three slots the stream is id string, 3, three SlotData records, then the
        // active id.
        buf.method_53002(payload.slots.size());
        for (SlotData slot : payload.slots) {
            SlotData.write(slot, buf);
        }
        buf.method_53002(payload.activeSlotId);
    }

    public static SlotDataPayload read(class_2540 buf) {
        String storyId = buf.method_19772();
        // A zero or negative count makes the loop below run no times, giving an empty slot list.
        int slotCount = buf.readInt();
        List<SlotData> slots = new ArrayList<>();
        for (int i = 0; i < slotCount; i++) {
            slots.add(SlotData.read(buf));
        }
        int activeSlotId = buf.readInt();
        return new SlotDataPayload(storyId, slots, activeSlotId);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerClient() {
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            context.client().execute(() -> {
                class_310 client = class_310.method_1551();
                class_437 currentScreen = client.field_1755;

                // If the slots screen was closed before the packet arrived, nothing is updated.
                if (currentScreen instanceof dev.obvora.starscript.story.gui.SaveSlotsScreen) {
                    dev.obvora.starscript.story.gui.SaveSlotsScreen screen =
                        (dev.obvora.starscript.story.gui.SaveSlotsScreen) currentScreen;

                    // Convert SlotData to SlotInfo with explicit types
                    List<dev.obvora.starscript.story.gui.SaveSlotsScreen.SlotInfo> slotInfos = payload.slots.stream()
                        .map(slot -> new dev.obvora.starscript.story.gui.SaveSlotsScreen.SlotInfo(
                            slot.slotId,
                            slot.slotName,
                            slot.currentNode,
                            slot.progressPercent,
                            slot.lastPlayed,
                            slot.exists,
                            slot.isActive
                        ))
                        .collect(Collectors.toList());

                    screen.updateSlotData(slotInfos, payload.activeSlotId);
                }
            });
        });
    }

    public record SlotData(
        int slotId,
        String slotName,
        String currentNode,
        int progressPercent,
        String lastPlayed,
        boolean exists,
        boolean isActive
    ) {
        public static void write(SlotData data, class_2540 buf) {
            buf.method_53002(data.slotId);
            buf.method_10814(data.slotName);
            // A null currentNode is sent as an empty string, and read() turns an empty string back
            // into null, so an empty node name and null cannot be told apart after transfer.
            buf.method_10814(data.currentNode != null ? data.currentNode : "");
            buf.method_53002(data.progressPercent);
            buf.method_10814(data.lastPlayed);
            // The two booleans go last, matching the two readBoolean calls at the end of read().
            buf.method_52964(data.exists);
            buf.method_52964(data.isActive);
        }

        public static SlotData read(class_2540 buf) {
            int slotId = buf.readInt();
            String slotName = buf.method_19772();
            String currentNode = buf.method_19772();
            if (currentNode.isEmpty()) currentNode = null;
            int progressPercent = buf.readInt();
            String lastPlayed = buf.method_19772();
            boolean exists = buf.readBoolean();
            boolean isActive = buf.readBoolean();
            return new SlotData(slotId, slotName, currentNode, progressPercent, lastPlayed, exists, isActive);
        }
    }
}
