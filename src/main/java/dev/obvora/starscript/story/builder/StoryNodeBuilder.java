/*
 * Collects the parts of one story node (text lines, start and completion actions, triggers,
 * choices, required flags, objectives, presentation settings) and turns them into a StoryNode in
 * build(). The list fields grow through the add methods and are replaced only by setText or
 * from(). The GUI style and text effect are kept as nested builders, which are built only when
 * build() runs. from() loads an existing node into fresh lists and sub-builders, so the builder
 * can be edited without adding to the node's own lists. The list getters hand out copies, while
 * the two nested-builder getters return the live objects.
 */
package dev.obvora.starscript.story.builder;

import dev.obvora.starscript.story.StoryAction;
import dev.obvora.starscript.story.StoryChoice;
import dev.obvora.starscript.story.StoryNode;
import dev.obvora.starscript.story.StoryTrigger;
import dev.obvora.starscript.story.TextEffect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder class for creating StoryNode instances.
 * Provides a fluent API for programmatically constructing story nodes.
 */
public class StoryNodeBuilder {
    /**
     * Must be non-null and non-empty by the time build() runs, or validate() throws
     * IllegalStateException.
     */
    private String id;
    /**
     * Both this and textMode start as "dialogue" for a new builder; from() replaces them with
     * whatever the source node holds.
     */
    private String type = "dialogue";
    private List<String> text = new ArrayList<>();
    private List<StoryAction> onStart = new ArrayList<>();
    private List<StoryAction> onComplete = new ArrayList<>();
    private List<StoryTrigger> triggers = new ArrayList<>();
    private List<StoryChoice> choices = new ArrayList<>();
    private List<String> requires = new ArrayList<>();
    /**
     * Stays null until setGuiStyle or from() assigns it, and build() then substitutes a default
     * StoryNode.GuiStyle.
     */
    private GuiStyleBuilder guiStyle;
    private List<String> objectives = new ArrayList<>();
    private String speaker;
    private String textMode = "dialogue";
    private String portraitPosition;
    private TextEffectBuilder textEffect;

    public StoryNodeBuilder() {}

    /**
     * Creates a builder from an existing StoryNode.
     */
    public static StoryNodeBuilder from(StoryNode node) {
        // Each list is copied into a new ArrayList, so adding to or clearing the builder's lists
        // never changes the node's lists, though the element objects themselves are shared.
        StoryNodeBuilder builder = new StoryNodeBuilder();
        builder.id = node.getId();
        builder.type = node.getType();
        builder.text = new ArrayList<>(node.getText());
        builder.onStart = new ArrayList<>(node.getOnStart());
        builder.onComplete = new ArrayList<>(node.getOnComplete());
        builder.triggers = new ArrayList<>(node.getTriggers());
        builder.choices = new ArrayList<>(node.getChoices());
        builder.requires = new ArrayList<>(node.getRequires());
        builder.objectives = new ArrayList<>(node.getObjectives());
        builder.speaker = node.getSpeaker();
        builder.textMode = node.getTextMode();
        builder.portraitPosition = node.getPortraitPosition();
        // The null checks matter because the nested from() methods read getters on their argument
        // and would throw on null; leaving the builder null makes build() use the defaults
        // instead.
        if (node.getGuiStyle() != null) {
            builder.guiStyle = GuiStyleBuilder.from(node.getGuiStyle());
        }
        if (node.getTextEffect() != null) {
            builder.textEffect = TextEffectBuilder.from(node.getTextEffect());
        }
        return builder;
    }

    // Fluent setter methods

    public StoryNodeBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public StoryNodeBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public StoryNodeBuilder addText(String line) {
        this.text.add(line);
        return this;
    }

    /**
     * A call with exactly one String resolves to the single-line overload above; a call with no
     * arguments adds nothing.
     */
    public StoryNodeBuilder addText(String... lines) {
        this.text.addAll(Arrays.asList(lines));
        return this;
    }

    public StoryNodeBuilder setText(List<String> text) {
        // Stores a copy, so later edits to the caller's list do not reach the builder; a null list
        // makes the ArrayList constructor throw NullPointerException.
        this.text = new ArrayList<>(text);
        return this;
    }

    public StoryNodeBuilder clearText() {
        // Empties the builder's current list in place, so a list passed to setText stays intact
        // because only its copy is cleared.
        this.text.clear();
        return this;
    }

    public StoryNodeBuilder setSpeaker(String speaker) {
        this.speaker = speaker;
        return this;
    }

    public StoryNodeBuilder setTextMode(String textMode) {
        this.textMode = textMode;
        return this;
    }

    public StoryNodeBuilder setPortraitPosition(String position) {
        this.portraitPosition = position;
        return this;
    }

    public StoryNodeBuilder addOnStart(StoryAction action) {
        this.onStart.add(action);
        return this;
    }

    /**
     * Appends in the given order after any actions already added; duplicates are kept.
     */
    public StoryNodeBuilder addOnStart(List<StoryAction> actions) {
        this.onStart.addAll(actions);
        return this;
    }

    public StoryNodeBuilder addOnComplete(StoryAction action) {
        this.onComplete.add(action);
        return this;
    }

    public StoryNodeBuilder addOnComplete(List<StoryAction> actions) {
        this.onComplete.addAll(actions);
        return this;
    }

    public StoryNodeBuilder addTrigger(StoryTrigger trigger) {
        this.triggers.add(trigger);
        return this;
    }

    public StoryNodeBuilder addTriggers(List<StoryTrigger> triggers) {
        this.triggers.addAll(triggers);
        return this;
    }

    public StoryNodeBuilder addChoice(StoryChoice choice) {
        this.choices.add(choice);
        return this;
    }

    public StoryNodeBuilder addChoice(String text, String flag, String nextNode) {
        // The StoryChoice is built at once through StoryChoiceBuilder, so it is stored as a
        // finished choice, the same as one passed to addChoice(StoryChoice).
        this.choices.add(new StoryChoiceBuilder().setText(text).setFlag(flag).setNext(nextNode).build());
        return this;
    }

    public StoryNodeBuilder addChoices(List<StoryChoice> choices) {
        this.choices.addAll(choices);
        return this;
    }

    public StoryNodeBuilder addRequirement(String flag) {
        this.requires.add(flag);
        return this;
    }

    public StoryNodeBuilder addRequirements(String... flags) {
        // Flags are appended as given; repeating a flag stores it twice.
        this.requires.addAll(Arrays.asList(flags));
        return this;
    }

    public StoryNodeBuilder addObjective(String objective) {
        this.objectives.add(objective);
        return this;
    }

    public StoryNodeBuilder addObjectives(String... objectives) {
        this.objectives.addAll(Arrays.asList(objectives));
        return this;
    }

    public StoryNodeBuilder setGuiStyle(GuiStyleBuilder guiStyle) {
        // Keeps the builder reference rather than a built style, so settings changed on that
        // GuiStyleBuilder after this call still show up in the next build().
        this.guiStyle = guiStyle;
        return this;
    }

    public StoryNodeBuilder setTextEffect(TextEffectBuilder textEffect) {
        this.textEffect = textEffect;
        return this;
    }

    private void validate() {
        // Only the id is checked; a null type, speaker, textMode or portraitPosition passes
        // through to the StoryNode unchanged.
        if (id == null || id.isEmpty()) {
            throw new IllegalStateException("Node ID is required");
        }
    }

    /**
     * Builds and returns the StoryNode instance.
     */
    public StoryNode build() {
        // Runs first so a missing id throws before any nested builder is built.
        validate();

        StoryNode.GuiStyle guiStyleObj = guiStyle != null ? guiStyle.build() : new StoryNode.GuiStyle();
        // A new TextEffect is created on each build() call when none was set, so two builds never
        // share a default effect object.
        TextEffect textEffectObj = textEffect != null ? textEffect.build() : new TextEffect();

        // The last two arguments are always true and false; no method on this builder changes
        // them.
        return new StoryNode(
            id,
            type,
            text,
            onStart,
            onComplete,
            triggers,
            choices,
            requires,
            guiStyleObj,
            objectives,
            speaker,
            textMode,
            portraitPosition,
            textEffectObj,
            true,
            false
        );
    }

    public String getId() { return id; }
    public String getType() { return type; }
    /**
     * The list getters return copies, so altering a returned list does not change the builder,
     * whereas getGuiStyle and getTextEffect return the builder's own nested objects.
     */
    public List<String> getText() { return new ArrayList<>(text); }
    public List<StoryAction> getOnStart() { return new ArrayList<>(onStart); }
    public List<StoryAction> getOnComplete() { return new ArrayList<>(onComplete); }
    public List<StoryTrigger> getTriggers() { return new ArrayList<>(triggers); }
    public List<StoryChoice> getChoices() { return new ArrayList<>(choices); }
    public List<String> getRequires() { return new ArrayList<>(requires); }
    public List<String> getObjectives() { return new ArrayList<>(objectives); }
    public String getSpeaker() { return speaker; }
    public String getTextMode() { return textMode; }
    public String getPortraitPosition() { return portraitPosition; }
    public GuiStyleBuilder getGuiStyle() { return guiStyle; }
    public TextEffectBuilder getTextEffect() { return textEffect; }

    /**
     * Builder class for GuiStyle.
     */
    public static class GuiStyleBuilder {
        /**
         * Layout and the two positions have string defaults, while the three colors start as null
         * Integers and reach GuiStyle as null unless a setter is called.
         */
        private String layout = "default";
        private String textPosition = "top";
        private String buttonPosition = "bottom";
        private Integer panelColor;
        private Integer borderColor;
        private Integer textColor;

        /**
         * Copies every field from the style, including null colors, so a round trip through from()
         * and build() keeps unset colors unset.
         */
        public static GuiStyleBuilder from(StoryNode.GuiStyle guiStyle) {
            GuiStyleBuilder builder = new GuiStyleBuilder();
            builder.layout = guiStyle.getLayout();
            builder.textPosition = guiStyle.getTextPosition();
            builder.buttonPosition = guiStyle.getButtonPosition();
            builder.panelColor = guiStyle.getPanelColor();
            builder.borderColor = guiStyle.getBorderColor();
            builder.textColor = guiStyle.getTextColor();
            return builder;
        }

        public GuiStyleBuilder setLayout(String layout) {
            this.layout = layout;
            return this;
        }

        public GuiStyleBuilder setTextPosition(String position) {
            this.textPosition = position;
            return this;
        }

        public GuiStyleBuilder setButtonPosition(String position) {
            this.buttonPosition = position;
            return this;
        }

        /**
         * The int is boxed into the Integer field with no range check, so a value such as 0xFF0000
         * is stored exactly as given.
         */
        public GuiStyleBuilder setPanelColor(int color) {
            this.panelColor = color;
            return this;
        }

        public GuiStyleBuilder setBorderColor(int color) {
            this.borderColor = color;
            return this;
        }

        public GuiStyleBuilder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public StoryNode.GuiStyle build() {
            return new StoryNode.GuiStyle(
                layout,
                textPosition,
                buttonPosition,
                panelColor,
                borderColor,
                textColor
            );
        }
    }

    /**
     * Builder class for TextEffect.
     */
    public static class TextEffectBuilder {
        /**
         * Defaults are mode "normal", typewriter speed 20.0, shake off and shake intensity 2.0,
         * and each of them is overwritten by from().
         */
        private String mode = "normal";
        private float typewriterSpeed = 20.0f;
        private boolean shake = false;
        private float shakeIntensity = 2.0f;

        public static TextEffectBuilder from(TextEffect textEffect) {
            TextEffectBuilder builder = new TextEffectBuilder();
            builder.mode = textEffect.getMode();
            builder.typewriterSpeed = textEffect.getTypewriterSpeed();
            builder.shake = textEffect.isShake();
            builder.shakeIntensity = textEffect.getShakeIntensity();
            return builder;
        }

        public TextEffectBuilder setMode(String mode) {
            this.mode = mode;
            return this;
        }

        /**
         * No bounds are applied, so zero or negative speeds are stored as given.
         */
        public TextEffectBuilder setTypewriterSpeed(float speed) {
            this.typewriterSpeed = speed;
            return this;
        }

        public TextEffectBuilder setShake(boolean shake) {
            this.shake = shake;
            return this;
        }

        public TextEffectBuilder setShakeIntensity(float intensity) {
            this.shakeIntensity = intensity;
            return this;
        }

        public TextEffect build() {
            // Each call creates a new TextEffect from the current field values, so later setter
            // calls do not affect effects that were already built.
            return new TextEffect(mode, typewriterSpeed, shake, shakeIntensity);
        }
    }
}
