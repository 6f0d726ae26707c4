package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The Morph Chest menu. It has no slots and only carries the position of the loadout chest being
 * disguised; ChestMorphScreen sends the chosen morph for that position.
 */
public class ChestMorphMenu extends AbstractContainerMenu {
    @Nullable private final BlockPos blockPos;

    public ChestMorphMenu(int containerId, @Nullable BlockPos blockPos) {
        super(ModMenuTypes.CHEST_MORPH_MENU.get(), containerId);
        this.blockPos = blockPos;
    }

    @Nullable public BlockPos getBlockPos() { return blockPos; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
