/*
 * Models one loadout preset as seventeen single-slot handlers for weapons, utilities, perks and
 * armour, stored by enum ordinal and saved under each slot's name. The three perk slots are
 * replaced with PerkSlotHandler instances. Each one is given its own number and a supplier
 * returning the other two perk handlers.
 */
package com.example.enderchestclone.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.items.ItemStackHandler;

public class LoadoutPreset implements INBTSerializable<CompoundTag> {

    public enum Slot {
        PRIMARY,
        SECONDARY,
        MELEE,
        LAUNCHER,
        UTILITY_1,
        UTILITY_2,
        UTILITY_3,
        UTILITY_4,
        UTILITY_5,
        UTILITY_6,
        PERK_1,
        PERK_2,
        PERK_3,
        HEAD,
        BODY,
        LEGS,
        BOOTS
    }

    private final ItemStackHandler[] slots = new ItemStackHandler[Slot.values().length];

    public LoadoutPreset() {
        for (int i = 0; i < slots.length; i++) {
            // Every slot first gets a plain one-slot handler; the three perk entries are
            // overwritten just below.
            slots[i] = new ItemStackHandler(1);
        }

        // Each perk slot is linked to the other two perk slots
        int perk1 = Slot.PERK_1.ordinal();
        int perk2 = Slot.PERK_2.ordinal();
        int perk3 = Slot.PERK_3.ordinal();

        // The suppliers are lambdas that read the array when called. They therefore return the
        // final PerkSlotHandler objects, even though perk2 and perk3 are still plain handlers when
        // perk1's lambda is created.
        slots[perk1] = new PerkSlotHandler(1,
                () -> new ItemStackHandler[] { slots[perk2], slots[perk3] });
        slots[perk2] = new PerkSlotHandler(2,
                () -> new ItemStackHandler[] { slots[perk1], slots[perk3] });
        slots[perk3] = new PerkSlotHandler(3,
                () -> new ItemStackHandler[] { slots[perk1], slots[perk2] });
    }

    public ItemStackHandler getHandler(Slot slot) {
        return slots[slot.ordinal()];
    }

    public ItemStackHandler getHandler(int slotIndex) {
        return slots[slotIndex];
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag root = new CompoundTag();
        for (Slot slot : Slot.values()) {
            // Keys are the enum names, such as "PERK_1", so renaming a constant orphans its saved
            // data.
            root.m_128365_(slot.name(), slots[slot.ordinal()].serializeNBT());
        }
        return root;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        for (Slot slot : Slot.values()) {
            String key = slot.name();
            // Only slots present in the tag are overwritten; the others keep their current items.
            if (nbt.m_128441_(key)) {
                slots[slot.ordinal()].deserializeNBT(nbt.m_128469_(key));
            }
        }
    }
}
