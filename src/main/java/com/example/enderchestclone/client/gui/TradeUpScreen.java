/*
 * Shows a placeholder trade-up panel for its menu: a dark 200 by 140 rectangle centred on screen,
 * a title above it, a "Coming soon." line in the middle and a red Close button at the bottom
 * centre. The inherited title and inventory labels are drawn as nothing.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.menu.TradeUpMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class TradeUpScreen extends AbstractContainerScreen<TradeUpMenu> {
    private static final int PANEL_WIDTH = 200;
    private static final int PANEL_HEIGHT = 140;

    public TradeUpScreen(TradeUpMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Stores the panel size in the inherited size fields that guiLeft and guiTop centre on.
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = PANEL_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = guiLeft();
        int y = guiTop();
        // Centres a 60-wide button on the panel: with the 200-wide panel its left edge is x + 70,
        // and its top is 24 pixels above the panel's bottom edge.
        this.m_142416_(ThemedButton
                .themedBuilder(Component.m_237113_("Close"), btn -> this.m_7379_())
                .style(ThemedButton.ButtonStyle.DANGER)
                .bounds(x + (PANEL_WIDTH - 60) / 2, y + PANEL_HEIGHT - 24, 60, 16)
                .build());
    }

    private int guiLeft() {
        // Integer division centres the panel; on a 427-wide screen, (427 - 200) / 2 = 113.
        return (this.f_96543_ - this.f_97726_) / 2;
    }

    private int guiTop() {
        return (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = guiLeft();
        int y = guiTop();
        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // No vanilla title/inventory label noise.
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // Drawn after super so the text sits over the panel; the title is 12 pixels above it, and
        // the message is raised 4 pixels to centre its 8-pixel line.
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Trade Up", guiLeft() + this.f_97726_ / 2, guiTop() - 12, 0xFFFFFF);
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Coming soon.", guiLeft() + this.f_97726_ / 2, guiTop() + this.f_97727_ / 2 - 4, 0xA0A0A0);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
