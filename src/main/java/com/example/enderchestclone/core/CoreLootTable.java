/*
 * Groups loot entries into guaranteed drops and a rollable pool, plus a roll count, a mode string
 * and a personal flag, and maps the whole table to and from a CompoundTag. Every entry is saved
 * and loaded through CoreLootEntry, and list order is preserved both ways.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** Loot table. */
public final class CoreLootTable {

    /**
     * Modes are plain strings, and load accepts whatever string is stored without checking it
     * against these three.
     */
    public static final String MODE_ALL = "all";
    public static final String MODE_WEIGHTED = "weighted";
    public static final String MODE_ONE_PER_PLAYER = "onePerPlayer";

    public final List<CoreLootEntry> guaranteedDrops = new ArrayList<>();
    public final List<CoreLootEntry> pool = new ArrayList<>();
    public int rolls = 1;
    public String mode = MODE_ALL;
    public boolean personal = true;

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag guaranteedList = new ListTag();
        for (CoreLootEntry e : guaranteedDrops) guaranteedList.add(e.save());
        tag.m_128365_("guaranteedDrops", guaranteedList);
        ListTag poolList = new ListTag();
        for (CoreLootEntry e : pool) poolList.add(e.save());
        tag.m_128365_("pool", poolList);
        tag.m_128405_("rolls", rolls);
        tag.m_128359_("mode", mode);
        tag.m_128379_("personal", personal);
        return tag;
    }

    public static CoreLootTable load(CompoundTag tag) {
        CoreLootTable table = new CoreLootTable();
        // 10 = compound tag type
        ListTag guaranteedList = tag.m_128437_("guaranteedDrops", 10);
        for (int i = 0; i < guaranteedList.size(); i++) {
            table.guaranteedDrops.add(CoreLootEntry.load(guaranteedList.m_128728_(i)));
        }
        ListTag poolList = tag.m_128437_("pool", 10);
        for (int i = 0; i < poolList.size(); i++) {
            table.pool.add(CoreLootEntry.load(poolList.m_128728_(i)));
        }
        // A missing rolls or mode falls back to 1 or MODE_ALL, the same values the field
        // initializers use.
        table.rolls = tag.m_128441_("rolls") ? tag.m_128451_("rolls") : 1;
        table.mode = tag.m_128441_("mode") ? tag.m_128461_("mode") : MODE_ALL;
        // An absent key reads as true, matching the field default, while a stored false is kept.
        table.personal = !tag.m_128441_("personal") || tag.m_128471_("personal");
        return table;
    }
}
