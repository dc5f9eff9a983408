// Stand-in for YACL's dev.isxander.yacl3.api.ConfigCategory: a named category (tab) of option groups.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

public final class ConfigCategory {
    private final class_2561 name;
    private final List<class_2561> tooltip;
    private final List<OptionGroup> groups;

    private ConfigCategory(class_2561 name, List<class_2561> tooltip, List<OptionGroup> groups) {
        this.name = name;
        this.tooltip = List.copyOf(tooltip);
        this.groups = List.copyOf(groups);
    }

    /** createBuilder() */
    public static Builder createBuilder() {
        return new Builder();
    }

    /** name() */
    public class_2561 name() {
        return name;
    }

    /** tooltip() */
    public List<class_2561> tooltip() {
        return tooltip;
    }

    /** groups() */
    public List<OptionGroup> groups() {
        return groups;
    }

    /** Stand-in for ConfigCategory.Builder. */
    public static final class Builder {
        private class_2561 name = class_2561.method_43470("");
        private final List<class_2561> tooltip = new ArrayList<>();
        private final List<OptionGroup> groups = new ArrayList<>();

        private Builder() {
        }

        /** name(Text) */
        public Builder name(class_2561 name) {
            this.name = name;
            return this;
        }

        /** tooltip(Text...) */
        public Builder tooltip(class_2561... lines) {
            tooltip.addAll(List.of(lines));
            return this;
        }

        /** group(OptionGroup) */
        public Builder group(OptionGroup group) {
            groups.add(group);
            return this;
        }

        /** build() */
        public ConfigCategory build() {
            // This builds even if name(...) was never called; YACL's builder rejects a category
            // whose name is missing.
            return new ConfigCategory(name, tooltip, groups);
        }
    }
}
