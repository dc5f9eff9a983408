// Stand-in for Brigadier's com.mojang.brigadier.Message: the text of a command error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
