/*
 * Lists the offers from an S2CNpcShopPacket as one button each, labelled with the item's display
 * name, the price and the currency name, followed by a Close button. Pressing an offer sends a
 * C2SBuyNpcItemPacket with the target id and that offer's item id and keeps the screen open. The
 * offers and currency id are stored as given and read when m_7856_ lays out the buttons.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SBuyNpcItemPacket;
import com.example.enderchestclone.network.packets.S2CNpcShopPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class NpcShopScreen extends Screen {

    private static final int PANEL_WIDTH = 220;
    private static final int ROW_HEIGHT = 20;

    private final UUID targetId;
    private final List<S2CNpcShopPacket.Offer> offers;
    private final String currencyItemId;

    public NpcShopScreen(UUID targetId, List<S2CNpcShopPacket.Offer> offers, String currencyItemId) {
        super(Component.m_237113_("Shop"));
        this.targetId = targetId;
        this.offers = offers;
        this.currencyItemId = currencyItemId;
    }

    /**
     * Looks the currency up in the item registry and shows its display name; when the lookup
     * returns null, the raw id string is shown.
     */
    private String currencyName() {
        Item currency = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(currencyItemId));
        return currency == null ? currencyItemId : new ItemStack(currency).m_41786_().getString();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = (this.f_96543_ - PANEL_WIDTH) / 2;
        // Rows start a third of the way down and are 20 px apart: with height 240 and 3 offers
        // they sit at 80, 100 and 120, and Close sits at 140.
        int y = this.f_96544_ / 3;

        // Worked out once before the loop, since every label shows the same currency.
        String currencyName = currencyName();

        for (S2CNpcShopPacket.Offer offer : offers) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(offer.itemId()));
            // An offer priced 3 reads "<item name> - 3 <currency name>"; an item id missing from
            // the registry is shown as its raw id.
            String label = (item == null ? offer.itemId() : new ItemStack(item).m_41786_().getString())
                    + " - " + offer.price() + " " + currencyName;
            // Only the target and item id are sent, not the price; each click sends one packet.
            this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_(label), btn ->
                    ModNetworking.CHANNEL.sendToServer(new C2SBuyNpcItemPacket(targetId, offer.itemId()))
            ).style(ThemedButton.ButtonStyle.PRIMARY).bounds(x, y, PANEL_WIDTH, ROW_HEIGHT - 4).build());
            y += ROW_HEIGHT;
        }

        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Close"), btn -> this.m_7379_())
                .style(ThemedButton.ButtonStyle.DANGER)
                .bounds(x, y, PANEL_WIDTH, ROW_HEIGHT - 4)
                .build());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x90000000);

        // The title sits 16 px above the first row, using the same third-of-height anchor as
        // m_7856_.
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Shop", this.f_96543_ / 2, this.f_96544_ / 3 - 16, 0xFFD480);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
