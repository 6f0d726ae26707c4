package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientLayoutEditState;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;

/**
 * Base class for all moveable/resizeable HUD elements in the UI Builder.
 * Follows OOP principles where each module (e.g. EnergyBar, Armor, etc.)
 * extends this class and implements its own renderContent.
 * In UI-builder mode, resize handle is a filled white box in the
 * bottom-right corner. Monochrome palette.
 */
public abstract class GuiModule implements GuiEventListener, Renderable, NarratableEntry {

    protected int x, y, width, height;
    protected int minWidth = 30, minHeight = 20;
    private boolean isDragging = false;
    private boolean isResizing = false;
    private int dragOffsetX, dragOffsetY;
    private boolean focused = false;

    private static final int HANDLE_SIZE = 8;

    protected GuiModule(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Actual content rendering — override in subclasses. */
    protected abstract void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public void setPosition(int x, int y) { this.x = x; this.y = y; onMove(); }
    public void setSize(int width, int height) {
        // Widths and heights below the minimum are raised to it, e.g. a resize drag asking for
        // width 12 leaves 30 with the default minimum. Position is never clamped.
        this.width = Math.max(minWidth, width);
        this.height = Math.max(minHeight, height);
        onResize();
    }
    public int getMinWidth() { return minWidth; }
    public int getMinHeight() { return minHeight; }

    /** Public accessor for the resize-handle hit test. */
    public boolean isOverResizeHandle(double mouseX, double mouseY) {
        return isMouseOverResizeHandle(mouseX, mouseY);
    }

    /**
     * Optional per-module "extra" clickable toggle drawn in the top-left
     * corner while the layout editor is open. Return a short glyph string
     * to opt in, or null to render none.
     *
     * Clicking the toggle calls {@link #onExtraToggleClicked()}.
     */
    @Nullable
    protected String extraToggleGlyph() {
        return null;
    }

    /** Called when the extra toggle glyph is clicked in the layout editor. */
    protected void onExtraToggleClicked() { }

    /** @return true if the given screen coords are over the extra-toggle glyph's hit area. */
    public boolean isOverExtraToggle(double mouseX, double mouseY) {
        // Only a module that returns a glyph gets this hit area; otherwise its top-left
        // HANDLE_SIZE square counts as part of the body and starts a drag.
        return extraToggleGlyph() != null && isMouseOverExtraToggle(mouseX, mouseY);
    }

    private boolean isMouseOverExtraToggle(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + HANDLE_SIZE
            && mouseY >= y && mouseY < y + HANDLE_SIZE;
    }

    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(x, y, 0);
        // renderContent gets mouse coordinates relative to the module's top-left corner, e.g.
        // mouse (110, 60) on a module at (100, 50) arrives as (10, 10).
        renderContent(guiGraphics, mouseX - x, mouseY - y, partialTick);

        if (ClientLayoutEditState.isActive()) {
            int handleColor = isMouseOverResizeHandle(mouseX, mouseY) ? 0xFFFFFFFF : 0x88FFFFFF;
            // These fills use module-relative coordinates, while the hit tests compare absolute
            // ones; both describe the same bottom-right square.
            guiGraphics.m_280509_(width - HANDLE_SIZE, height - HANDLE_SIZE, width, height, handleColor);

            String extraGlyph = extraToggleGlyph();
            if (extraGlyph != null) {
                int extraColor = isMouseOverExtraToggle(mouseX, mouseY) ? 0xFFFFFFFF : 0x88FFFFFF;
                guiGraphics.m_280509_(0, 0, HANDLE_SIZE, HANDLE_SIZE, extraColor);
            }
        }

        // Keep this paired with the call at the top of the method so the x and y offset does not
        // leak into whatever renders next.
        guiGraphics.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; other buttons are left to other listeners.
        if (button != 0) return false;
        // Order matters: the toggle and the handle both lie inside the module bounds, so testing
        // the bounds first would turn every corner click into a drag.
        if (isOverExtraToggle(mouseX, mouseY)) {
            onExtraToggleClicked();
            m_93692_(true);
            return true;
        }
        if (isMouseOverResizeHandle(mouseX, mouseY)) {
            isResizing = true;
            m_93692_(true);
            return true;
        }
        if (m_5953_(mouseX, mouseY)) {
            isDragging = true;
            // The grab offset keeps the module from jumping to the cursor, e.g. grabbing at (130,
            // 70) on a module at (100, 50) stores (30, 20).
            dragOffsetX = (int) mouseX - x;
            dragOffsetY = (int) mouseY - y;
            m_93692_(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0) return false;
        if (isResizing) {
            // The bottom-right corner follows the cursor; setSize applies the minimums, so
            // dragging past the top-left stops at the minimum size.
            setSize((int) mouseX - x, (int) mouseY - y);
            onResize();
            return true;
        }
        if (isDragging) {
            this.x = (int) mouseX - dragOffsetX;
            this.y = (int) mouseY - dragOffsetY;
            onMove();
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        // Reports the release as handled only if this module was dragging or resizing, so releases
        // elsewhere pass on.
        boolean wasActive = isDragging || isResizing;
        isDragging = false;
        isResizing = false;
        return wasActive;
    }

    protected void onResize() {}
    protected void onMove() {}

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        // Half-open bounds: the column x + width and the row y + height are outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private boolean isMouseOverResizeHandle(double mouseX, double mouseY) {
        // With x 100 and width 60, mouseX 152 to 159 hits; the same rule applies vertically.
        return mouseX >= (x + width - HANDLE_SIZE) && mouseX < (x + width)
                && mouseY >= (y + height - HANDLE_SIZE) && mouseY < (y + height);
    }

    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean m_93696_() { return focused; }
    @Override public NarrationPriority m_142684_() {
        return focused ? NarrationPriority.FOCUSED : NarrationPriority.NONE;
    }
    @Override public void m_142291_(NarrationElementOutput narrationElementOutput) {}
}
