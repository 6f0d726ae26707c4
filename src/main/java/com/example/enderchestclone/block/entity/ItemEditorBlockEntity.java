/*
 * Holds a single-slot item inventory inside a block and saves it under the "Item" key. When a
 * player opens the block, that handler is handed to an ItemEditorMenu, so the menu works on the
 * block's own slot.
 */
package com.example.enderchestclone.block.entity;

import com.example.enderchestclone.menu.ItemEditorMenu;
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

public class ItemEditorBlockEntity extends BlockEntity implements MenuProvider {
    // single-slot item handler
    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // mark BE dirty so changes are persisted
            ItemEditorBlockEntity.this.m_6596_();
        }
    };

    public ItemEditorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ITEM_EDITOR.get(), pos, state);
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The key is "Item" (singular), unlike the ammo bench's "Items", so the two block
        // entities' tags are not interchangeable.
        tag.m_128365_("Item", itemHandler.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Without an Item entry the single slot simply stays at its current (initially empty)
        // contents.
        if (tag.m_128441_("Item"))
            itemHandler.deserializeNBT(tag.m_128469_("Item"));
    }

    @Override
    public @NotNull Component m_5446_() {
        return Component.m_237113_("Item Editor");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory playerInventory, @NotNull Player player) {
        // The argument order differs from AmmoExportMenu: here the handler comes before the player
        // inventory.
        return new ItemEditorMenu(containerId, itemHandler, playerInventory);
    }
}
