// Stand-in for Minecraft's net.minecraft.advancement.AdvancementEntry (class_8779): an advancement known by
// its id (the advancement's own content is not modelled).
package net.minecraft;

public record class_8779(class_2960 comp_1919) { // comp_1919 = id
    @Override
    public String toString() {
        return comp_1919.toString();
    }
}
