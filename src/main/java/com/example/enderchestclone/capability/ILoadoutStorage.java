/*
 * Describes per-player loadout data: indexed storage tabs each paired with a cell handler,
 * presets, a class slot, and the RPG and Classic CS loadout containers.
 */
package com.example.enderchestclone.capability;

import net.minecraftforge.items.IItemHandler;

public interface ILoadoutStorage {
    int getTabCount();
    IItemHandler getHandler(int tabIndex);
    IItemHandler getCellHandler(int tabIndex);
    LoadoutPresetStorage getPresets();
    IItemHandler getClassHandler();
    RpgLoadoutInventory getRpgLoadout();
    ClassicCsLoadout getClassicCsLoadout();
}
