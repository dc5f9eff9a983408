// Stand-in for Minecraft's net.minecraft.item.ItemUsageContext (class_1838): who used an item on which block.
package net.minecraft;

public class class_1838 {
    private final class_1657 player;
    private final class_3965 hit;

    /**
     * The hand is ignored in this stub; Minecraft's ItemUsageContext keeps it for getHand().
     */
    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) { // ItemUsageContext(PlayerEntity, Hand, BlockHitResult)
        this.player = player;
        this.hit = hit;
    }

    public class_1657 method_8036() { // getPlayer()
        return player;
    }

    /** host side: the block position that was hit. */
    public class_2338 getHitPos() {
        return hit.method_17777();
    }
}
