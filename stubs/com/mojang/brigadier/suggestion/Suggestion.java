// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestion: one completion text for a span of the line.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public record Suggestion(StringRange range, String text) {
    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    /** The input with this suggestion's span replaced by its text. */
    public String apply(String input) {
        return input.substring(0, range.getStart()) + text
            + (range.getEnd() < input.length() ? input.substring(range.getEnd()) : "");
    }
}
