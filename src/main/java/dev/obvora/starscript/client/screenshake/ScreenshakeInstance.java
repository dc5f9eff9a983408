package dev.obvora.starscript.client.screenshake;

import net.minecraft.class_243;
import net.minecraft.class_4184;

/**
 * Strength runs from startingStrength to middleStrength, then on to endingStrength when those two
 * differ. It is 0 once expired.
 */
public class ScreenshakeInstance {
    protected final int duration;
    protected final float startingStrength;
    protected final float middleStrength;
    protected final float endingStrength;
    protected final Easing startingCurve;
    protected final Easing endingCurve;
    protected final float coefficient;
    protected final class_243 center;
    protected final float falloffDistance;
    protected final Easing falloffCurve;

    protected int progress;
    protected boolean expired;

    public ScreenshakeInstance(int duration, float startingStrength, float middleStrength, float endingStrength, Easing startingCurve, Easing endingCurve, float coefficient, class_243 center, float falloffDistance, Easing falloffCurve) {
        //base duration in ticks
        this.duration = duration;

        //strength of the inital screenshake
        this.startingStrength = startingStrength;

        //strength of the middle of the animation (can be same as starting strength)
        this.middleStrength = middleStrength;

        //strength of the the final phase
        this.endingStrength = endingStrength;

        //easing for the inital phase (can be same as ending curve)
        this.startingCurve = startingCurve;

        //easing for the ending phase
        this.endingCurve = endingCurve;

        //tick shifter: use this to adjust the speed of the screenshake
        this.coefficient = coefficient;

        //location for falloff effect (can be null)
        this.center = center;

        //distance from center for the falloff effect
        this.falloffDistance = falloffDistance;

        //easing for the falloff
        this.falloffCurve = falloffCurve;
    }

    /**
     * Progress stops at duration, and expired is set on the tick it gets there. So the strength at
     * a percentage of exactly coefficient is never returned.
     */
    public void tick() {
        if (progress < duration) {
            progress += 1;
            if (progress == duration) expired = true;
        }
    }

    public float getStrength(class_4184 camera) {
        float baseStrength = getStrength();
        // no distance falloff is applied; the camera-independent strength is returned
        if (baseStrength != 0 && center != null && !(falloffDistance <= 0)) return baseStrength;
        return baseStrength;
    }

    public float getStrength() {
        if (expired) return 0;

        //0-1: percentage of total uncurved animation length (based on duration)
        float percentage = ((float) progress) * coefficient / ((float) duration);

        // Each phase takes half of the percentage range, rescaled to 0-1 for its own curve.
        if (isTrinary()) {
            //trinary curve
            if (percentage >= 0.5f) {
                //end
                float delta = endingCurve.clamped((percentage - 0.5f) * 2, 0, 1);
                return lerp(delta, middleStrength, endingStrength);
            } else {
                //start
                float delta = startingCurve.clamped(percentage * 2, 0, 1);
                return lerp(delta, startingStrength, middleStrength);
            }
        } else {
            //binary curve
            float delta = startingCurve.clamped(percentage, 0, 1);
            return lerp(delta, startingStrength, middleStrength);
        }
    }

    /**
     * No clamping here: delta 0 gives start and delta 1 gives end.
     */
    private float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }
    public boolean isExpired() {return expired;}
    /**
     * Equal ending and middle strengths mean a third phase would be flat, so two phases are used.
     */
    public boolean isTrinary() {return endingStrength != middleStrength;}

}
