// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client;

/** Keyboard input; the clipboard is kept in memory. */
public class KeyboardHandler {
    private String clipboard = "";

    public KeyboardHandler() {}

    public String m_90876_() { return clipboard; } // getClipboard
    public void m_90911_(String text) { clipboard = text; } // setClipboard
}
