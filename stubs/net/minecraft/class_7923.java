// Stand-in for Minecraft's net.minecraft.registry.Registries (class_7923): the static registries, filled
// with the entries the mod names plus common vanilla ids (items, blocks, entity types, effects, sounds).
// Items and blocks are plain instances known only by their id here.
package net.minecraft;

/**
 * Fills the static registries with only the ids listed in this class, far fewer than Minecraft's
 * Registries. Each block and item is a bare instance: an item carries only the stack size it is
 * given here, and a block carries nothing. A lookup of an unlisted item or block id falls back to
 * air, and an unlisted entity type falls back to pig, as the defaulted registries do in Minecraft.
 */
public final class class_7923 {
    private class_7923() {
    }

    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_7924.ITEM, "minecraft:air"); // ITEM
    public static final class_7922<class_2248> field_41175 = new class_7922<>(class_7924.BLOCK, "minecraft:air"); // BLOCK
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>(class_7924.ENTITY_TYPE, "minecraft:pig"); // ENTITY_TYPE
    public static final class_2378<class_1291> field_41174 = new class_2378<>(class_7924.STATUS_EFFECT); // STATUS_EFFECT
    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_7924.SOUND_EVENT); // SOUND_EVENT

    // Items stacking to 64.
    private static final String[] ITEMS_64 = {
                "air", "stone", "granite", "diorite", "andesite", "deepslate", "cobblestone", "cobbled_deepslate",
                "dirt", "grass_block", "sand", "red_sand", "gravel", "clay", "glass", "oak_log",
                "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "oak_planks", "spruce_planks", "birch_planks",
                "oak_leaves", "stone_bricks", "mossy_stone_bricks", "cracked_stone_bricks", "bricks", "obsidian", "crying_obsidian", "netherrack",
                "end_stone", "bedrock", "glowstone", "sea_lantern", "bookshelf", "crafting_table", "furnace", "chest",
                "barrel", "ender_chest", "anvil", "enchanting_table", "beacon", "bell", "lantern", "soul_lantern",
                "torch", "soul_torch", "redstone_torch", "lectern", "tnt", "ladder", "oak_door", "iron_door",
                "sculk", "sculk_sensor", "sculk_shrieker", "amethyst_block", "budding_amethyst", "diamond_ore", "iron_ore", "gold_ore",
                "coal_ore", "copper_ore", "emerald_ore", "lapis_ore", "redstone_ore", "ancient_debris", "diamond_block", "iron_block",
                "gold_block", "emerald_block", "netherite_block", "coal_block", "copper_block", "white_wool", "red_wool", "soul_sand",
                "soul_soil", "magma_block", "ice", "packed_ice", "snow_block", "cactus", "pumpkin", "melon",
                "spawner", "diamond", "iron_ingot", "gold_ingot", "copper_ingot", "netherite_ingot", "netherite_scrap", "emerald",
                "coal", "charcoal", "redstone", "lapis_lazuli", "quartz", "amethyst_shard", "echo_shard", "iron_nugget",
                "gold_nugget", "raw_iron", "raw_gold", "raw_copper", "flint", "bread", "apple", "golden_apple",
                "enchanted_golden_apple", "golden_carrot", "carrot", "potato", "baked_potato", "beef", "cooked_beef", "porkchop",
                "cooked_porkchop", "chicken", "cooked_chicken", "mutton", "cooked_mutton", "cod", "cooked_cod", "salmon",
                "cookie", "melon_slice", "sweet_berries", "rotten_flesh", "spider_eye", "bone", "bone_meal", "string",
                "feather", "gunpowder", "leather", "slime_ball", "blaze_rod", "blaze_powder", "ghast_tear", "magma_cream",
                "nether_wart", "ender_eye", "phantom_membrane", "prismarine_shard", "prismarine_crystals", "nautilus_shell", "heart_of_the_sea", "nether_star",
                "dragon_breath", "experience_bottle", "glass_bottle", "book", "paper", "stick", "arrow", "spectral_arrow",
                "firework_rocket", "compass", "recovery_compass", "clock", "map", "filled_map", "name_tag", "lead",
                "wheat", "wheat_seeds", "sugar", "sugar_cane", "fire_charge", "glow_ink_sac", "ink_sac", "dragon_egg",
                "skeleton_skull", "wither_skeleton_skull", "zombie_head", "creeper_head", "player_head", "torchflower", "breeze_rod", "trial_key",
                "ominous_trial_key"
    };

    // Items stacking to 16.
    private static final String[] ITEMS_16 = {
                "egg", "snowball", "ender_pearl", "written_book", "bucket", "oak_sign", "white_banner", "honey_bottle"
    };

    // Items that do not stack.
    private static final String[] ITEMS_1 = {
                "writable_book", "bow", "crossbow", "shield", "trident", "mace", "elytra",
                "totem_of_undying", "saddle", "potion", "splash_potion", "lingering_potion", "water_bucket", "lava_bucket", "milk_bucket",
                "enchanted_book", "music_disc_13", "spyglass", "fishing_rod", "flint_and_steel", "shears", "wooden_sword", "stone_sword",
                "iron_sword", "golden_sword", "diamond_sword", "netherite_sword", "wooden_pickaxe", "stone_pickaxe", "iron_pickaxe", "golden_pickaxe",
                "diamond_pickaxe", "netherite_pickaxe", "wooden_axe", "stone_axe", "iron_axe", "golden_axe", "diamond_axe", "netherite_axe",
                "wooden_shovel", "stone_shovel", "iron_shovel", "diamond_shovel", "netherite_shovel", "iron_hoe", "diamond_hoe", "leather_helmet",
                "leather_chestplate", "leather_leggings", "leather_boots", "iron_helmet", "iron_chestplate", "iron_leggings", "iron_boots", "golden_helmet",
                "golden_chestplate", "golden_leggings", "golden_boots", "diamond_helmet", "diamond_chestplate", "diamond_leggings", "diamond_boots", "netherite_helmet",
                "netherite_chestplate", "netherite_leggings", "netherite_boots", "turtle_helmet"
    };

    private static final String[] BLOCKS = {
                "air", "stone", "granite", "diorite", "andesite", "deepslate", "cobblestone", "cobbled_deepslate",
                "dirt", "grass_block", "sand", "red_sand", "gravel", "clay", "glass", "oak_log",
                "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "oak_planks", "spruce_planks", "birch_planks",
                "oak_leaves", "stone_bricks", "mossy_stone_bricks", "cracked_stone_bricks", "bricks", "obsidian", "crying_obsidian", "netherrack",
                "end_stone", "bedrock", "glowstone", "sea_lantern", "bookshelf", "crafting_table", "furnace", "chest",
                "barrel", "ender_chest", "anvil", "enchanting_table", "beacon", "bell", "lantern", "soul_lantern",
                "torch", "wall_torch", "soul_torch", "redstone_torch", "lectern", "tnt", "ladder", "oak_door",
                "iron_door", "sculk", "sculk_sensor", "sculk_shrieker", "amethyst_block", "budding_amethyst", "diamond_ore", "iron_ore",
                "gold_ore", "coal_ore", "copper_ore", "emerald_ore", "lapis_ore", "redstone_ore", "ancient_debris", "diamond_block",
                "iron_block", "gold_block", "emerald_block", "netherite_block", "coal_block", "copper_block", "white_wool", "red_wool",
                "soul_sand", "soul_soil", "magma_block", "ice", "packed_ice", "snow_block", "cactus", "pumpkin",
                "melon", "spawner", "water", "lava", "fire", "soul_fire", "cave_air", "void_air",
                "nether_portal", "end_portal", "end_portal_frame", "dragon_egg", "skeleton_skull", "wither_skeleton_skull", "zombie_head", "creeper_head",
                "player_head", "torchflower", "oak_sign", "wheat", "sugar_cane"
    };

    static {
        for (String id : BLOCKS) {
            // Every block is a plain class_2248 with no behavior of its own, unlike Minecraft,
            // where blocks such as chests, doors or fire are distinct block classes with their own
            // settings.
            field_41175.register(class_2960.method_60655("minecraft", id), new class_2248());
        }
        for (String id : ITEMS_64) {
            field_41178.register(class_2960.method_60655("minecraft", id), new class_1792(64));
        }
        for (String id : ITEMS_16) {
            field_41178.register(class_2960.method_60655("minecraft", id), new class_1792(16));
        }
        for (String id : ITEMS_1) {
            field_41178.register(class_2960.method_60655("minecraft", id), new class_1792(1));
        }
        // Entity types, status effects and sounds register themselves from their own classes.
        class_1299.bootstrap();
        class_1294.bootstrap();
        class_3417.bootstrap();
    }

    /** Makes sure every registry is filled. Host side. */
    public static void bootstrap() {
    }
}
