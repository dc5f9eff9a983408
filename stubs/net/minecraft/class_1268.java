// Stand-in for Minecraft's net.minecraft.util.Hand (class_1268): which hand holds a stack.
// The mod only passes a hand through (UseItemCallback -> getStackInHand), so the constants keep
// readable names (host side).
package net.minecraft;

public enum class_1268 {
    MAIN_HAND, // host side
    OFF_HAND   // host side
}
