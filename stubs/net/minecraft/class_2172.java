// Stand-in for Minecraft's net.minecraft.command.CommandSource (class_2172): what a command source is; here only
// the static suggestion helper the mod calls.
package net.minecraft;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface class_2172 {
    /** suggestMatching(Iterable, SuggestionsBuilder): suggests each candidate that starts with what was typed (any case). */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) { // suggestMatching
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (candidate.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }
}
