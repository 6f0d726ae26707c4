/*
 * Holds the last global map listing received along with its grid flag, background colour and map
 * id, all replaced at once by update. Its Entry has the same fields as ClientGlobalMapState.Entry
 * except the command list, and this state keeps no back flag.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.core.GlobalMapButton;

import java.util.List;

public final class ClientGlobalMapListState {

    public record Entry(
            int id,
            GlobalMapButton.IconSource iconSource,
            int iconIndex,
            int x,
            int y,
            String name,
            String description,
            String nestedMapId
    ) {}

    private static List<Entry> entries = List.of();
    private static boolean showGrid = true;
    /**
     * These defaults hold until the first update; mapId stays empty until then.
     */
    private static int backgroundColor = 0xFF1C1E21;
    private static String mapId = "";

    private ClientGlobalMapListState() {}

    public static void update(List<Entry> entries, boolean showGrid, int backgroundColor, String mapId) {
        ClientGlobalMapListState.entries = entries;
        ClientGlobalMapListState.showGrid = showGrid;
        ClientGlobalMapListState.backgroundColor = backgroundColor;
        ClientGlobalMapListState.mapId = mapId;
    }

    public static List<Entry> getEntries() { return entries; }
    public static boolean isShowGrid() { return showGrid; }
    public static int getBackgroundColor() { return backgroundColor; }
    public static String getMapId() { return mapId; }
}
