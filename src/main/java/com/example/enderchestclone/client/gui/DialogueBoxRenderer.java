/*
 * Measures and draws a dialogue box. Each input string is wrapped to at most MAX_WIDTH pixels, and
 * the box is as wide as the widest wrapped line and one LINE_HEIGHT tall per wrapped line, plus
 * PADDING on every side. Both measure and draw wrap the raw strings again on every call, so the
 * same font and lines always give matching sizes.
 */
package com.example.enderchestclone.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Renders an NPC dialogue box as a bordered panel of wrapped lines.
 */
public final class DialogueBoxRenderer {

    private static final int LINE_HEIGHT = 11;
    private static final int PADDING = 6;
    private static final int MAX_WIDTH = 280;
    private static final int BACKGROUND_COLOR = 0xD0101214;
    private static final int BORDER_COLOR = 0xFF3A3F45;

    private DialogueBoxRenderer() {
    }

    /** @return an int array of {width, height} of the box for the given lines. */
    public static int[] measure(Font font, List<String> lines) {
        List<FormattedCharSequence> wrapped = wrap(font, lines);
        int width = 0;
        for (FormattedCharSequence line : wrapped) {
            width = Math.max(width, font.m_92724_(line));
        }
        // Example: two wrapped lines with the widest at 120 give {132, 34}. An empty list gives
        // {12, 12}, a bare frame.
        return new int[]{width + PADDING * 2, wrapped.size() * LINE_HEIGHT + PADDING * 2};
    }

    private static List<FormattedCharSequence> wrap(Font font, List<String> lines) {
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (String line : lines) {
            // One input string can become several wrapped lines, so the height counts wrapped
            // lines, not input strings.
            wrapped.addAll(font.m_92923_(FormattedText.m_130775_(line), MAX_WIDTH));
        }
        return wrapped;
    }

    /** Draws the dialogue box with its top-left corner at (x, y). */
    public static void draw(GuiGraphics guiGraphics, Font font, List<String> lines, int x, int y) {
        List<FormattedCharSequence> wrapped = wrap(font, lines);
        int[] size = measure(font, lines);
        guiGraphics.m_280509_(x, y, x + size[0], y + size[1], BACKGROUND_COLOR);
        // The border is four one-pixel strips drawn over the background's outer edge, inside the
        // measured size.
        guiGraphics.m_280509_(x, y, x + size[0], y + 1, BORDER_COLOR);
        guiGraphics.m_280509_(x, y + size[1] - 1, x + size[0], y + size[1], BORDER_COLOR);
        guiGraphics.m_280509_(x, y, x + 1, y + size[1], BORDER_COLOR);
        guiGraphics.m_280509_(x + size[0] - 1, y, x + size[0], y + size[1], BORDER_COLOR);
        // Lines step by LINE_HEIGHT from one PADDING below the top, which matches the height that
        // measure gives.
        int lineY = y + PADDING;
        for (FormattedCharSequence line : wrapped) {
            guiGraphics.m_280649_(font, line, x + PADDING, lineY, 0xFFFFFF, false);
            lineY += LINE_HEIGHT;
        }
    }
}
