// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a parse or command error,
// with the typed line and the cursor where it happened (getMessage appends "at position N: ...<--[HERE]").
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, true, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** Host side: an error with a plain message (what a command throws for its own failure). */
    public CommandSyntaxException(String message) {
        this(new SimpleCommandExceptionType(new LiteralMessage(message)), new LiteralMessage(message));
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString()
            : message.getString() + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() {
        return message;
    }

    /** Up to ten characters before the cursor, "..." if more were cut, then "<--[HERE]"; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int end = Math.min(input.length(), cursor);
        StringBuilder builder = new StringBuilder();
        if (end > CONTEXT_AMOUNT) {
            builder.append("...");
        }
        builder.append(input, Math.max(0, end - CONTEXT_AMOUNT), end);
        builder.append("<--[HERE]");
        return builder.toString();
    }

    public CommandExceptionType getType() {
        return type;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
