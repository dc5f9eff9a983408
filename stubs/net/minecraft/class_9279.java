// Stand-in for Minecraft's net.minecraft.component.type.NbtComponent (class_9279): an immutable NBT
// compound stored as an item's custom data (copied in and copied out).
package net.minecraft;

public final class class_9279 {
    public static final class_9279 DEFAULT = new class_9279(new class_2487()); // host side (NbtComponent.DEFAULT)

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 nbt) { // of(NbtCompound): keeps a copy
        return new class_9279(nbt.copy());
    }

    public class_2487 method_57461() { // copyNbt(): a copy the caller may change freely
        return nbt.copy();
    }

    /** isEmpty(). Host side. */
    public boolean isEmpty() {
        return nbt.method_33133();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_9279 c && nbt.equals(c.nbt));
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}
