// Stand-in for Minecraft's net.minecraft.util.hit.BlockHitResult (class_3965): where a block use hit; only the
// block position is kept.
package net.minecraft;

public class class_3965 {
    private final class_2338 blockPos;

    /** host side: a hit on the block at pos. */
    public class_3965(class_2338 blockPos) {
        this.blockPos = blockPos;
    }

    public class_2338 method_17777() { // getBlockPos()
        return blockPos;
    }
}
