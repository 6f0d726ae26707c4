/*
 * Holds the last cell-tab contents pushed by the server together with the tab index they belong
 * to, both replaced in the same update call so the two stay paired.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.network.packets.S2CSyncCellContentsPacket;

import java.util.Collections;
import java.util.List;

/**
 * Caches the most recently received cell-tab contents from the server.
 */
public final class ClientCellContentsState {

    /**
     * Stays -1 until the first update, so no tab from 0 upward matches before the server has sent
     * any contents.
     */
    private static int tabIndex = -1;
    private static List<S2CSyncCellContentsPacket.Entry> entries = Collections.emptyList();

    private ClientCellContentsState() {}

    public static void update(int newTabIndex, List<S2CSyncCellContentsPacket.Entry> newEntries) {
        tabIndex = newTabIndex;
        entries = newEntries;
    }

    public static int getTabIndex() {
        return tabIndex;
    }

    public static List<S2CSyncCellContentsPacket.Entry> getEntries() {
        return entries;
    }
}
