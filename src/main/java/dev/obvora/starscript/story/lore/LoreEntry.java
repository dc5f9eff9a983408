package dev.obvora.starscript.story.lore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single piece of lore in the game.
 * Can be pages, memories, inscriptions, or documents that reveal the game's narrative.
 */
public class LoreEntry {

    /**
     * Types of lore content
     */
    public enum LoreType {
        /**
         * Each type pairs a label with a § formatting code that is prefixed to titles, so the
         * title shows in that type's colour.
         */
        PAGE("Page", "§e"),          // Written pages or documents
        MEMORY("Memory", "§b"),      // Recovered memories
        VISION("Vision", "§5"),      // Visions or prophecies
        DOCUMENT("Document", "§f"),  // In-world documents
        INSCRIPTION("Inscription", "§6"); // Carved or written inscriptions

        private final String displayName;
        private final String colorCode;

        LoreType(String displayName, String colorCode) {
            this.displayName = displayName;
            this.colorCode = colorCode;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getColorCode() {
            return colorCode;
        }

        public String getFormattedName() {
            return colorCode + displayName;
        }

        public static LoreType fromString(String str) {
            // A null, unknown or misspelled type falls back to PAGE rather than failing, so a bad
            // "type" in the data still loads as a page.
            if (str == null) return PAGE;

            // Matching is case-insensitive and accepts short forms, so "DOC", "doc" and "Document"
            // all give DOCUMENT.
            return switch (str.toLowerCase()) {
                case "page" -> PAGE;
                case "memory", "mem" -> MEMORY;
                case "vision", "vis" -> VISION;
                case "document", "doc" -> DOCUMENT;
                case "inscription", "inscr" -> INSCRIPTION;
                default -> PAGE;
            };
        }
    }

    private final String id;
    private final String title;
    private final LoreType type;
    private final List<String> content;
    private final String category;
    private final int unlockOrder;
    private final String discoveryMethod; // e.g. "trigger" or "proximity"
    private final JsonObject discoveryData; // Extra data for the discovery method

    /**
     * Creates a lore entry.
     *
     * @param id Unique identifier for this lore
     * @param title Display title shown to players
     * @param type Type of lore (page, memory, etc.)
     * @param content List of lines/paragraphs of content
     * @param category Category for grouping in the journal
     * @param unlockOrder Sort order for discovered entries
     * @param discoveryMethod How the lore is discovered
     * @param discoveryData Additional data for discovery method
     */
    public LoreEntry(String id, String title, LoreType type, List<String> content,
                     String category, int unlockOrder, String discoveryMethod, JsonObject discoveryData) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.content = content;
        // A null category or discovery method gets the same defaults that fromJson applies, so
        // entries built directly behave like those parsed from JSON.
        this.category = category != null ? category : "General";
        this.unlockOrder = unlockOrder;
        this.discoveryMethod = discoveryMethod != null ? discoveryMethod : "trigger";
        this.discoveryData = discoveryData;
    }

    /**
     * Gets the lore ID.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the display title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the lore type.
     */
    public LoreType getType() {
        return type;
    }

    /**
     * Gets the content lines.
     */
    public List<String> getContent() {
        return content;
    }

    /**
     * Gets the category.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Gets the unlock order.
     */
    public int getUnlockOrder() {
        return unlockOrder;
    }

    /**
     * Gets the discovery method.
     */
    public String getDiscoveryMethod() {
        return discoveryMethod;
    }

    /**
     * Gets discovery data.
     */
    public JsonObject getDiscoveryData() {
        return discoveryData;
    }

    /**
     * Gets a formatted title with type color.
     */
    public String getFormattedTitle() {
        return type.getColorCode() + title;
    }

    /**
     * Creates a LoreEntry from JSON.
     */
    public static LoreEntry fromJson(String id, JsonObject json) {
        // Title defaults to the lore ID, so an entry without a title still shows something
        // readable.
        String title = json.has("title") ? json.get("title").getAsString() : id;
        LoreType type = json.has("type") ? LoreType.fromString(json.get("type").getAsString()) : LoreType.PAGE;

        List<String> content = new ArrayList<>();
        if (json.has("content")) {
            JsonArray contentArray = json.getAsJsonArray("content");
            for (int i = 0; i < contentArray.size(); i++) {
                content.add(contentArray.get(i).getAsString());
            }
        }

        String category = json.has("category") ? json.get("category").getAsString() : "General";
        int unlockOrder = json.has("unlock_order") ? json.get("unlock_order").getAsInt() : 0;
        String discoveryMethod = json.has("discovery_method") ?
            json.get("discovery_method").getAsString() : "trigger";

        // An absent discovery_data becomes an empty object, never null, so callers can call has()
        // on it without a null check.
        JsonObject discoveryData = json.has("discovery_data") ?
            json.getAsJsonObject("discovery_data") : new JsonObject();

        return new LoreEntry(id, title, type, content, category, unlockOrder, discoveryMethod, discoveryData);
    }

    /**
     * Converts to JSON format.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", title);
        // The type is written as its enum name, for example "MEMORY"; fromString reads that back
        // case-insensitively, so a round trip keeps the type.
        json.addProperty("type", type.name());
        json.addProperty("category", category);
        json.addProperty("unlock_order", unlockOrder);
        json.addProperty("discovery_method", discoveryMethod);

        JsonArray contentArray = new JsonArray();
        for (String line : content) {
            contentArray.add(line);
        }
        json.add("content", contentArray);

        // Entries from fromJson always have discovery data; this check only matters for entries
        // built directly with null.
        if (discoveryData != null) {
            json.add("discovery_data", discoveryData);
        }

        return json;
    }

    @Override
    public String toString() {
        return "LoreEntry{id='" + id + "', title='" + title + "', type=" + type + "}";
    }
}
