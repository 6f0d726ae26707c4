package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModMenuTypes;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The Rank Wand menu. It has no slots; RankWandScreen draws everything and talks to the server
 * through packets.
 */
public class RankWandMenu extends AbstractContainerMenu {
    public RankWandMenu(int containerId) {
        super(ModMenuTypes.RANK_WAND_MENU.get(), containerId);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
