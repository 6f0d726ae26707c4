/*
 * Caches one snapshot of the local player's shop status, money, countdown and item catalog. update
 * overwrites every field in a single call, so a caller must pass the whole snapshot each time, and
 * the getters return the stored values unchanged.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.network.packets.S2CSyncShopPacket;

import java.util.Collections;
import java.util.List;

public final class ClientShopState {
    private ClientShopState() {
    }

    /**
     * The defaults describe an inactive shop with an empty label, no money, no time left and an
     * empty catalog until the first update.
     */
    private static boolean active = false;
    private static String sideLabel = "";
    private static int money = 0;
    private static boolean buyWindowOpen = false;
    private static int secondsLeft = 0;
    private static List<S2CSyncShopPacket.Entry> catalog = Collections.emptyList();

    public static void update(boolean active, String sideLabel, int money, boolean buyWindowOpen, int secondsLeft,
            List<S2CSyncShopPacket.Entry> catalog) {
        ClientShopState.active = active;
        ClientShopState.sideLabel = sideLabel;
        ClientShopState.money = money;
        ClientShopState.buyWindowOpen = buyWindowOpen;
        ClientShopState.secondsLeft = secondsLeft;
        ClientShopState.catalog = catalog;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getSideLabel() {
        return sideLabel;
    }

    public static int getMoney() {
        return money;
    }

    public static boolean isBuyWindowOpen() {
        return buyWindowOpen;
    }

    public static int getSecondsLeft() {
        return secondsLeft;
    }

    public static List<S2CSyncShopPacket.Entry> getCatalog() {
        return catalog;
    }
}
