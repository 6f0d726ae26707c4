/*
 * Container menu that pairs a 36-slot item handler, laid out as 4 rows of 9, with the player's 27
 * main-inventory slots and 9 hotbar slots, and supports shift-click between the two groups. Slots
 * are added in order, so menu indices 0-35 are the handler, 36-62 the main inventory and 63-71 the
 * hotbar, which the shift-click ranges rely on.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class AmmoExportMenu extends AbstractContainerMenu {
    public static final int ROWS = 4;
    public static final int SLOT_COUNT = ROWS * 9;
    private final ItemStackHandler handler;

    public AmmoExportMenu(int containerId, Inventory playerInventory, ItemStackHandler handler) {
        super(ModMenuTypes.AMMO_EXPORT_MENU.get(), containerId);
        this.handler = handler;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                int index = row * 9 + col;
                // For example, row 2, column 3 is handler slot 21, drawn at x=62, y=54.
                m_38897_(new SlotItemHandler(handler, index, 8 + col * 18, 18 + row * 18));
            }
        }

        int playerInvTop = 94;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 0-8 are the hotbar, so the +9 offset puts these rows on
                // indices 9-35.
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, playerInvTop + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar sits at y=152, leaving a gap below the last main row at y=130.
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, playerInvTop + 58));
        }
    }

    public ItemStackHandler getHandler() {
        return handler;
    }

    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        Slot slot = this.f_38839_.get(slotIndex);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack original = slot.m_7993_();
        ItemStack copy = original.m_41777_();
        // Handler slots move into the player slots, filled from the end. Player slots move into
        // the handler from its start. If nothing moves, the empty stack returned stops the caller
        // from repeating.
        if (slotIndex < SLOT_COUNT) {
            if (!m_38903_(original, SLOT_COUNT, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!m_38903_(original, 0, SLOT_COUNT, false)) {
            return ItemStack.f_41583_;
        }
        // Clear the slot when the stack was fully moved, otherwise mark it changed. The pre-move
        // copy is returned to signal success.
        if (original.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
