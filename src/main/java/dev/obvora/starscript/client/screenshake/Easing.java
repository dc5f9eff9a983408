/*
 * Maps a progress value in 0..1 onto one of nine fixed curves that shape shake strength.
 * fromString finds a curve by its name, and clamped applies it after limiting the input. Each
 * constant is also indexed in BY_NAME under its own name, so a new curve is only found by name
 * once it is added there too.
 */
package dev.obvora.starscript.client.screenshake;

import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * A named curve mapping a delta in 0..1 to an eased delta, used to shape screenshake strength.
 */
public class Easing {
    public static final Easing LINEAR = new Easing("linear", t -> t);
    public static final Easing QUAD_IN = new Easing("quad_in", t -> t * t);
    public static final Easing QUAD_OUT = new Easing("quad_out", t -> 1 - (1 - t) * (1 - t));
    /**
     * Below 0.5 the curve is 2t², and above it the shape is mirrored: at t = 0.75 it gives 1 -
     * (0.5 × 0.5) / 2 = 0.875, and both halves give 0.5 at t = 0.5.
     */
    public static final Easing QUAD_IN_OUT = new Easing("quad_in_out",
        t -> t < 0.5f ? 2 * t * t : 1 - (-2 * t + 2) * (-2 * t + 2) / 2);
    public static final Easing CUBIC_IN = new Easing("cubic_in", t -> t * t * t);
    public static final Easing CUBIC_OUT = new Easing("cubic_out", t -> 1 - (1 - t) * (1 - t) * (1 - t));
    public static final Easing SINE_IN = new Easing("sine_in", t -> (float) (1 - Math.cos(t * Math.PI / 2)));
    public static final Easing SINE_OUT = new Easing("sine_out", t -> (float) Math.sin(t * Math.PI / 2));
    public static final Easing SINE_IN_OUT = new Easing("sine_in_out", t -> (float) (0.5 - Math.cos(t * Math.PI) / 2));

    /**
     * Map.of builds a fixed map that rejects duplicate keys when the class loads, so every curve's
     * name must be distinct.
     */
    private static final Map<String, Easing> BY_NAME = Map.of(
        LINEAR.name, LINEAR, QUAD_IN.name, QUAD_IN, QUAD_OUT.name, QUAD_OUT, QUAD_IN_OUT.name, QUAD_IN_OUT,
        CUBIC_IN.name, CUBIC_IN, CUBIC_OUT.name, CUBIC_OUT,
        SINE_IN.name, SINE_IN, SINE_OUT.name, SINE_OUT, SINE_IN_OUT.name, SINE_IN_OUT);

    private final String name;
    private final UnaryOperator<Float> curve;

    private Easing(String name, UnaryOperator<Float> curve) {
        this.name = name;
        this.curve = curve;
    }

    /**
     * Looks a curve up by name ("linear", "QUAD_IN", "sine-in-out", ...); null when unknown.
     */
    public static Easing fromString(String name) {
        // Lower-casing and turning hyphens into underscores maps "QUAD_IN" to "quad_in" and
        // "sine-in-out" to "sine_in_out". Any other spelling gives null rather than a default
        // curve.
        return name == null ? null : BY_NAME.get(name.toLowerCase().replace('-', '_'));
    }

    /**
     * Eases t after clamping it to [min, max].
     */
    public float clamped(float t, float min, float max) {
        // The input is limited before the curve sees it, so clamped(1.4f, 0, 1) eases 1 and
        // clamped(-0.2f, 0, 1) eases 0.
        return curve.apply(Math.max(min, Math.min(max, t)));
    }
}
