package com.example.enderchestclone.core;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * One set of zones for the whole server. It is stored with the overworld, and each zone picks its
 * dimension by its own dimension field.
 */
public class KillZoneSavedData extends SavedData {

    private static final String DATA_NAME = "enderchestclone_kill_zones";

    // LinkedHashMap to preserve insertion order.
    private final Map<String, KillZone> zones = new LinkedHashMap<>();

    public Map<String, KillZone> getZones() {
        // Returns the live map. Changes made through it are not saved until markDirty is called.
        return zones;
    }

    @Nullable
    public KillZone getZone(String id) {
        return zones.get(id);
    }

    /**
     * Create a new kill zone with an auto-generated unique id
     * ({@code killzone1}, {@code killzone2}, ... first one that's free).
     */
    public String createZone() {
        // Uses the lowest free number: with killzone1 and killzone3 present the next id is
        // killzone2. Ids of deleted zones are therefore reused.
        int n = 1;
        while (zones.containsKey("killzone" + n)) n++;
        String id = "killzone" + n;
        zones.put(id, new KillZone(id));
        m_77762_();
        return id;
    }

    /** Delete by id. Returns true if something was removed. */
    public boolean deleteZone(String id) {
        boolean removed = zones.remove(id) != null;
        if (removed) m_77762_();
        return removed;
    }

    /** Call this after mutating a returned zone object to persist the change. */
    public void markDirty() {
        m_77762_();
    }

    // ---- Persistence ----

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (KillZone kz : zones.values()) {
            list.add(kz.save());
        }
        tag.m_128365_("zones", list);
        return tag;
    }

    private static KillZoneSavedData load(CompoundTag tag) {
        KillZoneSavedData data = new KillZoneSavedData();
        // The 10 asks for a list of compound entries, which is what the save method writes.
        ListTag list = tag.m_128437_("zones", 10);
        for (int i = 0; i < list.size(); i++) {
            KillZone kz = KillZone.load(list.m_128728_(i));
            // With a repeated id the later entry replaces the earlier one, but the map keeps the
            // position where that id first appeared.
            data.zones.put(kz.id, kz);
        }
        return data;
    }

    public static KillZoneSavedData get(ServerLevel overworld) {
        // Loads from, or creates in, the overworld's data storage under DATA_NAME.
        return overworld.m_8895_().m_164861_(
                KillZoneSavedData::load, KillZoneSavedData::new, DATA_NAME);
    }
}
