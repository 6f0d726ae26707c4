/*
 * Container screen for editing a loadout: sets a 176 x 174 panel, fills its background, and after
 * the standard render draws "Armor" and "Offhand" captions above the matching slots. The slots
 * themselves come from LoadoutEditMenu.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.menu.LoadoutEditMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class LoadoutEditScreen extends AbstractContainerScreen<LoadoutEditMenu> {
  public LoadoutEditScreen(LoadoutEditMenu menu, Inventory playerInventory, Component title) {
    super(menu, playerInventory, title);
    this.f_97726_ = 176;
    // Room for loadout edit row + player inventory.
    this.f_97727_ = 174;
    // Same field LootTableScreen sets for its inventory label; 82 places it above the player
    // inventory in this shorter panel.
    this.f_97731_ = 82;
  }

  @Override
  protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    int x = (this.f_96543_ - this.f_97726_) / 2;
    int y = (this.f_96544_ - this.f_97727_) / 2;
    guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
  }

  @Override
  public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    int x = (this.f_96543_ - this.f_97726_) / 2;
    int y = (this.f_96544_ - this.f_97727_) / 2;
    GuiText.drawString(guiGraphics, this.f_96547_, "Armor", x + 8, y + 42, 0xA0A0A0, false);
    // Offset by six 18-wide slots from the "Armor" caption, at x + 116.
    GuiText.drawString(guiGraphics, this.f_96547_, "Offhand", x + 8 + 18 * 6, y + 42, 0xA0A0A0, false);
  }

  @Override
  public boolean m_7043_() {
    return false;
  }
}
