// Stand-in for Minecraft's net.minecraft.text.Text (class_2561): a chat component. Only literal text
// exists here; getString() is the plain concatenated text of this component and its siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 extends com.mojang.brigadier.Message {
    /** literal(String): a mutable text holding the string as is (section-sign codes included). */
    static class_5250 method_43470(String string) { // literal(String)
        return new class_5250(string == null ? "null" : string);
    }

    /** getString(): the plain text of this component followed by its siblings'. */
    @Override
    String getString();

    class_2583 method_10866(); // getStyle()

    List<class_2561> method_10855(); // getSiblings()

    /** The literal string of this component alone, without siblings. Host side. */
    String literalString();

    /** copy(): a mutable copy of this text. Host side. */
    class_5250 copy();
}
