/*
 * Holds the last shop catalog list passed to update, keeping and returning that same list
 * reference without copying it.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.network.packets.S2CSyncShopCatalogPacket;

import java.util.Collections;
import java.util.List;

public final class ClientShopCatalogState {
    private ClientShopCatalogState() {
    }

    /**
     * Empty rather than null until the first update.
     */
    private static List<S2CSyncShopCatalogPacket.Entry> entries = Collections.emptyList();

    public static void update(List<S2CSyncShopCatalogPacket.Entry> newEntries) {
        entries = newEntries;
    }

    public static List<S2CSyncShopCatalogPacket.Entry> getEntries() {
        return entries;
    }
}
