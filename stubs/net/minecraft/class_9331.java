// Stand-in for Minecraft's net.minecraft.component.ComponentType (class_9331): the key of one kind of
// data component on an item stack, known by its id.
package net.minecraft;

public final class class_9331<T> {
    private final class_2960 id;

    /** Host side. */
    public class_9331(class_2960 id) {
        this.id = id;
    }

    /** id(). Host side. */
    public class_2960 id() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
