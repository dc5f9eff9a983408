// Stand-in for Minecraft's net.minecraft.village.VillagerData (class_3850): a villager's profession
// (as a registry entry, keyed by the profession id) and level.
package net.minecraft;

public record class_3850(class_6880<class_3852> comp_3521, int level) { // comp_3521 = profession (newer id); level is host side
}
