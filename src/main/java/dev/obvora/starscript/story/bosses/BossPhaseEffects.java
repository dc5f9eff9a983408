/*
 * Turns a boss phase transition into server-side particles, sounds, an optional explosion and a
 * lasting particle aura around the boss. playPhaseTransitionEffects is the entry point: with null
 * or empty data it plays a fixed burst and roar, otherwise it runs whichever of the particles,
 * sound, aura and explosion sections are present, in that order. One-shot effects happen at once.
 * An aura only records its settings in a static per-boss map, which is drawn by tickAuraEffects
 * when that is called with a server world and dropped by clearEffects. Particle and sound names go
 * through small case-insensitive lookup tables, and unknown entries fall back to the defaults.
 */
package dev.obvora.starscript.story.bosses;

import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Manages visual and audio effects for boss phase transitions
 * Provides particle effects, sounds, and visual feedback during phase changes
 */
public class BossPhaseEffects {

    /**
     * Play phase transition effects (particles, sounds, etc.)
     *
     * @param world The server world
     * @param boss The boss entity
     * @param phaseId The phase identifier
     * @param effectData JSON object with effect parameters
     */
    public static void playPhaseTransitionEffects(class_3218 world, class_1309 boss, String phaseId, JsonObject effectData) {
        // Only null or a JSON object with no members selects the defaults. Any other object, even
        // one with only unknown keys or only an aura section, skips the default burst and roar
        // entirely.
        if (effectData == null || effectData.isEmpty()) {
            // Default transition effects
            playDefaultPhaseEffects(world, boss);
            return;
        }

        // Play custom effects based on effectData
        if (effectData.has("particles")) {
            // Each section value must be a JSON object: getAsJsonObject casts the member, so a
            // string or number here throws instead of being ignored.
            playParticleEffect(world, boss, effectData.getAsJsonObject("particles"));
        }

        if (effectData.has("sound")) {
            playSoundEffect(world, boss, effectData.getAsJsonObject("sound"));
        }

        if (effectData.has("aura")) {
            applyAuraEffect(world, boss, effectData.getAsJsonObject("aura"));
        }

        if (effectData.has("explosion")) {
            playExplosionEffect(world, boss, effectData.getAsJsonObject("explosion"));
        }
    }

    /**
     * Play default phase transition effects when no custom data is provided
     */
    private static void playDefaultPhaseEffects(class_3218 world, class_1309 boss) {
        // Produces exactly what the particles and sound sections would with all their defaults: 50
        // soul_fire_flame particles with spread 2.0 and speed 0.1, then the entity.wither.spawn
        // sound at volume 2.0 and pitch 1.0.
        class_243 pos = boss.method_73189();

        // Default: Particle burst
        for (int i = 0; i < 50; i++) {
            // The sideways offsets are centred on the boss, but the vertical one is not. A draw of
            // 0.75 gives (0.75 - 0.5) * 2.0 = 0.5 sideways, while the same draw used vertically
            // gives 1.5.
            double offsetX = (world.field_9229.method_43058() - 0.5) * 2.0;
            double offsetY = world.field_9229.method_43058() * 2.0;
            double offsetZ = (world.field_9229.method_43058() - 0.5) * 2.0;

            world.method_65096(
                    class_2398.field_22246,
                    pos.field_1352 + offsetX,
                    pos.field_1351 + offsetY,
                    pos.field_1350 + offsetZ,
                    1,
                    0.0, 0.0, 0.0,
                    0.1
            );
        }

        // Default: Boss roar
        world.method_8396(
                null,
                boss.method_24515(),
                class_3417.field_14792,
                class_3419.field_15251,
                2.0f,
                1.0f
        );
    }

    /**
     * Play custom particle effect
     */
    private static void playParticleEffect(class_3218 world, class_1309 boss, JsonObject particleData) {
        // Every key is optional and absent keys take defaults. The type name is matched
        // case-insensitively in getParticleType, and unknown names fall back to the
        // soul_fire_flame particle.
        String particleType = particleData.has("type") ?
                particleData.get("type").getAsString() : "soul_fire_flame";

        // A count of zero or less skips the spawn loop, so no particles appear.
        int count = particleData.has("count") ?
                particleData.get("count").getAsInt() : 50;

        double spread = particleData.has("spread") ?
                particleData.get("spread").getAsDouble() : 2.0;

        double speed = particleData.has("speed") ?
                particleData.get("speed").getAsDouble() : 0.1;

        // Get particle type
        class_2394 particle = getParticleType(particleType);

        class_243 pos = boss.method_73189();

        // Spawn particles around boss
        for (int i = 0; i < count; i++) {
            // spread scales the same pattern as the default burst. With spread 4.0, a draw of 0.25
            // puts a particle (0.25 - 0.5) * 4.0 = -1.0 from the boss sideways, while the vertical
            // offset is the draw times spread with no centring.
            double offsetX = (world.field_9229.method_43058() - 0.5) * spread;
            double offsetY = world.field_9229.method_43058() * spread;
            double offsetZ = (world.field_9229.method_43058() - 0.5) * spread;

            world.method_65096(
                    particle,
                    pos.field_1352 + offsetX,
                    pos.field_1351 + offsetY,
                    pos.field_1350 + offsetZ,
                    1,
                    0.0, 0.0, 0.0,
                    speed
            );
        }
    }

    /**
     * Play custom sound effect
     */
    private static void playSoundEffect(class_3218 world, class_1309 boss, JsonObject soundData) {
        // Ids are lowercased before lookup, and any unrecognized id plays the entity.wither.spawn
        // sound, so a typo still produces the default roar rather than silence.
        String soundId = soundData.has("id") ?
                soundData.get("id").getAsString() : "entity.wither.spawn";

        float volume = soundData.has("volume") ?
                soundData.get("volume").getAsFloat() : 2.0f;

        float pitch = soundData.has("pitch") ?
                soundData.get("pitch").getAsFloat() : 1.0f;

        // Get sound event
        class_3414 sound = getSoundEvent(soundId);

        world.method_8396(
                null,
                boss.method_24515(),
                sound,
                class_3419.field_15251,
                volume,
                pitch
        );
    }

    /**
     * Apply aura effect (continuous particle emission around boss)
     */
    private static void applyAuraEffect(class_3218 world, class_1309 boss, JsonObject auraData) {
        // The defaults give an enchant aura of radius 2.0 with three particles per tick. The
        // particle name is stored as text and resolved again on every tick.
        String particleType = auraData.has("particle") ?
                auraData.get("particle").getAsString() : "enchant";

        double radius = auraData.has("radius") ?
                auraData.get("radius").getAsDouble() : 2.0;

        int particlesPerTick = auraData.has("particles_per_tick") ?
                auraData.get("particles_per_tick").getAsInt() : 3;

        // Register aura with manager
        BossPhaseAuraManager.registerAura(
                boss.method_5667(),
                particleType,
                radius,
                particlesPerTick
        );
    }

    /**
     * Play explosion effect
     */
    private static void playExplosionEffect(class_3218 world, class_1309 boss, JsonObject explosionData) {
        // Unless damage is true, power is read but never used, and the only visible result is one
        // particle one unit above the boss position.
        boolean damage = explosionData.has("damage") ?
                explosionData.get("damage").getAsBoolean() : false;

        float power = explosionData.has("power") ?
                explosionData.get("power").getAsFloat() : 2.0f;

        class_243 pos = boss.method_73189();

        // Explosion particle
        world.method_65096(
                class_2398.field_11221,
                pos.field_1352,
                pos.field_1351 + 1.0,
                pos.field_1350,
                1,
                0.0, 0.0, 0.0,
                0.0
        );

        if (damage) {
            world.method_8537(
                    boss,
                    pos.field_1352,
                    pos.field_1351,
                    pos.field_1350,
                    power,
                    false,
                    class_1937.class_7867.field_40888
            );
        }
    }

    /**
     * Tick method to update aura effects
     */
    public static void tickAuraEffects(class_3218 world) {
        // Auras appear only when this runs, once for each server world passed in. A world in which
        // the boss is not found leaves the entry untouched.
        BossPhaseAuraManager.tickAuras(world);
    }

    /**
     * Get particle type from string identifier
     */
    private static class_2394 getParticleType(String particleId) {
        // Names are lowercased before matching, so "Flame" and "FLAME" both resolve. Anything not
        // listed, including a misspelling, maps to the same particle as soul_fire_flame.
        return switch (particleId.toLowerCase()) {
            case "soul_fire_flame" -> class_2398.field_22246;
            case "soul" -> class_2398.field_23114;
            case "flame" -> class_2398.field_11240;
            case "smoke" -> class_2398.field_11251;
            case "large_smoke" -> class_2398.field_11237;
            case "enchant" -> class_2398.field_11215;
            case "portal" -> class_2398.field_11214;
            case "end_rod" -> class_2398.field_11207;
            case "witch" -> class_2398.field_11249;
            case "lava" -> class_2398.field_11239;
            case "explosion" -> class_2398.field_11236;
            case "glow" -> class_2398.field_28479;
            case "scrape" -> class_2398.field_29645;
            case "electric_spark" -> class_2398.field_29644;
            case "white_smoke" -> class_2398.field_46911;
            default -> class_2398.field_22246;
        };
    }

    /**
     * Get sound event from string identifier
     */
    private static class_3414 getSoundEvent(String soundId) {
        // Map string IDs to SoundEvents
        return switch (soundId.toLowerCase()) {
            case "entity.wither.spawn" -> class_3417.field_14792;
            case "entity.wither.death" -> class_3417.field_15136;
            case "entity.ender_dragon.growl" -> class_3417.field_14671;
            case "entity.ender_dragon.ambient" -> class_3417.field_15024;
            case "entity.lightning_bolt.thunder" -> class_3417.field_14865;
            case "block.bell.use" -> class_3417.field_17265;
            case "block.end_portal.spawn" -> class_3417.field_14981;
            case "item.totem.use" -> class_3417.field_14931;
            default -> class_3417.field_14792;
        };
    }

    /**
     * Clear all effects for a boss
     */
    public static void clearEffects(java.util.UUID bossId) {
        // Only the aura needs clearing, because every other effect here is one-shot. tickAuras
        // drops an entry only when it finds the boss in a world and method_5805 returns false, so
        // an entry whose boss is never found again stays until this runs.
        BossPhaseAuraManager.removeAura(bossId);
    }

    /**
     * Internal class to manage continuous aura effects
     */
    private static class BossPhaseAuraManager {
        /**
         * Holds one aura per boss UUID and is shared by every world because it is static. put
         * replaces an existing entry, and remove does nothing for an unknown id.
         */
        private static final Map<java.util.UUID, AuraData> ACTIVE_AURAS = new HashMap<>();

        private static class AuraData {
            final String particleType;
            final double radius;
            final int particlesPerTick;

            AuraData(String particleType, double radius, int particlesPerTick) {
                this.particleType = particleType;
                this.radius = radius;
                this.particlesPerTick = particlesPerTick;
            }
        }

        static void registerAura(java.util.UUID bossId, String particleType, double radius, int particlesPerTick) {
            ACTIVE_AURAS.put(bossId, new AuraData(particleType, radius, particlesPerTick));
            StarscriptConfig.debug("BossPhaseEffects", "Registered aura for boss: " + bossId);
        }

        static void removeAura(java.util.UUID bossId) {
            ACTIVE_AURAS.remove(bossId);
        }

        /**
         * Called per world; a boss not found in this world is left for its own world's tick.
         */
        static void tickAuras(class_3218 world) {
            Iterator<Map.Entry<java.util.UUID, AuraData>> iterator = ACTIVE_AURAS.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<java.util.UUID, AuraData> entry = iterator.next();
                java.util.UUID bossId = entry.getKey();
                AuraData aura = entry.getValue();

                // Try to find boss entity in world
                class_1309 boss = findBossEntity(world, bossId);

                if (boss == null) {
                    continue;
                }

                // Dead bosses are removed through the iterator so the map is not
                // modified while iterating.
                if (!boss.method_5805()) {
                    // Boss is gone, remove aura
                    iterator.remove();
                    continue;
                }

                class_243 pos = boss.method_73189();
                // The name is resolved per boss on each tick, so an unknown name renders as the
                // soul_fire_flame fallback every time.
                class_2394 particle = getParticleType(aura.particleType);

                // Emit particles in a disc around the boss, spread vertically by up to one block
                for (int i = 0; i < aura.particlesPerTick; i++) {
                    double angle = world.field_9229.method_43058() * Math.PI * 2.0;
                    // For evenly distributed draws, the square root spreads points evenly over the
                    // disc's area instead of crowding them near the centre. With radius 2.0, a
                    // draw of 0.25 lands at distance 1.0 and a draw of 0.81 lands at 1.8.
                    double distance = aura.radius * Math.sqrt(world.field_9229.method_43058());

                    double offsetX = Math.cos(angle) * distance;
                    double offsetY = world.field_9229.method_43058() * 2.0 - 1.0;
                    double offsetZ = Math.sin(angle) * distance;

                    world.method_65096(
                            particle,
                            pos.field_1352 + offsetX,
                            pos.field_1351 + 1.0 + offsetY, // Center at chest height
                            pos.field_1350 + offsetZ,
                            1,
                            0.0, 0.05, 0.0,
                            0.0
                    );
                }
            }
        }

        private static class_1309 findBossEntity(class_3218 world, java.util.UUID bossId) {
            // A null from method_66347 passes through the cast unchanged and makes tickAuras skip
            // the entry for this world.
            return (class_1309) world.method_66347(bossId);
        }
    }
}
