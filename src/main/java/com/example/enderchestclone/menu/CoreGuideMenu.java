package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModMenuTypes;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The Core Guide menu. It has no slots; CoreGuideScreen only shows the guide.
 */
public class CoreGuideMenu extends AbstractContainerMenu {
    public CoreGuideMenu(int containerId) {
        super(ModMenuTypes.CORE_GUIDE_MENU.get(), containerId);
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
