package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Shared, server-side state of one Global Map grid: its buttons and display settings, visible to
 * every player.
 *
 * <h3>Compatibility note</h3>
 *
 * Optional fields are read with a safe default in {@link #load}, so older saves without them keep
 * loading.
 */
public class GlobalMapSavedData extends SavedData {
    /**
     * The root grid uses this name as is. Child grids append "_" + mapId (see dataName).
     */
    private static final String DATA_NAME = "enderchestclone_global_map";

    /**
     * Background colors the grid cycles through (see {@link #cycleBackgroundColor()}).
     */
    public static final int[] BACKGROUND_COLOR_PALETTE = {
            0xFF1C1E21, // dark gray
            0xFF1A2233, // dark blue
            0xFF241C33, // dark purple
            0xFF1C2E22, // dark green
            0xFF33231C, // dark brown
            0xFF2A1C1C, // dark red
            0xFF14171A, // near black
            0xFF000000  // black
    };

    /**
     * Default background color - the first palette entry.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFF1C1E21;

    /**
     * Insertion order is the order save writes, load restores, and sendToBack rearranges.
     */
    private final Map<Integer, GlobalMapButton> buttons = new LinkedHashMap<>();
    /**
     * Saved with the data and only ever incremented, so ids of removed buttons are not handed out
     * again.
     */
    private int nextId = 1;
    private boolean showGrid = true;
    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;

    public Map<Integer, GlobalMapButton> getButtons() {
        // This is the live map. Changes made through it are not marked dirty; markDirty() is there
        // for that.
        return buttons;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        m_77762_();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void cycleBackgroundColor() {
        // A color not in the palette counts as index 0, so the next cycle gives 0xFF1A2233. The
        // last entry wraps: (7 + 1) % 8 = 0.
        int currentIndex = 0;
        for (int i = 0; i < BACKGROUND_COLOR_PALETTE.length; i++) {
            if (BACKGROUND_COLOR_PALETTE[i] == backgroundColor) {
                currentIndex = i;
                break;
            }
        }
        backgroundColor = BACKGROUND_COLOR_PALETTE[(currentIndex + 1) % BACKGROUND_COLOR_PALETTE.length];
        m_77762_();
    }

    /** Appends a fresh, empty button and returns it. */
    public GlobalMapButton addButton() {
        // Post-increment: with nextId 5 the button gets id 5 and the counter moves to 6.
        GlobalMapButton button = new GlobalMapButton(nextId++);
        buttons.put(button.id, button);
        m_77762_();
        return button;
    }

    /**
     * Moves this one button to the start of {@link #buttons}'s iteration order. Unknown ids are
     * ignored without marking the data dirty.
     */
    public void sendToBack(int id) {
        GlobalMapButton target = buttons.get(id);
        if (target == null) {
            return;
        }
        // Re-putting an existing key of a LinkedHashMap does NOT move it, so rebuild the map with
        // the target first.
        Map<Integer, GlobalMapButton> reordered = new LinkedHashMap<>();
        // The target goes in first, and putIfAbsent skips it when the loop reaches it again.
        reordered.put(id, target);
        for (Map.Entry<Integer, GlobalMapButton> entry : buttons.entrySet()) {
            reordered.putIfAbsent(entry.getKey(), entry.getValue());
        }

        // Clearing and refilling keeps the same map instance, so references from getButtons() stay
        // valid.
        buttons.clear();
        buttons.putAll(reordered);
        m_77762_();
    }

    public boolean removeButton(int id) {
        // An unknown id returns false and leaves the data unmarked.
        boolean removed = buttons.remove(id) != null;
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    /**
     * Removes all buttons of this grid at once; marks the data dirty only if there was anything to
     * remove.
     */
    public void clearAll() {
        if (!buttons.isEmpty()) {
            buttons.clear();
            m_77762_();
        }
    }

    public void markDirty() {
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag buttonList = new ListTag();
        for (GlobalMapButton button : buttons.values()) {
            buttonList.add(button.save());
        }
        tag.m_128365_("buttons", buttonList);
        tag.m_128405_("nextId", nextId);
        tag.m_128379_("showGrid", showGrid);
        tag.m_128405_("backgroundColor", backgroundColor);
        return tag;
    }

    private static GlobalMapSavedData load(CompoundTag tag) {
        GlobalMapSavedData data = new GlobalMapSavedData();

        ListTag buttonList = tag.m_128437_("buttons", ListTag.TAG_COMPOUND);
        for (int i = 0; i < buttonList.size(); i++) {
            GlobalMapButton button = GlobalMapButton.load(buttonList.m_128728_(i));
            // If two entries share an id, the later one replaces the earlier but keeps the earlier
            // position.
            data.buttons.put(button.id, button);
        }

        // Without a saved counter, continue after the highest stored id.
        data.nextId = tag.m_128441_("nextId") ? tag.m_128451_("nextId") : nextIdFrom(new ArrayList<>(data.buttons.keySet()));
        // A missing key means the grid is shown.
        data.showGrid = !tag.m_128441_("showGrid") || tag.m_128471_("showGrid");
        data.backgroundColor = tag.m_128441_("backgroundColor")
                ? tag.m_128451_("backgroundColor") : DEFAULT_BACKGROUND_COLOR;
        return data;
    }

    private static int nextIdFrom(List<Integer> ids) {
        int max = 0;
        for (int id : ids) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    /** The root grid (empty map-id). */
    public static GlobalMapSavedData get(ServerLevel overworld) {
        return get(overworld, "");
    }

    /**
     * Fetches the grid stored under {@code mapId} - {@code ""} = the shared root grid (identical to
     * {@link #get(ServerLevel)}), any other value a dedicated child grid (see
     * {@link GlobalMapButton#nestedMapId}) stored under its own data name.
     */
    public static GlobalMapSavedData get(ServerLevel overworld, String mapId) {
        return overworld.m_8895_().m_164861_(GlobalMapSavedData::load, GlobalMapSavedData::new, dataName(mapId));
    }

    private static String dataName(String mapId) {
        // For example, "" gives "enderchestclone_global_map" and "cave" gives
        // "enderchestclone_global_map_cave".
        return mapId.isEmpty() ? DATA_NAME : DATA_NAME + "_" + mapId;
    }

}
