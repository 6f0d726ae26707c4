/*
 * Two item-handler staging slots sit above the player's 27 main-inventory slots and 9 hotbar
 * slots, which gives menu indices 0–1, 2–28 and 29–37. getMainHandStack and getOffHandStack read
 * handler slots 0 and 1 directly. On a close where m_5776_() is false, each staging slot is
 * extracted from the handler and handed to the player. Shift-clicks move stacks only between the
 * staging pair and the player slots.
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

/**
 * Server-side container for the Registry Bench (Staging + Inventory).
 *
 * Staging slots (0–1) are real item slots — items placed there are NOT deleted.
 * On close, occupied staging slots go back to the player's inventory or are dropped.
 */
public class RegistryBenchMenu extends AbstractContainerMenu {

    public static final int SLOT_MAIN_HAND = 0;
    public static final int SLOT_OFF_HAND  = 1;
    /**
     * Staging occupies menu indices 0 and 1, so every index at or above this value is a player
     * slot; m_7648_ splits on it.
     */
    public static final int TOTAL_CUSTOM_SLOTS = 2;

    public static final int PANEL_WIDTH = 200;

    public static final int INV_LEFT         = 19;
    public static final int STAGING_SLOT_Y   = 190;
    public static final int PLAYER_INV_TOP   = 228;
    public static final int HOTBAR_Y         = 286;
    public static final int PANEL_HEIGHT     = 310;

    private final ItemStackHandler stagingHandler;

    public RegistryBenchMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new ItemStackHandler(TOTAL_CUSTOM_SLOTS));
    }

    public RegistryBenchMenu(int containerId, Inventory playerInventory,
                             ItemStackHandler stagingHandler) {
        super(ModMenuTypes.REGISTRY_BENCH_MENU.get(), containerId);
        this.stagingHandler = stagingHandler;

        // Staging slots — real item slots
        this.m_38897_(new SlotItemHandler(stagingHandler, SLOT_MAIN_HAND, INV_LEFT + 40, STAGING_SLOT_Y));
        this.m_38897_(new SlotItemHandler(stagingHandler, SLOT_OFF_HAND, INV_LEFT + 120, STAGING_SLOT_Y));

        // Player main inventory
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9,
                    INV_LEFT + col * 18, PLAYER_INV_TOP + row * 18));
            }
        }

        // Player hotbar
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(playerInventory, col,
                INV_LEFT + col * 18, HOTBAR_Y));
        }
    }

    public ItemStack getMainHandStack() {
        return stagingHandler.getStackInSlot(SLOT_MAIN_HAND);
    }

    public ItemStack getOffHandStack() {
        return stagingHandler.getStackInSlot(SLOT_OFF_HAND);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Return staging contents to the player when the menu closes
        if (player.m_9236_().m_5776_()) return;
        for (int i = 0; i < TOTAL_CUSTOM_SLOTS; i++) {
            // Extracting up to the slot limit with simulate false takes the whole stack out of the
            // handler, so the slot is empty afterwards and the item exists only in the stack that
            // is being delivered.
            ItemStack stack = stagingHandler.extractItem(i, stagingHandler.getSlotLimit(i), false);
            if (!stack.m_41619_()) {
                // Inventory-first delivery: route to player inventory then drop if full
                if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            }
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = m_38853_(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;

        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();

        // Stacks from indices 0–1 go to player slots 2 to the end of f_38839_, and stacks from any
        // player slot go only into 0–1; when nothing moves, f_41583_ is returned.
        if (index < TOTAL_CUSTOM_SLOTS) {
            if (!m_38903_(stack, TOTAL_CUSTOM_SLOTS, this.f_38839_.size(), true))
                return ItemStack.f_41583_;
        } else {
            if (!m_38903_(stack, 0, TOTAL_CUSTOM_SLOTS, false))
                return ItemStack.f_41583_;
        }

        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Returns true for any player, so this menu never rejects it.
        return true;
    }
}
