package com.example.enderchestclone.data;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide persistent list of custom button tabs - one shared list
 * rather than per-player.
 *
 * Stored in the overworld's data storage rather than per-level; these
 * tabs are server-wide, not dimension-specific.
 */
public class CustomTabsSavedData extends SavedData {
    private static final String DATA_NAME = "enderchestclone_custom_tabs";

    private final List<CustomTab> tabs = new ArrayList<>();

    public List<CustomTab> getTabs() {
        return tabs;
    }

    public void addTab(String name, String command) {
        tabs.add(new CustomTab(name, command));
        m_77762_();
    }

    /** Creates a fresh, empty warp-type tab - populate its warps list via
     * addWarpToTab/removeWarpFromTab below, which also mark this dirty. */
    public void addWarpTab(String name) {
        tabs.add(CustomTab.newWarpTab(name));
        m_77762_();
    }

    public void addCanvasTab(String name) {
        tabs.add(CustomTab.newCanvasTab(name));
        m_77762_();
    }

    public void addRpgLoadoutTab(String name) {
        tabs.add(CustomTab.newRpgLoadoutTab(name));
        m_77762_();
    }

    /** Replaces the tab at the given index with a copy carrying the new
     * name/command, keeping the existing type and warps. */
    public boolean updateTab(int index, String name, String command) {
        if (index < 0 || index >= tabs.size()) return false;
        CustomTab existing = tabs.get(index);
        tabs.set(index, new CustomTab(name, command, existing.type, existing.warps));
        m_77762_();
        return true;
    }

    public boolean removeTab(int index) {
        if (index < 0 || index >= tabs.size()) return false;
        tabs.remove(index);
        m_77762_();
        return true;
    }

    public int findTabIndexByName(String name) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).name.equals(name)) return i;
        }
        return -1;
    }

    /** Returns an error-message string explaining why the add failed
     * (no such tab, wrong tab type, or a warp with that name already
     * exists on this tab), or null on success. */
    @Nullable
    public String addWarpToTab(int tabIndex, String warpName, String command) {
        if (tabIndex < 0 || tabIndex >= tabs.size()) return "No such tab.";
        CustomTab tab = tabs.get(tabIndex);
        if (tab.type != CustomTab.Type.WARP) return "\"" + tab.name + "\" isn't a warp tab.";
        for (WarpEntry existing : tab.warps) {
            if (existing.name.equals(warpName)) {
                return "\"" + tab.name + "\" already has a warp named \"" + warpName + "\".";
            }
        }
        tabs.set(tabIndex, tab.withWarpAdded(new WarpEntry(warpName, command)));
        m_77762_();
        return null;
    }

    /** Returns true if a warp with this name existed and was removed
     * (false means it was already absent, or the tab index/type was
     * wrong). */
    public boolean removeWarpFromTab(int tabIndex, String warpName) {
        if (tabIndex < 0 || tabIndex >= tabs.size()) return false;
        CustomTab tab = tabs.get(tabIndex);
        if (tab.type != CustomTab.Type.WARP) return false;
        boolean hadIt = tab.warps.stream().anyMatch(w -> w.name.equals(warpName));
        if (!hadIt) return false;
        tabs.set(tabIndex, tab.withWarpRemoved(warpName));
        m_77762_();
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (CustomTab tab : tabs) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("name", tab.name);
            entry.m_128359_("command", tab.command);
            entry.m_128359_("type", tab.type.name());
            ListTag warpList = new ListTag();
            for (WarpEntry warp : tab.warps) warpList.add(warp.save());
            entry.m_128365_("warps", warpList);
            list.add(entry);
        }
        tag.m_128365_("tabs", list);
        return tag;
    }

    private static CustomTabsSavedData load(CompoundTag tag) {
        CustomTabsSavedData data = new CustomTabsSavedData();
        ListTag list = tag.m_128437_("tabs", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries without "type"/"warps" load as COMMAND tabs with no warps.
            CustomTab.Type type = entry.m_128441_("type")
                    ? CustomTab.Type.valueOf(entry.m_128461_("type"))
                    : CustomTab.Type.COMMAND;
            List<WarpEntry> warps = new ArrayList<>();
            if (entry.m_128441_("warps")) {
                ListTag warpList = entry.m_128437_("warps", 10);
                for (int w = 0; w < warpList.size(); w++) warps.add(WarpEntry.load(warpList.m_128728_(w)));
            }
            data.tabs.add(new CustomTab(entry.m_128461_("name"), entry.m_128461_("command"), type, warps));
        }
        return data;
    }

    /** Gets/creates this SavedData stored in the overworld, shared by all
     * dimensions. */
    public static CustomTabsSavedData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(CustomTabsSavedData::load, CustomTabsSavedData::new, DATA_NAME);
    }
}
