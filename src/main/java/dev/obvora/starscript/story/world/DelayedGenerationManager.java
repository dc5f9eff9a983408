/*
 * Holds structures, per story, that are parsed from JSON and wait for trigger conditions; once a
 * structure is triggered it is marked as generated and the effects in its generation data are
 * played at its position. Two static maps hold the state: one lists the registered structures for
 * each story, and the other maps a "storyId:structureId" key to a millisecond timestamp. That
 * second map blocks repeat generation and is the only thing saveData and loadData persist.
 * checkAndGenerate tests a player's story flags, while triggerGeneration skips conditions
 * altogether. Register structures before calling loadData, or the loaded timestamps cannot mark
 * the matching entries.
 */
package dev.obvora.starscript.story.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryStateManager;
import dev.obvora.starscript.story.network.SimpleScreenshakePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * 延遲世界生成管理器
 * 在特定觸發條件滿足後才生成結構，支持先新增後生成
 */
public class DelayedGenerationManager {

    // 延遲生成結構: storyId -> List<DelayedStructure>
    private static final Map<String, List<DelayedStructure>> DELAYED_STRUCTURES = new HashMap<>();

    // 已生成的結構: storyId:structureId -> 生成時間戳(毫秒)
    private static final Map<String, Long> GENERATED_STRUCTURES = new HashMap<>();

    /**
     * 延遲生成結構數據
     */
    public static class DelayedStructure {
        private final String structureId; // 結構ID
        private final String storyId; // 故事ID
        private final class_2338 position; // 生成位置
        private final String schematicPath; // 結構模板路徑
        private final String triggerType; // 觸發類型 (默認 manual)
        private final List<String> triggerConditions; // 觸發條件列表
        private final JsonObject generationData; // 生成數據(效果等)
        /**
         * Mirrors the key in GENERATED_STRUCTURES, and generateStructure checks both, so changing
         * one without the other can still block generation.
         */
        private boolean generated; // 是否已生成

        /**
         * The conditions list is stored as passed, and registerDelayedStructures builds a fresh
         * list for each structure.
         */
        public DelayedStructure(String structureId, String storyId, class_2338 position,
                              String schematicPath, String triggerType,
                              List<String> triggerConditions, JsonObject generationData) {
            this.structureId = structureId;
            this.storyId = storyId;
            this.position = position;
            this.schematicPath = schematicPath;
            this.triggerType = triggerType;
            this.triggerConditions = triggerConditions;
            this.generationData = generationData;
            this.generated = false;
        }

        // Getters
        public String getStructureId() { return structureId; }
        public String getStoryId() { return storyId; }
        public class_2338 getPosition() { return position; }
        public String getSchematicPath() { return schematicPath; }
        public String getTriggerType() { return triggerType; }
        /**
         * Returns the stored list itself, so changes made through it alter future checkConditions
         * results.
         */
        public List<String> getTriggerConditions() { return triggerConditions; }
        public JsonObject getGenerationData() { return generationData; }
        public boolean isGenerated() { return generated; }
        public void setGenerated(boolean generated) { this.generated = generated; }

        /**
         * 檢查觸發條件是否滿足
         */
        public boolean checkConditions(class_3222 player) {
            // A null or empty list counts as unconditional, so such a structure is generated on
            // the first checkAndGenerate pass in which its story is running.
            if (triggerConditions == null || triggerConditions.isEmpty()) {
                return true; // 無條件，可以生成
            }

            // 檢查所有條件 (其他條件類型忽略)
            for (String condition : triggerConditions) {
                // Every condition must hold, and the first failure returns false. The prefix
                // lengths give the substring offsets, so "flag:door_open" checks "door_open" and
                // "!flag:door_open" checks the same flag negated. A "!flag:" entry never matches
                // the "flag:" branch because its first character differs.
                if (condition.startsWith("flag:")) {
                    String flagName = condition.substring(5);
                    if (!StoryStateManager.hasFlag(player, storyId, flagName)) {
                        return false;
                    }
                } else if (condition.startsWith("!flag:")) {
                    String flagName = condition.substring(6);
                    if (StoryStateManager.hasFlag(player, storyId, flagName)) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    /**
     * 註冊延遲生成結構
     */
    public static void registerDelayedStructures(String storyId, JsonArray structuresArray) {
        // A null or empty array returns before computeIfAbsent, so no empty list is created for
        // the story.
        if (structuresArray == null || structuresArray.isEmpty()) return;

        // Registering the same story again appends to its existing list. Entries with a repeated
        // id are all kept, and triggerGeneration acts only on the first one.
        List<DelayedStructure> structures = DELAYED_STRUCTURES.computeIfAbsent(storyId, k -> new ArrayList<>());

        for (int i = 0; i < structuresArray.size(); i++) {
            JsonObject structureJson = structuresArray.get(i).getAsJsonObject();

            // Each entry must be an object with an "id" and a "position" array of at least three
            // ints. If one is absent, Gson returns null and the chained call throws, which stops
            // registration part way through.
            String structureId = structureJson.get("id").getAsString();

            // 解析位置
            JsonArray posArray = structureJson.getAsJsonArray("position");
            class_2338 pos = new class_2338(
                posArray.get(0).getAsInt(),
                posArray.get(1).getAsInt(),
                posArray.get(2).getAsInt()
            );

            // An empty string means no schematic, and generateStructure tests for exactly that.
            String schematicPath = structureJson.has("schematic") ?
                structureJson.get("schematic").getAsString() : "";

            // Defaults to "manual" when the key is absent.
            String triggerType = structureJson.has("trigger_type") ?
                structureJson.get("trigger_type").getAsString() : "manual";

            // 解析觸發條件
            List<String> triggerConditions = new ArrayList<>();
            if (structureJson.has("trigger_conditions")) {
                JsonArray conditionsArray = structureJson.getAsJsonArray("trigger_conditions");
                for (int j = 0; j < conditionsArray.size(); j++) {
                    triggerConditions.add(conditionsArray.get(j).getAsString());
                }
            }

            // 其他生成數據
            JsonObject generationData = structureJson.has("generation_data") ?
                structureJson.getAsJsonObject("generation_data") : new JsonObject();

            DelayedStructure structure = new DelayedStructure(
                structureId,
                storyId,
                pos,
                schematicPath,
                triggerType,
                triggerConditions,
                generationData
            );

            structures.add(structure);
            StarscriptConfig.debug("DelayedGenerationManager", "Registered delayed structure: " + structureId +
                " at " + pos + " for story " + storyId);
        }

        // The count is the story's whole list, including structures from earlier calls, not just
        // this batch.
        StarscriptConfig.info("DelayedGenerationManager", "Registered " + structures.size() +
            " delayed structures for story " + storyId);
    }

    /**
     * 檢查並觸發結構生成
     */
    public static void checkAndGenerate(class_3222 player, class_3218 world) {
        // 遍歷玩家當前故事的所有延遲結構
        for (Map.Entry<String, List<DelayedStructure>> entry : DELAYED_STRUCTURES.entrySet()) {
            // A story is running for the player when its active slot has a current node.
            if (StoryStateManager.getState(player, entry.getKey()).getCurrentNode() == null) continue;

            // Conditions are checked against this player's flags. Once a structure generates it is
            // skipped for every later player until resetStructure clears it.
            for (DelayedStructure structure : entry.getValue()) {
                if (!structure.isGenerated() && structure.checkConditions(player)) {
                    generateStructure(world, structure);
                }
            }
        }
    }

    /**
     * 手動觸發結構生成
     */
    public static void triggerGeneration(class_3218 world, String storyId, String structureId) {
        // Conditions are ignored here. Only the first entry with a matching id is passed on, and
        // generateStructure returns at once if it was already generated.
        List<DelayedStructure> structures = DELAYED_STRUCTURES.get(storyId);
        if (structures == null) return;

        for (DelayedStructure structure : structures) {
            if (structure.getStructureId().equals(structureId)) {
                generateStructure(world, structure);
                return;
            }
        }
    }

    /**
     * 執行結構生成
     */
    private static void generateStructure(class_3218 world, DelayedStructure structure) {
        // The instance flag is checked first, then the key map. The key map still blocks
        // generation when loadData ran before registration and left the flag false.
        if (structure.isGenerated()) return;

        String key = structure.getStoryId() + ":" + structure.getStructureId();
        if (GENERATED_STRUCTURES.containsKey(key)) return; // 已生成過

        StarscriptConfig.info("DelayedGenerationManager", "Generating structure: " +
            structure.getStructureId() + " at " + structure.getPosition());

        // 如果有schematic路徑，只記錄日誌
        if (!structure.getSchematicPath().isEmpty()) {
            StarscriptConfig.info("DelayedGenerationManager", "Loading schematic: " +
                structure.getSchematicPath());
        }

        // 標記為已生成
        structure.setGenerated(true);
        // The structure is marked generated before effects run, so a failure inside the effects
        // does not make it generate again.
        GENERATED_STRUCTURES.put(key, System.currentTimeMillis());

        // 觸發生成事件效果
        triggerGenerationEffects(world, structure);

        StarscriptConfig.debug("DelayedGenerationManager", "Structure generated: " + structure.getStructureId());
    }

    /**
     * 觸發生成事件效果
     */
    private static void triggerGenerationEffects(class_3218 world, DelayedStructure structure) {
        // Every effect is optional. Without an "effects" object, generation only records the
        // timestamp and logs.
        JsonObject generationData = structure.getGenerationData();

        // 效果
        if (generationData.has("effects")) {
            JsonObject effects = generationData.getAsJsonObject("effects");
            class_2338 pos = structure.getPosition();

            // 播放音效
            if (effects.has("sound")) {
                String soundId = effects.get("sound").getAsString();
                // Volume and pitch default to 1.0 when absent.
                float volume = effects.has("volume") ? effects.get("volume").getAsFloat() : 1.0f;
                float pitch = effects.has("pitch") ? effects.get("pitch").getAsFloat() : 1.0f;

                // A lookup that throws is logged as an invalid sound, and a null result is skipped
                // without playing anything.
                try {
                    class_3414 sound = class_7923.field_41172.method_63535(class_2960.method_60654(soundId));
                    if (sound != null) {
                        world.method_8396(null, pos, sound, class_3419.field_15245, volume, pitch);
                    }
                } catch (Exception e) {
                    StarscriptConfig.warn("DelayedGenerationManager", "Invalid sound: " + soundId);
                }
            }

            // 生成粒子
            if (effects.has("particles")) {
                String particleType = effects.get("particles").getAsString();
                // The count defaults to 50, and zero or a negative value spawns nothing.
                int count = effects.has("particle_count") ? effects.get("particle_count").getAsInt() : 50;

                try {
                    class_2394 particle = getParticleType(particleType);
                    for (int i = 0; i < count; i++) {
                        // The first and third offsets subtract 0.5 before the scaling by 10, but
                        // the second is only scaled, so the spread is not symmetric on that axis.
                        double offsetX = (world.field_9229.method_43058() - 0.5) * 10;
                        double offsetY = world.field_9229.method_43058() * 10;
                        double offsetZ = (world.field_9229.method_43058() - 0.5) * 10;

                        world.method_65096(particle,
                            pos.method_10263() + offsetX, pos.method_10264() + offsetY, pos.method_10260() + offsetZ,
                            1, 0, 0.1, 0, 0.1);
                    }
                } catch (Exception e) {
                    StarscriptConfig.warn("DelayedGenerationManager", "Invalid particle: " + particleType);
                }
            }

            // 螢幕震動 - 發送網絡封包給範圍內的玩家
            if (effects.has("screenshake") && effects.get("screenshake").getAsBoolean()) {
                // Defaults are intensity 3.0, duration 60 and radius 50.
                float intensity = effects.has("intensity") ? effects.get("intensity").getAsFloat() : 3.0f;
                int duration = effects.has("duration") ? effects.get("duration").getAsInt() : 60;
                double radius = effects.has("radius") ? effects.get("radius").getAsDouble() : 50.0;

                // 遍歷範圍內的玩家并发送震动封包
                for (class_3222 player : world.method_18456()) {
                    // The result is compared with radius squared, so the default radius 50 gives
                    // 2500, which avoids a square root. A player exactly at the radius still gets
                    // the packet.
                    if (player.method_5649(pos.method_10263(), pos.method_10264(), pos.method_10260()) <= radius * radius) {
                        SimpleScreenshakePayload payload = new SimpleScreenshakePayload(duration, intensity);
                        ServerPlayNetworking.send(player, payload);
                    }
                }
            }
        }
    }

    /**
     * 獲取粒子類型
     */
    public static class_2394 getParticleType(String particleId) {
        class_2400 particleOption;
        // The id is lowercased, so "Flame" and "MINECRAFT:FLAME" both match. Each effect accepts
        // both the bare and the "minecraft:" form, and any other id falls through to the default.
        switch (particleId.toLowerCase()) {
            case "minecraft:portal":
            case "portal":
                particleOption = class_2398.field_11214;
                break;
            case "minecraft:explosion":
            case "explosion":
                particleOption = class_2398.field_11236;
                break;
            case "minecraft:flame":
            case "flame":
                particleOption = class_2398.field_11240;
                break;
            case "minecraft:smoke":
            case "smoke":
                particleOption = class_2398.field_11251;
                break;
            case "minecraft:soul":
            case "soul":
                particleOption = class_2398.field_23114;
                break;
            case "minecraft:enchant":
            case "enchant":
                particleOption = class_2398.field_11215;
                break;
            default:
                particleOption = class_2398.field_11207;
                break;
        }
        return particleOption;
    }

    /**
     * 檢查結構是否已生成
     */
    public static boolean isGenerated(String storyId, String structureId) {
        // Reads only the key map, so it agrees with saved and loaded data even when no structure
        // is registered.
        String key = storyId + ":" + structureId;
        return GENERATED_STRUCTURES.containsKey(key);
    }

    /**
     * 獲取結構生成時間
     */
    public static long getGenerationTimestamp(String storyId, String structureId) {
        String key = storyId + ":" + structureId;
        // Returns 0 for a structure that has never been generated.
        return GENERATED_STRUCTURES.getOrDefault(key, 0L);
    }

    /**
     * 重置結構生成狀態
     */
    public static void resetStructure(String storyId, String structureId) {
        // Clears the flag on every entry with this id and removes the key, reopening both guards
        // in generateStructure so the structure can generate again.
        List<DelayedStructure> structures = DELAYED_STRUCTURES.get(storyId);
        if (structures != null) {
            for (DelayedStructure structure : structures) {
                if (structure.getStructureId().equals(structureId)) {
                    structure.setGenerated(false);
                }
            }
        }
        GENERATED_STRUCTURES.remove(storyId + ":" + structureId);
    }

    /**
     * 清空故事的所有延遲結構
     */
    public static void clearStoryStructures(String storyId) {
        DELAYED_STRUCTURES.remove(storyId);
        // The colon is part of the prefix, so clearing story "a" leaves keys such as "ab:tower"
        // alone.
        GENERATED_STRUCTURES.keySet().removeIf(key -> key.startsWith(storyId + ":"));
    }

    /**
     * 清空所有數據
     */
    public static void clearAll() {
        DELAYED_STRUCTURES.clear();
        GENERATED_STRUCTURES.clear();
    }

    /**
     * 保存延遲結構生成數據到 JSON
     */
    public static JsonObject saveData(String storyId) {
        // Produces a flat object mapping each structure id to its timestamp. Registrations
        // themselves are not saved.
        JsonObject data = new JsonObject();

        // 保存已生成的結構
        for (Map.Entry<String, Long> entry : GENERATED_STRUCTURES.entrySet()) {
            if (entry.getKey().startsWith(storyId + ":")) {
                // Strips the story prefix, so the key "quest:tower" is saved under "tower".
                String structureId = entry.getKey().substring((storyId + ":").length());
                data.addProperty(structureId, entry.getValue());
            }
        }

        return data;
    }

    /**
     * 從 JSON 加載延遲結構生成數據
     */
    public static void loadData(String storyId, JsonObject data) {
        // Every value must be numeric. Keys go into the map even when no structure with that id is
        // registered, which still blocks later generation.
        for (String structureId : data.keySet()) {
            long timestamp = data.get(structureId).getAsLong();
            GENERATED_STRUCTURES.put(storyId + ":" + structureId, timestamp);

            // 標記目標結構為已生成狀態
            List<DelayedStructure> structures = DELAYED_STRUCTURES.get(storyId);
            // Only structures already registered get their flag set, but the key written above is
            // enough for generateStructure to skip them.
            if (structures != null) {
                for (DelayedStructure structure : structures) {
                    if (structure.getStructureId().equals(structureId)) {
                        structure.setGenerated(true);
                    }
                }
            }
        }
    }
}
