package dev.obvora.starscript.debug;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryLoader;
import dev.obvora.starscript.story.listener.StoryEventListeners;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Debug overlay for visualizing story state.
 * Shows information about flags, triggers, variables, and performance.
 * 
 * Features:
 * - Shows active flags
 * - Shows trigger listeners
 * - Shows variable values
 * - Shows performance metrics
 */
public class DebugOverlay {
    
    // Whether the debug overlay is currently visible
    private static boolean enabled = false;
    
    // Current page/tab being displayed
    private static DebugPage currentPage = DebugPage.OVERVIEW;
    
    // Scroll position for long lists
    private static int scrollOffset = 0;
    
    /**
     * Debug overlay pages.
     */
    public enum DebugPage {
        OVERVIEW("Overview"),
        FLAGS("Flags"),
        TRIGGERS("Triggers"),
        VARIABLES("Variables"),
        PERFORMANCE("Performance");
        
        private final String displayName;
        
        DebugPage(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }
    
    /**
     * Toggle the debug overlay on/off.
     */
    public static void toggle() {
        enabled = !enabled;
        
        if (enabled) {
            StarscriptConfig.info("DebugOverlay", "Debug overlay enabled");
        } else {
            StarscriptConfig.info("DebugOverlay", "Debug overlay disabled");
        }
    }
    
    /**
     * Check if the debug overlay is enabled.
     * 
     * @return true if enabled, false otherwise
     */
    public static boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Set the debug overlay enabled state.
     * 
     * @param enabled true to enable, false to disable
     */
    public static void setEnabled(boolean enabled) {
        DebugOverlay.enabled = enabled;
    }
    
    /**
     * Switch to the next page.
     */
    public static void nextPage() {
        // Wraps forward so the last page is followed by OVERVIEW. With five pages, PERFORMANCE
        // (ordinal 4) gives (4 + 1) % 5 = 0. Any page change resets scrollOffset to 0 so a new
        // page never opens part-way down.
        int nextIndex = (currentPage.ordinal() + 1) % DebugPage.values().length;
        currentPage = DebugPage.values()[nextIndex];
        scrollOffset = 0;
    }
    
    /**
     * Switch to the previous page.
     */
    public static void previousPage() {
        // Wraps backward so OVERVIEW (ordinal 0) gives -1, which is replaced by 4 (PERFORMANCE).
        // The modulo form from nextPage is not used here because Java's % keeps the sign, so -1 %
        // 5 is -1, not 4.
        int prevIndex = currentPage.ordinal() - 1;
        if (prevIndex < 0) {
            prevIndex = DebugPage.values().length - 1;
        }
        currentPage = DebugPage.values()[prevIndex];
        scrollOffset = 0;
    }
    
    /**
     * Scroll up in the current page.
     */
    public static void scrollUp() {
        // Clamped so the offset never goes below 0, however many times this is called.
        scrollOffset = Math.max(0, scrollOffset - 1);
    }
    
    /**
     * Scroll down in the current page.
     */
    public static void scrollDown() {
        // There is no upper bound here, so the offset can grow past the length of any page's
        // content.
        scrollOffset++;
    }
    
    /**
     * Render the debug overlay.
     * 
     * @param context Draw context
     * @param client Minecraft client
     */
    public static void render(class_332 context, class_310 client) {
        // Draws nothing while hidden. It also draws nothing while the client's field_1724 is null,
        // so none of the page renderers below can run in that state.
        if (!enabled || client.field_1724 == null) {
            return;
        }
        
        // Get screen dimensions
        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();
        
        // Overlay dimensions
        int overlayX = 10;
        int overlayY = 10;
        int overlayWidth = 300;
        // The panel is inset 10 pixels from both the top and bottom edges, so its height is the
        // screen height minus 20. On a 240-pixel-high screen it is 220 pixels tall.
        int overlayHeight = screenHeight - 20;
        
        // Render background
        context.method_25294(overlayX, overlayY, overlayX + overlayWidth, overlayY + overlayHeight, 0xCC000000);
        
        // Render title
        class_2561 title = class_2561.method_43470("§6§lStarScript Debug")
                .method_27695(class_124.field_1065, class_124.field_1067);
        context.method_27535(client.field_1772, title, overlayX + 5, overlayY + 5, 0xFFFFFF);
        
        // Render page tabs
        int tabY = overlayY + 20;
        renderPageTabs(context, client, overlayX, tabY, overlayWidth);
        
        // Render page content
        int contentY = overlayY + 40;
        // Content starts 40 pixels below the top, under the title and the 15-pixel tabs. The
        // height is reduced by 45 so it ends above the help line, which is drawn 15 pixels from
        // the bottom.
        int contentHeight = overlayHeight - 45;
        
        // Every DebugPage constant needs a case here. A constant without one renders an empty
        // content area, because the switch has no default.
        switch (currentPage) {
            case OVERVIEW:
                renderOverviewPage(context, client, overlayX + 5, contentY, overlayWidth - 10, contentHeight);
                break;
            case FLAGS:
                renderFlagsPage(context, client, overlayX + 5, contentY, overlayWidth - 10, contentHeight);
                break;
            case TRIGGERS:
                renderTriggersPage(context, client, overlayX + 5, contentY, overlayWidth - 10, contentHeight);
                break;
            case VARIABLES:
                renderVariablesPage(context, client, overlayX + 5, contentY, overlayWidth - 10, contentHeight);
                break;
            case PERFORMANCE:
                renderPerformancePage(context, client, overlayX + 5, contentY, overlayWidth - 10, contentHeight);
                break;
        }
        
        // Render help text
        class_2561 helpText = class_2561.method_43470("§7/story overlay: Toggle | F6: Page | PageUp/Down: Scroll");
        // Drawn last so the help line sits on top of anything the page content has drawn in the
        // same area.
        context.method_27535(client.field_1772, helpText, overlayX + 5, overlayY + overlayHeight - 15, 0xAAAAAA);
    }
    
    /**
     * Render page tabs at the top of the overlay.
     */
    private static void renderPageTabs(class_332 context, class_310 client, int x, int y, int width) {
        // Integer division shares the width equally among the pages. With the 290-pixel content
        // width and 5 pages, each tab is 58 pixels and nothing is left over. A different page
        // count can leave a few unused pixels at the right.
        int tabWidth = width / DebugPage.values().length;
        
        for (int i = 0; i < DebugPage.values().length; i++) {
            DebugPage page = DebugPage.values()[i];
            int tabX = x + (i * tabWidth);
            
            // Highlight current page
            boolean isActive = page == currentPage;
            int bgColor = isActive ? 0xFF4A90E2 : 0xFF333333;
            int textColor = isActive ? 0xFFFFFF : 0xAAAAAA;
            
            // The right edge is 2 pixels short of the next tab's start, leaving a visible gap
            // between tabs.
            context.method_25294(tabX, y, tabX + tabWidth - 2, y + 15, bgColor);
            
            String tabText = page.getDisplayName();
            // Centres the label by halving the space left over after the text width. If a label is
            // wider than the tab, this offset goes negative and the text starts left of the tab.
            int textX = tabX + (tabWidth - client.field_1772.method_1727(tabText)) / 2;
            context.method_27535(client.field_1772, class_2561.method_43470(tabText), textX, y + 4, textColor);
        }
    }
    
    /**
     * Render the overview page.
     */
    private static void renderOverviewPage(class_332 context, class_310 client, int x, int y, int width, int height) {
        // Each line advances by the font height plus 2 pixels of spacing. All pages use this same
        // rule.
        int lineHeight = client.field_1772.field_2000 + 2;
        int currentY = y;
        
        // Story state lives on the server and is not shown here
        class_2561 note = class_2561.method_43470("§7Debug data requires server sync");
        context.method_27535(client.field_1772, note, x, currentY, 0xAAAAAA);
        // The extra 5 and 10 pixels on these steps are deliberate spacing, not part of the line
        // height.
        currentY += lineHeight + 5;
        
        class_2561 note2 = class_2561.method_43470("§7Use /story commands for info");
        context.method_27535(client.field_1772, note2, x, currentY, 0xAAAAAA);
        currentY += lineHeight + 10;
        
        // Show system info
        currentY += 10;
        class_2561 configHeader = class_2561.method_43470("§e§lSystem Info");
        context.method_27535(client.field_1772, configHeader, x, currentY, 0xFFFFFF);
        currentY += lineHeight + 3;
        
        // Loaded stories count
        int loadedStories = StoryLoader.getLoadedStories().size();
        class_2561 storiesText = class_2561.method_43470("§7Loaded Stories: §f" + loadedStories);
        context.method_27535(client.field_1772, storiesText, x + 10, currentY, 0xFFFFFF);
        currentY += lineHeight;
        
        // Active triggers count
        int activeTriggers = StoryEventListeners.getRegisteredTriggerCount();
        class_2561 triggersText = class_2561.method_43470("§7Active Triggers: §f" + activeTriggers);
        context.method_27535(client.field_1772, triggersText, x + 10, currentY, 0xFFFFFF);
    }
    
    /**
     * Render the flags page.
     */
    private static void renderFlagsPage(class_332 context, class_310 client, int x, int y, int width, int height) {
        int lineHeight = client.field_1772.field_2000 + 2;
        int currentY = y;
        
        // Flag data is not shown here; point to the command instead
        class_2561 note = class_2561.method_43470("§7Flag data requires server sync");
        context.method_27535(client.field_1772, note, x, currentY, 0xAAAAAA);
        currentY += lineHeight + 5;
        
        class_2561 note2 = class_2561.method_43470("§7Use /story flag check to view flags");
        context.method_27535(client.field_1772, note2, x, currentY, 0xAAAAAA);
    }
    
    /**
     * Render the triggers page.
     */
    private static void renderTriggersPage(class_332 context, class_310 client, int x, int y, int width, int height) {
        int lineHeight = client.field_1772.field_2000 + 2;
        int currentY = y;
        
        // Show registered trigger types
        class_2561 header = class_2561.method_43470("§e§lActive Trigger Listeners");
        context.method_27535(client.field_1772, header, x, currentY, 0xFFFFFF);
        currentY += lineHeight + 5;
        
        // List trigger types
        String[] triggerTypes = {
            "Block Break",
            "Block Place",
            "Item Use",
            "Entity Kill",
            "Entity Interact",
            "Boss Defeat",
            "Region Enter",
            "Biome Discover",
            "Item Pickup"
        };
        
        // Each entry takes one line with no check against the height parameter. A longer list can
        // draw past the bottom of the panel. The list starts at the scroll position, kept within it.
        for (int i = Math.min(scrollOffset, triggerTypes.length - 1); i < triggerTypes.length; i++) {
            class_2561 triggerText = class_2561.method_43470("§7• §f" + triggerTypes[i]);
            context.method_27535(client.field_1772, triggerText, x + 10, currentY, 0xFFFFFF);
            currentY += lineHeight;
        }
    }
    
    /**
     * Render the variables page.
     */
    private static void renderVariablesPage(class_332 context, class_310 client, int x, int y, int width, int height) {
        int lineHeight = client.field_1772.field_2000 + 2;
        int currentY = y;
        
        // Variable data is not shown here; point to the command instead
        class_2561 note = class_2561.method_43470("§7Variable data requires server sync");
        context.method_27535(client.field_1772, note, x, currentY, 0xAAAAAA);
        currentY += lineHeight + 5;
        
        class_2561 note2 = class_2561.method_43470("§7Use /story progress to view variables");
        context.method_27535(client.field_1772, note2, x, currentY, 0xAAAAAA);
    }
    
    /**
     * Render the performance page.
     */
    private static void renderPerformancePage(class_332 context, class_310 client, int x, int y, int width, int height) {
        int lineHeight = client.field_1772.field_2000 + 2;
        int currentY = y;
        
        class_2561 header = class_2561.method_43470("§e§lPerformance Metrics");
        context.method_27535(client.field_1772, header, x, currentY, 0xFFFFFF);
        currentY += lineHeight + 5;
        
        // FPS
        int fps = client.method_47599();
        // Colour thresholds: 60 FPS or more is green (§a), 30 to 59 is yellow (§e), and below 30
        // is red (§c).
        String fpsColor = fps >= 60 ? "§a" : (fps >= 30 ? "§e" : "§c");
        class_2561 fpsText = class_2561.method_43470("§7FPS: " + fpsColor + fps);
        context.method_27535(client.field_1772, fpsText, x + 10, currentY, 0xFFFFFF);
        currentY += lineHeight;
        
        // Memory usage
        Runtime runtime = Runtime.getRuntime();
        // "Used" memory is the heap the JVM has currently allocated minus its free part. Dividing
        // by 1024 twice converts bytes to whole MB, rounding down; for example, 536,870,912 bytes
        // shows as 512MB. The maximum is the heap limit the JVM may grow to, not the amount
        // currently allocated.
        long usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024;
        long maxMemory = runtime.maxMemory() / 1024 / 1024;
        class_2561 memoryText = class_2561.method_43470("§7Memory: §f" + usedMemory + "MB / " + maxMemory + "MB");
        context.method_27535(client.field_1772, memoryText, x + 10, currentY, 0xFFFFFF);
    }
}
