package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModMenuTypes;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The Trade Up menu. It has no slots; TradeUpScreen only shows its own panel.
 */
public class TradeUpMenu extends AbstractContainerMenu {
    public TradeUpMenu(int containerId) {
        super(ModMenuTypes.TRADE_UP_MENU.get(), containerId);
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
