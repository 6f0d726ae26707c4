/*
 * Renders a client screen for SpawnerHotbarMenu as a fixed 190 by 154 panel. m_7286_ fills the
 * panel with one dark color, and m_280003_ draws nothing. m_88315_ lets the superclass render
 * first, then draws a title and three labels, all placed from the same guiLeft and guiTop origin.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.menu.SpawnerHotbarMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client-side screen for the spawner hotbar menu. Draws a plain panel with a
 * title and hint text explaining that spawned mobs receive a copy of the hotbar.
 */
public class SpawnerHotbarScreen extends AbstractContainerScreen<SpawnerHotbarMenu> {

    private static final int PANEL_WIDTH = 190;
    private static final int PANEL_HEIGHT = 154;

    private static final int HINT_LABEL_LINE1_Y = 16;
    private static final int HINT_LABEL_LINE2_Y = 26;

    public SpawnerHotbarScreen(SpawnerHotbarMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // guiLeft, guiTop and m_7286_ read these fields back, so the panel size is set only here.
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = PANEL_HEIGHT;
    }

    private int guiLeft() {
        // With f_96543_ at 400, this gives (400 - 190) / 2 = 105; integer division drops an odd
        // remainder.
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
        // suppress the default title and inventory labels; text is drawn in m_88315_
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Runs before the text calls, so the labels are painted after the panel and sit on top of
        // it.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        int x = guiLeft();
        int y = guiTop();

        // Centered on x + 95 and 12 pixels above guiTop, so the title sits outside the panel's top
        // edge.
        GuiText.drawCenteredString(guiGraphics, this.f_96547_,
                "Spawner Ranged Hotbar", x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);

        GuiText.drawString(guiGraphics, this.f_96547_,
                "Every mob this spawner spawns gets its own copy", x + 14, y + HINT_LABEL_LINE1_Y, 0xA0A0A0, false);
        GuiText.drawString(guiGraphics, this.f_96547_,
                "of this hotbar, with aggro + ranged attack enabled:", x + 14, y + HINT_LABEL_LINE2_Y, 0xE0E0E0, false);
        GuiText.drawString(guiGraphics, this.f_96547_,
                "Inventory", x + 14, y + 72 - 10, 0xA0A0A0, false);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
