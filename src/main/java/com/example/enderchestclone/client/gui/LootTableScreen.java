/*
 * Container screen for a loot table with a six-row-chest-sized panel; its background fill adds a
 * highlighted strip behind one slot row.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.menu.LootTableMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class LootTableScreen extends AbstractContainerScreen<LootTableMenu> {
  public LootTableScreen(LootTableMenu menu, Inventory playerInventory, Component title) {
    super(menu, playerInventory, title);
    this.f_97726_ = 176;
    // Same size as a six-row chest panel.
    this.f_97727_ = 222;
    // 222 - 94 = 128.
    this.f_97731_ = this.f_97727_ - 94; // inventory label just above the player inventory
  }

  @Override
  protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    int x = (this.f_96543_ - this.f_97726_) / 2;
    int y = (this.f_96544_ - this.f_97727_) / 2;
    guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);

    // Highlighted strip behind the guaranteed-slot row (starting at y=90).
    int guaranteedY = y + 18 + 4 * 18;
    // Starts 90 below the panel top; the strip runs from guaranteedY - 1 to guaranteedY + 17, one
    // 18-high slot row, inset 7 units on each side.
    guiGraphics.m_280509_(x + 7, guaranteedY - 1, x + this.f_97726_ - 7, guaranteedY + 17, 0xFF3A3E2A);
  }

  @Override
  public boolean m_7043_() {
    return false;
  }
}
