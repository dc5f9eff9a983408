// Stand-in for Minecraft's net.minecraft.item.BlockItem (class_1747): an item that places its block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    /** host side: the block item of a block (BlockItem(Block, Settings)). */
    public class_1747(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_7711() { // getBlock()
        return block;
    }

    public class_1269 method_7712(class_1750 context) { // place(ItemPlacementContext): the block's default state goes in the player's world
        // Unlike Minecraft, the stack is never shrunk.
        context.method_8036().getWorld().setBlockStateAt(context.getHitPos(), block.method_9564());
        return class_1269.field_5812;
    }
}
