// Stand-in for Minecraft's net.minecraft.block.BlockState (class_2680): a block in a given state (here
// every block has exactly one state, its default).
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    /** Host side: blocks create their own default state. */
    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() { // getBlock()
        return block;
    }

    /** isAir(). Host side. */
    public boolean isAir() {
        // Only minecraft:air counts as air here, while in the game cave air and void air do too.
        return block == class_7923.field_41175.method_63535(class_2960.method_60655("minecraft", "air"));
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(block) + "}";
    }
}
