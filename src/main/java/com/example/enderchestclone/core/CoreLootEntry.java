/*
 * Describes one item a loot table can hand out, with its amount range, chance, weight and a list
 * of CoreCondition objects, and maps it to and from a CompoundTag. When a numeric key is absent,
 * load falls back to that field's declared default, so an incomplete tag reads back like a fresh
 * entry.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** One possible loot entry. */
public final class CoreLootEntry {
    public String itemId;
    @Nullable public CompoundTag itemNbt;
    public int minAmount = 1;
    public int maxAmount = 1;
    public double chancePercent = 100.0;
    public int weight = 1;
    public final List<CoreCondition> conditions = new ArrayList<>();

    public CoreLootEntry(String itemId) { this.itemId = itemId; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("itemId", itemId);
        // itemNbt is written only when set, and load reads a missing key back as null.
        if (itemNbt != null) tag.m_128365_("itemNbt", itemNbt);
        tag.m_128405_("minAmount", minAmount);
        tag.m_128405_("maxAmount", maxAmount);
        tag.m_128347_("chancePercent", chancePercent);
        tag.m_128405_("weight", weight);
        ListTag condList = new ListTag();
        // Each condition serializes itself, and load restores the conditions through
        // CoreCondition.load in the same list order.
        for (CoreCondition cond : conditions) condList.add(cond.save());
        tag.m_128365_("conditions", condList);
        return tag;
    }

    public static CoreLootEntry load(CompoundTag tag) {
        CoreLootEntry entry = new CoreLootEntry(tag.m_128461_("itemId"));
        entry.itemNbt = tag.m_128441_("itemNbt") ? tag.m_128469_("itemNbt") : null;
        // For example, a tag holding only itemId yields minAmount 1, maxAmount 1, chancePercent
        // 100.0 and weight 1.
        entry.minAmount = tag.m_128441_("minAmount") ? tag.m_128451_("minAmount") : 1;
        entry.maxAmount = tag.m_128441_("maxAmount") ? tag.m_128451_("maxAmount") : 1;
        entry.chancePercent = tag.m_128441_("chancePercent") ? tag.m_128459_("chancePercent") : 100.0;
        entry.weight = tag.m_128441_("weight") ? tag.m_128451_("weight") : 1;
        // 10 = compound tag type
        ListTag condList = tag.m_128437_("conditions", 10);
        for (int i = 0; i < condList.size(); i++) entry.conditions.add(CoreCondition.load(condList.m_128728_(i)));
        return entry;
    }
}
