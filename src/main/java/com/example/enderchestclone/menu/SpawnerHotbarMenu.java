/*
 * Nine item-handler slots edit the ranged hotbar of a CustomSpawnerBlockEntity, shown above the
 * player's main inventory and hotbar. On close, when m_5776_() is false, the handler's stacks are
 * copied into the spawner's ItemHotbarData and m_6596_ is called on the block entity. This happens
 * only if spawnerPos is non-null and still holds such a block entity. Menu indices run 0–8 for the
 * spawner row, 9–35 for the main inventory and 36–44 for the hotbar, and m_7648_ moves stacks
 * between the first range and the rest.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;
import com.example.enderchestclone.core.ItemHotbarData;
import com.example.enderchestclone.registry.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class SpawnerHotbarMenu extends AbstractContainerMenu {

    /**
     * Every index below this value belongs to hotbarHandler and every index from it up is a player
     * slot.
     */
    private static final int TOTAL_CUSTOM_SLOTS = 9;

    public static final int PANEL_WIDTH = 190;

    public static final int INV_LEFT         = 14;
    public static final int HOTBAR_SLOT_Y    = 40;
    public static final int PLAYER_INV_TOP   = 72;
    public static final int HOTBAR_Y         = 130;
    public static final int PANEL_HEIGHT     = 154;

    @Nullable
    private final BlockPos spawnerPos;
    private final ItemStackHandler hotbarHandler;

    public SpawnerHotbarMenu(int containerId, Inventory playerInventory, @Nullable BlockPos spawnerPos) {
        this(containerId, playerInventory, spawnerPos, new ItemStackHandler(TOTAL_CUSTOM_SLOTS));
    }

    public SpawnerHotbarMenu(int containerId, Inventory playerInventory,
                             @Nullable BlockPos spawnerPos, ItemStackHandler hotbarHandler) {
        super(ModMenuTypes.SPAWNER_HOTBAR_MENU.get(), containerId);
        this.spawnerPos = spawnerPos;
        this.hotbarHandler = hotbarHandler;

        for (int i = 0; i < TOTAL_CUSTOM_SLOTS; i++) {
            this.m_38897_(new SlotItemHandler(hotbarHandler, i, INV_LEFT + i * 18, HOTBAR_SLOT_Y));
        }

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // col + row * 9 + 9 maps rows 0–2 to player inventory indices 9–35; for example
                // row 2, col 0 is index 27, drawn at x = 14, y = 72 + 36 = 108.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9,
                    INV_LEFT + col * 18, PLAYER_INV_TOP + row * 18));
            }
        }

        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(playerInventory, col,
                INV_LEFT + col * 18, HOTBAR_Y));
        }
    }

    @Nullable
    public BlockPos getSpawnerPos() { return spawnerPos; }

    /** Backing handler for the hotbar slots. */
    public ItemStackHandler getHotbarHandler() { return hotbarHandler; }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (player.m_9236_().m_5776_()) return;
        // With no position, or with a block entity at that position that is not a
        // CustomSpawnerBlockEntity, the menu closes and the edited stacks are not copied anywhere.
        if (spawnerPos == null) return;
        BlockEntity be = player.m_9236_().m_7702_(spawnerPos);
        if (!(be instanceof CustomSpawnerBlockEntity spawner)) return;

        ItemHotbarData hotbar = spawner.getRangedHotbar();
        for (int i = 0; i < TOTAL_CUSTOM_SLOTS; i++) {
            // All nine slots are copied, empty ones included, so every index 0–8 of the spawner's
            // hotbar is overwritten before m_6596_ runs.
            hotbar.setStack(i, hotbarHandler.getStackInSlot(i));
        }
        spawner.m_6596_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = m_38853_(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;

        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();

        if (index < TOTAL_CUSTOM_SLOTS) {
            // Stacks from the spawner row go to player slots 9 to the end of f_38839_, and stacks
            // from player slots go only into 0–8; when nothing moves, f_41583_ is returned.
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
        return true;
    }
}
