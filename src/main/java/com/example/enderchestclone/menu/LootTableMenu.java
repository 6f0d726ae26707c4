/*
 * Lays out 45 editor slots from the paper's item handler in five rows of nine, then the player's
 * 27 main inventory slots and 9 hotbar slots, so menu indices 0 to 44 are the handler and 45 to 80
 * the player. The slot-move method shifts a stack between these two ranges. Closing runs the
 * optional callback after the superclass close, skipping it when the level check reports true.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Editor menu for a Loot Table Paper: 45 ItemStackHandler slots (pool plus
 * guaranteed) above the player's inventory.
 */
public class LootTableMenu extends AbstractContainerMenu {
    public static final int POOL_SLOTS = 4 * 9;
    public static final int GUARANTEED_SLOTS = 9;
    /**
     * 36 + 9 = 45, matching the five rows of nine laid out below.
     */
    public static final int TOTAL_SLOTS = POOL_SLOTS + GUARANTEED_SLOTS;

    private final ItemStackHandler handler;
    @Nullable
    private final Runnable onClose;

    public LootTableMenu(int containerId, Inventory playerInventory, ItemStackHandler handler, @Nullable Runnable onClose) {
        super(ModMenuTypes.LOOT_TABLE_MENU.get(), containerId);
        this.handler = handler;
        this.onClose = onClose;
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 9; col++) {
                // row * 9 + col runs 0 to 44, one handler index per slot.
                int index = row * 9 + col;
                this.m_38897_(new SlotItemHandler(handler, index, 8 + col * 18, 18 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main rows at y 104, 122 and 140 with inventory indices 9 to 35; the hotbar below
                // uses 0 to 8 at y 162.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 104 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInventory, col, 8 + col * 18, 162));
        }
    }

    public ItemStackHandler getHandler() {
        return handler;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (!player.m_9236_().m_5776_() && onClose != null) onClose.run();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack original = slot.m_7993_();
        ItemStack copy = original.m_41777_();
        // Index below 45 is a handler slot and merges into the player range 45 to 80; otherwise it
        // merges into 0 to 44.
        if (index < TOTAL_SLOTS) {
            if (!this.m_38903_(original, TOTAL_SLOTS, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.m_38903_(original, 0, TOTAL_SLOTS, false)) {
            return ItemStack.f_41583_;
        }
        // An emptied stack clears the slot; a partly moved one only marks the slot changed.
        if (original.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
