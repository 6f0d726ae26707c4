/*
 * Renders a panel for an AmmoExportMenu with one button whose handler turns slots 0 to 35 of the
 * menu's handler into /give command text. For each slot where m_41619_ is false and the item has a
 * registry key, exportToClipboard writes an optional ammo id comment line from TaczCompat, then a
 * /give line with the key, the m_41783_ text when m_41782_ is true, and the m_41613_ value in the
 * count position. The text goes to f_91068_.m_90911_, and the entry count is reported through
 * m_5661_; with no entries only a prompt message is sent.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.core.TaczCompat;
import com.example.enderchestclone.menu.AmmoExportMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class AmmoExportScreen extends AbstractContainerScreen<AmmoExportMenu> {
    private static final int BUTTON_HEIGHT = 16;

    public AmmoExportScreen(AmmoExportMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        int invTop = 94;
        this.f_97726_ = 176;
        // Sums the bands below invTop: 94 + 3 * 18 + 18 + 42 + 4 + 16 + 4 = 232, which leaves room
        // at the bottom for the button placed in m_7856_.
        this.f_97727_ = invTop + 3 * 18 + 18 + 42 + 4 + BUTTON_HEIGHT + 4;
        this.f_97731_ = invTop - 10;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        // The bounds keep a 7 px margin on each side and put the button's bottom edge 6 px above
        // the panel bottom; with f_97727_ at 232 the button starts at y + 210.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Export to Clipboard"), b -> exportToClipboard())
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + 7, y + this.f_97727_ - BUTTON_HEIGHT - 6,
                        this.f_97726_ - 14, BUTTON_HEIGHT)
                .build());
    }

    private void exportToClipboard() {
        // Without a client player no text is built and nothing is sent.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        StringBuilder out = new StringBuilder();
        int lines = 0;
        for (int i = 0; i < 36; i++) {
            ItemStack s = this.f_97732_.getHandler().getStackInSlot(i);
            if (s.m_41619_()) continue;
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(s.m_41720_());
            if (key == null) continue;
            // lines counts written slots, not distinct items, so two slots holding the same item
            // give two entries and a count of 2.
            lines++;
            String ammoId = TaczCompat.getAmmoId(s);
            if (ammoId != null) {
                out.append("# ammo id: ").append(ammoId).append('\n');
            }
            String nbt = s.m_41782_() ? s.m_41783_().toString() : null;
            // The tag text follows the key with no space and the count comes after a space, as
            // /give expects, e.g. /give @p namespace:path{...} 64.
            out.append("/give @p ").append(key);
            if (nbt != null) out.append(nbt);
            out.append(' ').append(s.m_41613_());
            out.append("\n\n");
        }
        if (lines == 0) {
            this.f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("No ammo in the grid to export - drop one of each type in first."),
                    false);
            return;
        }
        // trim drops the blank line left after the last entry, so the text ends on the final /give
        // line.
        this.f_96541_.f_91068_.m_90911_(out.toString().trim());
        this.f_96541_.f_91074_.m_5661_(
                Component.m_237113_("Exported " + lines + " ammo type(s) to clipboard."), false);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    protected void m_7286_(net.minecraft.client.gui.GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
    }
}
