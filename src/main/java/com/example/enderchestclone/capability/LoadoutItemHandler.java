/*
 * Default ILoadoutStorage implementation: two 27-slot storage tabs, each paired with a one-slot
 * cell, plus presets, a class slot and the RPG and Classic CS loadouts. serializeNBT writes each
 * part under its own key, and deserializeNBT reads them back, skipping absent keys so those parts
 * keep their current contents. Getters return the stored handler objects themselves, so callers
 * edit this state directly.
 */
package com.example.enderchestclone.capability;

import com.example.enderchestclone.core.Ae2Compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

public class LoadoutItemHandler implements ILoadoutStorage, INBTSerializable<CompoundTag> {

    /**
     * Both arrays have length 2, so getTabCount returns 2 and any tab index of 2 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private final ItemStackHandler[] tabs = new ItemStackHandler[2];
    private final ItemStackHandler[] cellSlots = new ItemStackHandler[2];
    private final LoadoutPresetStorage presets = new LoadoutPresetStorage();
    private final ItemStackHandler classSlot = new ItemStackHandler(1);
    private final RpgLoadoutInventory rpgLoadout = new RpgLoadoutInventory();
    private final ClassicCsLoadout classicCsLoadout = new ClassicCsLoadout();

    public LoadoutItemHandler() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = new ItemStackHandler(27) {
                @Override
                public void deserializeNBT(CompoundTag nbt) {
                    // Force size to 27 regardless of the saved size
                    CompoundTag fixedSize = nbt.m_6426_();
                    fixedSize.m_128405_("Size", 27);
                    super.deserializeNBT(fixedSize);
                }
            };
            cellSlots[i] = new ItemStackHandler(1) {
                @Override
                public boolean isItemValid(int slot, ItemStack stack) {
                    // Empty stacks are accepted so the cell slot can be cleared; any other stack
                    // must pass Ae2Compat.isStorageCell.
                    return stack.m_41619_() || Ae2Compat.isStorageCell(stack);
                }
            };
        }
    }

    @Override
    public int getTabCount() {
        return tabs.length;
    }

    @Override
    public IItemHandler getHandler(int tabIndex) {
        return tabs[tabIndex];
    }

    @Override
    public IItemHandler getCellHandler(int tabIndex) {
        return cellSlots[tabIndex];
    }

    @Override
    public LoadoutPresetStorage getPresets() {
        return presets;
    }

    @Override
    public IItemHandler getClassHandler() {
        return classSlot;
    }

    @Override
    public RpgLoadoutInventory getRpgLoadout() {
        return rpgLoadout;
    }

    @Override
    public ClassicCsLoadout getClassicCsLoadout() {
        return classicCsLoadout;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag root = new CompoundTag();
        for (int i = 0; i < tabs.length; i++) {
            // Tabs and cells share one loop, so index i always pairs key tab_i with cell_i.
            root.m_128365_("tab_" + i, tabs[i].serializeNBT());
            root.m_128365_("cell_" + i, cellSlots[i].serializeNBT());
        }
        root.m_128365_("presets", presets.serializeNBT());
        root.m_128365_("classSlot", classSlot.serializeNBT());
        root.m_128365_("rpgLoadout", rpgLoadout.serializeNBT());
        root.m_128365_("classicCsLoadout", classicCsLoadout.serializeNBT());
        return root;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        for (int i = 0; i < tabs.length; i++) {
            String key = "tab_" + i;
            // Each part is guarded separately, so a tag holding only some keys restores those
            // parts and leaves the rest as they were.
            if (nbt.m_128441_(key)) {
                tabs[i].deserializeNBT(nbt.m_128469_(key));
            }
            String cellKey = "cell_" + i;
            if (nbt.m_128441_(cellKey)) {
                cellSlots[i].deserializeNBT(nbt.m_128469_(cellKey));
            }
        }
        if (nbt.m_128441_("presets")) {
            presets.deserializeNBT(nbt.m_128469_("presets"));
        }
        if (nbt.m_128441_("classSlot")) {
            classSlot.deserializeNBT(nbt.m_128469_("classSlot"));
        }
        if (nbt.m_128441_("rpgLoadout")) {
            rpgLoadout.deserializeNBT(nbt.m_128469_("rpgLoadout"));
        }
        if (nbt.m_128441_("classicCsLoadout")) {
            classicCsLoadout.deserializeNBT(nbt.m_128469_("classicCsLoadout"));
        }
    }
}
