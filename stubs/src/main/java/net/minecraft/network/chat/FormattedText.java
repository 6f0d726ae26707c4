// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text. */
    String getString();

    /** of: unstyled text. */
    static FormattedText m_130775_(String text) { return () -> text; }
}
