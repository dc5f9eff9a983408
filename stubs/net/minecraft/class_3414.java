// Stand-in for Minecraft's net.minecraft.sound.SoundEvent (class_3414): a sound, known by its id.
package net.minecraft;

public final class class_3414 {
    private final class_2960 id;

    private class_3414(class_2960 id) {
        this.id = id;
    }

    /** of(id): a sound event with that id (not registered). Host side. */
    public static class_3414 of(class_2960 id) {
        return new class_3414(id);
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
