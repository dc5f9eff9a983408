/*
 * Diagnostic screen that draws fixed coloured rectangles, several text strings and one button over
 * a green gradient. Each step is logged through StarscriptConfig.debug, so the log shows how far
 * rendering got. Render checks the client and its text renderer before drawing, and returns early,
 * skipping the button too, if either is missing. The button closes the screen.
 */
package dev.obvora.starscript.story.gui;

import dev.obvora.starscript.config.StarscriptConfig;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Absolute minimal screen to test if rendering works at all
 */
public class MinimalDebugScreen extends class_437 {

    public MinimalDebugScreen() {
        super(class_2561.method_43470("Debug Screen"));
        // Logs creation so the log shows the screen was built even if init never runs.
        StarscriptConfig.debug("=== MinimalDebugScreen Created ===");
    }

    @Override
    protected void method_25426() {
        // The superclass init runs first. The button is then placed using the width and height
        // already set on the screen.
        super.method_25426();
        StarscriptConfig.debug("=== MinimalDebugScreen.init() ===");
        StarscriptConfig.debug("Width: " + this.field_22789 + ", Height: " + this.field_22790);

        // Add test button
        class_4185 testButton = class_4185.method_46430(class_2561.method_43470("TEST BUTTON"), btn -> {
            StarscriptConfig.debug("Button clicked!");
            method_25419();
        })
        .method_46434(this.field_22789 / 2 - 75, this.field_22790 / 2 + 50, 150, 20)
        .method_46431();

        this.method_37063(testButton);
        // Logs the same coordinates passed to method_46434, so a missing button can be compared
        // against its expected position.
        StarscriptConfig.debug("Button added at: " + (this.field_22789 / 2 - 75) + ", " + (this.field_22790 / 2 + 50));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Logs several lines on every frame, so the log grows quickly while the screen is open.
        StarscriptConfig.debug("=== RENDER CALLED ===");

        // Draw the green gradient background
        this.method_25420(context, mouseX, mouseY, delta);
        StarscriptConfig.debug("Background rendered");

        // Bail out if the client or its text renderer is missing
        if (this.field_22787 == null) {
            // Returning here also skips the widget render, so the button is not drawn either.
            System.err.println("CLIENT IS NULL!");
            return;
        }

        if (this.field_22787.field_1772 == null) {
            System.err.println("TEXT RENDERER IS NULL!");
            return;
        }

        StarscriptConfig.debug("Client and TextRenderer OK");

        // Draw red rectangle
        context.method_25294(100, 100, 300, 200, 0xFFFF0000);
        StarscriptConfig.debug("Red rectangle drawn at 100,100 to 300,200");

        // Draw blue rectangle
        context.method_25294(this.field_22789 / 2 - 100, this.field_22790 / 2 - 50,
                    this.field_22789 / 2 + 100, this.field_22790 / 2 + 50, 0xFF0000FF);
        // The blue rectangle is 200 by 100, centred on the screen.
        StarscriptConfig.debug("Blue rectangle drawn at center");

        // Try to draw text in several places
        try {
            // Top left, with shadow
            context.method_25303(this.field_22787.field_1772,
                "TOP LEFT TEXT", 10, 10, 0xFFFFFFFF);
            StarscriptConfig.debug("Top left text drawn");

            // Centered, with shadow
            context.method_25300(this.field_22787.field_1772,
                "CENTER TEXT", this.field_22789 / 2, this.field_22790 / 2, 0xFFFFFF00);
            StarscriptConfig.debug("Center text drawn");

            // Bottom left, with shadow
            context.method_25303(this.field_22787.field_1772,
                "BOTTOM TEXT", 10, this.field_22790 - 30, 0xFF00FF00);
            StarscriptConfig.debug("Bottom text drawn");

            // Multiple lines
            int y = this.field_22790 / 2 - 100;
            for (int i = 0; i < 5; i++) {
                context.method_25303(this.field_22787.field_1772,
                    "Test line " + i + " - Can you see this?",
                    this.field_22789 / 2 - 100, y, 0xFFFFFFFF);
                y += 15;
            }
            StarscriptConfig.debug("Multiple test lines drawn");

        } catch (Exception e) {
            // An exception while drawing text is printed and swallowed, so the widgets still
            // render after it.
            System.err.println("ERROR drawing text: " + e.getMessage());
            e.printStackTrace();
        }

        // Render widgets (buttons)
        super.method_25394(context, mouseX, mouseY, delta);

        StarscriptConfig.debug("=== RENDER COMPLETE ===");
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Draw a dark green gradient background instead of the vanilla one
        context.method_25296(0, 0, this.field_22789, this.field_22790, 0xFF003300, 0xFF006600);
        // Replaces the default background. Render calls it first, so everything else draws on top,
        // and it also logs on every frame.
        StarscriptConfig.debug("Green background rendered");
    }

    public boolean method_25421() {
        return false;
    }
}
