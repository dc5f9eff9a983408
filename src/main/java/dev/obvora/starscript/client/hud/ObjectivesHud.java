package dev.obvora.starscript.client.hud;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.objectives.ObjectiveManager;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * HUD element that displays active story objectives in the top-right corner.
 */
public class ObjectivesHud implements HudRenderCallback {
    
    // Layout constants
    private static final int PADDING = 10;
    private static final int LINE_HEIGHT = 12;
    private static final int BACKGROUND_COLOR = 0xDD000000;    // Black with some transparency
    private static final int BORDER_COLOR = 0xFFFFD700;        // Gold border
    private static final int TITLE_COLOR = 0xFFFFD700;         // Gold title
    private static final int TEXT_COLOR = 0xFFFFFFFF;          // White text
    
    public static void register() {
        HudRenderCallback.EVENT.register(new ObjectivesHud());
    }
    
    @Override
    public void onHudRender(class_332 drawContext, class_9779 tickCounter) {
        // Check if HUD is enabled
        if (!StarscriptConfig.isShowObjectivesHud()) {
            return;
        }
        
        // Check if there are objectives to display
        if (!ObjectiveManager.hasObjectives()) {
            return;
        }
        
        class_310 client = class_310.method_1551();
        
        // Don't render while the HUD is hidden
        if (client.field_1690.field_1842) {
            return;
        }
        
        class_327 textRenderer = client.field_1772;
        
        // Get the current objectives
        List<String> objectives = ObjectiveManager.getObjectives();
        String title = ObjectiveManager.getTitle();
        
        // Get config values
        float scale = StarscriptConfig.getHudScale();
        int xOffset = StarscriptConfig.getHudXOffset();
        int yOffset = StarscriptConfig.getHudYOffset();
        
        // Calculate panel dimensions
        int maxWidth = 0;
        
        // Calculate width based on title and objectives
        if (!title.isEmpty()) {
            maxWidth = textRenderer.method_1727(title);
        }
        
        for (String objective : objectives) {
            int width = textRenderer.method_1727("\u2022 " + objective);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        
        // Add padding to width
        int basePanelWidth = maxWidth + PADDING * 2;
        // Example with a title and 3 objectives: 20 + 14 + 36 = 70 base pixels tall.
        int basePanelHeight = PADDING * 2 + (title.isEmpty() ? 0 : LINE_HEIGHT + 2) + objectives.size() * LINE_HEIGHT;
        
        // Apply scale
        int panelWidth = (int)(basePanelWidth * scale);
        int panelHeight = (int)(basePanelHeight * scale);
        int scaledPadding = (int)(PADDING * scale);
        int scaledLineHeight = (int)(LINE_HEIGHT * scale);
        // Keeps the border at least 1 pixel so it never vanishes at small scales.
        int borderWidth = Math.max(1, (int)(2 * scale));
        
        // Position in top-right with offsets
        int screenWidth = client.method_22683().method_4486();
        // xOffset is measured from the right screen edge, yOffset from the top.
        int x = screenWidth - panelWidth - xOffset;
        int y = yOffset;
        
        // Draw background
        drawContext.method_25294(x, y, x + panelWidth, y + panelHeight, BACKGROUND_COLOR);
        
        // Draw border
        drawContext.method_25294(x - borderWidth, y - borderWidth, x + panelWidth + borderWidth, y, BORDER_COLOR); // Top
        drawContext.method_25294(x - borderWidth, y + panelHeight, x + panelWidth + borderWidth, y + panelHeight + borderWidth, BORDER_COLOR); // Bottom
        drawContext.method_25294(x - borderWidth, y, x, y + panelHeight, BORDER_COLOR); // Left
        drawContext.method_25294(x + panelWidth, y, x + panelWidth + borderWidth, y + panelHeight, BORDER_COLOR); // Right
        
        // Draw content
        int currentY = y + scaledPadding;
        // Text is drawn through the scaled matrix, at its positions divided by the scale
        drawContext.method_51448().pushMatrix().scale(scale);
        
        // Draw title if present
        if (!title.isEmpty()) {
            drawContext.method_51433(textRenderer, title, Math.round((x + scaledPadding) / scale), Math.round(currentY / scale), TITLE_COLOR, true);
            currentY += scaledLineHeight + (int)(2 * scale);
        }
        
        // Draw objectives
        for (String objective : objectives) {
            drawContext.method_51433(textRenderer, "\u2022 " + objective, Math.round((x + scaledPadding) / scale), Math.round(currentY / scale), TEXT_COLOR, true);
            currentY += scaledLineHeight;
        }
        drawContext.method_51448().popMatrix();
    }
}
