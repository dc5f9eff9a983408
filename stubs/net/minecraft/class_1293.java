// Stand-in for Minecraft's net.minecraft.entity.effect.StatusEffectInstance (class_1293): an effect with
// a duration (ticks), an amplifier (0 = level I) and its display flags.
package net.minecraft;

/**
 * Holds an effect's type, duration, amplifier and three display flags, all fixed when it is built;
 * nothing here counts the duration down, unlike Minecraft, where a running effect's duration falls
 * each tick.
 */
public class class_1293 {
    private final class_6880<class_1291> type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;
    private final boolean showIcon;

    public class_1293(class_6880<class_1291> type, int duration) {
        this(type, duration, 0);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this(type, duration, amplifier, ambient, showParticles, showParticles);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles,
            boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_6880<class_1291> method_5579() { // getEffectType()
        return type;
    }

    public int method_5584() { // getDuration()
        return duration;
    }

    public int method_5578() { // getAmplifier()
        return amplifier;
    }

    public boolean method_5591() { // isAmbient()
        return ambient;
    }

    public boolean method_5581() { // shouldShowParticles()
        return showParticles;
    }

    public boolean method_5592() { // shouldShowIcon()
        return showIcon;
    }

    @Override
    public String toString() {
        String name = type.method_40230().map(k -> k.method_29177().toString()).orElse(String.valueOf(type.comp_349()));
        return name + " x " + (amplifier + 1) + ", Duration: " + duration + ", Particles: " + showParticles
                + ", Show Icon: " + showIcon + (ambient ? ", Ambient" : "");
    }
}
