// Stand-in for Minecraft's net.minecraft.sound.SoundCategory (class_3419): the sound volume channels
// (only the ones the mod names).
package net.minecraft;

public enum class_3419 {
    field_15245("blocks"), // BLOCKS
    field_15251("hostile"), // HOSTILE
    field_15248("players"), // PLAYERS
    field_15256("ambient"); // AMBIENT

    private final String categoryName;

    class_3419(String categoryName) {
        this.categoryName = categoryName;
    }

    /** getName(). Host side. */
    public String getName() {
        return categoryName;
    }

    @Override
    public String toString() {
        return categoryName;
    }
}
