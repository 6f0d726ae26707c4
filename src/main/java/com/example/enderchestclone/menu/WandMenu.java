package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModMenuTypes;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The Matchmaking Wand menu. It has no slots; WandScreen draws everything and talks to the server
 * through packets.
 */
public class WandMenu extends AbstractContainerMenu {
    public WandMenu(int containerId) {
        super(ModMenuTypes.WAND_MENU.get(), containerId);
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
