/*
 * Offers three appearance variants of one item as icon buttons, each previewing a stack of the
 * item tagged with that variant index. Clicking an icon marks it selected and rebuilds all
 * widgets, so its number shows in brackets. The action button passes the selected index to the
 * caller's callback, and both it and Cancel then return to the parent screen.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.core.RpgItemVariant;

import java.util.function.IntConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Picks an appearance variant for an item. */
public class WillowItemVariantScreen extends Screen {
    private static final int ICON_BUTTON_SIZE = 36;
    private static final int ICON_BUTTON_GAP = 6;
    private static final int ICONS_PER_ROW = 6;

    @Nullable private final Screen parent;
    private final Item item;
    private final IntConsumer onApply;
    private final String actionLabel;
    /**
     * Not range-checked: an initial value outside 0 to 2 brackets no icon until one is clicked,
     * and apply would pass it on unchanged.
     */
    private int selectedVariant;

    public WillowItemVariantScreen(@Nullable Screen parent, Item item, int initialVariant, IntConsumer onApply, String actionLabel) {
        super(Component.m_237113_("Choose Appearance"));
        this.parent = parent;
        this.item = item;
        this.selectedVariant = initialVariant;
        this.onApply = onApply;
        this.actionLabel = actionLabel;
    }

    @Override
    protected void m_7856_() {
        rebuild();
    }

    private void rebuild() {
        // All widgets are cleared first; otherwise each rebuild would stack a new set of buttons
        // over the old.
        this.m_169413_();
        int count = 3;
        int step = ICON_BUTTON_SIZE + ICON_BUTTON_GAP;
        // Ceiling division: three icons with six per row give (3 + 5) / 6 = 1 row.
        int rows = (count + ICONS_PER_ROW - 1) / ICONS_PER_ROW;
        // Three icons give 3 * 42 - 6 = 120 pixels, centred as one block.
        int gridWidth = Math.min(count, ICONS_PER_ROW) * step - ICON_BUTTON_GAP;
        int gridLeft = (this.f_96543_ - gridWidth) / 2;
        int gridTop = 50;

        for (int i = 0; i < count; i++) {
            int col = i % ICONS_PER_ROW;
            int row = i / ICONS_PER_ROW;
            int x = gridLeft + col * step;
            int y = gridTop + row * step;

            final int index = i;
            // Numbers are shown 1-based and the selected one is bracketed, so index 0 reads [1]
            // when selected.
            String label = (i == selectedVariant) ? "[" + (i + 1) + "]" : String.valueOf(i + 1);
            IconButton button = new IconButton(x, y, ICON_BUTTON_SIZE, label, previewStack(i),
                    btn -> {
                        selectedVariant = index;
                        // Rebuilding from inside the press handler replaces this very button, and
                        // the new set is drawn from the next frame.
                        rebuild();
                    });
            this.m_142416_(button);
        }

        // Action and Cancel sit 20 pixels below the last icon row, each 76 wide, either side of
        // the centre with an 8-pixel gap.
        int actionY = gridTop + rows * step + 20;
        this.m_142416_(Button.m_253074_(Component.m_237113_(actionLabel), btn -> apply())
                .m_252987_(this.f_96543_ / 2 - 80, actionY, 76, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), btn -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 + 4, actionY, 76, 20)
                .m_253136_());
    }

    private ItemStack previewStack(int variantIndex) {
        ItemStack stack = new ItemStack(item);
        // Each preview is a new stack with its own variant index, so every icon shows a different
        // appearance.
        RpgItemVariant.setVariantIndex(stack, variantIndex);
        return stack;
    }

    private void apply() {
        onApply.accept(selectedVariant);
        // The callback runs before the screen closes.
        this.m_7379_();
    }

    @Override
    public void m_7379_() {
        // Both Cancel and apply come through here, so either one returns to the screen that opened
        // this one.
        this.f_96541_.m_91152_(parent);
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

    private static class IconButton extends Button {
        private final ItemStack previewStack;
        private final String label;

        IconButton(int x, int y, int size, String label, ItemStack previewStack, OnPress onPress) {
            super(x, y, size, size, Component.m_237113_(label), onPress, Button.f_252438_);
            this.previewStack = previewStack;
            this.label = label;
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            Component message = this.m_6035_();
            this.m_93666_(Component.m_237119_());
            super.m_87963_(guiGraphics, mouseX, mouseY, partialTick);
            this.m_93666_(message);
            guiGraphics.m_280480_(previewStack, this.m_252754_() + (this.f_93618_ - 16) / 2, this.m_252907_() + 4);
            guiGraphics.m_280137_(Minecraft.m_91087_().f_91062_, label, this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + this.f_93619_ - 10, 0xFFFFFF);
        }
    }
}
