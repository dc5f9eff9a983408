// Stand-in for Minecraft's net.minecraft.village.VillagerProfession (class_3852): a profession. Its id is
// the key of its registry entry; like the host's, its toString does not name it.
package net.minecraft;

public class class_3852 {
}
