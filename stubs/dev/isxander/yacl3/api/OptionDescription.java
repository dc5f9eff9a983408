// Stand-in for YACL's dev.isxander.yacl3.api.OptionDescription: the description lines of an option or group.
package dev.isxander.yacl3.api;

import java.util.List;

import net.minecraft.class_2561;

public final class OptionDescription {
    /** host side: no description. */
    public static final OptionDescription EMPTY = new OptionDescription(List.of());

    private final List<class_2561> text;

    private OptionDescription(List<class_2561> text) {
        this.text = text;
    }

    public static OptionDescription of(class_2561... text) { // of(Text...)
        return new OptionDescription(List.of(text));
    }

    /** host side: the description lines. */
    public List<class_2561> text() {
        return text;
    }
}
