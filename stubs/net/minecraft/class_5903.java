// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.SubtitleS2CPacket (class_5903): the subtitle
// shown with the next title; sent, it prints "[subtitle] <text>".
package net.minecraft;

public class class_5903 implements class_2596<Object> {
    private final class_2561 text;

    public class_5903(class_2561 text) { // SubtitleS2CPacket(Text)
        this.text = text;
    }

    @Override
    public String toString() {
        return "[subtitle] " + text.getString();
    }
}
