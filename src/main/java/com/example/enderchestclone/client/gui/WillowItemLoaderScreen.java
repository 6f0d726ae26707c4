/*
 * Lists nine item types as icon buttons in a centred grid of up to five per row; pressing one
 * opens the variant picker for that item with this screen as its parent. When a variant is chosen
 * there, the item's registry id and the variant index go to the server in a create-item packet.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SCreateWillowItemPacket;
import com.example.enderchestclone.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Pick an item type, then pick its appearance and request its creation from the server. */
public class WillowItemLoaderScreen extends Screen {
    private static final int ICON_BUTTON_SIZE = 36;
    private static final int ICON_BUTTON_GAP = 6;
    private static final int ICONS_PER_ROW = 5;

    private record Entry(RegistryObject<Item> item, String label) {}

    /**
     * List order is grid order, left to right then top to bottom; with five per row the nine
     * entries fill a row of five and a row of four.
     */
    private static final List<Entry> ENTRIES = List.of(
            new Entry(ModItems.RPG_SHIELD_MOD, "Shield Mod"),
            new Entry(ModItems.RPG_FLASK, "Flask"),
            new Entry(ModItems.RPG_REPKIT, "Repkit"),
            new Entry(ModItems.RPG_BELT, "Belt"),
            new Entry(ModItems.RPG_AMULET, "Amulet"),
            new Entry(ModItems.RPG_RING, "Ring"),
            new Entry(ModItems.RPG_RELIC, "Relic"),
            new Entry(ModItems.RPG_CLASS_MOD, "Class Mod"),
            new Entry(ModItems.RPG_RIVEN, "Riven")
    );

    public WillowItemLoaderScreen() {
        super(Component.m_237113_("Willow Item Loader"));
    }

    @Override
    protected void m_7856_() {
        int step = ICON_BUTTON_SIZE + ICON_BUTTON_GAP;
        // Width is that of a full row, as no row has more than five columns: 5 * 42 - 6 = 204, the
        // trailing gap removed. Every row starts at the same gridLeft, so the row of four is
        // left-aligned under the first.
        int gridWidth = Math.min(ENTRIES.size(), ICONS_PER_ROW) * step - ICON_BUTTON_GAP;
        int gridLeft = (this.f_96543_ - gridWidth) / 2;
        int gridTop = 50;

        for (int i = 0; i < ENTRIES.size(); i++) {
            Entry entry = ENTRIES.get(i);
            int col = i % ICONS_PER_ROW;
            int row = i / ICONS_PER_ROW;
            int x = gridLeft + col * step;
            int y = gridTop + row * step;

            // Each loop pass has its own entry variable, so every button's handler opens the item
            // it shows.
            this.m_142416_(new EntryButton(x, y, ICON_BUTTON_SIZE, entry, btn -> openVariantScreen(entry)));
        }
    }

    private void openVariantScreen(Entry entry) {
        Item item = entry.item().get();
        // The registry id is looked up once, when the button is pressed, and captured as a string
        // for the callback.
        String itemId = ForgeRegistries.ITEMS.getKey(item).toString();
        // The picker starts on variant 0, and this callback runs only when its action button is
        // pressed.
        Minecraft.m_91087_().m_91152_(new WillowItemVariantScreen(this, item, 0,
                variant -> ModNetworking.CHANNEL.sendToServer(new C2SCreateWillowItemPacket(itemId, variant)),
                "Create"));
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private static class EntryButton extends Button {
        private final Entry entry;

        EntryButton(int x, int y, int size, Entry entry, OnPress onPress) {
            super(x, y, size, size, Component.m_237113_(entry.label()), onPress, Button.f_252438_);
            this.entry = entry;
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            Component message = this.m_6035_();
            // The label is blanked while the base button draws, so only its background is painted,
            // then restored; the icon and label are then drawn by hand.
            this.m_93666_(Component.m_237119_());
            super.m_87963_(guiGraphics, mouseX, mouseY, partialTick);
            this.m_93666_(message);
            // Centres the 16-pixel item icon horizontally, 4 pixels below the top; the label below
            // sits 10 pixels above the bottom, which is 26 down on a 36-pixel button.
            guiGraphics.m_280480_(new ItemStack(this.entry.item().get()), this.m_252754_() + (this.f_93618_ - 16) / 2, this.m_252907_() + 4);
            guiGraphics.m_280137_(Minecraft.m_91087_().f_91062_, this.entry.label(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + this.f_93619_ - 10, 0xFFFFFF);
        }
    }
}
