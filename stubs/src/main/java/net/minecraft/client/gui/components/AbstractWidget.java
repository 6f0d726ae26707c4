// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A widget at a rectangle on the screen; takes clicks only while active and visible. */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    private int x, y;
    protected int f_93618_, f_93619_; // width, height
    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible
    private Component message;
    private Tooltip tooltip;
    private boolean hovered, focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        hovered = within(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partialTick);
        // The tooltip is only recorded as text at the mouse point; no tooltip box is drawn.
        if (hovered && tooltip != null) g.standinRecord(tooltip.message.getString(), mouseX, mouseY);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick); // renderWidget

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !within(mouseX, mouseY)) return false;
        // No click sound is played here, unlike Minecraft, which plays one before the click
        // handler runs.
        standinClick(mouseX, mouseY);
        return true;
    }

    /** What a left click inside the widget does (the host's onClick). */
    void standinClick(double mouseX, double mouseY) {}

    private boolean within(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override public boolean m_5953_(double mouseX, double mouseY) { return f_93623_ && f_93624_ && within(mouseX, mouseY); }
    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean m_93696_() { return focused; }
    public boolean m_198029_() { return hovered || focused; } // isHoveredOrFocused

    public int m_252754_() { return x; } // getX
    public int m_252907_() { return y; } // getY
    public void m_252865_(int x) { this.x = x; } // setX
    public void m_253211_(int y) { this.y = y; } // setY
    public int m_5711_() { return f_93618_; } // getWidth
    public int m_93694_() { return f_93619_; } // getHeight
    public void m_93674_(int width) { this.f_93618_ = width; } // setWidth
    public void setHeight(int height) { this.f_93619_ = height; }
    public Component m_6035_() { return message; } // getMessage
    public void m_93666_(Component message) { this.message = message; } // setMessage
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; } // setTooltip

    @Override
    public NarrationPriority m_142684_() {
        return focused ? NarrationPriority.FOCUSED : hovered ? NarrationPriority.HOVERED : NarrationPriority.NONE;
    }

    /**
     * Left empty, whereas Minecraft's widgets fill in their narration.
     */
    @Override public void m_142291_(NarrationElementOutput output) {}
}
