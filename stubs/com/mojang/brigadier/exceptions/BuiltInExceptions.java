// Stand-in for Brigadier's built-in errors (com.mojang.brigadier.exceptions.BuiltInExceptions), worded as
// Minecraft shows them ("Unknown or incomplete command, see below for error", "Incorrect argument for command").
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public final class BuiltInExceptions {
    private BuiltInExceptions() {
    }

    /**
     * Each call makes a new SimpleCommandExceptionType, so two errors of the same kind never share
     * a type object; Brigadier's built-in types are fixed instances, so a caller can compare
     * getType() with them by identity.
     */
    private static SimpleCommandExceptionType of(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message));
    }

    public static SimpleCommandExceptionType integerTooLow(int minimum, int found) {
        return of("Integer must not be less than " + minimum + ", found " + found);
    }

    public static SimpleCommandExceptionType integerTooHigh(int maximum, int found) {
        return of("Integer must not be more than " + maximum + ", found " + found);
    }

    public static SimpleCommandExceptionType literalIncorrect(String expected) {
        return of("Expected literal " + expected);
    }

    public static SimpleCommandExceptionType readerExpectedStartOfQuote() {
        return of("Expected quote to start a string");
    }

    public static SimpleCommandExceptionType readerExpectedEndOfQuote() {
        return of("Unclosed quoted string");
    }

    public static SimpleCommandExceptionType readerInvalidEscape(String character) {
        return of("Invalid escape sequence '" + character + "' in quoted string");
    }

    public static SimpleCommandExceptionType readerInvalidInt(String value) {
        return of("Invalid integer '" + value + "'");
    }

    public static SimpleCommandExceptionType readerExpectedInt() {
        return of("Expected integer");
    }

    public static SimpleCommandExceptionType readerInvalidDouble(String value) {
        return of("Invalid double '" + value + "'");
    }

    public static SimpleCommandExceptionType readerExpectedDouble() {
        return of("Expected double");
    }

    public static SimpleCommandExceptionType dispatcherUnknownCommand() {
        return of("Unknown or incomplete command, see below for error");
    }

    public static SimpleCommandExceptionType dispatcherUnknownArgument() {
        return of("Incorrect argument for command");
    }

    public static SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() {
        return of("Expected whitespace to end one argument, but found trailing data");
    }
}
