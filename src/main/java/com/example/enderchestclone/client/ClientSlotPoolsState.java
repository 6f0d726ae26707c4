/*
 * Maps slot names to lists of ids, and ids to display names. update replaces both maps together.
 */
package com.example.enderchestclone.client;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ClientSlotPoolsState {
    private ClientSlotPoolsState() {
    }

    private static Map<String, List<String>> pools = Collections.emptyMap();
    private static Map<String, String> names = Collections.emptyMap();

    public static void update(Map<String, List<String>> newPools, Map<String, String> newNames) {
        pools = newPools;
        names = newNames;
    }

    /**
     * An unknown slot name yields an empty list rather than null.
     */
    public static List<String> idsFor(String slotName) {
        return pools.getOrDefault(slotName, Collections.emptyList());
    }

    /**
     * Returns null when the id has no entry, since this is a plain Map.get.
     */
    public static String nameFor(String id) {
        return names.get(id);
    }
}
