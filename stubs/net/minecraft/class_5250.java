// Stand-in for Minecraft's net.minecraft.text.MutableText (class_5250): a literal string, a style and
// appended sibling texts, all kept as data.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Stores only a literal string as its content, unlike Minecraft's MutableText, whose content can
 * also be translatable, keybind, score or other kinds; getString concatenates that literal with
 * every sibling's string.
 */
public class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal) { // host side (use Text.literal)
        this.literal = literal;
    }

    public class_5250 method_10862(class_2583 style) { // setStyle(Style)
        this.style = style == null ? class_2583.field_24360 : style;
        return this;
    }

    public class_5250 method_27692(class_124 formatting) { // formatted(Formatting)
        this.style = this.style.withFormatting(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) { // formatted(Formatting...)
        for (class_124 formatting : formattings) {
            method_27692(formatting);
        }
        return this;
    }

    /** append(Text): adds a sibling. Host side. */
    public class_5250 append(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** append(String): adds a literal sibling. Host side. */
    public class_5250 append(String text) {
        return append(class_2561.method_43470(text));
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal);
        for (class_2561 sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public class_2583 method_10866() { // getStyle()
        return style;
    }

    @Override
    public List<class_2561> method_10855() { // getSiblings()
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public String literalString() { // host side
        return literal;
    }

    @Override
    public class_5250 copy() { // host side
        class_5250 copy = new class_5250(literal);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_5250 t && literal.equals(t.literal) && style.equals(t.style)
                && siblings.equals(t.siblings));
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, style, siblings);
    }

    @Override
    public String toString() {
        return "literal{" + literal + "}" + (style.isEmpty() ? "" : "[style=" + style + "]")
                + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]");
    }
}
