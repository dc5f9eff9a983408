// Stand-in for Minecraft's net.minecraft.entity.effect.StatusEffect (class_1291): an effect kind
// (beneficial / harmful / neutral, with a colour). Its id is whatever Registries.STATUS_EFFECT holds it under.
package net.minecraft;

public class class_1291 {
    /** Host side: the effect's category. */
    public enum Category { BENEFICIAL, HARMFUL, NEUTRAL }

    private final Category category;
    private final int color;

    /** Host side. */
    public class_1291(Category category, int color) {
        this.category = category;
        this.color = color;
    }

    /** getCategory(). Host side. */
    public Category getCategory() {
        return category;
    }

    /** getColor(). Host side. */
    public int getColor() {
        return color;
    }

    /** isBeneficial(). Host side. */
    public boolean isBeneficial() {
        return category == Category.BENEFICIAL;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41174.method_10221(this);
        return "effect." + (id == null ? "unknown" : id.method_12836() + "." + id.method_12832());
    }
}
