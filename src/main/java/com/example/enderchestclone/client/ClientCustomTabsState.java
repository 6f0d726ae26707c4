package com.example.enderchestclone.client;

import com.example.enderchestclone.data.CustomTab;

import java.util.Collections;
import java.util.List;

/**
 * Client-side cache of the custom-tab list and this player's op status,
 * as most recently received from the server.
 */
public final class ClientCustomTabsState {

    private static List<CustomTab> tabs = Collections.emptyList();
    /**
     * False until the first sync arrives.
     */
    private static boolean isOp = false;

    private ClientCustomTabsState() {}

    /**
     * Tabs and op status are set together so they always come from the same update.
     */
    public static void update(List<CustomTab> newTabs, boolean opStatus) {
        tabs = newTabs;
        isOp = opStatus;
    }

    public static List<CustomTab> getTabs() {
        return tabs;
    }

    public static boolean isOp() {
        return isOp;
    }
}
