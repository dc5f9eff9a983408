// Stand-in for Minecraft's net.minecraft.entity.boss.BossBar (class_1259): a boss bar's name and how
// full it is (0 to 1); colour and style are not kept.
package net.minecraft;

public abstract class class_1259 {
    protected final class_2561 name;
    protected float percent = 1.0f;

    public class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
    }

    public void method_5408(float percent) { // setPercent(float)
        this.percent = percent;
    }

    /** Stand-in for BossBar.Color (class_1259.class_1260); only the colours the mod names. */
    public enum class_1260 {
        field_5784 // RED
    }

    /** Stand-in for BossBar.Style (class_1259.class_1261); only the styles the mod names. */
    public enum class_1261 {
        field_5795 // PROGRESS
    }
}
