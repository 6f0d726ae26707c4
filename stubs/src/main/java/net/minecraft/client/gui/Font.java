// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Measures text at a fixed 6 px per character, 9 px per line. */
public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9; // lineHeight

    public Font() {}

    public int m_92895_(String text) { return text.length() * CHAR_WIDTH; } // width
    public int m_92724_(FormattedCharSequence text) { return m_92895_(text.standinText()); } // width

    /** split: the text's lines, each paragraph word-wrapped to maxWidth; a word longer than a line is cut. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String all = text.getString();
        if (all.isEmpty()) return lines;
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : all.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (joined.length() <= perLine) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(FormattedCharSequence.standinOf(line));
                line = word;
                for (; line.length() > perLine; line = line.substring(perLine))
                    lines.add(FormattedCharSequence.standinOf(line.substring(0, perLine)));
            }
            lines.add(FormattedCharSequence.standinOf(line));
        }
        return lines;
    }
}
