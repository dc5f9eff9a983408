// Stand-in for YACL's dev.isxander.yacl3.api.controller.ControllerBuilder: what shows and changes an option's
// value. The format/step members are host side (the stand-in config screen uses them).
package dev.isxander.yacl3.api.controller;

public interface ControllerBuilder<T> {
    /** host side: the value as shown on the screen. */
    String format(T value);

    /** host side: the value after one step in the given direction (+1 or -1). */
    T step(T value, int direction);

    /** host side: whether the screen shows one toggle button (true) or -/+ buttons (false). */
    default boolean isToggle() {
        return false;
    }
}
