// Stand-in for Minecraft's net.minecraft.structure.StructureStart (class_3449): one placed
// structure with its bounds. The empty start (no structure there) has no children.
package net.minecraft;

public class class_3449 {
    /** host side: the start returned where no structure is. */
    public static final class_3449 EMPTY = new class_3449(null, new class_3341(0, 0, 0, 0, 0, 0));

    private final class_3195 structure;
    private final class_3341 boundingBox;

    /** host side: a placed structure covering the box. */
    public class_3449(class_3195 structure, class_3341 boundingBox) {
        this.structure = structure;
        this.boundingBox = boundingBox;
    }

    public boolean method_16657() { // hasChildren(): true for a real placed structure
        return structure != null;
    }

    /**
     * The empty start gives a zero box; Minecraft's throws instead.
     */
    public class_3341 method_14969() { // getBoundingBox()
        return boundingBox;
    }

    /** host side: which structure this is (null for the empty start). */
    public class_3195 getStructure() {
        return structure;
    }
}
