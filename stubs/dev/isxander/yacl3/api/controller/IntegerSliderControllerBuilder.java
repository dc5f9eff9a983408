// Stand-in for YACL's dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder: an integer slider with a
// range and step; the stand-in screen steps it with -/+ buttons.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

/**
 * Stepping clamps to min..max without snapping to the step grid: with range 0..10 and step 4, a
 * pending 3 steps up to 7, then to 10.
 */
public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private final Option<Integer> option;
    private int min = 0;
    private int max = 100;
    private int step = 1;
    private ValueFormatter<Integer> formatter;

    private IntegerSliderControllerBuilder(Option<Integer> option) {
        this.option = option;
    }

    /** create(Option<Integer>) */
    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder(option);
    }

    /** range(min, max) */
    public IntegerSliderControllerBuilder range(Integer min, Integer max) {
        this.min = min;
        this.max = max;
        return this;
    }

    /** step(step) */
    public IntegerSliderControllerBuilder step(Integer step) {
        this.step = step;
        return this;
    }

    /** valueFormatter(ValueFormatter<Integer>) */
    public IntegerSliderControllerBuilder valueFormatter(ValueFormatter<Integer> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public String format(Integer value) {
        return formatter != null ? formatter.format(value).getString() : String.valueOf(value);
    }

    @Override
    public Integer step(Integer value, int direction) {
        int v = (value == null ? min : value) + direction * step;
        return Math.max(min, Math.min(max, v));
    }
}
