/*
 * Keeps the server-wide perks flag and a map from perk id to PerkEntry in insertion order. After
 * each real change it calls the inherited m_77762_ and then pushCache, which rebuilds an
 * id-to-slots map and passes it with the flag to PerkRegistryCache. Changes that do nothing skip
 * both calls. m_7176_ writes the flag and the entries to NBT, load reads them back and pushes
 * once, and get obtains the instance by DATA_NAME.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Overworld-global perk registry + toggle.
 *
 * <p>This data drives {@code /core perk add hand <slots>}, which registers a held item (id +
 * display name) as a perk plus the perk slots it may occupy. Every change is pushed to
 * {@link PerkRegistryCache}.
 */
public class PerkPoolSavedData extends SavedData {
  /**
   * This key names this data in the level's data storage. Renaming it would leave earlier saved
   * data unread.
   */
  private static final String DATA_NAME = "enderchestclone_perk_pool";

  private boolean perksEnabled = false;
  private final Map<String, PerkEntry> perks = new LinkedHashMap<>();

  /**
   * A new instance publishes its state straight away, so the cache is reset to disabled and empty
   * even before anything is registered.
   */
  public PerkPoolSavedData() {
    pushCache();
  }

  public boolean isPerksEnabled() {
    return perksEnabled;
  }

  public void setPerksEnabled(boolean enabled) {
    perksEnabled = enabled;
    m_77762_();
    pushCache();
  }

  /** Registers a perk; returns false if the id was already registered. */
  public boolean addPerk(String id, String name, Set<Integer> slots) {
    // A duplicate id is rejected untouched, so its stored name and slots are never overwritten
    // here.
    if (perks.containsKey(id)) {
      return false;
    }
    perks.put(id, new PerkEntry(id, name, slots));
    m_77762_();
    pushCache();
    return true;
  }

  public boolean removePerk(String id) {
    // A missing id changes nothing and returns false without touching the cache.
    boolean removed = perks.remove(id) != null;
    if (removed) {
      m_77762_();
      pushCache();
    }
    return removed;
  }

  public int clearPerks() {
    // The size is read before clearing, so the caller gets the number removed. An empty map skips
    // the m_77762_ call and the push.
    int count = perks.size();
    if (count > 0) {
      perks.clear();
      m_77762_();
      pushCache();
    }
    return count;
  }

  public PerkEntry getPerk(String id) {
    return perks.get(id);
  }

  /** Ids in registration order. */
  public List<String> perkIds() {
    // Returns a copy, so callers can't change the key set through it.
    return new ArrayList<>(perks.keySet());
  }

  public List<PerkEntry> orderedPerks() {
    return new ArrayList<>(perks.values());
  }

  private void pushCache() {
    // Each push builds a new map and swaps the whole reference in PerkRegistryCache. The slot sets
    // themselves are the PerkEntry instances' own sets.
    Map<String, Set<Integer>> itemSlots = new HashMap<>();
    for (PerkEntry perk : perks.values()) {
      itemSlots.put(perk.id, perk.slots);
    }
    PerkRegistryCache.update(perksEnabled, itemSlots);
  }

  @Override
  public CompoundTag m_7176_(CompoundTag tag) {
    tag.m_128379_("perksEnabled", perksEnabled);
    ListTag perkList = new ListTag();
    for (PerkEntry perk : perks.values()) {
      perkList.add(perk.save());
    }
    tag.m_128365_("perks", perkList);
    return tag;
  }

  /**
   * The constructor already pushes an empty state, and the loaded entries are pushed once at the
   * end. If a saved id appears twice, the later entry replaces the earlier one.
   */
  private static PerkPoolSavedData load(CompoundTag tag) {
    PerkPoolSavedData data = new PerkPoolSavedData();
    data.perksEnabled = tag.m_128471_("perksEnabled");
    // 10 = compound tag type
    ListTag perkList = tag.m_128437_("perks", 10);
    for (int i = 0; i < perkList.size(); i++) {
      PerkEntry perk = PerkEntry.load(perkList.m_128728_(i));
      data.perks.put(perk.id, perk);
    }
    data.pushCache();
    return data;
  }

  /**
   * Passes both the NBT loader and the no-arg constructor together with DATA_NAME.
   */
  public static PerkPoolSavedData get(ServerLevel overworld) {
    return overworld.m_8895_().m_164861_(PerkPoolSavedData::load,
        PerkPoolSavedData::new, DATA_NAME);
  }
}
