// Stand-in for Minecraft's net.minecraft.block.entity.BlockEntity (class_2586): extra data of a block at
// a position (the mod only receives it as an event argument).
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;
    private final class_2680 cachedState;

    /** A block entity at pos for state. Host side. */
    public class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.cachedState = state;
    }

    /** getPos(). Host side. */
    public class_2338 getPos() {
        return pos;
    }

    /** getCachedState(). Host side. */
    public class_2680 getCachedState() {
        return cachedState;
    }
}
