package dev.obvora.starscript.client.accessibility;

import dev.obvora.starscript.config.StarscriptConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Subtitle system for dialogue and audio cues
 */
public class SubtitleSystem {
    private static final List<Subtitle> activeSubtitles = new ArrayList<>();
    private static final int MAX_SUBTITLES = 5;
    private static final int DEFAULT_DURATION = 3000; // 3 seconds
    
    public static class Subtitle {
        private final String text;
        private final String speaker;
        private final long startTime;
        private final int duration;
        private final SubtitleType type;
        private float alpha = 1.0f;
        
        public Subtitle(String text, String speaker, int duration, SubtitleType type) {
            this.text = text;
            this.speaker = speaker;
            this.startTime = System.currentTimeMillis();
            this.duration = duration;
            this.type = type;
        }
        
        public boolean isExpired() {
            // Strictly greater than: a subtitle is still live on the exact millisecond its
            // duration ends, while getAlpha already reports 0 there.
            return System.currentTimeMillis() - startTime > duration;
        }
        
        public float getAlpha() {
            long elapsed = System.currentTimeMillis() - startTime;
            // The fade starts once under 500 ms remain. With duration 3000 and elapsed 2750 this
            // gives 250/500 = 0.5. For durations under 500 ms the fade begins immediately, and the
            // first frame is already below 1.0.
            if (duration - elapsed < 500) {
                // Fade out in last 500ms
                return Math.max(0.0f, (duration - elapsed) / 500f);
            }
            return 1.0f;
        }
        
        public String getText() {
            return text;
        }
        
        public String getSpeaker() {
            return speaker;
        }
        
        public SubtitleType getType() {
            return type;
        }
    }
    
    public enum SubtitleType {
        DIALOGUE,      // White text for dialogue
        NARRATION,     // Yellow text for narration
        SOUND_EFFECT,  // Blue text for sound effects
        AMBIENT        // Green text for ambient sounds
    }
    
    /**
     * Add a subtitle to display
     */
    public static void addSubtitle(String text, String speaker, SubtitleType type) {
        addSubtitle(text, speaker, DEFAULT_DURATION, type);
    }
    
    /**
     * Add a subtitle with custom duration
     */
    public static void addSubtitle(String text, String speaker, int duration, SubtitleType type) {
        if (!StarscriptConfig.getEnableSubtitles()) {
            return;
        }
        
        // Remove oldest if at capacity
        if (activeSubtitles.size() >= MAX_SUBTITLES) {
            // At capacity the oldest entry (index 0) is dropped before the add, so the list never
            // holds more than MAX_SUBTITLES and a new cue always displays.
            activeSubtitles.removeFirst();
        }
        
        activeSubtitles.add(new Subtitle(text, speaker, duration, type));
    }
    
    /**
     * Add a dialogue subtitle
     */
    public static void addDialogue(String speaker, String text) {
        addSubtitle(text, speaker, SubtitleType.DIALOGUE);
    }
    
    /**
     * Add a narration subtitle
     */
    public static void addNarration(String text) {
        addSubtitle(text, null, SubtitleType.NARRATION);
    }
    
    /**
     * Add a sound effect subtitle
     */
    public static void addSoundEffect(String description) {
        addSubtitle("[" + description + "]", null, 2000, SubtitleType.SOUND_EFFECT);
    }
    
    /**
     * Update subtitle system
     */
    public static void tick() {
        // Remove expired subtitles
        Iterator<Subtitle> iterator = activeSubtitles.iterator();
        while (iterator.hasNext()) {
            Subtitle subtitle = iterator.next();
            if (subtitle.isExpired()) {
                iterator.remove();
            }
        }
    }
    
    /**
     * Render subtitles
     */
    public static void render(class_332 context, int screenWidth, int screenHeight) {
        // Rechecking the setting here hides subtitles already queued when the option is switched
        // off, not just new ones.
        if (!StarscriptConfig.getEnableSubtitles() || activeSubtitles.isEmpty()) {
            return;
        }
        
        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;
        
        int y = screenHeight - 100; // Position near bottom, above hotbar
        int maxWidth = screenWidth - 40; // 20px padding on each side
        
        // Render from bottom to top (newest at bottom)
        for (int i = activeSubtitles.size() - 1; i >= 0; i--) {
            Subtitle subtitle = activeSubtitles.get(i);
            
            // Prepare text
            String displayText = subtitle.getText();
            if (subtitle.getSpeaker() != null && !subtitle.getSpeaker().isEmpty()) {
                displayText = subtitle.getSpeaker() + ": " + displayText;
            }
            
            // Wrap text if needed
            List<String> lines = wrapText(textRenderer, displayText, maxWidth);
            
            // Render each line
            for (int j = lines.size() - 1; j >= 0; j--) {
                String line = lines.get(j);
                int textWidth = textRenderer.method_1727(line);
                int x = (screenWidth - textWidth) / 2;
                
                // Apply alpha
                float alpha = subtitle.getAlpha();
                // Combines the per-subtitle fade with the configured opacity into one 0–255 byte.
                // For example, fade 0.5 and opacity 0.8 give (int)(255 × 0.4) = 102. This assumes
                // the opacity setting stays within 0..1, because a larger value would overflow the
                // alpha byte.
                int alphaInt = (int)(255 * alpha * StarscriptConfig.getSubtitleOpacity());
                
                // Background
                int bgColor = (alphaInt / 2) << 24; // Semi-transparent black
                context.method_25294(x - 5, y - 2, x + textWidth + 5, y + 10, bgColor);
                
                // Get color based on type
                int textColor = getColorForType(subtitle.getType(), alphaInt);
                
                // Draw text. The text renderer draws an alpha under 4 fully opaque, so a line faded
                // that far is left out.
                if (alphaInt >= 4) {
                    context.method_51433(textRenderer, line, x, y, textColor, false);
                }
                
                // 12 px line pitch. The backdrop spans y-2 to y+10, so adjacent lines' backdrops
                // touch without overlapping.
                y -= 12;
            }
            
            y -= 5; // Extra spacing between subtitles
        }
    }
    
    /**
     * Get color for subtitle type
     */
    private static int getColorForType(SubtitleType type, int alpha) {
        return switch (type) {
            case DIALOGUE -> (alpha << 24) | 0xFFFFFF; // White
            case NARRATION -> (alpha << 24) | 0xFFD700; // Yellow
            case SOUND_EFFECT -> (alpha << 24) | 0x87CEEB; // Light blue
            case AMBIENT -> (alpha << 24) | 0x90EE90; // Light green
        };
    }
    
    /**
     * Wrap text to fit width
     */
    private static List<String> wrapText(class_327 textRenderer, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // Splitting on single spaces means consecutive spaces yield empty words. Those are joined
        // back with one space, so runs of spaces collapse.
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        
        for (String word : words) {
            String testLine = currentLine.length() == 0 ? word : currentLine + " " + word;
            if (textRenderer.method_1727(testLine) <= maxWidth) {
                if (currentLine.length() > 0) {
                    currentLine.append(" ");
                }
                currentLine.append(word);
            } else {
                if (currentLine.length() > 0) {
                    lines.add(currentLine.toString());
                    // The word that did not fit begins the next line. It is not re-measured, so it
                    // can exceed maxWidth when placed alone.
                    currentLine = new StringBuilder(word);
                } else {
                    // A single word wider than maxWidth is emitted on its own line unbroken and
                    // may overflow the padding. currentLine stays empty, so the next word starts a
                    // new line.
                    lines.add(word); // Single word too long
                }
            }
        }
        
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }
        
        return lines;
    }
    
    /**
     * Clear all subtitles
     */
    public static void clear() {
        activeSubtitles.clear();
    }
    
    /**
     * Get active subtitle count
     */
    public static int getActiveCount() {
        return activeSubtitles.size();
    }
}
