/*
 * Keeps each player's XP, kill and death totals in a SavedData on the overworld's data storage.
 * Callers fetch the shared instance through get, and each mutator changes one player's entry and
 * flags the data as changed so it is written on the next save. Levels are never stored, only
 * derived from total XP.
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
 * Overworld-backed SavedData holding each player's RPG progression (total XP,
 * kills, deaths) in one map. Persistence uses the overworld's
 * {@link net.minecraft.world.level.saveddata.DimensionDataStorage}.
 */
public class RpgProgressionSavedData extends SavedData {
    private static final String DATA_NAME = "enderchestclone_rpg_progression";

    /** Per-player totals, stored as plain durable counters. */
    public static final class Stats {
        public int totalXp;
        public int kills;
        public int deaths;
    }

    /**
     * Insertion order is kept, so players are saved in the order they were first seen.
     */
    private final Map<UUID, Stats> stats = new LinkedHashMap<>();

    public Stats getStats(UUID playerId) {
        // Reads also create a zero entry, so any player who is only queried is still written out
        // on the next save.
        return stats.computeIfAbsent(playerId, id -> new Stats());
    }

    public int getLevel(UUID playerId) {
        return ProgressionUtil.levelForTotalXp(getStats(playerId).totalXp);
    }

    /** Adds XP to the player's total and returns the resulting level. */
    public int addXp(UUID playerId, int xp) {
        Stats s = getStats(playerId);
        s.totalXp += xp;
        m_77762_();
        // The level is derived after the add, so a caller can compare it with getLevel from before
        // the add to spot a level-up.
        return ProgressionUtil.levelForTotalXp(s.totalXp);
    }

    public void recordKill(UUID playerId) {
        getStats(playerId).kills++;
        m_77762_();
    }

    public void recordDeath(UUID playerId) {
        getStats(playerId).deaths++;
        m_77762_();
    }

    // region -------- NBT persistence --------

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Stats> entry : stats.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", entry.getKey());
            t.m_128405_("totalXp", entry.getValue().totalXp);
            t.m_128405_("kills", entry.getValue().kills);
            t.m_128405_("deaths", entry.getValue().deaths);
            list.add(t);
        }
        tag.m_128365_("players", list);
        return tag;
    }

    private static RpgProgressionSavedData load(CompoundTag tag) {
        RpgProgressionSavedData data = new RpgProgressionSavedData();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("players", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Stats s = new Stats();
            // A missing key reads as zero, which matches the defaults of a new Stats.
            s.totalXp = t.m_128451_("totalXp");
            s.kills = t.m_128451_("kills");
            s.deaths = t.m_128451_("deaths");
            data.stats.put(t.m_128342_("id"), s);
        }
        return data;
    }

    public static RpgProgressionSavedData get(ServerLevel overworld) {
        // Loads the stored entry by name if one exists, otherwise builds an empty instance; later
        // calls get the same cached object.
        return overworld.m_8895_().m_164861_(
                RpgProgressionSavedData::load, RpgProgressionSavedData::new, DATA_NAME);
    }

    // endregion
}
