package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.menu.AdvancedCraftingMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SAdvancedCraftingSocketPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client GUI for the Advanced Item Crafting Station.
 * Layout (all coordinates relative to panel origin):
 * Item slot: (59, 34) | Riven slot: (139, 34)
 * Socket button: (19, 66) | Eject button: (99, 66), each 74x16
 * Player inventory: x 19, y 104 + row * 18 | Hotbar: x 19, y 162
 */
public class AdvancedCraftingScreen extends AbstractContainerScreen<AdvancedCraftingMenu> {

    private static final int PANEL_WIDTH = 200;
    private static final int PANEL_HEIGHT = 190;

    public AdvancedCraftingScreen(AdvancedCraftingMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // guiLeft and guiTop read these two fields, so they must be set here, before m_7856_ or
        // m_7286_ run.
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = PANEL_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int x = guiLeft();
        int y = guiTop();

        int buttonsY = y + AdvancedCraftingMenu.BUTTON_ROW_Y;

        // Socket button: rel X 19, width 74
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Socket"), btn -> {
            ModNetworking.CHANNEL.sendToServer(new C2SAdvancedCraftingSocketPacket(C2SAdvancedCraftingSocketPacket.Action.SOCKET));
        })
        .style(ThemedButton.ButtonStyle.PRIMARY)
        .bounds(x + 19, buttonsY, 74, 16)
        .build());

        // Eject button: rel X 99, width 74
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Eject Riven"), btn -> {
            // Placed 80 to the right of the socket button, at relative X 99, which leaves a
            // 6-pixel gap after its 74-pixel width ends at 93.
            ModNetworking.CHANNEL.sendToServer(new C2SAdvancedCraftingSocketPacket(C2SAdvancedCraftingSocketPacket.Action.EJECT_RIVEN));
        })
        .style(ThemedButton.ButtonStyle.DANGER)
        .bounds(x + 19 + 80, buttonsY, 74, 16)
        .build());
    }

    private int guiLeft() {
        // Integer halving of the spare width: 400 minus the 200-wide panel gives 100, and an odd
        // difference such as 201 also gives 100.
        return (this.f_96543_ - this.f_97726_) / 2;
    }

    private int guiTop() {
        return (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = guiLeft();
        int y = guiTop();

        guiGraphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF23262B);

        // Item slot
        drawSlotBg(guiGraphics, x + 59, y + AdvancedCraftingMenu.STAGING_SLOT_Y);
        // Riven slot
        drawSlotBg(guiGraphics, x + 139, y + AdvancedCraftingMenu.STAGING_SLOT_Y);

        // Player inventory rows 0..2 at rel Y 104+row*18
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlotBg(guiGraphics, x + AdvancedCraftingMenu.INV_LEFT + col * 18, y + AdvancedCraftingMenu.PLAYER_INV_TOP + row * 18);
            }
        }

        // Hotbar at rel Y 162
        for (int col = 0; col < 9; col++) {
            // The third inventory row ends at 140 + 18 = 158, so the hotbar at 162 sits 4 pixels
            // lower.
            drawSlotBg(guiGraphics, x + AdvancedCraftingMenu.INV_LEFT + col * 18, y + AdvancedCraftingMenu.HOTBAR_Y);
        }
    }

    private static void drawSlotBg(GuiGraphics guiGraphics, int slotX, int slotY) {
        // Each backdrop is 18x18, one pixel wider than the 16-pixel slot on every side.
        guiGraphics.m_280509_(slotX - 1, slotY - 1, slotX + 17, slotY + 17, 0xFF373A40);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Labels are drawn in render instead
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Labels are drawn after the super call so they paint over what it draws, and the title at
        // y - 12 sits above the panel. The hovered slot's tooltip comes last, over everything.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        int x = guiLeft();
        int y = guiTop();
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Advanced Item Crafting Station", x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);
        
        // Manual labels
        GuiText.drawString(guiGraphics, this.f_96547_, "Item", x + 59 - 4, y + 34 - 10, 0xA0A0A0, false);
        GuiText.drawString(guiGraphics, this.f_96547_, "Riven", x + 139 - 4, y + 34 - 10, 0xA0A0A0, false);
        GuiText.drawString(guiGraphics, this.f_96547_, "Inventory", x + 19, y + 104 - 10, 0xA0A0A0, false);
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
