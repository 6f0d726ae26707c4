/*
 * Reuses the RpgItemMenu container under the NPC attributes menu type and overrides
 * includeGunStats to return false.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.items.ItemStackHandler;

/** NPC Attributes editor. RPG stats only — no gun fields. */
public class NpcAttributesMenu extends RpgItemMenu {
    public NpcAttributesMenu(int containerId, ItemStackHandler itemHandler, @Nullable Inventory playerInventory) {
        super(ModMenuTypes.NPC_ATTRIBUTES_MENU.get(), containerId, itemHandler, playerInventory);
    }

    @Override public boolean includeGunStats() { return false; }
}
