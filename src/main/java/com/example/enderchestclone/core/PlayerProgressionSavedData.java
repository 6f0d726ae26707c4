/*
 * Holds per-player Stats objects in a UUID-keyed map with insertion order. getStats creates a
 * default entry on first access, so reading an unknown player also adds them. Each method that
 * changes a counter also calls the inherited m_77762_. Levels are not stored; they are worked out
 * from totalXp through ProgressionUtil each time. m_7176_ and load move the map to and from a
 * "players" NBT list.
 */
package com.example.enderchestclone.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player progression (XP/level, kills, deaths, headshots, elo), keyed by UUID. Lives in the
 * overworld data storage.
 */
public class PlayerProgressionSavedData extends SavedData {
  private static final String DATA_NAME = "enderchestclone_player_progression";

  /**
   * Stats is a mutable holder handed out by reference. A caller that edits a returned Stats
   * directly skips the m_77762_ call made by the methods below.
   */
  public static final class Stats {
    public int totalXp;
    public int kills;
    public int deaths;
    public int headshots;
    /** Skill rating; starts at {@link CoreRank#STARTING_ELO}. */
    public int elo = CoreRank.STARTING_ELO;
  }

  private final Map<UUID, Stats> stats = new LinkedHashMap<>();

  public Stats getStats(UUID playerId) {
    // Even a read such as getLevel inserts a default Stats for an unknown UUID. getLevel does not
    // call m_77762_ itself.
    return stats.computeIfAbsent(playerId, id -> new Stats());
  }

  public int getLevel(UUID playerId) {
    return ProgressionUtil.levelForTotalXp(getStats(playerId).totalXp);
  }

  /**
   * Adds the amount and returns the level for the new total. For example, 90 XP plus 20 gives 110,
   * which is at least the 100 needed from level 1, so the result is level 2.
   */
  public int addXp(UUID playerId, int amount) {
    Stats s = getStats(playerId);
    s.totalXp += amount;
    m_77762_();
    return ProgressionUtil.levelForTotalXp(s.totalXp);
  }

  public void recordKill(UUID playerId, boolean headshot) {
    Stats s = getStats(playerId);
    // A headshot kill bumps both kills and headshots, so headshots can't exceed kills through this
    // method.
    s.kills++;
    if (headshot) {
      s.headshots++;
    }
    m_77762_();
  }

  public void recordDeath(UUID playerId) {
    getStats(playerId).deaths++;
    m_77762_();
  }

  /** Adjusts elo by [delta] (floored at 0); returns the new rating. */
  public int addElo(UUID playerId, int delta) {
    Stats s = getStats(playerId);
    // Floors at zero. For example, elo 10 with a delta of -25 gives max(0, -15) = 0.
    s.elo = Math.max(0, s.elo + delta);
    m_77762_();
    return s.elo;
  }

  /** Sets elo directly (floored at 0). */
  public void setElo(UUID playerId, int elo) {
    // Clamps a negative input to 0 instead of rejecting it.
    getStats(playerId).elo = Math.max(0, elo);
    m_77762_();
  }

  @Override
  public CompoundTag m_7176_(CompoundTag tag) {
    ListTag list = new ListTag();
    // Writes one compound per player in map order, with the UUID under "id" and each counter under
    // its own key.
    for (Map.Entry<UUID, Stats> entry : stats.entrySet()) {
      CompoundTag t = new CompoundTag();
      t.m_128362_("id", entry.getKey());
      t.m_128405_("totalXp", entry.getValue().totalXp);
      t.m_128405_("kills", entry.getValue().kills);
      t.m_128405_("deaths", entry.getValue().deaths);
      t.m_128405_("headshots", entry.getValue().headshots);
      t.m_128405_("elo", entry.getValue().elo);
      list.add(t);
    }
    tag.m_128365_("players", list);
    return tag;
  }

  private static PlayerProgressionSavedData load(CompoundTag tag) {
    PlayerProgressionSavedData data = new PlayerProgressionSavedData();
    // 10 = compound tag type
    ListTag list = tag.m_128437_("players", 10);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag t = list.m_128728_(i);
      Stats s = new Stats();
      s.totalXp = t.m_128451_("totalXp");
      s.kills = t.m_128451_("kills");
      s.deaths = t.m_128451_("deaths");
      s.headshots = t.m_128451_("headshots");
      // The elo key is checked with m_128441_ first, so a saved player entry without it starts at
      // CoreRank.STARTING_ELO instead of the getter's result.
      s.elo = t.m_128441_("elo") ? t.m_128451_("elo") : CoreRank.STARTING_ELO;
      // If a UUID appears twice in the list, the later entry replaces the earlier one.
      data.stats.put(t.m_128342_("id"), s);
    }
    return data;
  }

  /**
   * Passes the NBT loader and the no-arg constructor with DATA_NAME, the same way
   * PerkPoolSavedData does.
   */
  public static PlayerProgressionSavedData get(ServerLevel overworld) {
    return overworld.m_8895_().m_164861_(PlayerProgressionSavedData::load,
        PlayerProgressionSavedData::new, DATA_NAME);
  }
}
