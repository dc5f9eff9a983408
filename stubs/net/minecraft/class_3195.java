// Stand-in for Minecraft's net.minecraft.world.gen.structure.Structure (class_3195): a kind of
// structure, known by its key in the structure registry.
package net.minecraft;

public class class_3195 {
    /** host side: a new structure kind (register it to give it an id). */
    public class_3195() {
    }
}
