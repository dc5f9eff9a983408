package dev.obvora.starscript.client.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text effects for the story screen: typewriter pause markers and the node's text mode.
 *
 * A pause marker is written as [pause:MS] inside a line, e.g. "Wait...[pause:800] now!": the
 * typewriter stops for MS milliseconds after the text before it. Markers are never shown.
 */
public class TextEffectRenderer {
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
            segments.add(new TextSegment(text.substring(start, matcher.start()), Long.parseLong(matcher.group(1))));
            start = matcher.end();
        }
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
     * Modes drawn in colour or motion (normal, emphasis, wavy, rainbow) keep the text as it is.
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
