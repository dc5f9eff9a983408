// Stand-in for YACL's dev.isxander.yacl3.api.YetAnotherConfigLib: a config (title, categories, save callback)
// that generates a config screen.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import dev.isxander.yacl3.gui.YACLScreen;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Copies the added categories unmodifiably; generateScreen hands this config to YACLScreen, which
 * reads the categories and runs saveFunction.
 */
public final class YetAnotherConfigLib {
    private final class_2561 title;
    private final List<ConfigCategory> categories;
    private final Runnable saveFunction;

    private YetAnotherConfigLib(class_2561 title, List<ConfigCategory> categories, Runnable saveFunction) {
        this.title = title;
        this.categories = List.copyOf(categories);
        this.saveFunction = saveFunction;
    }

    /** createBuilder() */
    public static Builder createBuilder() {
        return new Builder();
    }

    /** title() */
    public class_2561 title() {
        return title;
    }

    /** categories() */
    public List<ConfigCategory> categories() {
        return categories;
    }

    /** saveFunction() */
    public Runnable saveFunction() {
        return saveFunction;
    }

    /** generateScreen(Screen parent): the config screen; closing it returns to parent. */
    public class_437 generateScreen(class_437 parent) {
        return new YACLScreen(this, parent);
    }

    /** Stand-in for YetAnotherConfigLib.Builder. */
    public static final class Builder {
        private class_2561 title = class_2561.method_43470("");
        private final List<ConfigCategory> categories = new ArrayList<>();
        private Runnable saveFunction = () -> { };

        private Builder() {
        }

        /** title(Text) */
        public Builder title(class_2561 title) {
            this.title = title;
            return this;
        }

        /** category(ConfigCategory) */
        public Builder category(ConfigCategory category) {
            categories.add(category);
            return this;
        }

        /** save(Runnable) */
        public Builder save(Runnable saveFunction) {
            this.saveFunction = saveFunction;
            return this;
        }

        /** build() */
        public YetAnotherConfigLib build() {
            // This builds with no categories, but YACL's builder rejects an empty category list
            // and a missing title.
            return new YetAnotherConfigLib(title, categories, saveFunction);
        }
    }
}
