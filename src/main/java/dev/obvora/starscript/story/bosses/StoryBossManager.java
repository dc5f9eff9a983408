/*
 * Keeps story-defined boss templates keyed by "storyId:bossId", builds live entities from them,
 * and tracks each live boss by entity UUID until it dies or is removed. registerBoss parses JSON
 * into a CustomBoss and stores it in CUSTOM_BOSSES. spawnBoss looks the template up, creates the
 * entity from its base_entity id, scales its attributes, names it, adds ability effects and adds
 * it to the world. It then records the boss in SPAWNED_BOSSES, hands its phases to
 * BossPhaseManager and, if asked, creates a boss bar. updateBossBar and onBossDeath read those
 * UUID maps, so they only act on entities that went through spawnBoss; all this state is static
 * and shared by every story.
 */
package dev.obvora.starscript.story.bosses;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

/**
 * Manages custom boss entities in stories.
 * Allows spawning and tracking of story-defined bosses with custom stats, abilities and loot.
 */
public class StoryBossManager {

    /**
     * Templates keyed by the full "storyId:bossId"; registering the same full id again replaces
     * the earlier template.
     */
    private static final Map<String, CustomBoss> CUSTOM_BOSSES = new HashMap<>();
    /**
     * Live bosses keyed by entity UUID, each mapped to the template it was spawned from; entries
     * leave through onBossDeath, onBossRemoved or clear.
     */
    private static final Map<UUID, CustomBoss> SPAWNED_BOSSES = new HashMap<>();
    // Boss bars of live bosses spawned with show_boss_bar, keyed by entity UUID
    private static final Map<UUID, class_3213> BOSS_BARS = new HashMap<>();

    /**
     * Register a custom boss from a story.
     */
    public static void registerBoss(String storyId, JsonObject bossData) {
        // Any exception while parsing, such as a missing "id" or "base_entity" or a value of the
        // wrong JSON type, is caught below and logged, so a bad definition registers nothing
        // instead of stopping the caller.
        try {
            String bossId = bossData.get("id").getAsString();
            // The story id prefix keeps bosses of different stories apart: story "quest1" with
            // boss "golem" gives "quest1:golem", the form spawnBoss and getBoss look up.
            String fullId = storyId + ":" + bossId;

            String name = bossData.has("name") ? bossData.get("name").getAsString() : "Custom Boss";
            // base_entity has no default, so a definition without it throws and is not registered.
            String baseEntity = bossData.get("base_entity").getAsString();
            // Multipliers default to 1.0, which spawnBoss treats as "leave this attribute
            // unchanged".
            double healthMultiplier = bossData.has("health_multiplier") ? bossData.get("health_multiplier").getAsDouble() : 1.0;
            double damageMultiplier = bossData.has("damage_multiplier") ? bossData.get("damage_multiplier").getAsDouble() : 1.0;
            double speedMultiplier = bossData.has("speed_multiplier") ? bossData.get("speed_multiplier").getAsDouble() : 1.0;

            // When set, spawnBoss shows the spawning player a boss bar filled as the boss's health.
            boolean showBossBar = bossData.has("show_boss_bar") ? bossData.get("show_boss_bar").getAsBoolean() : true;

            // Parse abilities
            List<String> abilities = new ArrayList<>();
            // Each ability entry must be a JSON string; names are stored as given and only matched
            // in applyAbilities, so an unknown name registers without error.
            if (bossData.has("abilities")) {
                JsonArray abilitiesArray = bossData.getAsJsonArray("abilities");
                for (int i = 0; i < abilitiesArray.size(); i++) {
                    abilities.add(abilitiesArray.get(i).getAsString());
                }
            }

            // Parse loot
            List<DropEntry> drops = new ArrayList<>();
            if (bossData.has("drops")) {
                JsonArray dropsArray = bossData.getAsJsonArray("drops");
                for (int i = 0; i < dropsArray.size(); i++) {
                    JsonObject dropObj = dropsArray.get(i).getAsJsonObject();
                    String item = dropObj.get("item").getAsString();
                    // Counts default to 1 and chance to 1.0, so a drop giving only an item always
                    // yields exactly one.
                    int minCount = dropObj.has("min_count") ? dropObj.get("min_count").getAsInt() : 1;
                    int maxCount = dropObj.has("max_count") ? dropObj.get("max_count").getAsInt() : 1;
                    double chance = dropObj.has("chance") ? dropObj.get("chance").getAsDouble() : 1.0;

                    drops.add(new DropEntry(item, minCount, maxCount, chance));
                }
            }

            // Phases are kept with the definition and registered for each spawned entity; this
            // throws if "phases" is present but not an array.
            JsonArray phases = bossData.has("phases") ? bossData.getAsJsonArray("phases") : null;

            // One CustomBoss instance is shared by every entity later spawned from this full id.
            CustomBoss boss = new CustomBoss(fullId, name, baseEntity, healthMultiplier, damageMultiplier,
                                           speedMultiplier, showBossBar, abilities, drops, phases);
            CUSTOM_BOSSES.put(fullId, boss);

            StarscriptConfig.info("BossManager", "Registered custom boss: " + bossId + " for story " + storyId);
        } catch (Exception e) {
            StarscriptConfig.error("BossManager", "Failed to register boss for story", e);
        }
    }

    /**
     * Spawn a custom boss at a location.
     */
    public static class_1309 spawnBoss(String bossId, class_3218 world, class_2338 pos, class_3222 player) {
        // bossId must be the full "storyId:bossId" key built by registerBoss, not the bare id from
        // the JSON.
        CustomBoss boss = CUSTOM_BOSSES.get(bossId);
        if (boss == null) {
            StarscriptConfig.warn("BossManager", "Custom boss not found: " + bossId);
            return null;
        }

        try {
            // Get entity type
            class_2960 entityId = class_2960.method_12829(boss.baseEntity);
            // A string that is not a valid identifier parses to null here, and the spawn is
            // abandoned with a warning.
            if (entityId == null) {
                StarscriptConfig.warn("BossManager", "Invalid entity ID: " + boss.baseEntity);
                return null;
            }

            // The type comes from the registry by identifier; the entity is then created for this
            // world but is not in the world until the spawn call further down.
            class_1299<?> entityType = class_7923.field_41177.method_63535(entityId);
            class_1297 entity = entityType.method_5883(world, class_3730.field_16461);

            // Only this kind of entity has the attributes, name and effects set below, so anything
            // else is rejected; instanceof is also false if creation returned null.
            if (!(entity instanceof class_1309)) {
                StarscriptConfig.warn("BossManager", "Entity is not a LivingEntity: " + entityId);
                return null;
            }

            class_1309 livingEntity = (class_1309) entity;

            // Position the entity
            livingEntity.method_5725(pos, 0.0F, 0.0F);

            // Apply health multiplier
            if (boss.healthMultiplier != 1.0) {
                // Each multiplier scales the attribute's base value, e.g. base 20 with
                // health_multiplier 2.5 becomes 50; an entity without the attribute is skipped
                // without a warning.
                class_1324 healthAttr = livingEntity.method_5996(class_5134.field_23716);
                if (healthAttr != null) {
                    double baseHealth = healthAttr.method_6201();
                    healthAttr.method_6192(baseHealth * boss.healthMultiplier);
                    // Current health is set to the same scaled value so the boss starts full at
                    // its new maximum rather than at its old health.
                    livingEntity.method_6033((float)(baseHealth * boss.healthMultiplier));
                }
            }

            // Apply damage multiplier
            if (boss.damageMultiplier != 1.0) {
                class_1324 damageAttr = livingEntity.method_5996(class_5134.field_23721);
                if (damageAttr != null) {
                    double baseDamage = damageAttr.method_6201();
                    damageAttr.method_6192(baseDamage * boss.damageMultiplier);
                }
            }

            // Apply speed multiplier
            if (boss.speedMultiplier != 1.0) {
                class_1324 speedAttr = livingEntity.method_5996(class_5134.field_23719);
                if (speedAttr != null) {
                    double baseSpeed = speedAttr.method_6201();
                    speedAttr.method_6192(baseSpeed * boss.speedMultiplier);
                }
            }

            // Set custom name
            livingEntity.method_5665(class_2561.method_43470(boss.name));
            livingEntity.method_5880(true);

            // Apply abilities
            applyAbilities(livingEntity, boss.abilities);

            // Spawn the entity
            world.method_8649(livingEntity);

            // Track the spawned boss
            SPAWNED_BOSSES.put(livingEntity.method_5667(), boss);
            // Phases are registered under the same UUID as the tracking entry; the array is null
            // when the definition had no "phases".
            BossPhaseManager.registerBossPhases(livingEntity.method_5667(), boss.phases);
            // The bar is created only when the template allows it and is added for the player
            // passed in, so a spawn with show_boss_bar false leaves BOSS_BARS untouched.
            if (boss.showBossBar) {
                class_3213 bossBar = new class_3213(class_2561.method_43470(boss.name), class_1259.class_1260.field_5784, class_1259.class_1261.field_5795);
                bossBar.method_14088(player);
                BOSS_BARS.put(livingEntity.method_5667(), bossBar);
            }

            StarscriptConfig.info("BossManager", "Spawned custom boss: " + boss.name + " at " + pos);
            return livingEntity;

        } catch (Exception e) {
            // Failures after the lookup log and return null, the same result as an unknown id, so
            // callers have to check for null.
            StarscriptConfig.error("BossManager", "Failed to spawn boss " + bossId, e);
            return null;
        }
    }

    /**
     * Apply special abilities to a boss entity. Unknown abilities are ignored.
     */
    private static void applyAbilities(class_1309 entity, List<String> abilities) {
        // Names are matched exactly and case-sensitively in list order; each known name adds one
        // effect with duration Integer.MAX_VALUE, and any other name falls to the empty default.
        for (String ability : abilities) {
            switch (ability) {
                case "fire_resistance" -> entity.method_6092(new class_1293(class_1294.field_5918, Integer.MAX_VALUE, 0, false, false));
                case "regeneration" -> entity.method_6092(new class_1293(class_1294.field_5924, Integer.MAX_VALUE, 1, false, false));
                case "speed" -> entity.method_6092(new class_1293(class_1294.field_5904, Integer.MAX_VALUE, 1, false, false));
                case "strength" -> entity.method_6092(new class_1293(class_1294.field_5910, Integer.MAX_VALUE, 1, false, false));
                case "resistance" -> entity.method_6092(new class_1293(class_1294.field_5907, Integer.MAX_VALUE, 1, false, false));
                case "invisibility" -> entity.method_6092(new class_1293(class_1294.field_5905, Integer.MAX_VALUE, 0, false, false));
                case "glowing" -> entity.method_6092(new class_1293(class_1294.field_5912, Integer.MAX_VALUE, 0, false, false));
                default -> {
                }
            }
        }
    }

    /**
     * Check if an entity is a custom story boss.
     */
    public static boolean isCustomBoss(UUID entityUuid) {
        // True only for entities spawned through spawnBoss that onBossDeath, onBossRemoved or
        // clear has not yet dropped.
        return SPAWNED_BOSSES.containsKey(entityUuid);
    }

    /**
     * Get custom boss data for a spawned entity.
     */
    public static CustomBoss getCustomBoss(UUID entityUuid) {
        return SPAWNED_BOSSES.get(entityUuid);
    }

    /**
     * Fill a boss's bar as its health after it takes damage.
     */
    public static void updateBossBar(class_1309 entity) {
        // Entities without a bar, including non-boss entities and bosses spawned with
        // show_boss_bar false, are left alone.
        class_3213 bossBar = BOSS_BARS.get(entity.method_5667());
        if (bossBar != null) {
            // The fill is current health over maximum health read at call time, e.g. 30 of 50
            // gives 0.6.
            bossBar.method_5408(entity.method_6032() / entity.method_6063());
        }
    }

    /**
     * Handle custom boss death: remove its boss bar and drop its loot rolls at the boss.
     */
    public static void onBossDeath(UUID entityUuid, class_3218 world, class_2338 pos) {
        // The bar and the tracking entry are both removed before loot is rolled, so a second call
        // for the same UUID drops nothing more.
        class_3213 bossBar = BOSS_BARS.remove(entityUuid);
        if (bossBar != null) {
            bossBar.method_14094();
        }
        CustomBoss boss = SPAWNED_BOSSES.remove(entityUuid);
        if (boss != null) {
            // Roll custom loot and drop it where the boss died
            for (DropEntry drop : boss.drops) {
                // Math.random() lies in [0, 1), so chance 1.0 always drops, 0 never drops and 0.25
                // drops about one time in four.
                if (Math.random() < drop.chance) {
                    class_2960 itemId = class_2960.method_12829(drop.item);
                    if (itemId != null) {
                        class_1792 item = class_7923.field_41178.method_63535(itemId);
                        // The count is uniform over minCount..maxCount inclusive: with min 2 and
                        // max 4, random times 3 truncates to 0, 1 or 2, giving 2, 3 or 4.
                        int count = drop.minCount + (int)(Math.random() * (drop.maxCount - drop.minCount + 1));
                        // The stack is placed at pos with 0.5 added to the first and third
                        // coordinates, so it starts in the middle of the block.
                        world.method_8649(new class_1542(world, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, new class_1799(item, count)));
                        StarscriptConfig.debug("BossManager", "Boss " + boss.name + " dropped " + drop.item + " x" + count);
                    }
                }
            }
        }
    }

    /**
     * Remove a boss from tracking if it despawns or is removed.
     */
    public static void onBossRemoved(UUID entityUuid) {
        // Only the tracking entry is removed here; no loot is rolled, unlike onBossDeath.
        SPAWNED_BOSSES.remove(entityUuid);
        StarscriptConfig.debug("BossManager", "Removed boss from tracking: " + entityUuid);
    }

    /**
     * Get a registered boss by ID.
     */
    public static CustomBoss getBoss(String bossId) {
        // Looks up by the full "storyId:bossId"; gives null when nothing is registered under it.
        return CUSTOM_BOSSES.get(bossId);
    }

    /**
     * Clear all registered bosses.
     */
    public static void clear() {
        // Entities already in the world stay there; after this they are no longer recognised by
        // isCustomBoss and get no loot from onBossDeath.
        CUSTOM_BOSSES.clear();
        SPAWNED_BOSSES.clear();
    }

    /**
     * Custom boss definition.
     */
    public static class CustomBoss {
        /**
         * The full "storyId:bossId" under which this template is registered.
         */
        public final String id;
        public final String name;
        public final String baseEntity;
        public final double healthMultiplier;
        public final double damageMultiplier;
        public final double speedMultiplier;
        public final boolean showBossBar;
        public final List<String> abilities;
        public final List<DropEntry> drops;
        /**
         * Raw phase array from the definition, or null when none was given; passed unchanged to
         * BossPhaseManager on each spawn.
         */
        public final JsonArray phases;

        public CustomBoss(String id, String name, String baseEntity, double healthMultiplier,
                        double damageMultiplier, double speedMultiplier, boolean showBossBar,
                        List<String> abilities, List<DropEntry> drops, JsonArray phases) {
            this.id = id;
            this.name = name;
            this.baseEntity = baseEntity;
            this.healthMultiplier = healthMultiplier;
            this.damageMultiplier = damageMultiplier;
            this.speedMultiplier = speedMultiplier;
            this.showBossBar = showBossBar;
            this.abilities = abilities;
            this.drops = drops;
            this.phases = phases;
        }
    }

    /**
     * Drop entry for boss loot.
     */
    public static class DropEntry {
        /**
         * Item identifier string, parsed only when the drop is rolled; one that fails to parse is
         * skipped at that point.
         */
        public final String item;
        public final int minCount;
        public final int maxCount;
        /**
         * Compared against Math.random(), so any value of 1.0 or more always drops.
         */
        public final double chance;

        public DropEntry(String item, int minCount, int maxCount, double chance) {
            this.item = item;
            this.minCount = minCount;
            this.maxCount = maxCount;
            this.chance = chance;
        }
    }
}
