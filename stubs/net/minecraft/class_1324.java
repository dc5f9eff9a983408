// Stand-in for Minecraft's net.minecraft.entity.attribute.EntityAttributeInstance (class_1324): one
// attribute of one entity, with its base value (no modifiers, so the value is the base value).
package net.minecraft;

public class class_1324 {
    private final class_6880<class_1320> attribute;
    private double baseValue;

    /** host side */
    public class_1324(class_6880<class_1320> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double method_6201() { // getBaseValue()
        return baseValue;
    }

    public void method_6192(double baseValue) { // setBaseValue(double)
        this.baseValue = baseValue;
    }

    /** host side: the attribute's value (the base value, as there are no modifiers). */
    public double getValue() {
        return baseValue;
    }

    /** host side: which attribute this is. */
    public class_6880<class_1320> getAttribute() {
        return attribute;
    }
}
