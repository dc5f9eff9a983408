// Stand-in for Minecraft's net.minecraft.entity.player.PlayerInventory (class_1661): 36 main slots
// (0-8 the hotbar), 4 armour slots and the off-hand slot, 41 in all. insertStack really puts the
// stack into the slots (filling matching stacks first, then empty slots), takes the inserted count
// from the stack passed in and prints "[item] +<count> <item id>" for what went in (then the name the
// host shows, in quotes, when a custom name or book title differs from the item's). The mod's
// PlayerInventoryMixin injects into both insertStack methods.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    /** host side: main inventory slots (hotbar included). */
    public static final int MAIN_SIZE = 36;
    /** host side: index of the off-hand slot. */
    public static final int OFF_HAND_SLOT = 40;
    /** host side: all slots. */
    public static final int SIZE = 41;

    public final class_1657 field_7546; // player
    /** host side: the selected hotbar slot (0-8). */
    public int selectedSlot = 0;

    private final List<class_1799> slots = new ArrayList<>();

    public class_1661(class_1657 player) {
        this.field_7546 = player;
        for (int i = 0; i < SIZE; i++) {
            slots.add(class_1799.field_8037);
        }
    }

    // ---- Inventory ----

    public int method_5439() { // size()
        return SIZE;
    }

    public class_1799 method_5438(int slot) { // getStack(int)
        if (slot < 0 || slot >= SIZE) {
            return class_1799.field_8037;
        }
        class_1799 stack = slots.get(slot);
        return stack.method_7960() ? class_1799.field_8037 : stack;
    }

    public class_1799 method_5441(int slot) { // removeStack(int): empties the slot and returns what was there
        if (slot < 0 || slot >= SIZE) {
            return class_1799.field_8037;
        }
        class_1799 stack = method_5438(slot);
        slots.set(slot, class_1799.field_8037);
        return stack;
    }

    /** host side: put a stack into a slot (no message). */
    public void setStack(int slot, class_1799 stack) {
        slots.set(slot, stack == null ? class_1799.field_8037 : stack);
    }

    public void method_5448() { // clear()
        for (int i = 0; i < SIZE; i++) {
            slots.set(i, class_1799.field_8037);
        }
    }

    // ---- insertion ----

    public boolean method_7394(class_1799 stack) { // insertStack(ItemStack): into any main slot
        return insert(-1, stack);
    }

    public boolean method_7367(int slot, class_1799 stack) { // insertStack(int, ItemStack): -1 means any main slot, otherwise that (empty) slot
        return insert(slot, stack);
    }

    /** Both insertStack methods share this, so each call reaches exactly one mixin hook. */
    private boolean insert(int slot, class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        int before = stack.method_7947();
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909()); // read before the stack is emptied
        String name = stack.method_7964().getString().replaceAll("§.", ""); // getName(): a custom name or book title
        String shown = name.equals(stack.method_7909().getName().getString()) ? "" : " \"" + name + "\"";
        if (slot >= 0) {
            if (slot >= SIZE || !method_5438(slot).method_7960()) {
                return false;
            }
            slots.set(slot, stack.method_7972());
            stack.method_7934(before);
        } else {
            // This stub only walks main slots 0-35 in order. Minecraft first tries the selected
            // slot and the off-hand for a stack with room.
            int max = Math.max(1, stack.method_7914());
            // first top up stacks of the same item and data
            for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
                class_1799 existing = method_5438(i);
                if (!existing.method_7960() && class_1799.method_31577(existing, stack) && existing.method_7947() < max) {
                    int moved = Math.min(max - existing.method_7947(), stack.method_7947());
                    existing.method_7933(moved);
                    stack.method_7934(moved);
                }
            }
            // then fill empty slots
            for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
                if (method_5438(i).method_7960()) {
                    int moved = Math.min(max, stack.method_7947());
                    class_1799 placed = stack.method_7972();
                    placed.method_7939(moved);
                    slots.set(i, placed);
                    stack.method_7934(moved);
                }
            }
        }
        int inserted = before - stack.method_7947();
        if (inserted > 0) {
            System.out.println("[item] +" + inserted + " " + itemId + shown);
        }
        return inserted > 0 && stack.method_7960();
    }
}
