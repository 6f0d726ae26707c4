/*
 * Lays out the 14 loadout handler slots and then the player's 36 inventory slots in one menu, so
 * menu indices 0 to 13 are the handler and 14 to 49 the player. The slot-move method shifts a
 * stack from one range into the other. The handler is the caller's own object, so slot edits go
 * straight into it, and getHandler hands back that same instance. After the superclass close
 * logic, the optional callback runs only when the player's level check at close reports false,
 * which the close comment marks as the server side.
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
 * Live-editing menu for an NPC's loadout: 14 handler slots — 9 hotbar,
 * 4 armor and 1 offhand — above the player's own inventory.
 *
 * On close, the {@link #onClose} callback fires on the server so the
 * registering code can apply the edited handler contents.
 */
public class LoadoutEditMenu extends AbstractContainerMenu {
    public static final int HOTBAR_SLOTS = 9;
    public static final int ARMOR_SLOTS = 4;
    public static final int TOTAL_SLOTS = HOTBAR_SLOTS + ARMOR_SLOTS + 1; // 14
    public static final int OFFHAND_SLOT = HOTBAR_SLOTS + ARMOR_SLOTS; // 13

    private final ItemStackHandler handler;
    @Nullable private final Runnable onClose;

    public LoadoutEditMenu(int containerId, Inventory playerInventory, ItemStackHandler handler, @Nullable Runnable onClose) {
        super(ModMenuTypes.LOADOUT_EDIT_MENU.get(), containerId);
        this.handler = handler;
        this.onClose = onClose;

        // Hotbar row — y=18.
        for (int col = 0; col < HOTBAR_SLOTS; col++) {
            // x runs 8 + col * 18, so column 0 sits at 8 and column 8 at 152.
            this.m_38897_(new SlotItemHandler(handler, col, 8 + col * 18, 18));
        }
        // Armor: handler slots 9..12 in a row at y=54.
        for (int i = 0; i < ARMOR_SLOTS; i++) {
            // Handler indices 9 to 12 at x 8, 26, 44 and 62.
            m_38897_(new SlotItemHandler(handler, HOTBAR_SLOTS + i, 8 + i * 18, 54));
        }
        // Offhand
        m_38897_(new SlotItemHandler(handler, OFFHAND_SLOT, 116, 54));

        // Player main inventory + hotbar mirrored beneath.
        final int MAIN_INV_Y = 92;
        // 92 plus three rows of 18 ends at 146, leaving a 4-pixel gap before the hotbar row.
        final int HOTBAR_Y = 150;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35: row 0 col 0 is 9, row 2 col 8 is 35.
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, MAIN_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Player inventory indices 0 to 8.
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, HOTBAR_Y));
        }
    }

    public ItemStackHandler getHandler() { return handler; }

    @Override
    public void m_6877_(Player player) {
        // Server-side close: run the close callback.
        super.m_6877_(player);
        // The superclass close runs first, then the callback; the side check keeps it to one run
        // on the server.
        if (!player.m_9236_().m_5776_() && onClose != null) onClose.run();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        // An out-of-list index is not caught here, but a null or empty slot returns the empty
        // stack and moves nothing.
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack original = slot.m_7993_();
        // The copy keeps the pre-move stack to return, since the merge below shrinks original in
        // place.
        ItemStack copy = original.m_41777_();

        if (index < TOTAL_SLOTS) {
            // A handler slot (index below 14) merges into the player range 14 to 49; anything else
            // merges into handler range 0 to 13.
            if (!this.m_38903_(original, TOTAL_SLOTS, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.m_38903_(original, 0, TOTAL_SLOTS, false)) {
            return ItemStack.f_41583_;
        }
        // If the merge used up the whole stack the slot is set empty, otherwise it is only told
        // its contents changed.
        if (original.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
