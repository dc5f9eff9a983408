// Stand-in for Minecraft's net.minecraft.screen.slot.CraftingResultSlot (class_1734): the output
// slot of a crafting grid. The mod's CraftingResultSlotMixin injects into onCrafted and onTakeItem;
// onTakeItem calls onCrafted as the host's does, and neither does more here (the launcher inserts
// the crafted stack itself).
package net.minecraft;

public class class_1734 {
    private final class_1657 player;

    /** host side: a result slot belonging to a player's crafting screen. */
    public class_1734(class_1657 player) {
        this.player = player;
    }

    /** host side: the player using this slot. */
    public class_1657 getPlayer() {
        return player;
    }

    public void method_7669(class_1799 stack) { // onCrafted(ItemStack)
    }

    public void method_7667(class_1657 player, class_1799 stack) { // onTakeItem(PlayerEntity, ItemStack)
        method_7669(stack);
    }
}
