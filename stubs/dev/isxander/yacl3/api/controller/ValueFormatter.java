// Stand-in for YACL's dev.isxander.yacl3.api.controller.ValueFormatter: turns a value into the text shown for it.
package dev.isxander.yacl3.api.controller;

import net.minecraft.class_2561;

@FunctionalInterface
public interface ValueFormatter<T> {
    class_2561 format(T value); // format(T)
}
