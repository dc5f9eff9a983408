// Stand-in for YACL's dev.isxander.yacl3.api.Option: one config option with a name, description, binding and
// controller. Changes on the config screen are pending until the screen's Save button applies them to the binding.
package dev.isxander.yacl3.api;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import net.minecraft.class_2561;

public final class Option<T> {
    private final class_2561 name;
    private final OptionDescription description;
    private final Binding<T> binding;
    private final ControllerBuilder<T> controller;
    private T pendingValue;

    private Option(class_2561 name, OptionDescription description, Binding<T> binding,
                   Function<Option<T>, ControllerBuilder<T>> controller) {
        this.name = name;
        this.description = description;
        this.binding = binding;
        this.pendingValue = binding.getValue();
        this.controller = controller.apply(this);
    }

    /** createBuilder() */
    public static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    /** name() */
    public class_2561 name() {
        return name;
    }

    /** description() */
    public OptionDescription description() {
        return description;
    }

    /** binding() */
    public Binding<T> binding() {
        return binding;
    }

    /** host side: the controller (how the value is shown and changed). */
    public ControllerBuilder<T> controller() {
        return controller;
    }

    /** pendingValue() */
    public T pendingValue() {
        return pendingValue;
    }

    /** requestSet(T): sets the pending value. */
    public void requestSet(T value) {
        this.pendingValue = value;
    }

    /** changed(): whether the pending value differs from the bound value. */
    public boolean changed() {
        return !Objects.equals(pendingValue, binding.getValue());
    }

    /** applyValue(): writes a changed pending value through the binding; true if it changed. */
    public boolean applyValue() {
        if (changed()) {
            binding.setValue(pendingValue);
            return true;
        }
        return false;
    }

    /** forgetPendingValue(): drops the pending value in favour of the bound one. */
    public void forgetPendingValue() {
        this.pendingValue = binding.getValue();
    }

    /** host side: the pending value as shown on the screen. */
    public String formattedValue() {
        return controller.format(pendingValue);
    }

    /** host side: steps the pending value (direction +1 or -1; a tick box toggles). */
    public void step(int direction) {
        requestSet(controller.step(pendingValue, direction));
    }

    /** Stand-in for Option.Builder. */
    public static final class Builder<T> {
        private class_2561 name = class_2561.method_43470("");
        private OptionDescription description = OptionDescription.EMPTY;
        private Binding<T> binding;
        private Function<Option<T>, ControllerBuilder<T>> controller;

        private Builder() {
        }

        /** name(Text) */
        public Builder<T> name(class_2561 name) {
            this.name = name;
            return this;
        }

        /** description(OptionDescription) */
        public Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        /** binding(T def, Supplier<T> getter, Consumer<T> setter) */
        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.binding = Binding.generic(defaultValue, getter, setter);
            return this;
        }

        /** controller(Function<Option<T>, ControllerBuilder<T>>) */
        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        /** build() */
        public Option<T> build() {
            if (binding == null) {
                throw new IllegalStateException("Option " + name.getString() + " has no binding");
            }
            if (controller == null) {
                throw new IllegalStateException("Option " + name.getString() + " has no controller");
            }
            return new Option<>(name, description, binding, controller);
        }
    }
}
