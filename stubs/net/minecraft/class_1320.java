// Stand-in for Minecraft's net.minecraft.entity.attribute.EntityAttribute (class_1320): an
// attribute known by its id, with a default value.
package net.minecraft;

public class class_1320 {
    private final String id;
    private final double defaultValue;

    /** host side */
    public class_1320(String id, double defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    /** host side: the base value an entity starts with. */
    public double getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return id;
    }
}
