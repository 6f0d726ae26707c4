/*
 * Keeps one single-slot item handler for each named loadout slot: three primaries, two secondaries
 * and a melee for each of T and CT, plus one KNIFE slot. The handlers are saved as a compound
 * keyed by slot name, and any slot whose key is missing keeps its current contents when loading.
 */
package com.example.enderchestclone.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.items.ItemStackHandler;

public class ClassicCsLoadout implements INBTSerializable<CompoundTag> {

    public enum Slot {
        T_PRIMARY_1,
        T_PRIMARY_2,
        T_PRIMARY_3,
        T_SECONDARY_1,
        T_SECONDARY_2,
        T_MELEE,
        CT_PRIMARY_1,
        CT_PRIMARY_2,
        CT_PRIMARY_3,
        CT_SECONDARY_1,
        CT_SECONDARY_2,
        CT_MELEE,
        KNIFE
    }

    /**
     * The array is indexed by Slot ordinal. Reordering the enum changes what getHandler(int)
     * returns, but saved data still loads correctly because it is keyed by name.
     */
    private final ItemStackHandler[] slots = new ItemStackHandler[Slot.values().length];

    public ClassicCsLoadout() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new ItemStackHandler(1);
        }
    }

    public ItemStackHandler getHandler(Slot slot) {
        return slots[slot.ordinal()];
    }

    public ItemStackHandler getHandler(int slotIndex) {
        // There is no bounds check, so indexes outside 0..12 throw ArrayIndexOutOfBoundsException.
        return slots[slotIndex];
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag root = new CompoundTag();
        for (Slot slot : Slot.values()) {
            root.m_128365_(slot.name(), slots[slot.ordinal()].serializeNBT());
        }
        return root;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        for (Slot slot : Slot.values()) {
            String key = slot.name();
            // A partial tag only overwrites the slots it names; for example, a tag holding only
            // KNIFE leaves the other twelve handlers untouched.
            if (nbt.m_128441_(key)) {
                slots[slot.ordinal()].deserializeNBT(nbt.m_128469_(key));
            }
        }
    }
}
