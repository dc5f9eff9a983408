/*
 * Pause menu for a running story, laid out as one column of buttons in a centred 300 by 400 panel.
 * Each button either opens another screen with this menu as its parent, so those screens come back
 * here, or leaves: Resume reopens the parent given at construction and Exit Story opens no screen.
 * The story and node ids are only passed on to the save-slot and lore screens, and the story id is
 * also drawn under the title.
 */
package dev.obvora.starscript.story.gui;

import dev.obvora.starscript.story.lore.LoreManager;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Pause menu screen with save/load/manage options
 */
public class StoryPauseMenuScreen extends class_437 {
    
    /**
     * Passed to every child screen and drawn under the title.
     */
    private final String storyId;
    private final String currentNodeId;
    private final class_437 parent;

    // Layout
    private static final int MENU_WIDTH = 300;
    /**
     * Panel height; button positions in method_25426 are computed from its centred top.
     */
    private static final int MENU_HEIGHT = 400;
    private static final int BUTTON_WIDTH = 240;
    private static final int BUTTON_HEIGHT = 30;
    /**
     * One gap between most buttons; a double gap after Manage Slots and after Lore groups the
     * column into three blocks.
     */
    private static final int BUTTON_SPACING = 8;

    public StoryPauseMenuScreen(String storyId, String currentNodeId, class_437 parent) {
        super(class_2561.method_43470("§6Pause Menu"));
        this.storyId = storyId;
        this.currentNodeId = currentNodeId;
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        
        int menuX = (this.field_22789 - MENU_WIDTH) / 2;
        int menuY = (this.field_22790 - MENU_HEIGHT) / 2;
        int centerX = this.field_22789 / 2;
        // Seven buttons with their gaps end 354 pixels below the top of the 400-high panel.
        int buttonY = menuY + 80;

        // Save button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("💾 Save Game"),
                button -> {
                    if (field_22787 != null) {
                        // The slot screens get this menu as parent, so their back button, or a
                        // successful save, returns here.
                        field_22787.method_1507(new SaveSlotsScreen(storyId, currentNodeId, this, SaveSlotsScreen.Mode.SAVE));
                    }
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING;

        // Load button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("📁 Load Game"),
                button -> {
                    if (field_22787 != null) {
                        // A successful load closes every screen instead of returning to this menu.
                        field_22787.method_1507(new SaveSlotsScreen(storyId, currentNodeId, this, SaveSlotsScreen.Mode.LOAD));
                    }
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING;

        // Save slots management
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("⚙ Manage Slots"),
                button -> {
                    if (field_22787 != null) {
                        field_22787.method_1507(new SaveSlotsScreen(storyId, currentNodeId, this, SaveSlotsScreen.Mode.MANAGE));
                    }
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING * 2;

        // Options button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("⚙ Options"),
                button -> {
                    if (field_22787 != null) {
                        // The options screen also gets this menu as parent and returns here on
                        // back.
                        field_22787.method_1507(new StoryOptionsScreen(this));
                    }
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING;

        // Lore journal: the story's entries and this player's discoveries, read from LoreManager
        // (server-side state, shared in single player)
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("📖 Lore"),
                button -> {
                    // Both lore lists are read at click time, the discovered one keyed by the
                    // player's method_5667 value, so the lore screen gets a snapshot; with no
                    // player the button does nothing.
                    if (field_22787 != null && field_22787.field_1724 != null) {
                        field_22787.method_1507(new LoreScreen(this, storyId,
                            LoreManager.getDiscoveredLore(field_22787.field_1724.method_5667(), storyId),
                            LoreManager.getAllLore(storyId)));
                    }
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING * 2;

        // Resume button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("▶ Resume"),
                button -> method_25419()
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_SPACING;

        // Exit story
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§c✕ Exit Story"),
                button -> {
                    if (field_22787 != null) {
                        // Passing null closes this menu without reopening the parent, unlike
                        // Resume.
                        field_22787.method_1507(null);
                    }
                }
        ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background gradient
        context.method_25296(0, 0, this.field_22789, this.field_22790, 0xC0101010, 0xD0101010);

        // Same centring as method_25426, so the buttons sit inside the panel.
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
        String title = "§6§lPause Menu";
        int titleWidth = this.field_22793.method_1727(title);
        context.method_51439(this.field_22793, class_2561.method_43470(title), 
            this.field_22789 / 2 - titleWidth / 2, menuY + 30, 0xFFFFFFFF, true);

        // Story name
        String storyName = "§7" + storyId;
        int storyNameWidth = this.field_22793.method_1727(storyName);
        context.method_51439(this.field_22793, class_2561.method_43470(storyName), 
            this.field_22789 / 2 - storyNameWidth / 2, menuY + 50, 0xFFAAAAAA, false);

        // Draw buttons
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Resume and this method both reopen the parent given at construction; without a client
     * nothing happens.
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
}
