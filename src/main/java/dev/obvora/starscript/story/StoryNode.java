/*
 * Holds one story node read from JSON: text lines, start and completion actions, triggers,
 * choices, requirement strings, objectives, speaker and display options. fromJson reads the object
 * key by key, using empty lists or defaults for absent keys, and passes everything to the
 * constructor. The constructor also swaps a null GUI style, text effect, objective list or text
 * mode for a default. toJson always writes id, type and text, and writes other fields only when
 * non-empty or different from those defaults, under the same key names. The nested GuiStyle
 * repeats this read, default and write pattern for layout strings and packed integer colors.
 */
package dev.obvora.starscript.story;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A story node containing dialogue or events
 */
public class StoryNode {
    /**
     * Required: fromJson calls getAsString on json.get("id") directly, so a node object without an
     * "id" key cannot be parsed.
     */
    private final String id;
    /**
     * fromJson supplies "dialogue" when the key is absent, but the constructor stores whatever it
     * is given, null included.
     */
    private final String type; // "dialogue" by default
    /**
     * One entry per line; fromJson wraps a lone JSON string into a one-element list.
     */
    private final List<String> text;
    private final List<StoryAction> onStart;
    private final List<StoryAction> onComplete;
    private final List<StoryTrigger> triggers;
    private final List<StoryChoice> choices; // Player choices
    /**
     * Raw requirement strings kept in file order; this class stores them and writes them back
     * without interpreting them.
     */
    private final List<String> requires; // Flag/completion requirements
    /**
     * Never null after construction, because a null argument becomes a default GuiStyle.
     */
    private final GuiStyle guiStyle; // Custom GUI styling
    private final List<String> objectives; // Objectives
    private final String speaker; // Name of character speaking
    /**
     * Never null after construction; null becomes "dialogue", and toJson omits the key when it
     * holds that value.
     */
    private final String textMode; // Text mode (default: "dialogue")
    private final String portraitPosition; // Portrait position, null if not set
    private final TextEffect textEffect; // Text effect
    /**
     * fromJson makes this true unless the JSON explicitly sets show_gui, and toJson writes the key
     * only when it is false.
     */
    private final boolean showGui; // Whether to show the dialogue GUI (default: true)
    private final boolean autoStartTrigger; // Whether this node starts automatically (default: false)

    /**
     * Only guiStyle, objectives, textMode and textEffect get defaults here. text, onStart,
     * onComplete, triggers, choices and requires are stored as passed, and toJson calls isEmpty on
     * or iterates each of them, so callers other than fromJson must pass non-null lists for
     * serialization to work.
     */
    public StoryNode(String id, String type, List<String> text,
                     List<StoryAction> onStart, List<StoryAction> onComplete,
                     List<StoryTrigger> triggers, List<StoryChoice> choices, List<String> requires,
                     GuiStyle guiStyle, List<String> objectives, String speaker,
                     String textMode, String portraitPosition, TextEffect textEffect, boolean showGui,
                     boolean autoStartTrigger) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.onStart = onStart;
        this.onComplete = onComplete;
        this.triggers = triggers;
        this.choices = choices;
        this.requires = requires;
        this.guiStyle = guiStyle != null ? guiStyle : new GuiStyle();
        this.objectives = objectives != null ? objectives : new ArrayList<>();
        this.speaker = speaker;
        this.textMode = textMode != null ? textMode : "dialogue";
        this.portraitPosition = portraitPosition;
        this.textEffect = textEffect != null ? textEffect : new TextEffect();
        this.showGui = showGui;
        this.autoStartTrigger = autoStartTrigger;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it are visible on
     * this node.
     */
    public List<String> getText() {
        return text;
    }

    public List<StoryAction> getOnStart() {
        return onStart;
    }

    public List<StoryAction> getOnComplete() {
        return onComplete;
    }

    public List<StoryTrigger> getTriggers() {
        return triggers;
    }

    public List<StoryChoice> getChoices() {
        return choices;
    }

    public List<String> getRequires() {
        return requires;
    }

    public GuiStyle getGuiStyle() {
        return guiStyle;
    }

    public List<String> getObjectives() {
        return objectives;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getTextMode() {
        return textMode;
    }

    public String getPortraitPosition() {
        return portraitPosition;
    }

    /**
     * True only for a non-null, non-empty speaker; a speaker of "" read from JSON is kept and
     * still written by toJson, but does not count here.
     */
    public boolean hasCharacter() {
        return speaker != null && !speaker.isEmpty();
    }

    public TextEffect getTextEffect() {
        return textEffect;
    }

    public boolean shouldShowGui() {
        return showGui;
    }

    public boolean isAutoStartTrigger() {
        return autoStartTrigger;
    }

    /**
     * Each list key, when present, must hold a JSON array. on_start, on_complete, triggers and
     * choices need an object per element, each handed to the matching fromJson, while requires and
     * objectives need string elements. Absent keys leave empty lists, so a node built here always
     * has non-null lists.
     */
    public static StoryNode fromJson(JsonObject json) {
        String id = json.get("id").getAsString();
        String type = json.has("type") ? json.get("type").getAsString() : "dialogue";

        // Parse text
        List<String> text = new ArrayList<>();
        // text may be a single string or an array of strings; for example "text": "Hi" and "text":
        // ["Hi"] both yield the list [Hi].
        if (json.has("text")) {
            JsonElement textElement = json.get("text");
            if (textElement.isJsonArray()) {
                for (JsonElement line : textElement.getAsJsonArray()) {
                    text.add(line.getAsString());
                }
            } else {
                text.add(textElement.getAsString());
            }
        }

        // Parse actions
        List<StoryAction> onStart = new ArrayList<>();
        // Elements are parsed in array order, and each must be a JSON object or getAsJsonObject
        // throws.
        if (json.has("on_start")) {
            for (JsonElement element : json.getAsJsonArray("on_start")) {
                onStart.add(StoryAction.fromJson(element.getAsJsonObject()));
            }
        }

        List<StoryAction> onComplete = new ArrayList<>();
        if (json.has("on_complete")) {
            for (JsonElement element : json.getAsJsonArray("on_complete")) {
                onComplete.add(StoryAction.fromJson(element.getAsJsonObject()));
            }
        }

        // Parse triggers
        List<StoryTrigger> triggers = new ArrayList<>();
        if (json.has("triggers")) {
            for (JsonElement element : json.getAsJsonArray("triggers")) {
                triggers.add(StoryTrigger.fromJson(element.getAsJsonObject()));
            }
        }

        // Parse choices
        List<StoryChoice> choices = new ArrayList<>();
        if (json.has("choices")) {
            for (JsonElement element : json.getAsJsonArray("choices")) {
                choices.add(StoryChoice.fromJson(element.getAsJsonObject()));
            }
        }

        // Parse requires
        List<String> requires = new ArrayList<>();
        if (json.has("requires")) {
            for (JsonElement element : json.getAsJsonArray("requires")) {
                requires.add(element.getAsString());
            }
        }

        // Parse GUI style
        GuiStyle guiStyle = null;
        // Left null when the key is absent so the constructor substitutes the default style.
        if (json.has("gui_style")) {
            guiStyle = GuiStyle.fromJson(json.getAsJsonObject("gui_style"));
        }

        // Parse objectives
        List<String> objectives = new ArrayList<>();
        if (json.has("objectives")) {
            for (JsonElement element : json.getAsJsonArray("objectives")) {
                objectives.add(element.getAsString());
            }
        }

        // Parse speaker
        String speaker = null;
        // A JSON null is treated like an absent key and leaves speaker null; any other value goes
        // through getAsString.
        if (json.has("speaker") && !json.get("speaker").isJsonNull()) {
            speaker = json.get("speaker").getAsString();
        }

        // Parse text mode
        String textMode = "dialogue";
        // Starts at the same "dialogue" default the constructor would apply, and an explicit JSON
        // null keeps it.
        if (json.has("text_mode") && !json.get("text_mode").isJsonNull()) {
            textMode = json.get("text_mode").getAsString();
        }

        // Parse portrait position
        String portraitPosition = null;
        if (json.has("portrait_position") && !json.get("portrait_position").isJsonNull()) {
            portraitPosition = json.get("portrait_position").getAsString();
        }

        // Reports both whether the key existed and the resolved value, which tells a missing
        // speaker apart from an explicit null or empty one.
        StarscriptConfig.debug("StoryNode", "Parsing node '" + id + "': speaker field exists=" + json.has("speaker") + ", speaker value='" + speaker + "'");

        // Parse text effect
        TextEffect textEffect = null;
        // As with gui_style, null here lets the constructor build a default TextEffect.
        if (json.has("text_effect")) {
            textEffect = TextEffect.fromJson(json.getAsJsonObject("text_effect"));
        }

        // Parse show_gui (default: true)
        boolean showGui = !json.has("show_gui") || json.get("show_gui").getAsBoolean();

        // Parse auto_start_trigger (default: false)
        boolean autoStartTrigger = json.has("auto_start_trigger") && json.get("auto_start_trigger").getAsBoolean();

        // show_gui above defaults to true and auto_start_trigger to false when their keys are
        // absent; present keys must hold values getAsBoolean accepts.
        return new StoryNode(id, type, text, onStart, onComplete, triggers, choices, requires, guiStyle, objectives, speaker, textMode, portraitPosition, textEffect, showGui, autoStartTrigger);
    }

    /**
     * Writes this node's fields under the keys fromJson reads, leaving out empty lists and
     * settings still at their defaults, which fromJson and the constructor fill back in on the
     * next read.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("type", type);

        // Serialize text
        JsonArray textArray = new JsonArray();
        for (String line : text) {
            textArray.add(line);
        }
        // text is written even when empty, as an empty array, and text read from a lone string is
        // written back as an array.
        json.add("text", textArray);

        // Serialize actions
        if (!onStart.isEmpty()) {
            // Each action is serialized through its own toJson in list order, so a later fromJson
            // rebuilds the list in the same order.
            JsonArray onStartArray = new JsonArray();
            for (StoryAction action : onStart) {
                onStartArray.add(action.toJson());
            }
            json.add("on_start", onStartArray);
        }

        if (!onComplete.isEmpty()) {
            JsonArray onCompleteArray = new JsonArray();
            for (StoryAction action : onComplete) {
                onCompleteArray.add(action.toJson());
            }
            json.add("on_complete", onCompleteArray);
        }

        // Serialize triggers
        if (!triggers.isEmpty()) {
            JsonArray triggersArray = new JsonArray();
            for (StoryTrigger trigger : triggers) {
                triggersArray.add(trigger.toJson());
            }
            json.add("triggers", triggersArray);
        }

        // Serialize choices
        if (!choices.isEmpty()) {
            JsonArray choicesArray = new JsonArray();
            for (StoryChoice choice : choices) {
                choicesArray.add(choice.toJson());
            }
            json.add("choices", choicesArray);
        }

        // Serialize requires
        if (!requires.isEmpty()) {
            JsonArray requiresArray = new JsonArray();
            for (String req : requires) {
                requiresArray.add(req);
            }
            json.add("requires", requiresArray);
        }

        // Serialize objectives
        if (!objectives.isEmpty()) {
            JsonArray objectivesArray = new JsonArray();
            for (String objective : objectives) {
                objectivesArray.add(objective);
            }
            json.add("objectives", objectivesArray);
        }

        // Serialize GUI style if not default
        if (guiStyle != null && !guiStyle.isDefault()) {
            // isDefault compares all six style fields, so a style spelled out in JSON but equal to
            // the defaults, such as {"layout": "default"}, is dropped here and reads back as the
            // default style.
            json.add("gui_style", guiStyle.toJson());
        }

        // Serialize text effect if not default
        if (textEffect != null && !textEffect.isDefault()) {
            json.add("text_effect", textEffect.toJson());
        }

        // Serialize speaker if present
        if (speaker != null) {
            // Written whenever non-null, including an empty string.
            json.addProperty("speaker", speaker);
        }

        // Serialize text_mode if not default
        if (textMode != null && !"dialogue".equals(textMode)) {
            // Only modes other than "dialogue" are written; fromJson restores "dialogue" when the
            // key is missing.
            json.addProperty("text_mode", textMode);
        }

        // Serialize portrait_position if present
        if (portraitPosition != null) {
            json.addProperty("portrait_position", portraitPosition);
        }

        // Serialize show_gui if false (default is true)
        if (!showGui) {
            // Only the non-default false value is written, because an absent key reads back as
            // true.
            json.addProperty("show_gui", false);
        }

        // Serialize auto_start_trigger if true (default is false)
        if (autoStartTrigger) {
            // Only true is written, because an absent key reads back as false.
            json.addProperty("auto_start_trigger", true);
        }

        return json;
    }

    /**
     * Custom GUI styling for dialogue nodes
     */
    public static class GuiStyle {
        /**
         * layout, textPosition and buttonPosition are never null after construction; null inputs
         * take the defaults noted beside them.
         */
        private final String layout; // default: "default"
        private final String textPosition; // default: "top"
        private final String buttonPosition; // default: "bottom"
        /**
         * Each color holds a 32-bit packed value; null means unset and is distinct from a stored
         * zero.
         */
        private final Integer panelColor; // Hex color (e.g., 0xCC000000), null = use default
        private final Integer borderColor; // Hex color (e.g., 0xFF404040), null = use default
        private final Integer textColor; // Hex color (e.g., 0xFFFFFFFF), null = use default

        /**
         * Builds the all-default style, for which isDefault returns true.
         */
        public GuiStyle() {
            this("default", "top", "bottom", null, null, null);
        }

        /**
         * Only the three strings are defaulted; colors stay null when null is passed.
         */
        public GuiStyle(String layout, String textPosition, String buttonPosition,
                       Integer panelColor, Integer borderColor, Integer textColor) {
            this.layout = layout != null ? layout : "default";
            this.textPosition = textPosition != null ? textPosition : "top";
            this.buttonPosition = buttonPosition != null ? buttonPosition : "bottom";
            this.panelColor = panelColor;
            this.borderColor = borderColor;
            this.textColor = textColor;
        }

        public String getLayout() {
            return layout;
        }

        public String getTextPosition() {
            return textPosition;
        }

        public String getButtonPosition() {
            return buttonPosition;
        }

        public Integer getPanelColor() {
            return panelColor;
        }

        public Integer getBorderColor() {
            return borderColor;
        }

        public Integer getTextColor() {
            return textColor;
        }

        /**
         * True only when every field equals what the no-argument constructor sets, so any color at
         * all, even 0, makes the style non-default.
         */
        public boolean isDefault() {
            return "default".equals(layout) &&
                   "top".equals(textPosition) &&
                   "bottom".equals(buttonPosition) &&
                   panelColor == null &&
                   borderColor == null &&
                   textColor == null;
        }

        /**
         * Absent keys take the same defaults as the constructor. Color keys must hold strings,
         * which parseColor turns into packed ints, and an empty string yields null just like an
         * absent key.
         */
        public static GuiStyle fromJson(JsonObject json) {
            String layout = json.has("layout") ? json.get("layout").getAsString() : "default";
            String textPosition = json.has("text_position") ? json.get("text_position").getAsString() : "top";
            String buttonPosition = json.has("button_position") ? json.get("button_position").getAsString() : "bottom";
            Integer panelColor = json.has("panel_color") ? parseColor(json.get("panel_color").getAsString()) : null;
            Integer borderColor = json.has("border_color") ? parseColor(json.get("border_color").getAsString()) : null;
            Integer textColor = json.has("text_color") ? parseColor(json.get("text_color").getAsString()) : null;

            return new GuiStyle(layout, textPosition, buttonPosition, panelColor, borderColor, textColor);
        }

        /**
         * The three string fields are always written; colors are written only when set, as "#"
         * plus eight uppercase hex digits, which parseColor reads back.
         */
        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("layout", layout);
            json.addProperty("text_position", textPosition);
            json.addProperty("button_position", buttonPosition);

            if (panelColor != null) {
                // %08X prints an Integer's bits unsigned, so a negative value such as -872415232
                // becomes "#CC000000", and a small value is zero-padded, e.g. 255 gives
                // "#000000FF".
                json.addProperty("panel_color", String.format("#%08X", panelColor));
            }
            if (borderColor != null) {
                json.addProperty("border_color", String.format("#%08X", borderColor));
            }
            if (textColor != null) {
                json.addProperty("text_color", String.format("#%08X", textColor));
            }

            return json;
        }

        /**
         * Returns null for a null or empty string; otherwise any non-hex content makes
         * Long.parseLong throw NumberFormatException, which propagates out of fromJson.
         */
        private static Integer parseColor(String colorStr) {
            if (colorStr == null || colorStr.isEmpty()) {
                return null;
            }
            // Remove # characters; parse as long so full ARGB values fit
            colorStr = colorStr.replace("#", "");
            // Parsing as long and then casting keeps the low 32 bits. "CC000000" is 3422552064 as
            // a long and -872415232 as an int, the same bits, while a six-digit value like
            // "FF0000" leaves the top byte zero.
            return (int) Long.parseLong(colorStr, 16);
        }
    }

}
