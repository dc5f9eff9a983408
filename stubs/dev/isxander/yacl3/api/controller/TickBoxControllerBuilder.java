// Stand-in for YACL's dev.isxander.yacl3.api.controller.TickBoxControllerBuilder: a boolean shown as a tick box
// (here "ON"/"OFF"); a press toggles it.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class TickBoxControllerBuilder implements ControllerBuilder<Boolean> {
    private final Option<Boolean> option;

    private TickBoxControllerBuilder(Option<Boolean> option) {
        this.option = option;
    }

    /** create(Option<Boolean>) */
    public static TickBoxControllerBuilder create(Option<Boolean> option) {
        return new TickBoxControllerBuilder(option);
    }

    @Override
    public String format(Boolean value) {
        return Boolean.TRUE.equals(value) ? "ON" : "OFF";
    }

    @Override
    public Boolean step(Boolean value, int direction) {
        return !Boolean.TRUE.equals(value);
    }

    @Override
    public boolean isToggle() {
        return true;
    }
}
