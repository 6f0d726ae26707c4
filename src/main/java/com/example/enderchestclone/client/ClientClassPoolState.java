package com.example.enderchestclone.client;

import java.util.Collections;
import java.util.List;

/**
 * Caches the class pool names received from the server.
 */
public final class ClientClassPoolState {

    private static List<String> names = Collections.emptyList();

    private ClientClassPoolState() {}

    /**
     * Replaces the list by reference. It is empty until the first sync.
     */
    public static void update(List<String> newNames) {
        names = newNames;
    }

    public static List<String> getNames() {
        return names;
    }
}
