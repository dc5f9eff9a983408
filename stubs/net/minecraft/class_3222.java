// Stand-in for Minecraft's net.minecraft.server.network.ServerPlayerEntity (class_3222): the player
// on the server. Messages are printed ("[chat] <text>", or "[actionbar] <text>" for the action
// bar), a teleport prints "[teleport] <x> <y> <z>", a status effect "[effect] <effect>", and its command
// source sends feedback back to this player as chat. Permission level 4 (op) unless set otherwise.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /**
     * This starts at op level here, while the game takes the level from the server's operator
     * settings.
     */
    private int permissionLevel = 4;
    public final class_3244 field_13987 = new class_3244(this); // networkHandler
    private class_2985 advancementTracker;

    /** host side: a player of this server standing in the given world (add it with PlayerManager.addPlayer). */
    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    /** host side: the server this player is on. */
    public MinecraftServer getServer() {
        return server;
    }

    public class_3218 method_51469() { // getServerWorld()
        return (class_3218) world;
    }

    public class_2168 method_64396() { // getCommandSource(): runs as this player, feedback comes back to it as chat
        return new class_2168(server, this, permissionLevel);
    }

    /** host side: the permission level (4 = op, 0 = none). */
    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** host side: set the permission level (4 = op, 0 = none). */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public class_2985 method_14236() { // getAdvancementTracker()
        if (advancementTracker == null) {
            advancementTracker = new class_2985(this);
        }
        return advancementTracker;
    }

    /** host side: this player's connection, as handed to the join and disconnect events. */
    public class_3244 getNetworkHandler() {
        return field_13987;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) { // sendMessage(Text, actionBar)
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString().replaceAll("\u00a7.", ""));
    }

    @Override
    public boolean method_6092(class_1293 effect) { // addStatusEffect(StatusEffectInstance): prints "[effect] <effect>" unless the player has it so already
        if (!effect.toString().equals(String.valueOf(method_6088().get(effect.method_5579())))) {
            System.out.println("[effect] " + effect);
        }
        return super.method_6092(effect);
    }

    @Override
    public void method_5859(double x, double y, double z) { // requestTeleport(x, y, z)
        super.method_5859(x, y, z);
        System.out.println("[teleport] " + formatCoordinates(x, y, z));
    }

    /** host side: move to another world and position (prints the [teleport] line). */
    public void teleport(class_3218 targetWorld, double x, double y, double z, float yaw, float pitch) {
        if (targetWorld != world) {
            targetWorld.addPlayer(this);
        }
        method_5808(x, y, z, yaw, pitch);
        System.out.println("[teleport] " + formatCoordinates(x, y, z));
    }
}
