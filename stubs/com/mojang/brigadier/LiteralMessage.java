// Stand-in for Brigadier's com.mojang.brigadier.LiteralMessage: a Message holding a plain string.
package com.mojang.brigadier;

public record LiteralMessage(String string) implements Message {
    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
