// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: holds the command tree, parses a typed line
// against it (requires() hides nodes from a source) and runs the matching `executes`.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.SuggestionContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Adds the built literal to the root (merging with a same-named one) and returns it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(this, source, root, command.getCursor());
        return parseNodes(root, command, context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader,
                                       CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();

        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) {
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                // A RuntimeException thrown while a node parses escapes here, whereas Brigadier
                // turns it into a dispatcherParseException syntax error for that node.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw BuiltInExceptions.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException ex) {
                errors.put(child, ex);
                reader.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            // Brigadier follows a node's redirect here and then needs only one more character;
            // this stub has no redirects, so two are always needed to descend.
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }

        if (!potentials.isEmpty()) {
            // Prefer a parse that consumed the whole line, then one without errors.
            potentials.sort(Comparator
                .comparingInt((ParseResults<S> p) -> p.getReader().canRead() ? 1 : 0)
                .thenComparingInt(p -> p.getExceptions().isEmpty() ? 0 : 1));
            return potentials.get(0);
        }
        return new ParseResults<>(contextSoFar, originalReader, errors);
    }

    /**
     * Runs the command a parse reached. Trailing input gives the single node error if there is one,
     * else "Unknown or incomplete command" (nothing matched) or "Incorrect argument for command"; a line
     * that ends on a node without `executes` is "Unknown or incomplete command".
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            } else if (parse.getContext().getRange().isEmpty()) {
                throw BuiltInExceptions.dispatcherUnknownCommand().createWithContext(reader);
            } else {
                throw BuiltInExceptions.dispatcherUnknownArgument().createWithContext(reader);
            }
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getCommand() == null) {
            throw BuiltInExceptions.dispatcherUnknownCommand().createWithContext(reader);
        }
        // Brigadier also reports the outcome to a result consumer and runs redirected or forked
        // contexts, returning how many succeeded for forks; this stub just runs the one command
        // and returns its value.
        return context.getCommand().run(context);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    /** Completions for the word at cursor: every usable child of the node before it lists its own. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> context = parse.getContext();
        SuggestionContext<S> nodeBeforeCursor = context.findSuggestionContext(cursor);
        CommandNode<S> parent = nodeBeforeCursor.parent;
        int start = Math.min(nodeBeforeCursor.startPos, cursor);
        String fullInput = parse.getReader().getString();
        String truncatedInput = fullInput.substring(0, cursor);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> node : parent.getChildren()) {
            if (!node.canUse(context.getSource())) {
                continue;
            }
            try {
                // This stub waits on each provider and also drops runtime failures, while
                // Brigadier combines the futures without blocking and ignores only
                // CommandSyntaxException.
                all.add(node.listSuggestions(context.build(truncatedInput),
                    new SuggestionsBuilder(truncatedInput, start)).join());
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // a provider that fails offers nothing
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(fullInput, all));
    }
}
