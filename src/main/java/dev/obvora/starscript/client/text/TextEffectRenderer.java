package dev.obvora.starscript.client.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Text effects for the story screen: typewriter pause markers and the node's text mode.
 *
 * A pause marker is written as [pause:MS] inside a line, e.g. "Wait...[pause:800] now!": the
 * typewriter stops for MS milliseconds after the text before it. Markers are never shown.
 */
public class TextEffectRenderer {
    /**
     * Only digits match, so "[pause:-5]" or "[pause:1.5]" is not a marker and stays in the text.
     */
    private static final Pattern PAUSE_MARKER = Pattern.compile("\\[pause:(\\d+)]");
    private static final String DISTORTION_CHARS = "#$%&@*!?";
    private static final Random RANDOM = new Random();

    /**
     * A run of text with the pause that follows it (0 for none).
     */
    public static class TextSegment {
        private final String text;
        private final long pauseMs;

        public TextSegment(String text, long pauseMs) {
            this.text = text;
            this.pauseMs = pauseMs;
        }

        public String getText() { return text; }
        public long getPauseMs() { return pauseMs; }
    }

    /**
     * Splits a line at its pause markers; the segments' texts joined give the line without markers.
     */
    public static List<TextSegment> parseText(String text) {
        List<TextSegment> segments = new ArrayList<>();
        if (text == null) {
            return segments;
        }
        Matcher matcher = PAUSE_MARKER.matcher(text);
        int start = 0;
        while (matcher.find()) {
            // A marker with more digits than a long holds makes parseLong throw. Adjacent markers
            // give a segment with empty text. Example: "Wait...[pause:800] now!" gives ("Wait...",
            // 800) then (" now!", 0).
            segments.add(new TextSegment(text.substring(start, matcher.start()), Long.parseLong(matcher.group(1))));
            start = matcher.end();
        }
        // A line ending in a marker gets no trailing segment. An empty or marker-free line still
        // yields one segment, so non-null text never gives an empty list.
        if (start < text.length() || segments.isEmpty()) {
            segments.add(new TextSegment(text.substring(start), 0));
        }
        return segments;
    }

    public static String removePauseMarkers(String text) {
        return text == null ? null : PAUSE_MARKER.matcher(text).replaceAll("");
    }

    /**
     * Changes the characters for a text mode, keeping the length (the typewriter counts characters).
     * Modes drawn in colour or motion (normal, emphasis, wavy, rainbow; see drawText) keep the text as it is.
     */
    public static String transformTextForMode(String text, String mode) {
        if (text == null || mode == null) {
            return text;
        }
        switch (mode.toLowerCase()) {
            case "uppercase" -> {
                StringBuilder upper = new StringBuilder(text.length());
                for (char c : text.toCharArray()) {
                    upper.append(Character.toUpperCase(c));
                }
                return upper.toString();
            }
            case "distorted" -> {
                StringBuilder distorted = new StringBuilder(text.length());
                for (char c : text.toCharArray()) {
                    // About one in ten non-space characters is replaced. Each call draws afresh,
                    // so repeated calls give different text.
                    distorted.append(c != ' ' && RANDOM.nextInt(10) == 0
                        ? DISTORTION_CHARS.charAt(RANDOM.nextInt(DISTORTION_CHARS.length())) : c);
                }
                return distorted.toString();
            }
            default -> {
                return text;
            }
        }
    }

    /**
     * Draws a line with shadow. RAINBOW cycles the colours along the characters and over time; WAVY moves
     * the characters up and down over time. Other modes draw the line in the given colour.
     */
    public static void drawText(class_332 context, class_327 textRenderer, String line, int x, int y, String mode, int color) {
        boolean wavy = "wavy".equalsIgnoreCase(mode);
        boolean rainbow = "rainbow".equalsIgnoreCase(mode);
        if (!wavy && !rainbow) {
            context.method_51433(textRenderer, line, x, y, color, true);
            return;
        }
        // Phase advances 1 radian every 200 ms and 0.5 per character, so neighbouring characters
        // are half a radian apart.
        double time = System.currentTimeMillis() / 200.0;
        for (int i = 0; i < line.length(); i++) {
            String character = String.valueOf(line.charAt(i));
            double phase = time + i * 0.5;
            // Each channel is sin * 127 + 128, which lies in 1..255, and the channels are about a
            // third of a cycle apart. Alpha is forced to 0xFF, and the given colour is not used.
            int characterColor = rainbow ? 0xFF000000 | (int) (Math.sin(phase) * 127 + 128) << 16
                | (int) (Math.sin(phase + 2.1) * 127 + 128) << 8 | (int) (Math.sin(phase + 4.2) * 127 + 128) : color;
            // The offset stays within -2..2 pixels.
            int characterY = wavy ? y + (int) Math.round(Math.sin(phase) * 2) : y;
            context.method_51433(textRenderer, character, x, characterY, characterColor, true);
            // Characters are drawn one at a time, so x moves on by each one's width.
            x += textRenderer.method_1727(character);
        }
    }

    /**
     * The ARGB text colour of a mode, or the default colour for a mode without its own.
     */
    public static int getTextColorForMode(String mode, int defaultColor) {
        if (mode == null) {
            return defaultColor;
        }
        return switch (mode.toLowerCase()) {
            case "distorted" -> 0xFFAA55FF;
            case "emphasis" -> 0xFFFFAA00;
            default -> defaultColor;
        };
    }
}
