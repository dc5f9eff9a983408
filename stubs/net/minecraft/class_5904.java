// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.TitleS2CPacket (class_5904): shows a title
// (and the subtitle sent before it) on the player's screen; sent, it prints "[title] <text>".
package net.minecraft;

public class class_5904 implements class_2596<Object> {
    private final class_2561 text;

    public class_5904(class_2561 text) { // TitleS2CPacket(Text)
        this.text = text;
    }

    @Override
    public String toString() {
        return "[title] " + text.getString();
    }
}
