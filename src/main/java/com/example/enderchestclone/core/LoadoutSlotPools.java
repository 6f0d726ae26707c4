/*
 * Maps each LoadoutPreset.Slot to the list of IDs that may fill it. Weapon slots draw from
 * WeaponRegistry categories, perk slots from PerkPoolSavedData, and armour slots from
 * ArmorRegistry. idsFor is the only public entry point: its switch picks one private helper per
 * slot, and all six utility slots share the "utility" weapon pool.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.capability.LoadoutPreset;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Resolves the list of valid item/perk IDs for each {@link LoadoutPreset.Slot}.
 */
public final class LoadoutSlotPools {

    private LoadoutSlotPools() {}

    public static List<String> idsFor(LoadoutPreset.Slot slot,
                                      WeaponRegistry weaponReg,
                                      ArmorRegistry armorReg,
                                      PerkPoolSavedData perkPool) {
        // The switch expression has no default branch, so a new Slot constant will not compile
        // until it is given a case here.
        return switch (slot) {
            case PRIMARY   -> weaponIdsForSlotType(weaponReg, "primary");
            case SECONDARY -> weaponIdsForSlotType(weaponReg, "secondary");
            case MELEE     -> weaponIdsForSlotType(weaponReg, "melee");
            case LAUNCHER  -> weaponIdsForSlotType(weaponReg, "launcher");
            case UTILITY_1, UTILITY_2, UTILITY_3,
                 UTILITY_4, UTILITY_5, UTILITY_6 -> weaponIdsForSlotType(weaponReg, "utility");
            case PERK_1    -> perkIdsForSlot(perkPool, 1);
            case PERK_2    -> perkIdsForSlot(perkPool, 2);
            case PERK_3    -> perkIdsForSlot(perkPool, 3);
            case HEAD      -> armorIdsFor(armorReg, EquipmentSlot.HEAD);
            case BODY      -> armorIdsFor(armorReg, EquipmentSlot.CHEST);
            case LEGS      -> armorIdsFor(armorReg, EquipmentSlot.LEGS);
            case BOOTS     -> armorIdsFor(armorReg, EquipmentSlot.FEET);
        };
    }

    private static List<String> weaponIdsForSlotType(WeaponRegistry reg, String slotType) {
        // The LinkedHashSet drops IDs listed in more than one category and keeps first-seen order.
        // For example, categories [a, b] and [b, c] give [a, b, c].
        Set<String> seen = new LinkedHashSet<>();
        for (WeaponRegistry.Category cat : reg.categoriesForSlotType(slotType)) {
            seen.addAll(cat.pool);
        }
        return new ArrayList<>(seen);
    }

    private static List<String> perkIdsForSlot(PerkPoolSavedData perkPool, int slotNumber) {
        // When perks are disabled, every perk slot gets an empty list and so offers no choices.
        if (!perkPool.isPerksEnabled()) return List.of();
        List<String> ids = new ArrayList<>();
        for (PerkEntry perk : perkPool.orderedPerks()) {
            // A perk is listed for each slot number its slots collection contains, so one perk can
            // appear in several perk slots' lists.
            if (perk.slots.contains(slotNumber)) ids.add(perk.id);
        }
        return ids;
    }

    private static List<String> armorIdsFor(ArmorRegistry reg, EquipmentSlot es) {
        List<String> ids = new ArrayList<>();
        // idsFor maps BODY to CHEST and BOOTS to FEET before calling this helper.
        for (ArmorRegistry.ArmorEntry e : reg.poolFor(es)) ids.add(e.id);
        return ids;
    }
}
