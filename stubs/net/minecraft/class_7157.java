// Stand-in for Minecraft's net.minecraft.command.CommandRegistryAccess (class_7157): the registry view handed to
// command registration. The mod only passes it along, so it holds nothing.
package net.minecraft;

public class class_7157 {
    /** host side: the one (empty) registry access the command manager hands to registration callbacks. */
    public class_7157() {
    }
}
