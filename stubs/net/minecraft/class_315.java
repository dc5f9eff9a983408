// Stand-in for Minecraft's net.minecraft.client.option.GameOptions (class_315): only the option the mod reads.
package net.minecraft;

public class class_315 {
    public boolean field_1842; // hudHidden

    /** host side */
    public class_315() {
    }
}
