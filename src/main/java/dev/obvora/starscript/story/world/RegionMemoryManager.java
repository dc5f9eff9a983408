/*
 * Tracks named regions for each story, each with a centre, a radius, a state string and a
 * key/value data map, and answers lookups by id or by position. Regions are registered from JSON,
 * changed through setRegionState and setRegionData, and round-tripped by saveData and loadData.
 * One static map nested by story and then region id holds everything. loadData only updates
 * regions that are already registered, so registration must come first.
 */
package dev.obvora.starscript.story.world;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2338;

/**
 * 區域狀態記憶管理器
 * 記錄特定區域的狀態變化
 */
public class RegionMemoryManager {

    // 區域狀態: storyId -> Map<regionId, RegionState>
    private static final Map<String, Map<String, RegionState>> REGION_STATES = new HashMap<>();

    /**
     * 區域狀態數據
     */
    public static class RegionState {
        private final String regionId; // 區域ID
        private final String storyId; // 故事ID
        private final class_2338 position; // 中心位置
        private final int radius; // 影響半徑
        private String currentState; // 當前狀態 (默認 pristine)
        /**
         * Values are whatever callers pass. Registration and loading store JSON elements, but
         * setRegionData accepts any object.
         */
        private final Map<String, Object> stateData; // 狀態數據
        /**
         * Each setState and setData call resets this to the current time, and loadData writes the
         * saved value back directly.
         */
        private long lastModified; // 最後修改時間戳(毫秒)

        public RegionState(String regionId, String storyId, class_2338 position, int radius, String initialState) {
            this.regionId = regionId;
            this.storyId = storyId;
            this.position = position;
            this.radius = radius;
            this.currentState = initialState;
            this.stateData = new HashMap<>();
            this.lastModified = System.currentTimeMillis();
        }

        // Getters
        public String getRegionId() { return regionId; }
        public String getStoryId() { return storyId; }
        public class_2338 getPosition() { return position; }
        public int getRadius() { return radius; }
        public String getCurrentState() { return currentState; }
        /**
         * Returns the live map, so writing through it skips the lastModified update that setData
         * performs.
         */
        public Map<String, Object> getStateData() { return stateData; }
        public long getLastModified() { return lastModified; }

        public void setState(String newState) {
            this.currentState = newState;
            this.lastModified = System.currentTimeMillis();
        }

        public void setData(String key, Object value) {
            this.stateData.put(key, value);
            this.lastModified = System.currentTimeMillis();
        }

        public Object getData(String key) {
            return stateData.get(key);
        }

        /**
         * 檢查位置是否在此區域內
         */
        public boolean isInRegion(class_2338 pos) {
            // The value is compared with radius squared, so radius 50 gives 2500, and a position
            // exactly on the boundary counts as inside.
            return this.position.method_10262(pos) <= radius * radius;
        }
    }

    /**
     * 註冊區域
     */
    public static void registerRegions(String storyId, JsonArray regionsArray) {
        // A null or empty array returns before any map is created for the story.
        if (regionsArray == null || regionsArray.isEmpty()) return;

        // Registering the same story again merges into its map, and a repeated region id replaces
        // the earlier region along with its state and data.
        Map<String, RegionState> regions = REGION_STATES.computeIfAbsent(storyId, k -> new HashMap<>());

        for (int i = 0; i < regionsArray.size(); i++) {
            JsonObject regionJson = regionsArray.get(i).getAsJsonObject();

            String regionId = regionJson.get("id").getAsString();

            // 解析位置
            JsonArray posArray = regionJson.getAsJsonArray("position");
            class_2338 pos = new class_2338(
                posArray.get(0).getAsInt(),
                posArray.get(1).getAsInt(),
                posArray.get(2).getAsInt()
            );

            // Defaults are radius 50 and state "pristine".
            int radius = regionJson.has("radius") ? regionJson.get("radius").getAsInt() : 50;
            String initialState = regionJson.has("initial_state") ?
                regionJson.get("initial_state").getAsString() : "pristine";

            RegionState region = new RegionState(regionId, storyId, pos, radius, initialState);

            // 初始數據
            if (regionJson.has("state_data")) {
                JsonObject stateData = regionJson.getAsJsonObject("state_data");
                for (String key : stateData.keySet()) {
                    // Values are stored as JSON elements, as loadData restores them.
                    region.setData(key, stateData.get(key));
                }
            }

            regions.put(regionId, region);
            StarscriptConfig.debug("RegionMemoryManager", "Registered region: " + regionId +
                " at " + pos + " for story " + storyId);
        }

        // Counts every region the story holds, not just this batch.
        StarscriptConfig.info("RegionMemoryManager", "Registered " + regions.size() + " regions for story " + storyId);
    }

    /**
     * 獲取區域狀態
     */
    public static RegionState getRegionState(String storyId, String regionId) {
        // Returns null for an unknown story or an unknown region alike.
        Map<String, RegionState> regions = REGION_STATES.get(storyId);
        if (regions == null) return null;
        return regions.get(regionId);
    }

    /**
     * 設置區域狀態
     */
    public static void setRegionState(String storyId, String regionId, String newState) {
        // An unknown story or region is ignored silently, without logging or throwing.
        RegionState region = getRegionState(storyId, regionId);
        if (region != null) {
            region.setState(newState);
            StarscriptConfig.info("RegionMemoryManager", "Region " + regionId + " state changed to: " + newState);

            // 觸發狀態變化事件
            triggerRegionStateChange(storyId, regionId, newState);
        }
    }

    /**
     * 設置區域數據
     */
    public static void setRegionData(String storyId, String regionId, String key, Object value) {
        RegionState region = getRegionState(storyId, regionId);
        if (region != null) {
            region.setData(key, value);
        }
    }

    /**
     * 獲取區域數據
     */
    public static Object getRegionData(String storyId, String regionId, String key) {
        RegionState region = getRegionState(storyId, regionId);
        if (region != null) {
            return region.getData(key);
        }
        return null;
    }

    /**
     * 查找位置所屬的區域
     */
    public static RegionState findRegionAtPosition(String storyId, class_2338 pos) {
        Map<String, RegionState> regions = REGION_STATES.get(storyId);
        if (regions == null) return null;

        // When regions overlap, the first match in HashMap iteration order wins, and that order is
        // unspecified.
        for (RegionState region : regions.values()) {
            if (region.isInRegion(pos)) {
                return region;
            }
        }
        return null;
    }

    /**
     * 獲取故事的所有區域
     */
    public static Map<String, RegionState> getStoryRegions(String storyId) {
        // An unknown story gets a fresh empty map that is not stored, so adding to it registers
        // nothing. A known story gets its live map.
        return REGION_STATES.getOrDefault(storyId, new HashMap<>());
    }

    /**
     * 觸發區域狀態變化事件 (目前只記錄日誌)
     */
    private static void triggerRegionStateChange(String storyId, String regionId, String newState) {
        StarscriptConfig.debug("RegionMemoryManager", "Region state change event: " +
            regionId + " -> " + newState);
    }

    /**
     * 清空故事的所有區域
     */
    public static void clearStoryRegions(String storyId) {
        REGION_STATES.remove(storyId);
    }

    /**
     * 清空所有數據
     */
    public static void clearAll() {
        REGION_STATES.clear();
    }

    /**
     * 保存區域狀態數據到 JSON
     */
    public static JsonObject saveData(String storyId) {
        // Output maps each region id to an object with "state", "lastModified" and "stateData".
        JsonObject data = new JsonObject();

        Map<String, RegionState> regions = REGION_STATES.get(storyId);
        if (regions != null) {
            for (Map.Entry<String, RegionState> entry : regions.entrySet()) {
                JsonObject regionData = new JsonObject();
                RegionState region = entry.getValue();

                regionData.addProperty("state", region.getCurrentState());
                regionData.addProperty("lastModified", region.getLastModified());

                // 保存狀態數據
                JsonObject stateDataJson = new JsonObject();
                for (Map.Entry<String, Object> dataEntry : region.getStateData().entrySet()) {
                    // Every value is saved as JSON (a JSON element as itself), as loadData reads it back.
                    stateDataJson.add(dataEntry.getKey(), new Gson().toJsonTree(dataEntry.getValue()));
                }
                regionData.add("stateData", stateDataJson);

                data.add(entry.getKey(), regionData);
            }
        }

        return data;
    }

    /**
     * 從 JSON 加載區域狀態數據
     */
    public static void loadData(String storyId, JsonObject data) {
        // A story with no registered regions loads nothing, and region ids in the data that are
        // not registered are skipped.
        Map<String, RegionState> regions = REGION_STATES.get(storyId);
        if (regions == null) return;

        for (String regionId : data.keySet()) {
            RegionState region = regions.get(regionId);
            if (region != null) {
                JsonObject regionData = data.getAsJsonObject(regionId);

                if (regionData.has("state")) {
                    // setState stamps the current time; the saved lastModified is put back below.
                    region.setState(regionData.get("state").getAsString());
                }

                if (regionData.has("stateData")) {
                    JsonObject stateData = regionData.getAsJsonObject("stateData");
                    for (String key : stateData.keySet()) {
                        // Saved keys overwrite matching entries, and keys missing from the data
                        // keep their registered values.
                        region.setData(key, stateData.get(key));
                    }
                }

                if (regionData.has("lastModified")) {
                    // The field is written directly because setState and setData stamp the current
                    // time. It must stay after them so the saved time wins.
                    region.lastModified = regionData.get("lastModified").getAsLong();
                }
            }
        }
    }
}
