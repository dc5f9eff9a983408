// Stand-in for YACL's config screen (dev.isxander.yacl3.gui.YACLScreen): lists every category, group and option
// with its current (pending) value. A tick-box option is one button "<name>: ON/OFF" that toggles it; a slider is a
// text line "<name>: <value>" with "-" and "+" buttons. "Save Changes" writes the changed values through their
// bindings and runs the config's save callback; "Done" (or "Cancel" while changes are unsaved) returns to the
// parent screen.
package dev.isxander.yacl3.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Each init lays the rows out top to bottom, and a tick box also adds a refresher that relabels
 * its button. Refresh reruns those refreshers and names the right-hand button Cancel while any
 * option's pending value differs from its binding. Slider rows need no refresher, because Label
 * reads its text on every render.
 */
public class YACLScreen extends class_437 {
    private static final int ROW = 22;
    private static final int HEADER = 14;

    private final YetAnotherConfigLib config;
    private final class_437 parent;
    private final List<Runnable> refreshers = new ArrayList<>();
    private class_4185 doneButton;

    public YACLScreen(YetAnotherConfigLib config, class_437 parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    /** host side: the config this screen edits. */
    public YetAnotherConfigLib config() {
        return config;
    }

    @Override
    protected void method_25426() { // init()
        // Cleared first because init runs again after a resize, and refreshers kept from the
        // earlier layout would relabel buttons no longer shown.
        refreshers.clear();
        int centerX = this.field_22789 / 2;
        int y = 30;
        for (ConfigCategory category : config.categories()) {
            method_37063(new Label(() -> "\u00a7l" + category.name().getString(), centerX - 100, y));
            y += HEADER;
            for (OptionGroup group : category.groups()) {
                method_37063(new Label(() -> "\u00a7e" + group.name().getString(), centerX - 100, y));
                y += HEADER;
                for (Option<?> option : group.options()) {
                    y = addOption(option, centerX, y);
                }
            }
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Save Changes"), b -> save())
                .method_46434(centerX - 154, this.field_22790 - 28, 150, 20).method_46431());
        doneButton = method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(centerX + 4, this.field_22790 - 28, 150, 20).method_46431());
        refresh();
    }

    private int addOption(Option<?> option, int centerX, int y) {
        String name = option.name().getString();
        if (option.controller().isToggle()) {
            class_4185 button = method_37063(class_4185.method_46430(class_2561.method_43470(name), b -> {
                option.step(1);
                refresh();
            }).method_46434(centerX - 100, y, 200, 20).method_46431());
            refreshers.add(() -> button.method_25355(class_2561.method_43470(name + ": " + option.formattedValue())));
        } else {
            method_37063(new Label(() -> name + ": " + option.formattedValue(), centerX - 70, y + 6));
            method_37063(class_4185.method_46430(class_2561.method_43470("-"), b -> {
                option.step(-1);
                refresh();
            }).method_46434(centerX - 100, y, 20, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("+"), b -> {
                option.step(1);
                refresh();
            }).method_46434(centerX + 80, y, 20, 20).method_46431());
        }
        return y + ROW;
    }

    private boolean hasPendingChanges() {
        for (ConfigCategory category : config.categories()) {
            for (OptionGroup group : category.groups()) {
                for (Option<?> option : group.options()) {
                    if (option.changed()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** host side: save() - applies the changed options through their bindings, then runs the save callback. */
    public void save() {
        for (ConfigCategory category : config.categories()) {
            for (OptionGroup group : category.groups()) {
                for (Option<?> option : group.options()) {
                    option.applyValue();
                }
            }
        }
        config.saveFunction().run();
        refresh();
    }

    private void refresh() {
        for (Runnable r : refreshers) {
            r.run();
        }
        if (doneButton != null) {
            doneButton.method_25355(class_2561.method_43470(hasPendingChanges() ? "Cancel" : "Done"));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { // render
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() { // close(): back to the parent screen, unsaved changes dropped
        for (ConfigCategory category : config.categories()) {
            for (OptionGroup group : category.groups()) {
                for (Option<?> option : group.options()) {
                    option.forgetPendingValue();
                }
            }
        }
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    /** A line of text drawn among the widgets (so it is recorded in order with them). */
    private final class Label implements class_364, class_4068 {
        private final Supplier<String> text;
        private final int x;
        private final int y;

        Label(Supplier<String> text, int x, int y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }

        @Override
        public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
            context.method_25303(YACLScreen.this.field_22793, text.get(), x, y, 0xFFFFFFFF);
        }

        @Override
        public boolean method_25402(class_11909 click, boolean doubled) {
            return false;
        }
    }
}
