/*
 * Holds the global map last sent by the server: its button entries, the grid flag, background
 * colour, map id and whether a back step is available. update overwrites all five fields together,
 * and each getter returns the stored value unchanged.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.core.GlobalMapButton;

import java.util.List;

public final class ClientGlobalMapState {

    /**
     * Same fields as ClientGlobalMapListState.Entry, plus a list of command strings per button.
     */
    public record Entry(
            int id,
            GlobalMapButton.IconSource iconSource,
            int iconIndex,
            int x,
            int y,
            String name,
            String description,
            List<String> commands,
            String nestedMapId
    ) {}

    private static List<Entry> entries = List.of();
    private static boolean showGrid = true;
    private static int backgroundColor = 0xFF1C1E21;
    private static String mapId = "";
    /**
     * canGoBack reports false before the first update and afterwards only reflects what the server
     * sent.
     */
    private static boolean canGoBack = false;

    private ClientGlobalMapState() {}

    public static void update(List<Entry> entries, boolean showGrid, int backgroundColor, String mapId, boolean canGoBack) {
        ClientGlobalMapState.entries = entries;
        ClientGlobalMapState.showGrid = showGrid;
        ClientGlobalMapState.backgroundColor = backgroundColor;
        ClientGlobalMapState.mapId = mapId;
        ClientGlobalMapState.canGoBack = canGoBack;
    }

    public static List<Entry> getEntries() { return entries; }
    public static boolean isShowGrid() { return showGrid; }
    public static int getBackgroundColor() { return backgroundColor; }
    public static String getMapId() { return mapId; }
    public static boolean canGoBack() { return canGoBack; }
}
