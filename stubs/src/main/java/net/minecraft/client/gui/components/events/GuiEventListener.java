// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes mouse and key input; the defaults handle nothing. */
public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; } // mouseClicked
    default boolean m_6348_(double mouseX, double mouseY, int button) { return false; } // mouseReleased
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; } // mouseDragged
    default boolean m_6050_(double mouseX, double mouseY, double delta) { return false; } // mouseScrolled
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; } // keyPressed
    default boolean m_5534_(char codePoint, int modifiers) { return false; } // charTyped
    default boolean m_5953_(double mouseX, double mouseY) { return false; } // isMouseOver
    void m_93692_(boolean focused); // setFocused
    boolean m_93696_(); // isFocused
}
