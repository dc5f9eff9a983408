// Stand-in for YACL's dev.isxander.yacl3.api.controller.FloatSliderControllerBuilder: a float slider with a range
// and step; the stand-in screen steps it with -/+ buttons (values stay on the min + k * step grid).
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class FloatSliderControllerBuilder implements ControllerBuilder<Float> {
    private final Option<Float> option;
    private float min = 0.0F;
    private float max = 1.0F;
    private float step = 0.1F;
    private ValueFormatter<Float> formatter;

    private FloatSliderControllerBuilder(Option<Float> option) {
        this.option = option;
    }

    /** create(Option<Float>) */
    public static FloatSliderControllerBuilder create(Option<Float> option) {
        return new FloatSliderControllerBuilder(option);
    }

    /** range(min, max) */
    public FloatSliderControllerBuilder range(Float min, Float max) {
        this.min = min;
        this.max = max;
        return this;
    }

    /** step(step) */
    public FloatSliderControllerBuilder step(Float step) {
        this.step = step;
        return this;
    }

    /** valueFormatter(ValueFormatter<Float>) */
    public FloatSliderControllerBuilder valueFormatter(ValueFormatter<Float> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public String format(Float value) {
        return formatter != null ? formatter.format(value).getString() : String.valueOf(value);
    }

    @Override
    public Float step(Float value, int direction) {
        double v = value == null ? min : value;
        long k = Math.round((v - min) / step) + direction;
        double next = min + k * (double) step;
        next = Math.max(min, Math.min(max, next));
        // round to 6 decimals so 0.5 + 7 * 0.1 is 1.2, not 1.2000000476
        return (float) (Math.round(next * 1_000_000.0) / 1_000_000.0);
    }
}
