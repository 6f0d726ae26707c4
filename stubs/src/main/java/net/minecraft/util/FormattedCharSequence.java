// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A line of text ready to draw; the stand-in keeps only its text. */
public interface FormattedCharSequence {
    String standinText();

    /** forward: the text in a style. */
    static FormattedCharSequence m_13714_(String text, Style style) { return () -> text; }

    static FormattedCharSequence standinOf(String text) { return () -> text; }
}
