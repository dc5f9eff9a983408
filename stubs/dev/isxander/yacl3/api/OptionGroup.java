// Stand-in for YACL's dev.isxander.yacl3.api.OptionGroup: a named group of options within a category.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

/**
 * Keeps an unmodifiable copy of the added options, so later builder calls leave built groups
 * unchanged.
 */
public final class OptionGroup {
    private final class_2561 name;
    private final OptionDescription description;
    private final List<Option<?>> options;

    private OptionGroup(class_2561 name, OptionDescription description, List<Option<?>> options) {
        this.name = name;
        this.description = description;
        this.options = List.copyOf(options);
    }

    /** createBuilder() */
    public static Builder createBuilder() {
        return new Builder();
    }

    /** name() */
    public class_2561 name() {
        return name;
    }

    /** description() */
    public OptionDescription description() {
        return description;
    }

    /** options() */
    public List<Option<?>> options() {
        return options;
    }

    /** Stand-in for OptionGroup.Builder. */
    public static final class Builder {
        private class_2561 name = class_2561.method_43470("");
        private OptionDescription description = OptionDescription.EMPTY;
        private final List<Option<?>> options = new ArrayList<>();

        private Builder() {
        }

        /** name(Text) */
        public Builder name(class_2561 name) {
            this.name = name;
            return this;
        }

        /** description(OptionDescription) */
        public Builder description(OptionDescription description) {
            this.description = description;
            return this;
        }

        /** option(Option) */
        public Builder option(Option<?> option) {
            options.add(option);
            return this;
        }

        /** build() */
        public OptionGroup build() {
            // This builds with no options, but YACL's builder rejects an empty option list.
            return new OptionGroup(name, description, options);
        }
    }
}
