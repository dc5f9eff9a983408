// Stand-in for Fabric API's net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator: creates packs that
// providers would be added to (none here, so nothing is generated).
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

public class FabricDataGenerator {
    private final List<Pack> packs = new ArrayList<>();

    /** host side */
    public FabricDataGenerator() {
    }

    /**
     * Unlike Fabric's Pack, this Pack has no addProvider.
     */
    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    /** host side: the packs created so far. */
    public List<Pack> getPacks() {
        return packs;
    }

    /** Stand-in for FabricDataGenerator.Pack: a pack without providers. */
    public static final class Pack {
        private Pack() {
        }
    }
}
