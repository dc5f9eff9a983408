/*
 * Lets the player cycle story display settings, with each button writing its new value through to
 * StarscriptConfig at once. The constructor copies the config into static fields that the button
 * labels and cycles read, and each click updates both the field and the config before relabelling
 * only its own button. Reset writes the defaults to both places and rebuilds all widgets, while
 * the public static getters skip the fields and read StarscriptConfig directly. The render method
 * draws a centred 400 by 500 panel behind the buttons.
 */
package dev.obvora.starscript.story.gui;

import dev.obvora.starscript.config.StarscriptConfig;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Options screen for story-specific settings
 */
public class StoryOptionsScreen extends class_437 {
    
    /**
     * The screen reopened by method_25419.
     */
    private final class_437 parent;

    // Layout
    private static final int MENU_WIDTH = 400;
    /**
     * Buttons are laid out from 80 pixels below the top of this panel, which render centres on
     * screen.
     */
    private static final int MENU_HEIGHT = 500;
    private static final int BUTTON_WIDTH = 300;
    private static final int BUTTON_HEIGHT = 30;
    /**
     * One gap separates most buttons; a double gap comes before debug and a triple gap before
     * reset.
     */
    private static final int BUTTON_SPACING = 8;

    // Settings, loaded from StarscriptConfig each time the screen is made
    private static boolean autoAdvance = false;
    /**
     * Only the five listed values have labels and a defined next step; any other value from config
     * shows as a plain number and cycles to 20.
     */
    private static int textSpeed = 20; // 0 = instant, 10 = slow, 20 = normal, 40 = fast, 60 = very fast
    private static boolean skipRead = false;
    private static boolean showObjectives = true;
    /**
     * The cycle decides by ranges, so a config value between the listed steps still moves on to a
     * listed one.
     */
    private static float uiScale = 1.0f; // 0.75, 1.0, 1.25, 1.5

    public StoryOptionsScreen(class_437 parent) {
        super(class_2561.method_43470("§6Options"));
        this.parent = parent;
        // These static fields are overwritten here, replacing values left by any earlier instance,
        // so each screen starts from the stored config.
        autoAdvance = StarscriptConfig.isAutoAdvance();
        textSpeed = StarscriptConfig.getTextSpeed();
        skipRead = StarscriptConfig.isSkipRead();
        showObjectives = StarscriptConfig.isShowObjectivesHud();
        uiScale = StarscriptConfig.getUiScale();
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int centerX = this.field_22789 / 2;
        // With a 600-high screen menuY is 50 and the first button sits at 130; a screen shorter
        // than 500 gives a negative menuY, so the layout starts above the top edge.
        int menuY = (this.field_22790 - MENU_HEIGHT) / 2;
        int buttonY = menuY + 80;

        // Text speed button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Text Speed: " + getTextSpeedLabel(textSpeed)),
                button -> {
                    // Steps 0, 10, 20, 40, 60 and back to 0, e.g. Normal (20) goes to Fast (40).
                    textSpeed = switch (textSpeed) {
                        case 0 -> 10;
                        case 10 -> 20;
                        case 20 -> 40;
                        case 40 -> 60;
                        case 60 -> 0;
                        default -> 20;
                    };
                    StarscriptConfig.setTextSpeed(textSpeed);
                    // Only this button's label is redrawn; the others keep theirs.
                    button.method_25355(class_2561.method_43470("Text Speed: " + getTextSpeedLabel(textSpeed)));
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING;

        // Auto-advance toggle
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Auto-Advance: " + (autoAdvance ? "ON" : "OFF")),
                button -> {
                    autoAdvance = !autoAdvance;
                    StarscriptConfig.setAutoAdvance(autoAdvance);
                    button.method_25355(class_2561.method_43470("Auto-Advance: " + (autoAdvance ? "ON" : "OFF")));
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING;

        // Skip read toggle
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Skip Read: " + (skipRead ? "ON" : "OFF")),
                button -> {
                    skipRead = !skipRead;
                    StarscriptConfig.setSkipRead(skipRead);
                    button.method_25355(class_2561.method_43470("Skip Read: " + (skipRead ? "ON" : "OFF")));
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING;

        // Show objectives toggle
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Objectives: " + (showObjectives ? "SHOWN" : "HIDDEN")),
                button -> {
                    showObjectives = !showObjectives;
                    StarscriptConfig.setShowObjectivesHud(showObjectives);
                    button.method_25355(class_2561.method_43470("Objectives: " + (showObjectives ? "SHOWN" : "HIDDEN")));
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING;

        // UI Scale button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(String.format("UI Scale: %.2fx", uiScale)),
                button -> {
                    // Below 0.8 goes to 1.0, below 1.1 to 1.25, below 1.4 to 1.5, anything else
                    // wraps to 0.75; e.g. 1.25 becomes 1.5 and 1.5 becomes 0.75.
                    uiScale = uiScale < 0.8f ? 1.0f : (uiScale < 1.1f ? 1.25f : (uiScale < 1.4f ? 1.5f : 0.75f));
                    StarscriptConfig.setUiScale(uiScale);
                    button.method_25355(class_2561.method_43470(String.format("UI Scale: %.2fx", uiScale)));
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING * 2;

        // Debug toggle
        boolean debugEnabled = StarscriptConfig.isDebugEnabled();
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Debug: " + (debugEnabled ? "§aON" : "§cOFF")),
                button -> {
                    boolean newState = !StarscriptConfig.isDebugEnabled();
                    StarscriptConfig.setDebugMode(newState);
                    button.method_25355(class_2561.method_43470("Debug: " + (newState ? "§aON" : "§cOFF")));
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING * 3;

        // Reset to defaults button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§eReset to Defaults"),
                button -> resetToDefaults()
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING;

        // Back button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("← Back"),
                button -> method_25419()
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
    }

    private String getTextSpeedLabel(int speed) {
        return switch (speed) {
            case 0 -> "Instant";
            case 10 -> "Slow";
            case 20 -> "Normal";
            case 40 -> "Fast";
            case 60 -> "Very Fast";
            default -> String.valueOf(speed);
        };
    }

    /**
     * Debug mode is left as it is. The fields are set before the rebuild at the end because the
     * new button labels are read from them.
     */
    private void resetToDefaults() {
        autoAdvance = false;
        textSpeed = 20;
        skipRead = false;
        showObjectives = true;
        uiScale = 1.0f;
        
        StarscriptConfig.setTextSpeed(20);
        StarscriptConfig.setAutoAdvance(false);
        StarscriptConfig.setSkipRead(false);
        StarscriptConfig.setShowObjectivesHud(true);
        StarscriptConfig.setUiScale(1.0f);
        
        // The chat confirmation needs a player, but the reset itself happens either way.
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_22787.field_1724.method_7353(class_2561.method_43470("§aSettings reset to defaults"), false);
        }
        
        // Refresh UI
        method_37067();
        // clearChildren then method_25426 so every button is recreated with a label showing the
        // new values.
        method_25426();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background gradient
        context.method_25296(0, 0, this.field_22789, this.field_22790, 0xC0101010, 0xD0101010);

        // Same centring as in method_25426, so the buttons fall inside the panel.
        int menuX = (this.field_22789 - MENU_WIDTH) / 2;
        int menuY = (this.field_22790 - MENU_HEIGHT) / 2;

        // Menu background
        context.method_25294(menuX, menuY, menuX + MENU_WIDTH, menuY + MENU_HEIGHT, 0xF0282828);

        // Menu border
        context.method_25294(menuX, menuY, menuX + MENU_WIDTH, menuY + 2, 0xFFFFD700);
        context.method_25294(menuX, menuY + MENU_HEIGHT - 2, menuX + MENU_WIDTH, menuY + MENU_HEIGHT, 0xFFFFD700);
        context.method_25294(menuX, menuY, menuX + 2, menuY + MENU_HEIGHT, 0xFFFFD700);
        context.method_25294(menuX + MENU_WIDTH - 2, menuY, menuX + MENU_WIDTH, menuY + MENU_HEIGHT, 0xFFFFD700);

        // Title
        String title = "§6§lOptions";
        int titleWidth = this.field_22793.method_1727(title);
        context.method_51439(this.field_22793, class_2561.method_43470(title), 
            this.field_22789 / 2 - titleWidth / 2, menuY + 30, 0xFFFFFFFF, true);

        // Subtitle
        String subtitle = "§7Customize your story experience";
        int subtitleWidth = this.field_22793.method_1727(subtitle);
        context.method_51439(this.field_22793, class_2561.method_43470(subtitle), 
            this.field_22789 / 2 - subtitleWidth / 2, menuY + 50, 0xFFAAAAAA, false);

        // Draw buttons
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Reopens the parent; without a client nothing happens.
     */
    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // Getters for settings
    public static boolean isAutoAdvanceEnabled() {
        // These getters read StarscriptConfig directly, so they do not depend on a screen having
        // been built or on the static fields.
        return StarscriptConfig.isAutoAdvance();
    }

    public static int getTextSpeed() {
        return StarscriptConfig.getTextSpeed();
    }

    public static boolean isSkipReadEnabled() {
        return StarscriptConfig.isSkipRead();
    }

    public static boolean isShowObjectivesEnabled() {
        return StarscriptConfig.isShowObjectivesHud();
    }

    public static float getUiScale() {
        return StarscriptConfig.getUiScale();
    }
}
