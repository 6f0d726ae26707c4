/*
 * Holds one single-item handler per Slot constant in an array indexed by ordinal, and writes or
 * reads them all as one compound tag. Both getters return the stored handler itself, so a caller
 * such as the player-clone copy changes the saved items directly.
 */
package com.example.enderchestclone.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.items.ItemStackHandler;

/**
 * Fixed-category RPG loadout inventory with one single-item handler per {@link Slot}.
 * Serialized as one tag per slot, keyed by the slot name.
 */
public class RpgLoadoutInventory implements INBTSerializable<CompoundTag> {

    /**
     * Ordinals index the handler array and names are the tag keys, so reordering constants shifts
     * getHandler(int) indices, and renaming one leaves its saved tag unread.
     */
    public enum Slot {
        WEAPON_1,
        WEAPON_2,
        WEAPON_3,
        WEAPON_4,
        MELEE,
        GRENADE,
        HEAD,
        CHEST,
        LEGS,
        FEET,
        OFFHAND,
        ARTIFACT,
        RELIC,
        TRINKET_1,
        TRINKET_2,
        ACCESSORY,
        BELT,
        RING,
        CLASSMOD,
        SHIELD
    }

    private final ItemStackHandler[] slots;

    public RpgLoadoutInventory() {
        // The array is sized from the enum, giving 20 handlers, one per constant.
        slots = new ItemStackHandler[Slot.values().length];
        for (int i = 0; i < slots.length; i++) {
            // One item per slot
            slots[i] = new ItemStackHandler(1);
        }
    }

    public ItemStackHandler getHandler(Slot slot) {
        return slots[slot.ordinal()];
    }

    /**
     * There is no range check, so an index outside 0 to 19 throws ArrayIndexOutOfBoundsException.
     */
    public ItemStackHandler getHandler(int slotIndex) {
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
        // A slot whose key fails the check keeps its current contents rather than being cleared,
        // so a partial tag overwrites only the slots it names.
        for (Slot slot : Slot.values()) {
            String nbtKey = slot.name();
            if (nbt.m_128441_(nbtKey)) {
                slots[slot.ordinal()].deserializeNBT(nbt.m_128469_(nbtKey));
            }
        }
    }
}
