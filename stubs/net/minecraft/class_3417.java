// Stand-in for Minecraft's net.minecraft.sound.SoundEvents (class_3417): vanilla sounds, registered in
// Registries.SOUND_EVENT. Constants the mod names carry their intermediary names.
package net.minecraft;

/**
 * Creates each listed sound under the minecraft namespace and registers it in the sound-event
 * registry as the class loads; the named constants register first, then the loop's ids, which only
 * a registry lookup reaches. bootstrap has an empty body; calling it only triggers class loading.
 */
public final class class_3417 {
    private class_3417() {
    }

    public static final class_3414 field_14792 = register("entity.wither.spawn"); // ENTITY_WITHER_SPAWN
    public static final class_3414 field_15136 = register("entity.wither.death"); // ENTITY_WITHER_DEATH
    public static final class_3414 field_14671 = register("entity.ender_dragon.growl"); // ENTITY_ENDER_DRAGON_GROWL
    public static final class_3414 field_15024 = register("entity.ender_dragon.ambient"); // ENTITY_ENDER_DRAGON_AMBIENT
    public static final class_3414 field_14865 = register("entity.lightning_bolt.thunder"); // ENTITY_LIGHTNING_BOLT_THUNDER
    public static final class_3414 field_17265 = register("block.bell.use"); // BLOCK_BELL_USE
    public static final class_3414 field_14981 = register("block.end_portal.spawn"); // BLOCK_END_PORTAL_SPAWN
    public static final class_3414 field_14931 = register("item.totem.use"); // ITEM_TOTEM_USE
    public static final class_3414 field_15195 = register("ui.toast.challenge_complete"); // UI_TOAST_CHALLENGE_COMPLETE (recipe unlocked)
    public static final class_3414 field_15119 = register("block.enchantment_table.use"); // BLOCK_ENCHANTMENT_TABLE_USE (relic crafted)
    public static final class_3414 field_14627 = register("entity.experience_orb.pickup"); // ENTITY_EXPERIENCE_ORB_PICKUP (lore unlocked)

    static {
        // Other common sounds, reachable by id only.
        for (String id : new String[] {"block.note_block.chime", "block.note_block.bell", "block.note_block.harp",
                "block.note_block.pling", "block.amethyst_block.chime", "block.beacon.activate", "block.portal.ambient",
                "block.portal.trigger", "block.iron_door.open", "block.anvil.use", "block.chest.open",
                "block.chest.close", "block.wooden_door.open", "block.stone.break",
                "entity.player.levelup", "entity.generic.explode", "entity.lightning_bolt.impact",
                "entity.ender_dragon.death", "entity.enderman.teleport", "entity.elder_guardian.curse",
                "entity.warden.emerge", "entity.warden.roar", "entity.zombie.ambient", "entity.villager.yes",
                "entity.villager.no", "entity.item.pickup", "item.book.page_turn", "ambient.cave",
                "music.dragon", "ui.button.click"}) {
            register(id);
        }
    }

    private static class_3414 register(String id) {
        class_2960 identifier = class_2960.method_60655("minecraft", id);
        class_3414 sound = class_3414.of(identifier);
        class_7923.field_41172.register(identifier, sound);
        return sound;
    }

    /** Forces the constants above to be registered. Host side. */
    static void bootstrap() {
    }
}
