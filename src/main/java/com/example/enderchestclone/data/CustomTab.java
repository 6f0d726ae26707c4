package com.example.enderchestclone.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One custom button tab. Four kinds, all stored the same way but behaving
 * differently:
 *   - COMMAND:     one button running one command
 *   - WARP:        a row of buttons, one per warp configured in this tab
 *   - CANVAS:      a canvas tab, holds only its name
 *   - RPG_LOADOUT: an RPG loadout tab, holds only its name
 * Persisted server-wide by CustomTabsSavedData.
 */
public final class CustomTab {

    public enum Type {
        COMMAND, WARP, CANVAS, RPG_LOADOUT
    }

    public final String name;
    /** Command run when this tab's button is clicked - only set for
     * COMMAND tabs, empty for every other type. */
    public final String command;
    public final Type type;
    /** Only populated for WARP tabs - the individual warps configured in
     * this tab. Left empty for every other type. Changes go through
     * withWarpAdded/withWarpRemoved, which return a new CustomTab with a
     * fresh list. */
    public final List<WarpEntry> warps;

    public CustomTab(String name, String command) {
        this(name, command, Type.COMMAND, new ArrayList<>());
    }

    public CustomTab(String name, String command, Type type, List<WarpEntry> warps) {
        this.name = name;
        this.command = command;
        this.type = type;
        this.warps = warps;
    }

    /** Creates a fresh empty tab of the given type, with no command and an
     * empty warps list. */
    public static CustomTab newWarpTab(String name) {
        return new CustomTab(name, "", Type.WARP, new ArrayList<>());
    }

    public static CustomTab newCanvasTab(String name) {
        return new CustomTab(name, "", Type.CANVAS, new ArrayList<>());
    }

    public static CustomTab newRpgLoadoutTab(String name) {
        return new CustomTab(name, "", Type.RPG_LOADOUT, new ArrayList<>());
    }

    /** Returns a NEW CustomTab identical to this one except with the
     * given warp appended to its warps list. Doesn't touch `this`, so
     * callers (see CustomTabsSavedData.addWarpToTab) have to swap the new
     * instance back into the tabs list. */
    public CustomTab withWarpAdded(WarpEntry warp) {
        // don't add a duplicate
        for (WarpEntry existing : warps) {
            if (existing.name.equals(warp.name)) return this;
        }
        List<WarpEntry> updated = new ArrayList<>(warps);
        updated.add(warp);
        return new CustomTab(name, command, type, updated);
    }

    public CustomTab withWarpRemoved(String warpName) {
        List<WarpEntry> updated = new ArrayList<>(warps);
        updated.removeIf(w -> w.name.equals(warpName));
        return new CustomTab(name, command, type, updated);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(name, 64);
        buf.m_130072_(command, 256);
        buf.m_130068_(type);
        buf.m_130130_(warps.size());
        for (WarpEntry warp : warps) warp.write(buf);
    }

    public static CustomTab read(FriendlyByteBuf buf) {
        String name = buf.m_130136_(64);
        String command = buf.m_130136_(256);
        Type type = buf.m_130066_(Type.class);
        int warpCount = buf.m_130242_();
        List<WarpEntry> warps = new ArrayList<>(warpCount);
        for (int i = 0; i < warpCount; i++) warps.add(WarpEntry.read(buf));
        return new CustomTab(name, command, type, warps);
    }
}
