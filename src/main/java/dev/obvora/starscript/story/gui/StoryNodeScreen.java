package dev.obvora.starscript.story.gui;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.client.KeyBindings;
import dev.obvora.starscript.client.character.CharacterRenderer;
import dev.obvora.starscript.client.text.TextEffectRenderer;
import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryChoice;
import dev.obvora.starscript.story.StoryNode;
import dev.obvora.starscript.story.character.CharacterLoader;
import dev.obvora.starscript.story.character.StoryCharacter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Story node display screen with custom GUI styling support.
 *
 * - Default and visual novel layouts
 * - Text wrapping for long lines
 * - Scrollable text area with mouse wheel support
 * - Typewriter text reveal with pause markers, skippable by clicking or the skip_text key
 * - Displays a "Continue" button when no choices are available
 * - Sends story commands to the server on button click
 */
public class StoryNodeScreen extends class_437 {
    // Record to hold text rendering area calculations
    private record TextRenderArea(int panelX, int textStartY, int panelWidth, int textAreaHeight) {}
    private final String storyId;
    private final StoryNode node;
    private final Map<String, String> variables;

    // List of wrapped text lines for rendering (computed in init())
    private final List<String> wrappedText = new ArrayList<>();

    // Typewriter effect fields
    private final List<String> originalTextLines = new ArrayList<>(); // Store original interpolated text
    private final List<List<TextEffectRenderer.TextSegment>> textSegments = new ArrayList<>(); // Parsed pause segments
    private boolean typewriterComplete = false; // Whether typewriter animation is finished
    private int visibleCharacters = 0; // Number of characters to show for typewriter
    private int previousVisibleCharacters = -1; // Previous character count
    private long typewriterStartTime = 0; // When typewriter started
    private boolean isPaused = false; // Whether typewriter is currently in a pause
    private long pauseStartTime = 0; // When current pause started
    private long currentPauseDuration = 0; // Duration of current pause in ms

    // Skip Read and Auto-Advance options
    private static final Set<String> READ_NODES = new HashSet<>(); // "storyId/nodeId" of nodes shown before
    private static final int AUTO_ADVANCE_TICKS = 40; // Ticks after the text is fully shown (2 seconds)
    private int autoAdvanceTicks = 0;

    // Layout cache state
    private int cachedMaxTextWidth = -1; // Cached max text width for comparison
    private int cachedScreenWidth = -1;  // Cached screen width
    private int cachedScreenHeight = -1; // Cached screen height
    private boolean textDirty = true;    // Flag: text needs re-wrapping
    private boolean layoutDirty = true;  // Flag: layout needs recalculation

    // Scrolling state
    private int scrollOffset = 0; // Current scroll position in lines

    // GUI dimensions
    private static final int PADDING = 20;

    // CustomGui styling constants
    private static final int TITLE_COLOR = 0xFFFFD700; // Gold color for title
    private static final int TEXT_COLOR = 0xFFFFFFFF;  // White text
    private static final int SCROLLBAR_WIDTH = 8;      // Width of scrollbar
    private static final int SCROLLBAR_COLOR = 0xFF555555; // Gray scrollbar track
    private static final int SCROLLBAR_HANDLE_COLOR = 0xFFAAAAAA; // Lighter handle
    /**
     * Create a new story node screen.
     *
     * @param storyId The story identifier
     * @param node The story node to display
     * @param variables Variables for interpolation
     */
    public StoryNodeScreen(String storyId, StoryNode node, Map<String, String> variables) {
        super(class_2561.method_43470(node.getId()));
        this.storyId = storyId;
        this.node = node;
        // A null map is replaced with an empty one, so interpolateVariables can call size() and
        // isEmpty() without a null check.
        this.variables = variables != null ? variables : new HashMap<>();

        // DEBUG: Log character information at creation
        StarscriptConfig.debug("[CHAR-RENDER] === StoryNodeScreen Created ===");
        StarscriptConfig.debug("[CHAR-RENDER] Story ID: " + storyId);
        StarscriptConfig.debug("[CHAR-RENDER] Node ID: " + node.getId());
        StarscriptConfig.debug("[CHAR-RENDER] Node Type: " + node.getType());
        StarscriptConfig.debug("[CHAR-RENDER] Node Speaker (raw): '" + node.getSpeaker() + "'");
        StarscriptConfig.debug("[CHAR-RENDER] Node Speaker is null: " + (node.getSpeaker() == null));
        StarscriptConfig.debug("[CHAR-RENDER] Node Speaker is empty: " + (node.getSpeaker() != null && node.getSpeaker().isEmpty()));
        StarscriptConfig.debug("[CHAR-RENDER] Has Character: " + node.hasCharacter());
        StarscriptConfig.debug("[CHAR-RENDER] Text lines: " + (node.getText() != null ? node.getText().size() : 0));
        if (node.getText() != null) {
            for (int i = 0; i < node.getText().size(); i++) {
                String line = node.getText().get(i);
                StarscriptConfig.debug("[CHAR-RENDER]   Line " + i + ": '" + line + "'");
                // Store original interpolated text and parse for pauses
                String interpolatedLine = interpolateVariables(line);
                originalTextLines.add(interpolatedLine);

                // Parse text segments with pauses using TextEffectRenderer
                List<TextEffectRenderer.TextSegment> segments = TextEffectRenderer.parseText(interpolatedLine);
                textSegments.add(segments);
            }
        }
        // Initialize typewriter animation if enabled
        float typewriterSpeed = getTypewriterSpeed();
        // With Skip Read on, a node shown before is read already.
        boolean skipRead = !READ_NODES.add(storyId + "/" + node.getId()) && StarscriptConfig.isSkipRead();
        // A speed of zero or below, or a read node, means the text is shown at once. A positive
        // speed starts the clock now, in the constructor, not when init runs.
        if (typewriterSpeed > 0.0f && !skipRead) {
            typewriterStartTime = System.currentTimeMillis();
            visibleCharacters = 0;
            typewriterComplete = false;
            StarscriptConfig.debug("[CHAR-RENDER] Typewriter enabled: speed=" + typewriterSpeed);
        } else {
            // No typewriter, show all text immediately
            typewriterComplete = true;
            // Integer.MAX_VALUE means "everything". typewriterComplete is already true, so the
            // reveal code never uses this value for counting.
            visibleCharacters = Integer.MAX_VALUE;
            StarscriptConfig.debug("[CHAR-RENDER] Typewriter disabled (instant display)");
        }
        StarscriptConfig.debug("[CHAR-RENDER] ==============================");
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        StarscriptConfig.debug("[CHAR-RENDER] === init() - Screen size: " + this.field_22789 + "x" + this.field_22790 + " ===");

        // Calculate panel bounds based on layout style
        StoryNode.GuiStyle style = node.getGuiStyle();

        // Calculate text wrapping width based on layout
        int maxTextWidth;
        if (isVisualNovelLayout(style)) {
            // Visual novel mode: text in bottom box
            int textBoxWidth = getVisualNovelTextBoxWidth();
            // Subtract padding and scrollbar width
            maxTextWidth = textBoxWidth - (PADDING * 2) - SCROLLBAR_WIDTH - 10;
        } else {
            // Default mode: text in centered panel
            int panelWidth = Math.min(500, this.field_22789 - 40);
            // Subtract padding and scrollbar width
            maxTextWidth = panelWidth - (PADDING * 2) - SCROLLBAR_WIDTH - 10;
        }
        // The text is drawn scaled by the UI Scale option, so it wraps at the width divided by the scale
        maxTextWidth = (int) (maxTextWidth / StarscriptConfig.getUiScale());

        // Wrap text lines with text effect transformations and typewriter effect
        wrappedText.clear();
        if (node.getText() != null && !node.getText().isEmpty()) {
            String textMode = node.getTextEffect() != null ? node.getTextEffect().getMode() : "normal";
            int currentLineChars = 0;
            StringBuilder allText = new StringBuilder();

            for (String line : node.getText()) {
                if (line != null && !line.isEmpty()) {
                    // Interpolate variables
                    String processedLine = interpolateVariables(line);
                    // Remove pause markers before processing
                    processedLine = TextEffectRenderer.removePauseMarkers(processedLine);
                    // Apply text effect transformation (UPPERCASE, DISTORTED; WAVY and RAINBOW are drawn)
                    processedLine = TextEffectRenderer.transformTextForMode(processedLine, textMode);

                    // Apply typewriter effect if enabled
                    if (!typewriterComplete && typewriterStartTime > 0) {
                        int lineLength = processedLine.length();
                        // This counts how many characters of this line should be visible. It uses
                        // the running total of earlier non-blank line lengths, measured after
                        // marker removal and mode transformation. For example, with 12 visible
                        // characters and an earlier line of 10, this line shows 2 characters.
                        int charsToShow = Math.max(0, visibleCharacters - currentLineChars);

                        // The break stops at the first line not yet reached. Every later line,
                        // blank ones included, is left out of wrappedText until enough characters
                        // are visible.
                        if (charsToShow <= 0) {
                            // Haven't reached this line yet
                            break;
                        } else if (charsToShow < lineLength) {
                            // Partially revealing this line
                            processedLine = processedLine.substring(0, charsToShow);
                        }
                        // else: show full line (charsToShow >= lineLength)

                        currentLineChars += lineLength;
                    }

                    // Wrap the line to fit within the panel width
                    List<String> wrapped = wrapText(processedLine, maxTextWidth);
                    wrappedText.addAll(wrapped);
                } else {
                    wrappedText.add(""); // Preserve blank lines
                }
            }
        } else {
            wrappedText.add("(No text available)");
        }

        StarscriptConfig.debug("[CHAR-RENDER] Total wrapped lines: " + wrappedText.size());

        // Buttons - position varies by layout
        if (useCenteredButtons(style)) {
            // Visual novel mode: buttons in center of screen
            addButtonsInCenterScreen();
        } else {
            // Default mode: buttons below panel
            int panelY = 50;
            // This must match panelY and panelHeight in drawDefaultLayout, or the buttons will not
            // sit just below the drawn panel.
            int panelHeight = this.field_22790 - 130;
            int panelBottomY = panelY + panelHeight;
            addButtonsBelow(panelBottomY);
        }

        // Back button - positioned in different locations based on layout
        addBackButton();

        // Close button (X in top corner) - always closes story
        class_4185 closeButton = class_4185.method_46430(
                class_2561.method_43470("✕"),
                button -> this.method_25419()
            )
            .method_46434(this.field_22789 - 35, 15, 20, 20)
            .method_46431();
        this.method_37063(closeButton);

        // Hamburger menu button - opens pause menu with quick chapters
        class_4185 hamburgerButton = class_4185.method_46430(
                class_2561.method_43470("☰"),
                button -> openPauseMenu()
            )
            .method_46434(15, 15, 25, 20)
            .method_46431();
        this.method_37063(hamburgerButton);

        StarscriptConfig.debug("[CHAR-RENDER] === init() complete ===");
    }

    /**
     * Open the pause menu overlay
     */
    private void openPauseMenu() {
        if (this.field_22787 != null) {
            // This screen is passed to the pause menu as its parent screen.
            this.field_22787.method_1507(new StoryPauseMenuScreen(storyId, node.getId(), this));
        }
    }

    /**
     * Add the "Back" button in the appropriate location based on layout.
     */
    private void addBackButton() {
        StoryNode.GuiStyle style = node.getGuiStyle();
        int backButtonY;
        int backButtonX;

        if (isVisualNovelLayout(style)) {
            // Top-right area for visual novel mode, left of the close button
            backButtonY = 15;
            backButtonX = this.field_22789 - 165;
        } else {
            // Bottom-right for default mode
            backButtonY = this.field_22790 - 25;
            backButtonX = this.field_22789 - 85;
        }

        class_4185 backButton = class_4185.method_46430(
                class_2561.method_43470("<- Back"),
                button -> onBackPressed()
            )
            .method_46434(backButtonX, backButtonY, 70, 20)
            .method_46431();
        this.method_37063(backButton);
    }

    /**
     * Check if the current style uses visual novel layout.
     */
private boolean isVisualNovelLayout(StoryNode.GuiStyle style) {
    return "visual_novel".equalsIgnoreCase(style.getLayout()) ||
           "bottom".equals(style.getTextPosition());
}
private boolean useCenteredButtons(StoryNode.GuiStyle style) {
    return "middle".equals(style.getButtonPosition()) ||
           "visual_novel".equalsIgnoreCase(style.getLayout());
}
    
    /**
     * Calculate the visual novel text box width.
     * ALWAYS fills the screen width with padding on both sides.
     */
    private int getVisualNovelTextBoxWidth() {
        // Always fill screen width with 40px padding on each side
        return Math.max(260, this.field_22789 - (PADDING * 4));
    }

    /**
     * Calculate the visual novel text box height.
     * Height is 1/3rd of the screen size in pixels.
     */
    private int getVisualNovelTextBoxHeight() {
        // Height is 1/3rd of screen height, with min/max bounds
        return Math.max(60, Math.min(120, this.field_22790 / 3));
    }

    /**
     * Calculate the visual novel text box Y position.
     * Positioned at the very bottom of the screen with padding.
     */
    private int getVisualNovelTextBoxY(int textBoxHeight) {
        // Position at bottom with padding, always visible
        int bottomMargin = PADDING; // Always keep padding from bottom
        return this.field_22790 - textBoxHeight - bottomMargin;
    }

    /**
     * Add story choice buttons below the text panel.
     */
private void addButtonsBelow(int panelBottomY) {
    if (node.getChoices() != null && !node.getChoices().isEmpty()) {
        int numChoices = node.getChoices().size();
        int buttonSpacing = 4;
        int buttonHeight = 20;
        int firstButtonY = panelBottomY + 10;

        // Support 2-column layout for >3 choices
        if (numChoices > 3) {
            int buttonsPerRow = 2;
            int buttonWidth = 180;
            int horizontalSpacing = 10;
            int totalWidth = (buttonsPerRow * buttonWidth) + ((buttonsPerRow - 1) * horizontalSpacing);
            // Centring uses the total width of both columns plus the gap between them.
            int startX = (this.field_22789 / 2) - (totalWidth / 2);

            for (int i = 0; i < numChoices; i++) {
                StoryChoice choice = node.getChoices().get(i);
                int choiceIndex = i;

                int row = i / buttonsPerRow;
                int col = i % buttonsPerRow;
                int buttonX = startX + (col * (buttonWidth + horizontalSpacing));
                int buttonY = firstButtonY + (row * (buttonHeight + buttonSpacing));

                class_4185 button = class_4185.method_46430(
                        class_2561.method_43470(choice.getText()),
                        btn -> onChoiceSelected(choiceIndex)
                    )
                    .method_46434(buttonX, buttonY, buttonWidth, buttonHeight)
                    .method_46431();
                this.method_37063(button);
            }
        } else {
            // Single-column layout for <=3 choices
            for (int i = 0; i < numChoices; i++) {
                StoryChoice choice = node.getChoices().get(i);
                int choiceIndex = i;

                class_4185 button = class_4185.method_46430(
                        class_2561.method_43470(choice.getText()),
                        btn -> onChoiceSelected(choiceIndex)
                    )
                    .method_46434(
                        this.field_22789 / 2 - 100,
                        firstButtonY + (i * (buttonHeight + buttonSpacing)),
                        200, buttonHeight
                    )
                    .method_46431();
                this.method_37063(button);
            }
        }
    } else {
        // No choices - add "Continue" button
        int continueButtonY = panelBottomY + 10;
        class_4185 continueButton = class_4185.method_46430(
                class_2561.method_43470("Continue"),
                btn -> this.method_25419()
            )
            .method_46434(this.field_22789 / 2 - 50, continueButtonY, 100, 20)
            .method_46431();
        this.method_37063(continueButton);
    }
}

    
    /**
     * Add story choice buttons centered within the given panel area.
     */
    private void addButtonsInCenter(int panelY, int panelHeight) {
        if (node.getChoices() != null && !node.getChoices().isEmpty()) {
            int numChoices = node.getChoices().size();
            int buttonSpacing = 6;
            int buttonHeight = 24;

            // Support 2-column layout for >3 choices
            if (numChoices > 3) {
                int buttonsPerRow = 2;
                int buttonWidth = 220; // Slightly narrower for 2-column
                int horizontalSpacing = 10;
                int totalWidth = (buttonsPerRow * buttonWidth) + ((buttonsPerRow - 1) * horizontalSpacing);
                int startX = (this.field_22789 / 2) - (totalWidth / 2);

                // The row count rounds up, so an odd last choice gets its own row. For example, 5
                // choices gives 3 rows.
                int rows = (int) Math.ceil((double) numChoices / buttonsPerRow);
                int totalHeight = rows * buttonHeight + (rows - 1) * buttonSpacing;
                int startY = panelY + panelHeight / 2 - totalHeight / 2;

                for (int i = 0; i < numChoices; i++) {
                    StoryChoice choice = node.getChoices().get(i);
                    int choiceIndex = i;

                    int row = i / buttonsPerRow;
                    int col = i % buttonsPerRow;
                    int buttonX = startX + (col * (buttonWidth + horizontalSpacing));
                    int buttonY = startY + (row * (buttonHeight + buttonSpacing));

                    class_4185 button = class_4185.method_46430(
                            class_2561.method_43470(choice.getText()),
                            btn -> onChoiceSelected(choiceIndex)
                        )
                        .method_46434(buttonX, buttonY, buttonWidth, buttonHeight)
                        .method_46431();
                    this.method_37063(button);
                }
            } else {
                // Single-column layout for <=3 choices
                int totalHeight = numChoices * buttonHeight + (numChoices - 1) * buttonSpacing;
                // Center buttons vertically within the panel
                int startY = panelY + panelHeight / 2 - totalHeight / 2;

                for (int i = 0; i < numChoices; i++) {
                    StoryChoice choice = node.getChoices().get(i);
                    int choiceIndex = i;

                    class_4185 button = class_4185.method_46430(
                            class_2561.method_43470(choice.getText()),
                            btn -> onChoiceSelected(choiceIndex)
                        )
                        .method_46434(
                            this.field_22789 / 2 - 120,
                            startY + i * (buttonHeight + buttonSpacing),
                            240, buttonHeight
                        )
                        .method_46431();
                    this.method_37063(button);
                }
            }
        } else {
            // No choices - add "Continue" button in center
            class_4185 continueButton = class_4185.method_46430(
                    class_2561.method_43470("Continue"),
                    btn -> this.method_25419()
                )
                .method_46434(this.field_22789 / 2 - 60, panelY + panelHeight / 2, 120, 24)
                .method_46431();
            this.method_37063(continueButton);
        }
    }
    
    /**
     * Add story choice buttons in the center of the entire screen (visual novel mode).
     * Ensures buttons don't overlap with text box at the bottom.
     * Uses one column for 1-3 buttons and a 2-column layout for more.
     */
    private void addButtonsInCenterScreen() {
        int textBoxHeight = getVisualNovelTextBoxHeight();
        int textBoxY = getVisualNovelTextBoxY(textBoxHeight);
        int buttonSpacing = 6;
        int buttonHeight = 24;
        int topMargin = 40; // Space from top of screen

        if (node.getChoices() != null && !node.getChoices().isEmpty()) {
            int numChoices = node.getChoices().size();

            // Support 2-column layout for >3 choices
            if (numChoices > 3) {
                int buttonsPerRow = 2;
                int horizontalSpacing = 10;
                // Adjust button width based on screen width (max 220 for wide screens, min for narrow)
                int buttonWidth = Math.min(220, (this.field_22789 - 60 - horizontalSpacing) / 2);
                int totalWidth = (buttonsPerRow * buttonWidth) + ((buttonsPerRow - 1) * horizontalSpacing);
                int startX = (this.field_22789 / 2) - (totalWidth / 2);

                // Calculate how many rows needed (2 buttons per row)
                int rows = (int) Math.ceil((double) numChoices / buttonsPerRow);
                int totalHeight = rows * buttonHeight + (rows - 1) * buttonSpacing;

                // Calculate available space between top margin and text box
                int availableSpace = textBoxY - topMargin;
                // Center buttons within that available space
                int startY = topMargin + (availableSpace - totalHeight) / 2;

                // Safety check: ensure buttons don't collide with text box
                int maxStartY = textBoxY - totalHeight - 20; // 20px gap from text box
                // The upper bound keeps a 20 px gap above the text box. The lower bound is applied
                // last, so on short screens the top margin wins and the buttons may reach the text
                // box.
                startY = Math.min(startY, maxStartY);
                startY = Math.max(startY, topMargin); // Don't go above top margin

                for (int i = 0; i < numChoices; i++) {
                    StoryChoice choice = node.getChoices().get(i);
                    int choiceIndex = i;

                    int row = i / buttonsPerRow;
                    int col = i % buttonsPerRow;
                    int buttonX = startX + (col * (buttonWidth + horizontalSpacing));
                    int buttonY = startY + (row * (buttonHeight + buttonSpacing));

                    class_4185 button = class_4185.method_46430(
                            class_2561.method_43470(choice.getText()),
                            btn -> onChoiceSelected(choiceIndex)
                        )
                        .method_46434(buttonX, buttonY, buttonWidth, buttonHeight)
                        .method_46431();
                    this.method_37063(button);
                }
            } else {
                // Single-column layout for <=3 choices
                int totalHeight = numChoices * buttonHeight + (numChoices - 1) * buttonSpacing;

                // Calculate available space between top margin and text box
                int availableSpace = textBoxY - topMargin;
                // Center buttons within that available space
                int startY = topMargin + (availableSpace - totalHeight) / 2;

                // Safety check: ensure buttons don't collide with text box
                int maxStartY = textBoxY - totalHeight - 20; // 20px gap from text box
                startY = Math.min(startY, maxStartY);
                startY = Math.max(startY, topMargin); // Don't go above top margin

                // Adjust button width for available space
                int buttonWidth = Math.min(240, this.field_22789 - 40);
                int buttonX = (this.field_22789 / 2) - (buttonWidth / 2);

                for (int i = 0; i < numChoices; i++) {
                    StoryChoice choice = node.getChoices().get(i);
                    int choiceIndex = i;

                    class_4185 button = class_4185.method_46430(
                            class_2561.method_43470(choice.getText()),
                            btn -> onChoiceSelected(choiceIndex)
                        )
                        .method_46434(
                            buttonX,
                            startY + i * (buttonHeight + buttonSpacing),
                            buttonWidth, buttonHeight
                        )
                        .method_46431();
                    this.method_37063(button);
                }
            }
        } else {
            // No choices - add "Continue" button in available center space
            int availableSpace = textBoxY - topMargin;
            int buttonY = topMargin + (availableSpace - buttonHeight) / 2;

            // Safety check
            buttonY = Math.max(buttonY, topMargin);
            buttonY = Math.min(buttonY, textBoxY - buttonHeight - 20);

            class_4185 continueButton = class_4185.method_46430(
                    class_2561.method_43470("Continue"),
                    btn -> this.method_25419()
                )
                .method_46434(this.field_22789 / 2 - 60, buttonY, 120, 24)
                .method_46431();
            this.method_37063(continueButton);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        StarscriptConfig.debug("[CHAR-RENDER] render() called");

        // Draw semi-transparent dark background
        context.method_25294(
            0, 0,
            this.field_22789, this.field_22790,
            0x88000000
        );

        // Safety checks for client and textRenderer
        if (this.field_22787 == null || this.field_22787.field_1772 == null) {
            StarscriptConfig.debug("[CHAR-RENDER] ERROR: client or textRenderer is null!");
            super.method_25394(context, mouseX, mouseY, delta);
            return;
        }

        StoryNode.GuiStyle style = node.getGuiStyle();

        // Choose layout based on style
        if (isVisualNovelLayout(style)) {
            drawVisualNovelLayout(context, style);
        } else {
            drawDefaultLayout(context, style);
        }

        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Update text each tick for typewriter animation (only when effect is enabled).
     */
    @Override
    public void method_25393() {
        super.method_25393();
        boolean wasComplete = typewriterComplete;
        updateTypewriterAnimation();
        // Rebuild wrapped text with updated visible characters for typewriter effect, including
        // the tick that completes it
        if (!wasComplete && typewriterStartTime > 0) {
            updateWrappedText();
        }
        // With Auto-Advance on, a node without choices continues as its Continue button does, a
        // moment after its text is fully shown
        if (typewriterComplete && StarscriptConfig.isAutoAdvance() && (node.getChoices() == null || node.getChoices().isEmpty())
                && ++autoAdvanceTicks >= AUTO_ADVANCE_TICKS) {
            this.method_25419();
        }
    }

    /**
     * Rebuild wrapped text for the typewriter effect.
     */
    private void updateWrappedText() {
        StoryNode.GuiStyle style = node.getGuiStyle();

        // Calculate text wrapping width based on layout
        int maxTextWidth;
        if (isVisualNovelLayout(style)) {
            int textBoxWidth = getVisualNovelTextBoxWidth();
            // Subtract Padding and scrollbar width
            maxTextWidth = textBoxWidth - (PADDING * 2) - SCROLLBAR_WIDTH - 10;
        } else {
            int panelWidth = Math.min(500, this.field_22789 - 40);
            // Subtract padding and scrollbar width
            maxTextWidth = panelWidth - (PADDING * 2) - SCROLLBAR_WIDTH - 10;
        }
        // The text is drawn scaled by the UI Scale option, so it wraps at the width divided by the scale
        maxTextWidth = (int) (maxTextWidth / StarscriptConfig.getUiScale());

        wrappedText.clear();
        if (node.getText() != null && !node.getText().isEmpty()) {
            String textMode = node.getTextEffect() != null ? node.getTextEffect().getMode() : "normal";
            int currentLineChars = 0;

            for (String line : node.getText()) {
                if (line != null && !line.isEmpty()) {
                    // Interpolate variables
                    String processedLine = interpolateVariables(line);
                    // Remove pause markers before processing
                    processedLine = TextEffectRenderer.removePauseMarkers(processedLine);
                    // Apply text effect transformation (UPPERCASE, DISTORTED; WAVY and RAINBOW are drawn)
                    processedLine = TextEffectRenderer.transformTextForMode(processedLine, textMode);

                    // Apply typewriter effect if enabled
                    if (!typewriterComplete && typewriterStartTime > 0) {
                        int lineLength = processedLine.length();
                        int charsToShow = Math.max(0, visibleCharacters - currentLineChars);

                        if (charsToShow <= 0) {
                            // Haven't reached this line yet
                            break;
                        } else if (charsToShow < lineLength) {
                            // Partially revealing this line
                            processedLine = processedLine.substring(0, charsToShow);
                        }

                        currentLineChars += lineLength;
                    }

                    // Wrap the line
                    List<String> wrapped = wrapText(processedLine, maxTextWidth);
                    wrappedText.addAll(wrapped);
                } else {
                    wrappedText.add("");
                }
            }
        } else {
            wrappedText.add("(No text available)");
        }
    }

    /**
     * The node's typewriter speed; a node that sets none (the default 20) uses the Text Speed
     * option.
     */
    private float getTypewriterSpeed() {
        float speed = node.getTextEffect() != null ? node.getTextEffect().getTypewriterSpeed() : 20.0f;
        return speed == 20.0f ? StarscriptConfig.getTextSpeed() : speed;
    }

    /**
     * Update typewriter animation state if enabled.
     */
    private void updateTypewriterAnimation() {
        if (typewriterComplete) {
            return; // Already done
        }

        float typewriterSpeed = getTypewriterSpeed();
        if (typewriterSpeed <= 0.0f) {
            typewriterComplete = true; // Instant display
            return;
        }

        long currentTime = System.currentTimeMillis();

        // Check if we're currently paused
        if (isPaused) {
            long pauseElapsed = currentTime - pauseStartTime;
            if (pauseElapsed >= currentPauseDuration) {
                // Pause finished, resume typewriter
                isPaused = false;
                // Moving the start time forward by the pause length takes the pause out of the
                // elapsed time. For example, with a start at 1000 ms and a 500 ms pause, the start
                // becomes 1500 ms, so characters revealed before the pause are not counted again
                // and the reveal does not jump ahead once the pause ends.
                typewriterStartTime += currentPauseDuration; // Subtract pause time from elapsed
            }
            return; // Don't reveal more characters while paused
        }

        // Calculate how many characters should be visible
        long elapsedMs = currentTime - typewriterStartTime;
        // Milliseconds per character come from characters per second. A speed of 30 gives 1000 /
        // 30 = 33 ms. The floor of 1 keeps the division below defined when the speed is above 1000
        // and the cast would give 0.
        long msPerChar = Math.max(1L, (long) (1000.0f / typewriterSpeed));
        int targetChars = (int) (elapsedMs / msPerChar);

        // Check if there's a pause at or before the target character position
        // We need to track what character position we're at as we iterate
        int totalChars = 0;
        int charsSoFar = 0;

        for (List<TextEffectRenderer.TextSegment> segments : textSegments) {
            for (TextEffectRenderer.TextSegment segment : segments) {
                String segmentText = segment.getText();
                int segmentLength = segmentText.length();

                // Check if we've reached a new character that has a pause marker
                if (charsSoFar + segmentLength > visibleCharacters && charsSoFar <= targetChars) {
                    // We're crossing into this segment
                    if (segment.getPauseMs() > 0) {
                        // This segment has a pause marker!
                        // Check if we've reached the pause position
                        if (charsSoFar + segmentLength <= targetChars) {
                            // We've crossed into this segment, pause now
                            isPaused = true;
                            pauseStartTime = currentTime;
                            currentPauseDuration = segment.getPauseMs();
                            // Visible text jumps to the end of the paused segment so the whole
                            // text before the marker is shown during the pause. The return skips
                            // the final clamp below.
                            visibleCharacters = charsSoFar + segmentLength; // Show up to end of pause marker
                            return;
                        }
                    }
                }

                charsSoFar += segmentLength;
                totalChars += segmentLength;
            }
        }

        // Update visible characters
        visibleCharacters = Math.min(targetChars, totalChars);

        // Once every character is shown, the animation is marked complete. tick rebuilds the
        // wrapped text this once more; from then on, updateTypewriterAnimation returns at once.
        if (visibleCharacters >= totalChars) {
            visibleCharacters = totalChars;
            typewriterComplete = true;
        }
    }

    /**
     * Handle click to skip typewriter animation.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Check if this is a left click (button 0) that is not the second click of a double click
        if (!doubled && click.method_74245() == 0) {
            // Skip typewriter animation
            skipTypewriterAnimation();
        }
        // The click is always passed to the parent, whether or not it skipped the animation, so
        // buttons and other handlers still see it.
        return super.method_25402(click, doubled);
    }

    /**
     * Handle the skip_text key binding (Space by default) to skip typewriter animation.
     */
    @Override
    public boolean method_25404(class_11908 input) {
        if (KeyBindings.skipTextAnimation != null && KeyBindings.skipTextAnimation.method_1417(input)) { // matchesKey(KeyInput)
            skipTypewriterAnimation();
            return true;
        }
        return super.method_25404(input);
    }

    /**
     * Skip the typewriter animation immediately.
     */
    private void skipTypewriterAnimation() {
        if (!typewriterComplete) {
            // Calculate total character count
            int totalChars = 0;
            for (List<TextEffectRenderer.TextSegment> segments : textSegments) {
                for (TextEffectRenderer.TextSegment segment : segments) {
                    totalChars += segment.getText().length();
                }
            }
            // Skipping sets the visible count to the full segment length and rebuilds at once, so
            // the whole text appears on this click rather than on the next tick.
            visibleCharacters = totalChars;
            previousVisibleCharacters = visibleCharacters; // Reset previous to current
            typewriterComplete = true;
            isPaused = false; // Skip any active pauses
            updateWrappedText();
        }
    }

    /**
     * Draw the default layout.
     *
     * @param context Drawing context
     * @param style Custom GUI style configuration
     */
    private void drawDefaultLayout(class_332 context, StoryNode.GuiStyle style) {
        StarscriptConfig.debug("[CHAR-RENDER] === drawDefaultLayout START ===");
        StarscriptConfig.debug("[CHAR-RENDER] Node ID: " + (node.getId() != null ? node.getId() : "null"));
        StarscriptConfig.debug("[CHAR-RENDER] Node speaker: " + (node.getSpeaker() != null ? node.getSpeaker() : "null"));

        // Calculate panel bounds
        int panelWidth = Math.min(500, this.field_22789 - 40);
        int panelX = (this.field_22789 / 2) - (panelWidth / 2);

        int panelY = 50;
        int panelHeight = this.field_22790 - 130;

        // Apply custom colors or use defaults
        int panelColor = style.getPanelColor() != null ? style.getPanelColor() : 0xDD000000;
        int borderColor = style.getBorderColor() != null ? style.getBorderColor() : 0xFFFFD700;
        int textColor = style.getTextColor() != null ? style.getTextColor() : TEXT_COLOR;

        // Draw panel background
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, panelColor);

        // Draw panel border
        int borderWidth = 2;
        context.method_25294(panelX - borderWidth, panelY - borderWidth,
                panelX + panelWidth + borderWidth, panelY, borderColor); // Top
        context.method_25294(panelX - borderWidth, panelY + panelHeight,
                panelX + panelWidth + borderWidth, panelY + panelHeight + borderWidth, borderColor); // Bottom
        context.method_25294(panelX - borderWidth, panelY,
                panelX, panelY + panelHeight, borderColor); // Left
        context.method_25294(panelX + panelWidth, panelY,
                panelX + panelWidth + borderWidth, panelY + panelHeight, borderColor); // Right

        // Draw title (node ID)
        String title = node.getId() != null ? node.getId() : "Story";
        context.method_25300(this.field_22787.field_1772, title, this.field_22789 / 2, 25, TITLE_COLOR);

        // Draw node type label if specified
        if (node.getType() != null && !node.getType().isEmpty()) {
            String typeLabel = "[" + node.getType().toUpperCase() + "]";
            context.method_25303(this.field_22787.field_1772, typeLabel, panelX + PADDING, panelY + 10, 0xFFAAAAAA);
        }

        // Draw character info if node has a speaker
        int textOffsetY = 30; // Default offset

        StarscriptConfig.debug("[CHAR-RENDER] Checking if node has character: " + node.hasCharacter());

        if (node.hasCharacter()) {
            String speakerId = node.getSpeaker();
            StarscriptConfig.debug("[CHAR-RENDER] Speaker ID: " + speakerId);

            StoryCharacter character = CharacterLoader.getCharacter(speakerId);
            if (character != null) {
                StarscriptConfig.debug("[CHAR-RENDER] Character found: " + character.getId() + " (Display: " + character.getDisplayName() + ")");

                // Get character name and color
                String displayName = character.getDisplayName();
                int nameColor = parseColorFromHex(character.getColor());

                // Render character head
                int headSize = 32;
                int headX = panelX + PADDING;
                int headY = panelY + 28;

                Starscript.LOGGER.info("[CHAR-RENDER] Rendering character at x=" + headX + ", y=" + headY + ", size=" + headSize);
                CharacterRenderer.renderCharacterHead(context, character, headX, headY, headSize);

                // Draw character name next to head
                context.method_25303(this.field_22787.field_1772, displayName, headX + headSize + 8, panelY + 30, nameColor);

                // Adjust text offset to account for character head
                textOffsetY = 68;
            } else {
                Starscript.LOGGER.warn("[CHAR-RENDER] WARNING: Character not found for ID: " + speakerId);
                // Fallback: draw speaker name as text (no color - use default white)
                context.method_25303(this.field_22787.field_1772, speakerId, panelX + PADDING, panelY + 30, 0xFFFFFFFF);
                textOffsetY = 50;
            }
        } else {
            StarscriptConfig.debug("[CHAR-RENDER] Node has no character (speaker is null or empty)");
        }

        // Draw story text with scrolling
        drawTextWithScrollbar(context, panelX, panelY + textOffsetY, panelWidth, panelHeight - textOffsetY - PADDING, textColor);
    }

    /**
     * Draw the visual novel layout with a text box at the bottom of the screen.
     *
     * @param context Drawing context
     * @param style Custom GUI style configuration
     */
    private void drawVisualNovelLayout(class_332 context, StoryNode.GuiStyle style) {
        StarscriptConfig.debug("[CHAR-RENDER] === drawVisualNovelLayout START ===");
        StarscriptConfig.debug("[CHAR-RENDER] Node ID: " + (node.getId() != null ? node.getId() : "null"));
        StarscriptConfig.debug("[CHAR-RENDER] Node speaker: " + (node.getSpeaker() != null ? node.getSpeaker() : "null"));

        // Calculate text box bounds with dynamic sizing
        int textBoxWidth = getVisualNovelTextBoxWidth();
        int textBoxHeight = getVisualNovelTextBoxHeight();
        int textBoxX = (this.field_22789 / 2) - (textBoxWidth / 2);
        int textBoxY = getVisualNovelTextBoxY(textBoxHeight); // Position at bottom with padding

        // Apply custom colors or use defaults
        int panelColor = style.getPanelColor() != null ? style.getPanelColor() : 0xDD000000;
        int borderColor = style.getBorderColor() != null ? style.getBorderColor() : 0xFFFFD700;
        int textColor = style.getTextColor() != null ? style.getTextColor() : TEXT_COLOR;

        // Draw text box background
        context.method_25294(textBoxX, textBoxY, textBoxX + textBoxWidth, textBoxY + textBoxHeight, panelColor);

        // Draw text box border
        int borderWidth = 2;
        context.method_25294(textBoxX - borderWidth, textBoxY - borderWidth,
                textBoxX + textBoxWidth + borderWidth, textBoxY, borderColor); // Top
        context.method_25294(textBoxX - borderWidth, textBoxY + textBoxHeight,
                textBoxX + textBoxWidth + borderWidth, textBoxY + textBoxHeight + borderWidth, borderColor); // Bottom
        context.method_25294(textBoxX - borderWidth, textBoxY,
                textBoxX, textBoxY + textBoxHeight, borderColor); // Left
        context.method_25294(textBoxX + textBoxWidth, textBoxY,
                textBoxX + textBoxWidth + borderWidth, textBoxY + textBoxHeight, borderColor); // Right

        // Draw character name at top of text box
        String speakerName = "Narrator";
        int nameColor = 0xFFFFD700; // Gold default
        StoryCharacter character = null;

        Starscript.LOGGER.info("[CHAR-RENDER] Visual novel layout - checking if node has character: " + node.hasCharacter());

        if (node.hasCharacter()) {
            String speakerId = node.getSpeaker();
            Starscript.LOGGER.info("[CHAR-RENDER] Visual novel - Speaker ID: " + speakerId);

            character = CharacterLoader.getCharacter(speakerId);
            if (character != null) {
                Starscript.LOGGER.info("[CHAR-RENDER] Visual novel - Character found: " + character.getId());
                speakerName = character.getDisplayName();
                nameColor = parseColorFromHex(character.getColor());
            } else {
                Starscript.LOGGER.warn("[CHAR-RENDER] Visual novel - WARNING: Character not found for ID: " + speakerId);
                // Fallback: use speaker ID as name
                speakerName = speakerId;
            }
        } else if (node.getId() != null) {
            // No character - use node ID as title
            Starscript.LOGGER.info("[CHAR-RENDER] Visual novel - No character, using node ID: " + node.getId());
            speakerName = node.getId();
        }

        int nameX = textBoxX + PADDING;

        // Render character portrait if available
        if (character != null) {
            int headSize = 24; // Smaller head for visual novel mode
            int headX = textBoxX + PADDING;
            int headY = textBoxY + 8;

            Starscript.LOGGER.info("[CHAR-RENDER] Visual novel - Rendering character at x=" + headX + ", y=" + headY + ", size=" + headSize);
            CharacterRenderer.renderCharacterHead(context, character, headX, headY, headSize);
            nameX = headX + headSize + 6; // Offset name after portrait
        } else {
            Starscript.LOGGER.info("[CHAR-RENDER] Visual novel - No character to render");
        }

        // Draw character name at top-left
        context.method_25303(this.field_22787.field_1772, speakerName, nameX, textBoxY + 10, nameColor);

        // Draw story text with scrolling
        drawTextWithScrollbar(context, textBoxX, textBoxY + 30, textBoxWidth, textBoxHeight - 40, textColor);
    }

    /**
     * Calculate the text rendering area based on the current layout style.
     * Used for both rendering and scroll wheel detection.
     *
     * @param style Custom GUI style configuration
     * @return TextRenderArea containing panel position, width, and dimensions
     */
    private TextRenderArea getTextRenderArea(StoryNode.GuiStyle style) {
        if (isVisualNovelLayout(style)) {
            // Visual novel layout
            int textBoxWidth = getVisualNovelTextBoxWidth();
            int textBoxHeight = getVisualNovelTextBoxHeight();
            int textBoxX = (this.field_22789 / 2) - (textBoxWidth / 2);
            int textBoxY = getVisualNovelTextBoxY(textBoxHeight);

            // The values 30 and 40 match the offsets used in drawVisualNovelLayout for the text
            // area, so scroll detection covers the drawn text.
            int textAreaHeight = textBoxHeight - 40;
            return new TextRenderArea(textBoxX, textBoxY + 30, textBoxWidth, textAreaHeight);
        } else {
            // Default layout
            int panelWidth = Math.min(500, this.field_22789 - 40);
            int panelX = (this.field_22789 / 2) - (panelWidth / 2);
            int panelY = 50;
            int panelHeight = this.field_22790 - 130;

            // These offsets mirror the 68, 50 and 30 that drawDefaultLayout uses. If those values
            // change, they must be kept in step here, or the scroll hit area will not match the
            // drawn text.
            int textOffsetY = node.hasCharacter() ? (CharacterLoader.getCharacter(node.getSpeaker()) != null ? 68 : 50) : 30;
            int textAreaHeight = panelHeight - textOffsetY - PADDING;
            return new TextRenderArea(panelX, panelY + textOffsetY, panelWidth, textAreaHeight);
        }
    }

    /**
     * The height of a text line as drawn: the UI Scale option scales the text, so its lines are
     * taller and fewer fit.
     */
    private int scaledLineHeight() {
        return Math.round((this.field_22787.field_1772.field_2000 + 2) * StarscriptConfig.getUiScale());
    }

    /**
     * Draw story text with scrollbar support and text effects.
     * Shared by both default and visual novel layouts.
     * Supports WAVY, RAINBOW, and color effects via TextEffectRenderer.
     *
     * @param context Drawing context
     * @param panelX Panel X position
     * @param textStartY Text start Y position
     * @param panelWidth Panel width
     * @param textAreaHeight Available text area height
     * @param textColor Text color (used if no effects enabled)
     */
    private void drawTextWithScrollbar(class_332 context, int panelX, int textStartY, int panelWidth, int textAreaHeight, int textColor) {
        float uiScale = StarscriptConfig.getUiScale();
        int lineHeight = scaledLineHeight();
        int maxLines = textAreaHeight / lineHeight;
        int totalLines = wrappedText.size();

        // Clamp scroll offset
        int startLine = Math.max(0, Math.min(scrollOffset, totalLines - maxLines));
        int endLine = Math.min(totalLines, startLine + maxLines);

        // Check if shake effect is enabled
        boolean shakeEnabled = node.getTextEffect() != null && node.getTextEffect().isShake();
        float shakeIntensity = shakeEnabled ? node.getTextEffect().getShakeIntensity() : 0.0f;

        // Apply text mode color (if the mode defines a color)
        String textMode = node.getTextEffect() != null ? node.getTextEffect().getMode() : "normal";
        int effectiveTextColor = TextEffectRenderer.getTextColorForMode(textMode, textColor);

        // Set clipping region for text area
        int clipLeft = panelX + PADDING;
        int clipTop = textStartY;
        int clipRight = panelX + panelWidth - PADDING - SCROLLBAR_WIDTH - 4;
        int clipBottom = textStartY + textAreaHeight;
        // Clipping stops lines that shake or are too wide from drawing over the scrollbar or
        // outside the panel. It has to be turned off again after the loop.
        context.method_44379(clipLeft, clipTop, clipRight, clipBottom);
        // Lines are drawn through the scaled matrix, at their positions divided by the scale
        context.method_51448().pushMatrix().scale(uiScale);

        int currentY = textStartY;

        for (int i = startLine; i < endLine; i++) {
            String line = wrappedText.get(i);

            // Blank lines draw nothing but still move currentY down by one line height.
            if (line != null && !line.isEmpty()) {
                int textX = panelX + PADDING;
                int textY = currentY;

                // Render text with optional shake effect
                if (shakeEnabled) {
                    // Apply shake offset
                    int shakeOffsetX = (int)((Math.random() - 0.5) * shakeIntensity * 2);
                    int shakeOffsetY = (int)((Math.random() - 0.5) * shakeIntensity * 2);
                    textX += shakeOffsetX;
                    textY += shakeOffsetY;
                }

                // Render text with shadow for better readability; WAVY and RAINBOW draw it per character
                TextEffectRenderer.drawText(context, this.field_22787.field_1772, line,
                    Math.round(textX / uiScale), Math.round(textY / uiScale), textMode, effectiveTextColor);
            }

            currentY += lineHeight;
        }

        // Disable scaling and clipping region
        context.method_51448().popMatrix();
        context.method_44380();

        // Draw scrollbar if needed
        if (totalLines > maxLines) {
            drawScrollbar(context, panelX, textStartY, panelWidth, textAreaHeight, totalLines, maxLines, startLine);
        }
    }

    /**
     * Draw a scrollbar for scrollable text content.
     *
     * @param context Drawing context
     * @param panelX Panel X position
     * @param textStartY Text start Y position
     * @param panelWidth Panel width
     * @param textAreaHeight Available text area height
     * @param totalLines Total number of text lines
     * @param maxLines Maximum visible lines
     * @param startLine Current scroll position
     */
    private void drawScrollbar(class_332 context, int panelX, int textStartY, int panelWidth, int textAreaHeight, int totalLines, int maxLines, int startLine) {
        int scrollbarX = panelX + panelWidth - PADDING - SCROLLBAR_WIDTH;
        int scrollbarY = textStartY;
        int scrollbarHeight = textAreaHeight;

        // Draw scrollbar track
        context.method_25294(scrollbarX, scrollbarY, scrollbarX + SCROLLBAR_WIDTH, scrollbarY + scrollbarHeight, SCROLLBAR_COLOR);

        // Calculate handle size and position
        float handleSizeRatio = (float)maxLines / (float)totalLines;
        // The handle size is proportional to the visible fraction, with a minimum of 20 px. For
        // example, 10 of 30 lines in a 100 px track gives a 33 px handle.
        int handleHeight = Math.max(20, (int)(scrollbarHeight * handleSizeRatio));
        // Progress runs from 0 at the top to 1 at the last full page. The caller only draws the
        // scrollbar when totalLines > maxLines, so the divisor here is positive.
        float scrollProgress = totalLines > maxLines ? (float)startLine / (float)(totalLines - maxLines) : 0;
        int handleY = scrollbarY + (int)((scrollbarHeight - handleHeight) * scrollProgress);

        // Draw scrollbar handle
        context.method_25294(scrollbarX, handleY, scrollbarX + SCROLLBAR_WIDTH, handleY + handleHeight, SCROLLBAR_HANDLE_COLOR);

        // Draw scroll indicator text
        int endLine = Math.min(totalLines, startLine + maxLines);
        String scrollText = (startLine + 1) + "-" + endLine + " / " + totalLines;
        // The indicator sits 5 px below the text area. It is capped at 10 px above the bottom edge
        // so it stays on screen.
        context.method_25300(this.field_22787.field_1772, scrollText, panelX + panelWidth / 2, Math.min(this.field_22790 - 10, textStartY + textAreaHeight + 5), 0xFF888888);
    }

    /**
     * Handle mouse wheel scrolling for text content.
     * Scrolls the text when the mouse is over the text area and the text overflows.
     *
     * @param mouseX Mouse X position
     * @param mouseY Mouse Y position
     * @param horizontalAmount Horizontal scroll amount (ignored)
     * @param verticalAmount Vertical scroll amount
     * @return true if the text was scrolled, false if the text needs no scrolling
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Safety check
        if (this.field_22787 == null || this.field_22787.field_1772 == null) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        // Get the text area bounds based on layout (same logic as rendering)
        StoryNode.GuiStyle style = node.getGuiStyle();
        TextRenderArea area = getTextRenderArea(style);

        // Check if mouse is within text area bounds
        int textLeft = area.panelX() + PADDING;
        int textRight = area.panelX() + area.panelWidth() - PADDING;
        int textTop = area.textStartY();
        int textBottom = area.textStartY() + area.textAreaHeight();

        // Only handle scrolling when mouse is inside the text area
        if (mouseX < textLeft || mouseX > textRight || mouseY < textTop || mouseY > textBottom) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        // Calculate max visible lines and scroll limit
        int lineHeight = scaledLineHeight();
        // At least one line is assumed, so a very short text area still gives a sensible scroll
        // limit.
        int maxLines = Math.max(1, area.textAreaHeight() / lineHeight);
        int maxScroll = Math.max(0, wrappedText.size() - maxLines);

        // If no scrolling needed, return false to allow hotbar scrolling
        if (maxScroll == 0) {
            // Returning false without calling the parent leaves the wheel event unused, so other
            // handlers can still act on it.
            return false;
        }

        // Handle scrolling
        int scrollLines = Math.max(1, (int)Math.round(Math.abs(verticalAmount))); // At least 1 line per scroll, support multi-lines
        if (verticalAmount > 0) {
            // Scroll up
            scrollOffset = Math.max(0, scrollOffset - scrollLines);
            return true; // Block event - we handled it
        } else if (verticalAmount < 0) {
            // Scroll down
            scrollOffset = Math.min(maxScroll, scrollOffset + scrollLines);
            return true; // Block event - we handled it
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Called when the "Back" button is pressed.
     * Sends the story return command to the server.
     */
    private void onBackPressed() {
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            // Send command to server to return to previous node
            String command = String.format("story return %s", storyId);
            this.field_22787.field_1724.field_3944.method_45730(command);
        }
        // The screen closes even when there is no player to send the command from.
        this.method_25419(); // Close the screen
    }

    /**
     * Called when a story choice button is pressed.
     * Sends the choice selection to the server.
     *
     * @param choiceIndex The index of the selected choice
     */
    private void onChoiceSelected(int choiceIndex) {
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            // Send command to server with choice index, node ID, and story ID
            String command = String.format("story choose %d %s %s", choiceIndex, node.getId(), storyId);
            Starscript.LOGGER.info("[CHAR-RENDER] Sending command: /" + command);
            this.field_22787.field_1724.field_3944.method_45730(command);
        }
        this.method_25419(); // Close the screen
    }

    /**
     * Parse a hex color string to Minecraft color integer.
     * Supports formats: "#RRGGBB", "RRGGBB", or "#AARRGGBB"
     *
     * @param colorStr Color string in hex format
     * @return Color as integer (0xAARRGGBB)
     */
    private int parseColorFromHex(String colorStr) {
        try {
            if (colorStr == null || colorStr.isEmpty()) {
                // Null, empty and unparseable strings all fall back to opaque white.
                return 0xFFFFFFFF; // White default
            }

            // Remove # prefix if present
            String hex = colorStr.startsWith("#") ? colorStr.substring(1) : colorStr;

            // Parse as integer
            int colorValue = Integer.parseUnsignedInt(hex, 16);

            // If 6 characters (RRGGBB), add alpha channel
            if (hex.length() == 6) {
                // A six-digit value gets full opacity added. For example, "#FF8800" becomes
                // 0xFFFF8800.
                return 0xFF000000 | colorValue;
            }

            // Otherwise assume it's already 0xAARRGGBB format
            return colorValue;
        } catch (NumberFormatException e) {
            Starscript.LOGGER.error("[CHAR-RENDER] Failed to parse color: " + colorStr);
            return 0xFFFFFFFF; // White default on error
        }
    }

    /**
     * Returning false keeps the game running while this screen is open, so the world keeps ticking
     * behind the story text.
     */
    @Override
    public boolean method_25421() {
        // Don't pause the game while the story screen is open
        return false;
    }

    /**
     * Interpolate variables in text with {key}, ${key} or {{key}} syntax.
     *
     * @param text Text to interpolate
     * @return Interpolated text
     */
private String interpolateVariables(String text) {
    if (text == null || text.isEmpty()) {
        return text;
    }

    // DEBUG: Log interpolation attempt
    if (text.contains("{")) {
        StarscriptConfig.debug("[VAR-INTERP] Input text: " + text);
        StarscriptConfig.debug("[VAR-INTERP] Variables map size: " + variables.size());
        StarscriptConfig.debug("[VAR-INTERP] Variables: " + variables);
    }

    // DEBUG: Empty check
    if (variables.isEmpty()) {
        StarscriptConfig.debug("[VAR-INTERP] Variables map is EMPTY - cannot interpolate!");
        return text;
    }

    String result = text;

    // Replacement runs one key at a time over the growing result. A value that contains another
    // key's placeholder may be replaced again, depending on map iteration order.
    for (Map.Entry<String, String> entry : variables.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();

        // Try different placeholder formats
        String placeholderCurly = "{" + key + "}";           // {key}
        String placeholderDollar = "${" + key + "}";         // ${key}
        String placeholderDoubleCurly = "{{" + key + "}}";   // {{key}}

        // Replace the longer forms first so {key} doesn't consume part of them
        if (result.contains(placeholderDoubleCurly)) {
            result = result.replace(placeholderDoubleCurly, value);
        }
        if (result.contains(placeholderDollar)) {
            result = result.replace(placeholderDollar, value);
        }
        if (result.contains(placeholderCurly)) {
            result = result.replace(placeholderCurly, value);
        }
    }

    if (!result.equals(text)) {
        StarscriptConfig.debug("[VAR-INTERP] Result: " + result);
    }

    return result;
}
    /**
     * Wrap text to fit within a maximum width.
     * Breaks text into multiple lines if it exceeds the specified width.
     *
     * @param text The text to wrap
     * @param maxWidth Maximum width in pixels
     * @return List of wrapped text lines
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> wrapped = new ArrayList<>();

        // Empty input gives one blank line rather than none, so the line count still advances.
        if (text == null || text.isEmpty()) {
            wrapped.add("");
            return wrapped;
        }

        // Without a text renderer, nothing can be measured, so the text stays as a single
        // unwrapped line.
        if (this.field_22787 == null || this.field_22787.field_1772 == null) {
            wrapped.add(text);
            return wrapped;
        }

        // Words are split on single spaces, so runs of spaces give empty words that are rejoined
        // with single spaces.
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            String testLine = currentLine.isEmpty() ? word : currentLine + " " + word;
            int width = this.field_22787.field_1772.method_1727(testLine);

            if (width <= maxWidth) {
                if (!currentLine.isEmpty()) {
                    currentLine.append(" ");
                }
                currentLine.append(word);
            } else {
                // When a word does not fit, the current line is emitted and the word starts the
                // next one. The word is not measured again on its own.
                if (!currentLine.isEmpty()) {
                    wrapped.add(currentLine.toString());
                    currentLine = new StringBuilder(word);
                } else {
                    // Word is too long, add it anyway
                    wrapped.add(word);
                }
            }
        }

        if (!currentLine.isEmpty()) {
            wrapped.add(currentLine.toString());
        }

        return wrapped;
    }
}
