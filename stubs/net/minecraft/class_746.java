// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayerEntity (class_746): the client's own player,
// with its connection. A message sent to it is printed as "[chat] ..." or "[actionbar] ..." like on the server side.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final class_634 field_3944; // networkHandler

    /** host side: the client player in a client world, using the given connection. */
    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        this.field_3944 = networkHandler;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) { // sendMessage(Text, actionBar)
        // Printed with codes stripped, not shown on screen.
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + (message == null ? "" : message.getString().replaceAll("\u00a7.", "")));
    }
}
