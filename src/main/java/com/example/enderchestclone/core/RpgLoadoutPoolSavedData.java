/*
 * Keeps the named preset pool and its on/off flag as world SavedData stored under one data name.
 * The create, delete and flag mutators dirty the data only when something changed, and markDirty
 * covers edits made straight on a preset object. Presets sit in a LinkedHashMap keyed by name, so
 * listing and saving follow creation order, and load rebuilds the map in the saved order.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-persisted storage for the RPG Loadout tab's preset definitions and
 * its server-wide enabled flag.
 */
public class RpgLoadoutPoolSavedData extends SavedData {

    /**
     * This is the storage key for the pool; renaming it would leave previously saved pools unread.
     */
    private static final String DATA_NAME = "enderchestclone_rpg_loadout_pool";

    /**
     * Starts false for a new pool. load reads the stored boolean, and a tag without that key also
     * leaves it false.
     */
    private boolean rpgLoadoutEnabled = false;
    private final Map<String, CoreRpgLoadout> rpgLoadouts = new LinkedHashMap<>();

    public boolean isRpgLoadoutEnabled() { return rpgLoadoutEnabled; }

    public void setRpgLoadoutEnabled(boolean enabled) {
        this.rpgLoadoutEnabled = enabled;
        m_77762_();
    }

    public boolean createRpgLoadout(String name) {
        // A duplicate name is rejected without replacing or dirtying the existing preset.
        if (rpgLoadouts.containsKey(name)) return false;
        rpgLoadouts.put(name, new CoreRpgLoadout(name));
        m_77762_();
        return true;
    }

    public boolean deleteRpgLoadout(String name) {
        boolean removed = rpgLoadouts.remove(name) != null;
        if (removed) m_77762_();
        return removed;
    }

    public CoreRpgLoadout getRpgLoadout(String name) { return rpgLoadouts.get(name); }

    /**
     * Names of every registered RPG loadout, in creation order - what
     * {@code /core rpgloadout} subcommands suggest for their name argument.
     */
    public List<String> rpgLoadoutNames() { return new ArrayList<>(rpgLoadouts.keySet()); }

    public List<CoreRpgLoadout> orderedRpgLoadouts() { return new ArrayList<>(rpgLoadouts.values()); }

    /** Forces a re-save - needed after mutating a {@link CoreRpgLoadout} held by reference. */
    public void markDirty() { m_77762_(); }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("rpgLoadoutEnabled", rpgLoadoutEnabled);

        ListTag rpgLoadoutList = new ListTag();
        for (CoreRpgLoadout rpgLoadout : rpgLoadouts.values()) {
            rpgLoadoutList.add(rpgLoadout.save());
        }
        tag.m_128365_("rpgLoadouts", rpgLoadoutList);
        return tag;
    }

    private static RpgLoadoutPoolSavedData load(CompoundTag tag) {
        RpgLoadoutPoolSavedData data = new RpgLoadoutPoolSavedData();
        data.rpgLoadoutEnabled = tag.m_128471_("rpgLoadoutEnabled");

        // The list is read as compound entries, the form save() produces.
        ListTag rpgLoadoutList = tag.m_128437_("rpgLoadouts", Tag.TAG_COMPOUND);
        for (int i = 0; i < rpgLoadoutList.size(); i++) {
            CoreRpgLoadout rpgLoadout = CoreRpgLoadout.load(rpgLoadoutList.m_128728_(i));
            // Each preset is keyed by its own saved name, so if two saved entries share a name,
            // the later one replaces the earlier.
            data.rpgLoadouts.put(rpgLoadout.name, rpgLoadout);
        }
        return data;
    }

    /** Fetches this world's RPG Loadout pool, loading/creating it on demand. */
    public static RpgLoadoutPoolSavedData get(ServerLevel overworld) {
        // Uses load when stored data exists; otherwise it builds an empty pool with the
        // no-argument constructor, which starts disabled.
        return overworld.m_8895_().m_164861_(RpgLoadoutPoolSavedData::load, RpgLoadoutPoolSavedData::new, DATA_NAME);
    }
}
