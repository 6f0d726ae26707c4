/*
 * Holds the most recent matchmaking entry list from the server. update swaps in the given list
 * reference and getEntries returns it unchanged; it is empty until the first update.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.network.packets.S2CSyncCsMatchmakingPacket;

import java.util.Collections;
import java.util.List;

/**
 * Client-side cache of the CS matchmaking entries received via
 * {@link S2CSyncCsMatchmakingPacket}.
 */
public final class ClientCsMatchmakingState {

    private static List<S2CSyncCsMatchmakingPacket.Entry> entries = Collections.emptyList();

    private ClientCsMatchmakingState() {}

    public static void update(List<S2CSyncCsMatchmakingPacket.Entry> newEntries) {
        entries = newEntries;
    }

    public static List<S2CSyncCsMatchmakingPacket.Entry> getEntries() {
        return entries;
    }
}
