package dev.obvora.starscript.client.character;

import com.mojang.authlib.GameProfile;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.story.character.StoryCharacter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_7532;

/**
 * Holds static caches keyed by character id; they live until clearCache is called and are not
 * synchronized, so all access is expected from one thread.
 */
public class CharacterRenderer {
    
    // Cache for character skins
    private static final Map<String, class_640> SKIN_CACHE = new HashMap<>();
    /**
     * Filled only through getOrCreatePlayerEntity; entries are never replaced, only dropped by
     * clearCache.
     */
    private static final Map<String, class_742> PLAYER_ENTITY_CACHE = new HashMap<>();
    
    /**
     * Renders a character's head in 2D or 3D mode.
     */
    public static void renderCharacterHead(class_332 context, StoryCharacter character, int x, int y, int size) {
        Starscript.LOGGER.info("[CHAR-RENDER] ==========================================");
        Starscript.LOGGER.info("[CHAR-RENDER] renderCharacterHead() CALLED!");
        Starscript.LOGGER.info("[CHAR-RENDER] Position: ({}, {}) Size: {}", x, y, size);
        
        if (character == null) {
            Starscript.LOGGER.warn("[CHAR-RENDER] Character is null!");
            return;
        }
        
        Starscript.LOGGER.debug("[CHAR-RENDER] Rendering character: {} use3D={} hasSkin={}", 
            character.getId(), character.isUse3DModel(), character.hasSkin());
        
        // Try 3D model first if enabled
        if (character.isUse3DModel()) {
            Starscript.LOGGER.debug("[CHAR-RENDER] Attempting 3D model rendering");
            // render3DPlayerModel always throws, so with use3D set every call logs and then falls
            // through to the 2D path below.
            try {
                // Try to render 3D model
                render3DPlayerModel(context, character, x, y, size);
                Starscript.LOGGER.debug("[CHAR-RENDER] 3D rendering completed");
                return;
            } catch (Exception e) {
                Starscript.LOGGER.debug("[CHAR-RENDER] 3D rendering not available, using 2D fallback");
            }
        }
        
        Starscript.LOGGER.debug("[CHAR-RENDER] Using 2D skin rendering");
        // May return null when no local player entry and no listed players exist, for example
        // before joining a world.
        class_640 skin = getCharacterSkin(character);
        
        if (skin != null) {
            // Render 2D head from the entry's skin textures
            class_7532.method_52722(context, skin.method_52810(), x, y, size);
        } else {
            // No skin available, render colored placeholder
            Starscript.LOGGER.warn("[CHAR-RENDER] No skin textures available for: {}, rendering placeholder", character.getId());
            renderPlaceholder(context, character, x, y, size);
        }
    }
    
    /**
     * Renders a colored placeholder when no skin is available.
     */
    private static void renderPlaceholder(class_332 context, StoryCharacter character, int x, int y, int size) {
        // Default color
        int color = 0xFF444444; // Dark gray
        
        // Try to parse character color
        try {
            String hexColor = character.getColor();
            if (hexColor != null && hexColor.startsWith("#")) {
                // Only the low 24 bits matter after OR-ing in full alpha, so "#FF8800" becomes
                // 0xFFFF8800; a non-hex string throws and keeps the default gray.
                color = 0xFF000000 | Integer.parseInt(hexColor.substring(1), 16);
            }
        } catch (Exception e) {
            // Use default color
        }
        
        // Draw colored square
        context.method_25294(x, y, x + size, y + size, color);
        
        // Draw border
        int borderColor = 0xFF888888; // Light gray
        // The four 1-pixel borders are drawn over the filled square, so they sit inside the
        // size-by-size area rather than around it.
        context.method_25294(x, y, x + size, y + 1, borderColor); // Top
        context.method_25294(x, y, x + 1, y + size, borderColor); // Left
        context.method_25294(x + size - 1, y, x + size, y + size, borderColor); // Right
        context.method_25294(x, y + size - 1, x + size, y + size, borderColor); // Bottom
        
        // Draw first letter of display name
        class_310 client = class_310.method_1551();
        String displayName = character.getDisplayName();
        if (displayName != null && !displayName.isEmpty()) {
            // Strip formatting codes
            String cleanName = displayName.replaceAll("\u00a7.", "");
            if (!cleanName.isEmpty()) {
                String initial = cleanName.substring(0, 1).toUpperCase();
                int textX = x + size / 2 - client.field_1772.method_1727(initial) / 2;
                // Subtracting 4 centers text whose glyphs are about 8 pixels tall.
                int textY = y + size / 2 - 4; // Center vertically (approx)
                
                context.method_51433(client.field_1772, initial, textX, textY, 0xFFFFFFFF, false);
            }
        }
    }
    
    /**
     * Renders a 3D player model; currently always throws so callers fall back to 2D.
     */
    private static void render3DPlayerModel(class_332 context, StoryCharacter character, int x, int y, int size) {
        Starscript.LOGGER.debug("[3D-RENDER] 3D rendering temporarily disabled, using 2D fallback");
        throw new RuntimeException("3D rendering not yet available for MC 1.21.11");
    }
    
    /**
     * Gets or creates a cached player entity for 3D rendering.
     */
    private static class_742 getOrCreatePlayerEntity(StoryCharacter character, class_638 world) {
        // Entities are cached by character id only, so a later skin change for the same id is not
        // seen until clearCache runs.
        String key = character.getId();
        
        class_742 entity = PLAYER_ENTITY_CACHE.get(key);
        if (entity != null) {
            return entity;
        }
        
        // Create new player entity
        entity = createPlayerEntity(character, world);
        
        if (entity != null) {
            PLAYER_ENTITY_CACHE.put(key, entity);
        }
        
        return entity;
    }
    
    /**
     * Creates a new player entity for rendering.
     */
    private static class_742 createPlayerEntity(StoryCharacter character, class_638 world) {
        class_310 client = class_310.method_1551();
        
        // Get skin source for GameProfile
        String name = character.hasSkin() ? character.getSkinValue() : character.getId();
        
        // Create GameProfile with skin-related UUID
        UUID uuid = resolveUUID(name, client);
        GameProfile profile = new GameProfile(uuid, name);
        
        return new class_742(world, profile) {
            @Override
            public boolean method_7325() {
                return false;
            }
            
            @Override
            public boolean method_68878() {
                return false;
            }
            
        };
    }
    
    /**
     * Resolves a UUID for the given player name.
     */
    private static UUID resolveUUID(String name, class_310 client) {
        // Match the local player first
        if (client.field_1724 != null && client.field_1724.method_5477().getString().equalsIgnoreCase(name)) {
            // Reuses the real UUID so a profile for the local player matches that player's
            // account.
            return client.field_1724.method_5667();
        }
        
        // Check player list for match
        if (client.method_1562() != null) {
            for (class_640 entry : client.method_1562().method_2880()) {
                if (entry.method_2966().name().equalsIgnoreCase(name)) {
                    return entry.method_2966().id();
                }
            }
        }
        
        // Fallback: generate offline UUID
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }
    
    /**
     * Gets the skin for a character, with caching.
     */
    private static class_640 getCharacterSkin(StoryCharacter character) {
        String key = character.getId();
        // containsKey is used instead of a null check because null results are cached too, so a
        // miss with no players is not retried until clearCache.
        if (SKIN_CACHE.containsKey(key)) {
            return SKIN_CACHE.get(key);
        }
        
        class_640 skin = null;
        
        // Try custom skin first
        if (character.hasSkin() && "player".equalsIgnoreCase(character.getSkinSource())) {
            // Only skin source "player" is looked up by name; any other source falls through to
            // the default entry.
            skin = getPlayerSkin(character.getSkinValue());
        }
        
        // Fallback to the default skin entry
        if (skin == null) {
            skin = getDefaultSkinEntry(character.getId());
        }
        
        SKIN_CACHE.put(key, skin);
        return skin;
    }
    
    /**
     * Gets a player's skin from the player list.
     */
    private static class_640 getPlayerSkin(String name) {
        class_310 client = class_310.method_1551();
        
        Starscript.LOGGER.debug("[SKIN] Looking for player skin: {}", name);
        
        // If it's the current player, use the current player's skin entry
        if (client.field_1724 != null && 
            client.field_1724.method_5477().getString().equalsIgnoreCase(name)) {
            
            // The player-list handler is dereferenced without a null check here, unlike the loop
            // below.
            class_640 entry = client.method_1562().method_2871(client.field_1724.method_5667());
            if (entry != null) {
                Starscript.LOGGER.debug("[SKIN] Found current player skin for: {}", name);
                return entry;
            }
        }
        
        // Look for exact name match in player list
        if (client.method_1562() != null) {
            for (class_640 entry : client.method_1562().method_2880()) {
                if (entry.method_2966().name().equalsIgnoreCase(name)) {
                    Starscript.LOGGER.debug("[SKIN] Found exact match in player list for: {}", name);
                    return entry;
                }
            }
            
            // If no exact match and it's "steve" or "alex", use fallback
            if (name.equalsIgnoreCase("steve") || name.equalsIgnoreCase("alex")) {
                Collection<class_640> playerList = client.method_1562().method_2880();
                if (!playerList.isEmpty()) {
                    Starscript.LOGGER.debug("[SKIN] Using fallback player skin for: {}", name);
                    return playerList.iterator().next();
                }
            }
        }
        
        Starscript.LOGGER.debug("[SKIN] No player list entry found for: {}, trying default", name);
        // Returns the local player's entry if present, so an unknown name still shows that
        // player's skin.
        return getDefaultSkinEntry(name);
    }
    
    /**
     * Gets a fallback skin entry: the current player's, else the first listed player's.
     */
    private static class_640 getDefaultSkinEntry(String nameHint) {
        class_310 client = class_310.method_1551();
        
        // Use the current player's skin as the primary fallback
        if (client.field_1724 != null && client.method_1562() != null) {
            class_640 clientEntry = client.method_1562().method_2871(client.field_1724.method_5667());
            if (clientEntry != null) {
                return clientEntry;
            }
        }
        
        // Fallback: try to find any player in the connection
        if (client.method_1562() != null) {
            Collection<class_640> playerList = client.method_1562().method_2880();
            if (!playerList.isEmpty()) {
                return playerList.iterator().next();
            }
        }
        
        return null;
    }
    
    /**
     * Clears cached data.
     */
    public static void clearCache() {
        SKIN_CACHE.clear();
        PLAYER_ENTITY_CACHE.clear();
    }
}
