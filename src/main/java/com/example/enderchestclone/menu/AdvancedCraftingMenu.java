package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModItems;
import com.example.enderchestclone.registry.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Crafting workstation menu with 2 custom staging slots (Target Slot and
 * Riven Slot) plus the player's inventory and hotbar.
 *
 * These two slots aren't tied to any recipe grid shape, which is why this
 * extends AbstractContainerMenu directly.
 */
public class AdvancedCraftingMenu extends AbstractContainerMenu {
    public static final int TARGET_SLOT = 0;
    public static final int RIVEN_SLOT = 1;
    public static final int TOTAL_CUSTOM_SLOTS = 2;

    // Layout offsets - relative to the screen's top-left origin.

    // Background panel width
    public static final int PANEL_WIDTH = 200;

    // Inventory column start x
    public static final int INV_LEFT = 19;

    // Y of the two staging slots
    public static final int STAGING_SLOT_Y = 34;

    // Button row
    public static final int BUTTON_ROW_Y = 66;

    // Player main inventory (3 rows x 9 columns)
    public static final int PLAYER_INV_TOP = 104;

    public static final int HOTBAR_Y = 162;

    public static final int PANEL_HEIGHT = 190;

    // Same handler the SlotItemHandler wrappers point at, kept for direct
    // access to the staged stacks.
    private final ItemStackHandler stagingHandler;

    /**
     * Only accepts this mod's RPG Riven item in the Riven Slot; the Target
     * Slot accepts anything.
     */
    public static final class RivenOnlyHandler extends ItemStackHandler {
        public RivenOnlyHandler() {
            super(TOTAL_CUSTOM_SLOTS);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot == RIVEN_SLOT) return stack.m_41720_() == ModItems.RPG_RIVEN.get();
            // Target Slot (slot 0) accepts anything.
            return true;
        }
    }

    /**
     * Constructor that allocates its own empty staging handler.
     */
    public AdvancedCraftingMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new RivenOnlyHandler());
    }

    public AdvancedCraftingMenu(int containerId, Inventory playerInventory, ItemStackHandler stagingHandler) {
        super(ModMenuTypes.ADVANCED_CRAFTING_MENU.get(), containerId);
        this.stagingHandler = stagingHandler;

        // Two staging slots at y = STAGING_SLOT_Y
        m_38897_(new SlotItemHandler(stagingHandler, TARGET_SLOT, 59, STAGING_SLOT_Y));   // Target Slot
        m_38897_(new SlotItemHandler(stagingHandler, RIVEN_SLOT, 139, STAGING_SLOT_Y));  // Riven Slot
        // Player main inventory rows at y=104, x starting at INV_LEFT=19
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, INV_LEFT + col * 18, PLAYER_INV_TOP + row * 18));
            }
        }
        // Hotbar at y=162
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, INV_LEFT + col * 18, HOTBAR_Y));
        }
    }

    public ItemStack getTargetStack() {
        return stagingHandler.getStackInSlot(TARGET_SLOT);
    }

    public ItemStack getRivenStack() {
        return stagingHandler.getStackInSlot(RIVEN_SLOT);
    }

    public ItemStackHandler getStagingHandler() {
        return stagingHandler;
    }

    /**
     * Returns the staging slot contents to the player when the window
     * closes (server side only): each slot is emptied first, then the stack
     * goes into the inventory, or is dropped if it doesn't fit.
     */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (player.m_9236_().m_5776_()) return;
        for (int i = 0; i < TOTAL_CUSTOM_SLOTS; i++) {
            ItemStack stack = stagingHandler.extractItem(i, stagingHandler.getSlotLimit(i), false);
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
        }
    }

    // Shift-click: staging slots move into the player inventory, player
    // inventory slots move into the staging slots.
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack original = slot.m_7993_();
        ItemStack copy = original.m_41777_();
        if (index < TOTAL_CUSTOM_SLOTS) {
            if (!m_38903_(original, TOTAL_CUSTOM_SLOTS, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!m_38903_(original, 0, TOTAL_CUSTOM_SLOTS, false)) {
            return ItemStack.f_41583_;
        }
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
