/*
 * Shows a paged list of story save slots and turns clicks on them into requests to the server. The
 * constructor sends a "request_slots" SlotMenuPayload and fills ten placeholder entries;
 * updateSlotData later swaps in a new list and rebuilds every widget, so the rows shown only
 * change when it is called. The mode chosen by the opener decides what a slot click does: SAVE and
 * LOAD send a payload and then leave the screen, while MANAGE only echoes the slot and adds delete
 * and rename buttons to slots that exist. Renaming is a modal state held in renamingSlot and
 * renameSlotId, driven by the key handler and drawn as an overlay by the render method.
 */
package dev.obvora.starscript.story.gui;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.story.network.SlotMenuPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen for managing save slots
 */
public class SaveSlotsScreen extends class_437 {
    
    /**
     * Fixed at construction; it picks the title and what onSlotClicked does, and only MANAGE adds
     * the delete and rename buttons.
     */
    public enum Mode {
        SAVE,
        LOAD,
        MANAGE
    }

    /**
     * Sent in every SlotMenuPayload so each request names the story its slot operation applies to.
     */
    private final String storyId;
    private final String currentNodeId;
    /**
     * The screen that method_25419 reopens when this one closes.
     */
    private final class_437 parent;
    private final Mode mode;

    /**
     * Looked up by list position: loadFromSlot and selectSlot call slots.get(slotId), so each slot
     * is expected to sit at the index equal to its slotId, as the constructor's placeholders do.
     */
    private final List<SlotInfo> slots = new ArrayList<>();
    private int activeSlot = 0;
    private int selectedSlot = -1;
    /**
     * True while the rename overlay is up; the key handler and the render method both branch on
     * it.
     */
    private boolean renamingSlot = false;
    /**
     * Holds -1 when no rename is pending; confirmRename acts only on a non-negative id.
     */
    private int renameSlotId = -1;
    /**
     * Recreated on every widget rebuild in method_25426 rather than kept across rebuilds.
     */
    private class_342 renameField;

    /**
     * Rows are 70 high with a 10 pixel gap, so each row starts 80 below the last; the main slot
     * button uses 500 of the 600 width and the side buttons sit in the last 100.
     */
    private static final int SLOT_HEIGHT = 70;
    private static final int SLOT_WIDTH = 600;
    /**
     * Five slots get buttons at a time; the mouse wheel moves scrollOffset to reach the rest.
     */
    private static final int SLOTS_PER_PAGE = 5;
    /**
     * Index of the first slot shown; the scroll handler keeps it between 0 and slots.size() - 5.
     */
    private int scrollOffset = 0;

    public SaveSlotsScreen(String storyId, String currentNodeId, class_437 parent, Mode mode) {
        // The title depends only on the mode, so it is computed by a static method before the
        // instance fields are set.
        super(class_2561.method_43470(getTitleForMode(mode)));
        this.storyId = storyId;
        this.currentNodeId = currentNodeId;
        this.parent = parent;
        this.mode = mode;
        
        // Request slot data from server
        requestSlotData();
        
        // Add default empty slots
        for (int i = 0; i < 10; i++) {
            // Placeholders: none exist, slot 0 is marked active and names run Slot 1 to Slot 10;
            // they stay until updateSlotData replaces them.
            slots.add(new SlotInfo(i, "Slot " + (i + 1), null, 0, "Never", false, i == 0));
        }
    }

    /**
     * Shared by the constructor's title and the render method's heading; the switch covers every
     * Mode, so no default branch is needed.
     */
    private static String getTitleForMode(Mode mode) {
        return switch (mode) {
            case SAVE -> "§6Save Game";
            case LOAD -> "§6Load Game";
            case MANAGE -> "§6Manage Slots";
        };
    }

    /**
     * A failed send is only logged, so the list on screen stays as it was.
     */
    private void requestSlotData() {
        // Send request to server
        try {
            ClientPlayNetworking.send(new SlotMenuPayload(storyId, "request_slots", 0, ""));
        } catch (Exception e) {
            Starscript.LOGGER.error("Failed to request slot data", e);
        }
    }

    /**
     * Replaces the whole list and rebuilds the widgets from it.
     */
    public void updateSlotData(List<SlotInfo> newSlots, int activeSlotId) {
        // Entries are copied into this screen's own list, so later changes to the caller's list
        // object do not alter it.
        slots.clear();
        slots.addAll(newSlots);
        this.activeSlot = activeSlotId;
        // Old widgets are removed before method_25426 runs again, otherwise buttons built from the
        // previous list would stay alongside the new ones.
        method_37067(); // clearChildren()
        method_25426();
    }

    /**
     * Builds every widget; it is also called again by updateSlotData and the scroll handler right
     * after clearChildren.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        
        // Back button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("← Back"),
                button -> method_25419()
        ).method_46434(10, 10, 80, 20).method_46431());

        // Create rename dialog
        renameField = new class_342(this.field_22793, 0, 0, 200, 20, class_2561.method_43470(""));
        renameField.method_1880(50);
        // Hidden until onRenameSlot shows it; it is added here once so reopening the dialog reuses
        // the same field. The render method draws it, above the rename dialog.
        renameField.method_1862(false);
        this.method_25429(renameField); // addSelectableChild

        // Slot rows are added after the back button and reflect scrollOffset as it is at the time
        // of this call.
        initSlots();
    }

    private void initSlots() {
        int startY = 50;
        int centerX = this.field_22789 / 2;

        // The upper bound is capped by the list size, so a short list adds fewer rows and an empty
        // one adds none.
        for (int i = scrollOffset; i < Math.min(slots.size(), scrollOffset + SLOTS_PER_PAGE); i++) {
            SlotInfo slot = slots.get(i);
            // Rows are placed relative to the visible page: with scrollOffset 2, the slot at index
            // 3 is the second row, at y = 50 + 1 * 80 = 130.
            int slotY = startY + ((i - scrollOffset) * (SLOT_HEIGHT + 10));

            // Slot button
            addSlotButton(slot, centerX - (SLOT_WIDTH / 2), slotY);
        }
    }

    private void addSlotButton(SlotInfo slot, int x, int y) {
        // Each lambda captures its own SlotInfo; because every data change rebuilds the widgets,
        // the buttons always point at entries of the current list.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(getSlotButtonText(slot)),
                button -> onSlotClicked(slot)
        ).method_46434(x, y, SLOT_WIDTH - 100, SLOT_HEIGHT).method_46431());

        // Delete button (in manage mode)
        if (mode == Mode.MANAGE && slot.exists) {
            // Delete sits at x + 505, y + 5 and rename below it at y + 35, both 40 by 25, so the
            // two stack inside the 70-high row beside the 500-wide slot button.
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§c✕"),
                    button -> onDeleteSlot(slot.slotId)
            ).method_46434(x + SLOT_WIDTH - 95, y + 5, 40, 25).method_46431());

            // Rename button
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("✎"),
                    button -> onRenameSlot(slot.slotId, slot.slotName)
            ).method_46434(x + SLOT_WIDTH - 95, y + 35, 40, 25).method_46431());
        }
    }

    /**
     * An empty slot gets a single grey line with its one-based number; an existing slot gets its
     * name (plus a star when active), then its node and percent, then the last-played text, e.g.
     * node intro at 40 gives the middle line "intro | 40%".
     */
    private String getSlotButtonText(SlotInfo slot) {
        if (!slot.exists) {
            return "§7[Empty Slot " + (slot.slotId + 1) + "]";
        }

        StringBuilder text = new StringBuilder();
        text.append("§e").append(slot.slotName);
        
        if (slot.isActive) {
            text.append(" §a★");
        }
        
        text.append("\n");
        // A null node prints as Unknown; the constructor's placeholders have null nodes but never
        // reach here because they are not marked as existing.
        text.append("§7").append(slot.currentNode != null ? slot.currentNode : "Unknown");
        text.append(" §8| §7").append(slot.progressPercent).append("%");
        text.append("\n§8").append(slot.lastPlayed);
        
        return text.toString();
    }

    /**
     * selectedSlot is recorded before the mode decides whether to save, load or just report.
     */
    private void onSlotClicked(SlotInfo slot) {
        selectedSlot = slot.slotId;

        switch (mode) {
            case SAVE -> saveToSlot(slot.slotId);
            case LOAD -> loadFromSlot(slot.slotId);
            case MANAGE -> selectSlot(slot.slotId);
        }
    }

    private void saveToSlot(int slotId) {
        // Without a client and player nothing is sent, since the chat feedback needs the player.
        if (field_22787 != null && field_22787.field_1724 != null) {
            try {
                ClientPlayNetworking.send(new SlotMenuPayload(storyId, "save", slotId, ""));
                field_22787.field_1724.method_7353(class_2561.method_43470("§aSaved to slot " + (slotId + 1)), false);
                // After a successful save the screen closes back to its parent rather than to the
                // game.
                method_25419();
            } catch (Exception e) {
                Starscript.LOGGER.error("Failed to save to slot", e);
                field_22787.field_1724.method_7353(class_2561.method_43470("§cFailed to save!"), false);
            }
        }
    }

    private void loadFromSlot(int slotId) {
        // An empty slot is refused here on the client, before any payload is sent.
        SlotInfo slot = slots.get(slotId);
        if (!slot.exists) {
            if (field_22787 != null && field_22787.field_1724 != null) {
                field_22787.field_1724.method_7353(class_2561.method_43470("§cThis slot is empty!"), false);
            }
            return;
        }

        if (field_22787 != null && field_22787.field_1724 != null) {
            try {
                ClientPlayNetworking.send(new SlotMenuPayload(storyId, "load", slotId, ""));
                field_22787.field_1724.method_7353(class_2561.method_43470("§aLoaded slot " + (slotId + 1)), false);
                // Close all screens
                if (field_22787 != null) {
                    // Unlike method_25419, which reopens the parent, passing null leaves no screen
                    // open after a load.
                    field_22787.method_1507(null);
                }
            } catch (Exception e) {
                Starscript.LOGGER.error("Failed to load from slot", e);
                field_22787.field_1724.method_7353(class_2561.method_43470("§cFailed to load!"), false);
            }
        }
    }

    /**
     * In MANAGE mode a click only reports the slot's name in chat; nothing is sent to the server.
     */
    private void selectSlot(int slotId) {
        // Just show info in manage mode
        if (field_22787 != null && field_22787.field_1724 != null) {
            SlotInfo slot = slots.get(slotId);
            field_22787.field_1724.method_7353(class_2561.method_43470("§eSelected slot " + (slotId + 1) + ": " + slot.slotName), false);
        }
    }

    /**
     * A fresh slot request follows the delete so that, once new data arrives, the list and its
     * delete and rename buttons match the server.
     */
    private void onDeleteSlot(int slotId) {
        if (field_22787 != null && field_22787.field_1724 != null) {
            try {
                ClientPlayNetworking.send(new SlotMenuPayload(storyId, "delete", slotId, ""));
                field_22787.field_1724.method_7353(class_2561.method_43470("§cDeleted slot " + (slotId + 1)), false);
                // Refresh slot data
                requestSlotData();
            } catch (Exception e) {
                Starscript.LOGGER.error("Failed to delete slot", e);
                field_22787.field_1724.method_7353(class_2561.method_43470("§cFailed to delete!"), false);
            }
        }
    }

    /**
     * The field is filled with the current name, shown, focused and placed at x = width / 2 - 100
     * so its 200 width is centred, at mid-height inside the 300 by 120 dialog drawn by render.
     */
    private void onRenameSlot(int slotId, String currentName) {
        renamingSlot = true;
        renameSlotId = slotId;
        renameField.method_1852(currentName);
        renameField.method_1862(true);
        renameField.method_25365(true);
        renameField.method_48229(this.field_22789 / 2 - 100, this.field_22790 / 2);
    }

    /**
     * An empty name is not sent but still closes the dialog; in every path the rename state is
     * reset and the field hidden, so a second Enter does nothing.
     */
    private void confirmRename() {
        if (renamingSlot && renameSlotId >= 0) {
            String newName = renameField.method_1882();
            if (!newName.isEmpty() && field_22787 != null && field_22787.field_1724 != null) {
                try {
                    ClientPlayNetworking.send(new SlotMenuPayload(storyId, "rename", renameSlotId, newName));
                    field_22787.field_1724.method_7353(class_2561.method_43470("§aRenamed slot " + (renameSlotId + 1)), false);
                    requestSlotData();
                } catch (Exception e) {
                    Starscript.LOGGER.error("Failed to rename slot", e);
                    field_22787.field_1724.method_7353(class_2561.method_43470("§cFailed to rename!"), false);
                }
            }
            renamingSlot = false;
            renameSlotId = -1;
            renameField.method_1862(false);
        }
    }

    /**
     * Outside rename mode keys go to the screen's own key handling.
     */
    @Override
    public boolean method_25404(class_11908 input) { // keyPressed(KeyInput)
        int keyCode = input.comp_4795(); // key()
        // During a rename Enter confirms and Escape cancels, and both return true so Escape is not
        // passed on to the default handling; any other key goes to super.
        if (renamingSlot) {
            // Handle rename input
            if (keyCode == 257 || keyCode == 335) { // Enter
                confirmRename();
                return true;
            }
            if (keyCode == 256) { // Escape
                renamingSlot = false;
                renameSlotId = -1;
                renameField.method_1862(false);
                return true;
            }
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { // mouseScrolled
        // A positive vertical amount scrolls up by one and a negative one down by one, clamped to
        // 0..size - 5: with 10 slots the offset ranges 0..5, while with 3 slots the upper bound is
        // -2 and max pins the offset at 0.
        int newOffset = Math.max(0, Math.min(slots.size() - SLOTS_PER_PAGE, scrollOffset - (int) Math.signum(verticalAmount)));
        // An unchanged offset returns false, so the event is not reported as handled and no
        // rebuild happens.
        if (newOffset == scrollOffset) {
            return false;
        }
        scrollOffset = newOffset;
        // The rebuild recreates the back button and rename field as well as the slot rows.
        method_37067(); // clearChildren()
        method_25426();
        return true;
    }

    /**
     * Draw order matters: background and title first, then the widgets through super, then the
     * rename overlay on top with the field drawn last.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background gradient
        context.method_25296(0, 0, this.field_22789, this.field_22790, 0xC0101010, 0xD0101010);

        // Title
        String titleText = getTitleForMode(mode);
        // Centred by subtracting half the text width from the screen centre.
        int titleWidth = field_22793.method_1727(titleText);
        context.method_51439(field_22793, class_2561.method_43470(titleText),
            this.field_22789 / 2 - titleWidth / 2, 20, 0xFFFFFFFF, true);

        // Slots are drawn by stored widgets
        super.method_25394(context, mouseX, mouseY, delta);

        // Draw rename overlay if renaming
        if (renamingSlot) {
            // Darken background
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0x80000000);

            // Draw dialog box
            int dialogWidth = 300;
            int dialogHeight = 120;
            int dialogX = (this.field_22789 - dialogWidth) / 2;
            // On a 480-high screen dialogY = (480 - 120) / 2 = 180, and the field placed at height
            // / 2 = 240 lands 60 below the dialog top, between the title at +20 and the hint at
            // +80.
            int dialogY = (this.field_22790 - dialogHeight) / 2;

            context.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xF0282828);
            // Four 2-pixel strips just inside the box edges form the border.
            context.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + 2, 0xFFFFD700); // Gold
            context.method_25294(dialogX, dialogY + dialogHeight - 2, dialogX + dialogWidth, dialogY + dialogHeight, 0xFFFFD700);
            context.method_25294(dialogX, dialogY, dialogX + 2, dialogY + dialogHeight, 0xFFFFD700);
            context.method_25294(dialogX + dialogWidth - 2, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFFFFD700);

            // Dialog title
            String dialogTitle = "Rename Slot";
            int dialogTitleWidth = field_22793.method_1727(dialogTitle);
            context.method_51439(field_22793, class_2561.method_43470(dialogTitle),
                this.field_22789 / 2 - dialogTitleWidth / 2, dialogY + 20, 0xFFFFFFFF, false);

            // Hint
            context.method_51439(field_22793, class_2561.method_43470("§7Press Enter to confirm"),
                this.field_22789 / 2 - 80, dialogY + 80, 0xFFAAAAAA, false);

            // The rename field, drawn last so it shows above the dialog box
            renameField.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /**
     * Closing reopens the parent screen; without a client nothing happens.
     */
    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Save slot information
     */
    public static class SlotInfo {
        /**
         * Zero-based; labels and chat messages show it plus one.
         */
        public int slotId;
        public String slotName;
        public String currentNode;
        public int progressPercent;
        /**
         * Display text, shown as is in the third line of the label.
         */
        public String lastPlayed;
        /**
         * Controls the label, whether MANAGE adds delete and rename buttons, and whether LOAD goes
         * ahead.
         */
        public boolean exists;
        /**
         * Only adds the star to the slot's label.
         */
        public boolean isActive;

        public SlotInfo(int slotId, String slotName, String currentNode, int progressPercent, 
                       String lastPlayed, boolean exists, boolean isActive) {
            this.slotId = slotId;
            this.slotName = slotName;
            this.currentNode = currentNode;
            this.progressPercent = progressPercent;
            this.lastPlayed = lastPlayed;
            this.exists = exists;
            this.isActive = isActive;
        }
    }
}
