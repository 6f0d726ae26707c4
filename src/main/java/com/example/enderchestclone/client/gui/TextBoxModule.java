/*
 * Wraps a single-line text edit box in a movable, resizable GUI module, keeping the box's position
 * and size in step with the module and passing drawing, key, character and mouse input on to it.
 * An extra toggle marked T flips whether the box draws its background. Focus changes on the module
 * are copied onto the box.
 */
package com.example.enderchestclone.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class TextBoxModule extends GuiModule {
    private final EditBox editBox;
    /**
     * Starts false, so a new box draws its background; the edit box always gets the inverse of
     * this flag.
     */
    private boolean transparentBackground = false;

    public TextBoxModule(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.minHeight = 20; // Single line height
        // The box is built at the module's bounds at construction time; later moves and resizes
        // reach it only through onMove and onResize.
        this.editBox = new EditBox(Minecraft.m_91087_().f_91062_, this.x, this.y, this.width, this.height, Component.m_237113_("Editable Text Box"));
    }

    // --- Value Management Methods ---
    public String getValue() {
        return this.editBox.m_94155_();
    }

    public void setValue(String value) {
        this.editBox.m_94144_(value);
    }

    public boolean isTransparentBackground() {
        return this.transparentBackground;
    }

    public void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
        this.editBox.m_94182_(!transparentBackground);
    }

    // --- End Value Management Methods ---

    @Override
    @Nullable
    protected String extraToggleGlyph() {
        return "T";
    }

    @Override
    protected void onExtraToggleClicked() {
        setTransparentBackground(!this.transparentBackground);
    }

    @Override
    protected void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280168_().m_85836_();
        // Shifting back by the module position cancels the box's absolute coordinates, and the
        // mouse gets the same offset added so both share one space: with the module at (100, 40)
        // and a local mouse of (5, 5), the box sees (105, 45).
        guiGraphics.m_280168_().m_252880_(-this.x, -this.y, 0.0F);
        this.editBox.m_88315_(guiGraphics, mouseX + this.x, mouseY + this.y, partialTick);
        guiGraphics.m_280168_().m_85849_();
    }

    @Override
    protected void onResize() {
        this.editBox.m_93674_(this.width);
        this.editBox.setHeight(this.height);
    }

    @Override
    protected void onMove() {
        this.editBox.m_252865_(this.x);
        this.editBox.m_253211_(this.y);
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return this.editBox.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_5534_(char codePoint, int modifiers) {
        return this.editBox.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A click on the extra toggle goes only to the module, so flipping the background does not
        // also move the caret or focus the box.
        if (isOverExtraToggle(mouseX, mouseY)) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        boolean handled = super.m_6375_(mouseX, mouseY, button);
        // Any other click reaches both the module and the box, and the box is then focused even if
        // the click missed it; the module's result is returned, not the box's.
        this.editBox.m_6375_(mouseX, mouseY, button);
        this.editBox.m_93692_(true); // Tell the EditBox it has focus
        return handled;
    }

    @Override
    public void m_93692_(boolean focused) {
        super.m_93692_(focused);
        this.editBox.m_93692_(focused);
    }
}
