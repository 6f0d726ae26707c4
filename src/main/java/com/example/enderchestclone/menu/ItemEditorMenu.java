package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.items.ItemStackHandler;

/**
 * The Item Editor menu reuses the generic RpgItemMenu container under its own
 * MenuType.
 */
public class ItemEditorMenu extends RpgItemMenu {
    /**
     * Only the MenuType differs from RpgItemMenu. A null playerInventory is passed through as is.
     */
    public ItemEditorMenu(int containerId, ItemStackHandler itemHandler, @Nullable Inventory playerInventory) {
        super(ModMenuTypes.ITEM_EDITOR_MENU.get(), containerId, itemHandler, playerInventory);
    }
}
