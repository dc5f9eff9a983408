// Stand-in for Minecraft's net.minecraft.client.network.AbstractClientPlayerEntity (class_742): a player as the
// client sees it (the mod subclasses it anonymously to build a player for rendering).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) { // AbstractClientPlayerEntity(ClientWorld, GameProfile)
        super(world, profile);
    }
}
