/*
 * Holds a 36-slot item inventory inside a block and saves it under the "Items" key. When a player
 * opens the block, the same handler object is passed to an AmmoExportMenu. Slot edits made through
 * that menu therefore act on the block's stored inventory.
 */
package com.example.enderchestclone.block.entity;

import com.example.enderchestclone.menu.AmmoExportMenu;
import com.example.enderchestclone.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

public class AmmoExportBlockEntity extends BlockEntity implements MenuProvider {
    public static final int SLOT_COUNT = 36;

    /**
     * A change to any of the 36 slots calls back into the enclosing block entity so that it is
     * flagged as changed. Without this callback, edits made through the menu might not be written
     * when the world saves.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            AmmoExportBlockEntity.this.m_6596_();
        }
    };

    public AmmoExportBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AMMO_EXPORT.get(), pos, state);
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The whole handler is nested as one compound under "Items", alongside whatever the
        // superclass wrote first.
        tag.m_128365_("Items", itemHandler.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag with no Items entry leaves the handler at its empty 36-slot default rather than
        // failing.
        if (tag.m_128441_("Items")) {
            itemHandler.deserializeNBT(tag.m_128469_("Items"));
        }
    }

    @Override
    public @NotNull Component m_5446_() {
        return Component.m_237113_("Ammo Export Bench");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory playerInventory, @NotNull Player player) {
        // The block's own handler instance is passed, so the menu and the block entity refer to
        // the same inventory object.
        return new AmmoExportMenu(containerId, playerInventory, itemHandler);
    }
}
