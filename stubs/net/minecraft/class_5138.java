// Stand-in for Minecraft's net.minecraft.world.gen.StructureAccessor (class_5138): the structures
// placed in a world (the launcher places them); getStructureAt finds the one of a kind whose box
// holds a position.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5138 {
    private final List<class_3449> starts = new ArrayList<>();

    /** host side */
    public class_5138() {
    }

    public class_3449 method_28388(class_2338 pos, class_3195 structure) { // getStructureAt(BlockPos, Structure): the empty start when none holds pos
        // Scans every placed start, where the game looks only at starts referenced from the
        // position's chunk.
        for (class_3449 start : starts) {
            if (start.getStructure() == structure && start.method_14969().method_14662(pos)) {
                return start;
            }
        }
        return class_3449.EMPTY;
    }

    /** host side: place a structure covering a box. */
    public class_3449 place(class_3195 structure, class_3341 box) {
        class_3449 start = new class_3449(structure, box);
        starts.add(start);
        return start;
    }

    /** host side: remove every placed structure. */
    public void clear() {
        starts.clear();
    }

    /** host side: the placed structures. */
    public List<class_3449> getStarts() {
        return starts;
    }
}
