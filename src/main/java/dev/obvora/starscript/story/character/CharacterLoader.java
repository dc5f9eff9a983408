/*
 * Reads character definitions from JSON resources into a static registry keyed by character id.
 * loadCharacters empties the registry, turns each JSON file returned for the characters directory
 * into a StoryCharacter through parseCharacter and stores it. getCharacter and getAllCharacters
 * then read from the same map, so before the first load they see nothing, and after a reload they
 * see only the latest load.
 */
package dev.obvora.starscript.story.character;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dev.obvora.starscript.Starscript;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public class CharacterLoader {
    private static final Gson GSON = new Gson();
    private static final Map<String, StoryCharacter> characters = new HashMap<>();

    public static void loadCharacters(class_3300 resourceManager) {
        // Clearing first means a reload drops characters whose files are gone instead of keeping
        // stale entries.
        characters.clear();

        // Find all character JSON files
        String directory = "characters";
        // The filter keeps only entries whose method_12832 string ends in .json, so other files in
        // the directory are ignored.
        Map<class_2960, class_3298> resources = resourceManager.method_14488(
                directory,
                path -> path.method_12832().endsWith(".json")
        );

        for (Map.Entry<class_2960, class_3298> entry : resources.entrySet()) {
            // Each file has its own try block, so a malformed file, an empty one (Gson then yields
            // null and json.get fails) or one without an id is logged and skipped while the rest
            // still load.
            try (InputStreamReader reader = new InputStreamReader(entry.getValue().method_14482())) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                StoryCharacter character = parseCharacter(json);

                if (character != null) {
                    // A repeated id overwrites the earlier entry, so whichever file the loop
                    // reaches last wins.
                    characters.put(character.getId(), character);
                    Starscript.LOGGER.info("Loaded character: {}", character.getId());
                }
            } catch (Exception e) {
                Starscript.LOGGER.error("Failed to load character: {}", entry.getKey(), e);
            }
        }

        Starscript.LOGGER.info("Loaded {} characters", characters.size());
    }

    private static StoryCharacter parseCharacter(JsonObject json) {
        // The id is required: when it is absent, json.get returns null and getAsString throws,
        // which the caller's catch reports as a failed load.
        String id = json.get("id").getAsString();
        String displayName = json.has("name") ? json.get("name").getAsString() : id;
        String color = json.has("color") ? json.get("color").getAsString() : null;
        String portrait = json.has("portrait") ? json.get("portrait").getAsString() : null;
        String skinSource = json.has("skin_source") ? json.get("skin_source").getAsString() : null;
        String skinValue = json.has("skin_value") ? json.get("skin_value").getAsString() : null;
        boolean use3DModel = json.has("use_3d_model") ? json.get("use_3d_model").getAsBoolean() : false;

        // A character with a skin always uses the 3D model
        if (skinSource != null && skinValue != null && !use3DModel) {
            // Giving both skin_source and skin_value overrides an explicit use_3d_model of false;
            // an empty skin_value still triggers this even though hasSkin would then report no
            // skin.
            use3DModel = true;
        }

        return new StoryCharacter(id, displayName, color, portrait, skinSource, skinValue, use3DModel);
    }

    public static StoryCharacter getCharacter(String id) {
        Starscript.LOGGER.info("[CharacterLoader] getCharacter called for ID: {}", id);
        Starscript.LOGGER.info("[CharacterLoader] Total characters loaded: {}", characters.size());
        Starscript.LOGGER.info("[CharacterLoader] Available character IDs: {}", characters.keySet());
        StoryCharacter character = characters.get(id);
        if (character != null) {
            Starscript.LOGGER.info("[CharacterLoader] Found character: {} (Display: {})", character.getId(), character.getDisplayName());
            Starscript.LOGGER.info("[CharacterLoader] Character has skin: {}", character.hasSkin());
            if (character.hasSkin()) {
                Starscript.LOGGER.info("[CharacterLoader] Skin source: {}, value: {}", character.getSkinSource(), character.getSkinValue());
            }
        } else {
            Starscript.LOGGER.warn("[CharacterLoader] Character not found for ID: {}", id);
        }
        return character;
    }

    public static Map<String, StoryCharacter> getAllCharacters() {
        // Callers get a copy, so they cannot add or remove registry entries, but the
        // StoryCharacter objects inside are the same instances.
        return new HashMap<>(characters);
    }
}
