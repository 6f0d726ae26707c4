// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    /** getStyle */
    Style m_7383_();

    /** copy: the same contents, style and siblings in a new MutableComponent. */
    MutableComponent m_6881_();

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); }

    /** translatable: without language files its text is the key. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key); }

    /** empty */
    static MutableComponent m_237119_() { return m_237113_(""); }
}
