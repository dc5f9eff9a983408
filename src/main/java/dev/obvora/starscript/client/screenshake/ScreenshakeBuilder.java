/*
 * Collects shake settings through chained setters, each returning this same builder, and turns
 * them into a ScreenshakeInstance in build. Anything left unset keeps its default: duration 20,
 * all three strengths 0, linear start and end curves, and coefficient 1.
 */
package dev.obvora.starscript.client.screenshake;

/**
 * Fluent builder for {@link ScreenshakeInstance}; a shake built without a position has no falloff.
 */
public class ScreenshakeBuilder {
    private int duration = 20;
    private float startingStrength;
    private float middleStrength;
    private float endingStrength;
    private Easing startingCurve = Easing.LINEAR;
    private Easing endingCurve = Easing.LINEAR;
    private float coefficient = 1.0f;

    public static ScreenshakeBuilder create() {
        return new ScreenshakeBuilder();
    }

    public ScreenshakeBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ScreenshakeBuilder setStrength(float starting, float middle, float ending) {
        this.startingStrength = starting;
        this.middleStrength = middle;
        this.endingStrength = ending;
        return this;
    }

    public ScreenshakeBuilder setEasing(Easing starting, Easing ending) {
        this.startingCurve = starting;
        this.endingCurve = ending;
        return this;
    }

    public ScreenshakeBuilder setCoefficient(float coefficient) {
        this.coefficient = coefficient;
        return this;
    }

    /**
     * Each call makes a new instance from the current settings, so one builder can produce several
     * shakes. The position argument is always null here, followed by 0 and LINEAR.
     */
    public ScreenshakeInstance build() {
        return new ScreenshakeInstance(duration, startingStrength, middleStrength, endingStrength,
            startingCurve, endingCurve, coefficient, null, 0, Easing.LINEAR);
    }
}
