package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.items.ItemStackHandler;

/**
 * Container menu for the Custom Spawner attribute editor GUI.
 *
 * All click handling lives in {@link RpgItemMenu}; the spawner variant
 * hides the gun stats.
 */
public class SpawnerAttributesMenu extends RpgItemMenu {

    /**
     * The player inventory may be null. It is passed to RpgItemMenu unchanged, along with the
     * spawner menu type.
     */
    public SpawnerAttributesMenu(int containerId, ItemStackHandler handler, @Nullable Inventory playerInventory) {
        super(ModMenuTypes.SPAWNER_ATTRIBUTES_MENU.get(), containerId, handler, playerInventory);
    }

    @Override
    public boolean includeGunStats() { return false; }
}
