// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    enum NarrationPriority { NONE, HOVERED, FOCUSED }

    NarrationPriority m_142684_(); // narrationPriority
    void m_142291_(NarrationElementOutput output); // updateNarration
}
