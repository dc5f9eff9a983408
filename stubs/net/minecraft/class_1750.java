// Stand-in for Minecraft's net.minecraft.item.ItemPlacementContext (class_1750): an item use that places a block;
// here the block goes at the hit position.
package net.minecraft;

public class class_1750 extends class_1838 {
    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) { // ItemPlacementContext(PlayerEntity, Hand, ItemStack, BlockHitResult)
        // The stack argument is dropped here, unlike Minecraft.
        super(player, hand, hit);
    }
}
