/*
 * Journal screen that lists a player's discovered lore entries in a left sidebar and shows the
 * selected entry's text in a panel to its right. The constructor resolves the discovered ids
 * against the entry map once and sorts them by unlock order, so later changes to either collection
 * are not shown. Rendering, click hit-testing and scrolling each recompute the same sidebar
 * geometry from the screen height. selectedIndex and scrollOffset both index into the sorted list.
 * Closing switches back to the parent screen.
 */
package dev.obvora.starscript.story.gui;

import dev.obvora.starscript.story.lore.LoreEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * GUI screen for viewing discovered lore progressively
 * Shows lore in a journal-style interface
 */
public class LoreScreen extends class_437 {

    /**
     * The screen restored by method_25419 when this one closes.
     */
    private final class_437 parent;
    private final String storyId;
    /**
     * After construction, used only to choose the empty-state message. That check tests this id
     * set, not sortedLore, so ids with no matching entry still count as discovered.
     */
    private final Set<String> discoveredLore;
    private final Map<String, LoreEntry> loreEntries;

    /**
     * Discovered entries that have a matching LoreEntry, in ascending unlock order. Built once in
     * the constructor.
     */
    private List<LoreEntry> sortedLore;
    /**
     * Index into sortedLore. The value -1 means nothing is selected and the placeholder panel is
     * shown.
     */
    private int selectedIndex = -1;
    /**
     * Index of the first sidebar row shown. The scroll handler keeps it between 0 and the entry
     * count minus the visible rows.
     */
    private int scrollOffset = 0;

    // Layout constants
    private static final int SIDEBAR_WIDTH = 150;
    /**
     * Row pitch shared by drawing and click hit-testing, so changing it moves both together.
     */
    private static final int ENTRY_HEIGHT = 24;
    private static final int PADDING = 10;

    public LoreScreen(class_437 parent, String storyId, Set<String> discoveredLore, Map<String, LoreEntry> loreEntries) {
        super(class_2561.method_43470("Lore Journal"));
        this.parent = parent;
        this.storyId = storyId;
        this.discoveredLore = discoveredLore;
        this.loreEntries = loreEntries;

        // Get discovered entries and sort by unlock order
        this.sortedLore = new ArrayList<>();
        // Ids without an entry are skipped, so the list can be shorter than discoveredLore.
        for (String loreId : discoveredLore) {
            LoreEntry entry = loreEntries.get(loreId);
            if (entry != null) {
                sortedLore.add(entry);
            }
        }
        // List.sort is stable, so entries with equal unlock order keep the iteration order of the
        // discovered set.
        sortedLore.sort(Comparator.comparingInt(LoreEntry::getUnlockOrder));
    }

    @Override
    protected void method_25426() {
        // Back button 100 wide, centred horizontally by placing its left edge at half the width
        // minus 50, and set 30 pixels above the bottom.
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Back"), button -> method_25419())
                .method_46434(this.field_22789 / 2 - 50, this.field_22790 - 30, 100, 20)
                .method_46431()
        );
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Render vanilla dark background
        this.method_25420(context, mouseX, mouseY, delta);

        // Draw title
        context.method_27534(field_22793, field_22785, field_22789 / 2, 10, 0xFFFFFFFF);

        // Draw sidebar with lore entries
        renderSidebar(context, mouseX, mouseY);

        // Draw selected lore content
        if (selectedIndex >= 0 && selectedIndex < sortedLore.size()) {
            // The bounds check also covers the -1 default.
            renderLoreContent(context, sortedLore.get(selectedIndex));
        } else {
            renderNoSelection(context);
        }

        // Called last so the Back button draws over the panels.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void renderSidebar(class_332 context, int mouseX, int mouseY) {
        int x = PADDING;
        int y = 40;
        // The sidebar starts at y 40 and stops 40 pixels above the bottom. For example, a height
        // of 240 gives maxHeight 160.
        int maxHeight = field_22790 - 80;

        // Sidebar background
        context.method_25294(x, y, x + SIDEBAR_WIDTH, y + maxHeight, 0x80000000);

        // Sidebar title
        context.method_27535(field_22793, class_2561.method_43470("§6Discoveries").method_27692(class_124.field_1065),
            x + 5, y + 5, 0xFFFFFFFF);

        // Lore entries
        int entryY = y + 25;
        // Reserves 30 pixels for the title area. With maxHeight 160, this gives (160 - 30) / 24 =
        // 5 rows. The same formula appears in the click and scroll handlers, and all three must
        // stay in step.
        int visibleEntries = (maxHeight - 30) / ENTRY_HEIGHT;

        for (int i = scrollOffset; i < sortedLore.size() && i < scrollOffset + visibleEntries; i++) {
            LoreEntry entry = sortedLore.get(i);
            int displayIndex = i - scrollOffset;
            int currentY = entryY + (displayIndex * ENTRY_HEIGHT);

            // Highlight if selected
            boolean isSelected = i == selectedIndex;
            // Hover bounds are inclusive at both edges, so a pointer on the border shared by two
            // rows highlights both.
            boolean isHovered = mouseX >= x && mouseX <= x + SIDEBAR_WIDTH &&
                               mouseY >= currentY && mouseY <= currentY + ENTRY_HEIGHT;

            if (isSelected) {
                context.method_25294(x + 2, currentY, x + SIDEBAR_WIDTH - 2, currentY + ENTRY_HEIGHT - 2, 0xFF4A90E2);
            } else if (isHovered) {
                context.method_25294(x + 2, currentY, x + SIDEBAR_WIDTH - 2, currentY + ENTRY_HEIGHT - 2, 0x80FFFFFF);
            }

            // Icon based on type
            String icon = getLoreIcon(entry.getType().name());
            // Icon and colour are chosen from the lower-cased name of the entry's type constant.
            context.method_27535(field_22793, class_2561.method_43470(icon),
                x + 5, currentY + 8, getLoreColor(entry.getType().name()));

            // Title (truncated if too long)
            String title = entry.getTitle();
            // A title wider than 125 pixels is cut to fit 120 pixels and given an ellipsis. This
            // leaves room for the icon at x + 5 and the title starting at x + 20.
            if (field_22793.method_1727(title) > SIDEBAR_WIDTH - 25) {
                title = field_22793.method_27523(title, SIDEBAR_WIDTH - 30) + "...";
            }

            context.method_27535(field_22793, class_2561.method_43470(title),
                x + 20, currentY + 8, 0xFFFFFFFF);
        }

        // Scroll indicators
        if (scrollOffset > 0) {
            // The arrows appear only when rows exist above or below the visible window.
            context.method_27534(field_22793, class_2561.method_43470("▲"),
                x + SIDEBAR_WIDTH / 2, y + 20, 0xFFFFFFFF);
        }
        if (scrollOffset + visibleEntries < sortedLore.size()) {
            context.method_27534(field_22793, class_2561.method_43470("▼"),
                x + SIDEBAR_WIDTH / 2, y + maxHeight - 15, 0xFFFFFFFF);
        }
    }

    private void renderLoreContent(class_332 context, LoreEntry entry) {
        // The content panel starts after the sidebar and two paddings, at x 170, and runs to 10
        // pixels from the right edge.
        int x = PADDING + SIDEBAR_WIDTH + PADDING;
        int y = 40;
        int width = this.field_22789 - x - PADDING;
        int height = this.field_22790 - 80;

        // Content background
        context.method_25294(x, y, x + width, y + height, 0x80000000);

        // Lore title
        String title = entry.getFormattedTitle();
        context.method_27535(field_22793, class_2561.method_43470(title),
            x + PADDING, y + PADDING, 0xFFFFFFFF);

        // Type indicator
        String typeText = "§7" + entry.getType().getDisplayName() + " • " + entry.getCategory();
        // Shows the type's display name and the category, separated by a bullet, in grey under the
        // title.
        context.method_27535(field_22793, class_2561.method_43470(typeText),
            x + PADDING, y + PADDING + 15, 0xFFAAAAAA);

        // Separator line
        context.method_25294(x + PADDING, y + 35,
                    x + width - PADDING, y + 36, 0xFFFFFFFF);

        // Content text (wrapped)
        List<String> content = entry.getContent();
        int textY = y + 45;
        // Line pitch is the font height plus 2 pixels.
        int lineHeight = field_22793.field_2000 + 2;

        for (String line : content) {
            // Wrap long lines
            List<String> wrappedLines = wrapText(line, width - (PADDING * 2));
            for (String wrappedLine : wrappedLines) {
                // Lines that would pass the panel's bottom padding are skipped, not scrolled. The
                // loops keep running but draw nothing more.
                if (textY + lineHeight <= y + height - PADDING) {
                    context.method_27535(field_22793, class_2561.method_43470(wrappedLine),
                        x + PADDING, textY, 0xFFFFFFFF);
                    textY += lineHeight;
                }
            }
        }
    }

    private void renderNoSelection(class_332 context) {
        int x = PADDING + SIDEBAR_WIDTH + PADDING;
        int y = 40;
        int width = this.field_22789 - x - PADDING;
        int height = this.field_22790 - 80;

        // Content background
        context.method_25294(x, y, x + width, y + height, 0x80000000);

        // Message
        String message = discoveredLore.isEmpty() ?
            "No lore discovered yet..." :
            "Select a lore entry to read";

        // Centred in the content panel, at half its width and half its height.
        context.method_27534(field_22793, class_2561.method_43470("§7" + message),
            x + width / 2, y + height / 2, 0xFFAAAAAA);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798(); // x()
        double mouseY = click.comp_4799(); // y()
        // Repeats the geometry of renderSidebar. A click outside the sidebar rows falls through to
        // the superclass.
        int x = PADDING;
        int y = 40;
        int maxHeight = field_22790 - 80;
        int entryY = y + 25;
        int visibleEntries = (maxHeight - 30) / ENTRY_HEIGHT;

        // Check if clicking on sidebar entry
        if (mouseX >= x && mouseX <= x + SIDEBAR_WIDTH) {
            for (int i = scrollOffset; i < sortedLore.size() && i < scrollOffset + visibleEntries; i++) {
                int displayIndex = i - scrollOffset;
                int currentY = entryY + (displayIndex * ENTRY_HEIGHT);

                // Returns on the first matching row, so with inclusive bounds a click on a border
                // selects the upper row.
                if (mouseY >= currentY && mouseY <= currentY + ENTRY_HEIGHT) {
                    selectedIndex = i;
                    return true;
                }
            }
        }

        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int x = PADDING;
        int maxHeight = field_22790 - 80;
        int visibleEntries = (maxHeight - 30) / ENTRY_HEIGHT;
        // The largest offset that still fills the sidebar. With 8 entries and 5 visible rows it is
        // 3, and it is 0 when all entries fit.
        int maxScroll = Math.max(0, sortedLore.size() - visibleEntries);

        if (mouseX >= x && mouseX <= x + SIDEBAR_WIDTH) {
            // A positive vertical amount scrolls up one row and a negative one scrolls down one
            // row. The event is consumed whenever the pointer is inside the sidebar column at any
            // height, even when already at an end.
            if (verticalAmount > 0) {
                scrollOffset = Math.max(0, scrollOffset - 1);
            } else if (verticalAmount < 0) {
                scrollOffset = Math.min(maxScroll, scrollOffset + 1);
            }
            return true;
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25419() {
        // Switches back to the parent screen instead of using the default close.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    public boolean method_25421() {
        return false;
    }

    // Helper methods

    private String getLoreIcon(String type) {
        // Lower-casing lets upper-case constant names match the cases. Unknown types show a
        // bullet.
        return switch (type.toLowerCase()) {
            case "page" -> "📄";
            case "memory" -> "💭";
            case "vision" -> "✨";
            case "document" -> "📜";
            case "inscription" -> "📖";
            default -> "•";
        };
    }

    private int getLoreColor(String type) {
        return switch (type.toLowerCase()) {
            case "page" -> 0xFFFFFFFF;      // White
            case "memory" -> 0xFF4A90E2;    // Light blue
            case "vision" -> 0xFFFFD700;    // Gold
            case "document" -> 0xFFDDA15E;  // Tan
            case "inscription" -> 0xFF8B4513; // Brown
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Wrap text to fit within a maximum width
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();

        // An empty paragraph yields one empty line, so blank lines in the content still take up
        // vertical space.
        if (text.isEmpty()) {
            lines.add("");
            return lines;
        }

        // Splits on single spaces only. A word wider than maxWidth is kept whole on its own line
        // and can overflow the panel.
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            String testLine = currentLine.isEmpty() ? word : currentLine + " " + word;

            if (field_22793.method_1727(testLine) <= maxWidth) {
                currentLine = new StringBuilder(testLine);
            } else {
                // When the first word of a line already fails the width test, there is nothing to
                // flush, so no empty line is added.
                if (!currentLine.isEmpty()) {
                    lines.add(currentLine.toString());
                }
                currentLine = new StringBuilder(word);
            }
        }

        if (!currentLine.isEmpty()) {
            lines.add(currentLine.toString());
        }

        return lines;
    }
}
