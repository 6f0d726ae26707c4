package com.example.enderchestclone.core;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;

/** One registered perk item: which item id it matches and which perk slots it may occupy. */
public final class PerkEntry {
  public final String id;
  public final String name;
  /** Perk slots (1-based) the item may occupy. */
  public final Set<Integer> slots;

  public PerkEntry(String id, String name, Set<Integer> slots) {
    this.id = id;
    this.name = name;
    // Copies the set, so later changes to the caller's set do not reach this entry.
    this.slots = new LinkedHashSet<>(slots);
  }

  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.m_128359_("id", id);
    tag.m_128359_("name", name);
    ListTag slotList = new ListTag();
    for (int slot : slots) {
      slotList.add(IntTag.m_128679_(slot));
    }
    tag.m_128365_("slots", slotList);
    return tag;
  }

  public static PerkEntry load(CompoundTag tag) {
    Set<Integer> slots = new LinkedHashSet<>();
    // 3 = int tag type
    ListTag slotList = tag.m_128437_("slots", 3);
    for (int i = 0; i < slotList.size(); i++) {
      slots.add(slotList.m_128763_(i));
    }
    // Slots are not range-checked on load. Values outside 1-3 in saved data are kept as they are.
    return new PerkEntry(tag.m_128461_("id"), tag.m_128461_("name"), slots);
  }
}
