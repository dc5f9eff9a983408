// Stand-in for Minecraft's net.minecraft.nbt.AbstractNbtNumber (class_2514): a numeric NBT value.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    public abstract Number numberValue(); // host side

    public int intValue() { // host side
        return numberValue().intValue();
    }

    public long longValue() { // host side
        return numberValue().longValue();
    }

    public double doubleValue() { // host side
        return numberValue().doubleValue();
    }

    public byte byteValue() { // host side
        return numberValue().byteValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && numberValue().equals(((class_2514) o).numberValue());
    }

    @Override
    public int hashCode() {
        return numberValue().hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(numberValue());
    }
}
