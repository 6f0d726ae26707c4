/*
 * Holds two client-only hub display flags, both on by default. They are set and read directly and
 * never saved, so they go back to true when the game restarts.
 */
package com.example.enderchestclone.client;

/**
 * Local-only hub UI options. Not synced to the server.
 */
public final class ClientHubOptionsState {

    private static boolean showFpsStats = true;
    private static boolean showRpgStats = true;

    private ClientHubOptionsState() {}

    public static boolean isShowFpsStats() {
        return showFpsStats;
    }

    public static void setShowFpsStats(boolean value) {
        showFpsStats = value;
    }

    public static boolean isShowRpgStats() {
        return showRpgStats;
    }

    public static void setShowRpgStats(boolean value) {
        showRpgStats = value;
    }
}
