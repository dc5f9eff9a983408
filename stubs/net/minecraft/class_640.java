// Stand-in for Minecraft's net.minecraft.client.network.PlayerListEntry (class_640): one player of the client's
// player list, with its game profile and skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private final class_8685 skinTextures;

    /** host side */
    public class_640(GameProfile profile) {
        this.profile = profile;
        this.skinTextures = new class_8685(profile == null ? "?" : profile.name());
    }

    public GameProfile method_2966() { // getProfile()
        return profile;
    }

    public class_8685 method_52810() { // getSkinTextures()
        return skinTextures;
    }

    @Override
    public String toString() {
        return "PlayerListEntry[" + (profile == null ? "?" : profile.name()) + "]";
    }
}
