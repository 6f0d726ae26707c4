package com.example.enderchestclone.client;

import java.util.List;

/**
 * Holds the dialogue being shown: its lines, screen anchor, and remaining display ticks.
 */
public final class ClientDialogueState {

    /** Minimum display time so that short lines don't flash by (3 seconds). */
    private static final int MIN_DISPLAY_TICKS = 60;
    /** Display ticks per character. */
    private static final int TICKS_PER_CHARACTER = 2;

    private static List<String> lines = List.of();
    private static int ticksRemaining = 0;
    // Screen-relative anchor the text is drawn from
    private static float anchorX = 0.5f;
    private static float anchorY = 0.78f;

    private ClientDialogueState() {}

    /**
     * @param newLines The lines of text to show
     * @param anchorX The x position to anchor it
     * @param anchorY The y position to anchor it
     */
    public static void show(List<String> newLines, float anchorX, float anchorY) {
        lines = newLines;
        ClientDialogueState.anchorX = anchorX;
        ClientDialogueState.anchorY = anchorY;
        // Longer text stays up longer.
        int totalChars = newLines.stream().mapToInt(String::length).sum();
        // For example, 50 characters give 100 ticks, while 20 characters give 40, which is raised
        // to the 60-tick minimum.
        ticksRemaining = Math.max(MIN_DISPLAY_TICKS, totalChars * TICKS_PER_CHARACTER);
    }

    /**
     * The x position to anchor the text to
     * @return x anchor
     */
    public static float getAnchorX() {
        return anchorX;
    }

    /**
     * The y position to anchor the text to
     * @return y anchor
     */
    public static float getAnchorY () {
        return anchorY;
    }

    /**
     * Clears only the timer. The lines are kept, but isActive() returns false.
     */
    public static void hide() {
        ticksRemaining = 0;
    }

    public static void tick() {
        if (ticksRemaining > 0) ticksRemaining--;
    }

    public static boolean isActive() {
        // An empty line list is never active, even with ticks left.
        return ticksRemaining > 0 && !lines.isEmpty();
    }

    public static List<String> getLines() {
        return lines;
    }
}
