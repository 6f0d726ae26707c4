package com.example.enderchestclone.core;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player, server-side "is this player in RPG mode" flag, kept in a plain
 * in-memory map. Each player's mode is independent; players without an entry
 * are not in RPG mode.
 */
public final class RpgModeState {
    private RpgModeState() {}

    /**
     * The map is held only in memory, so after a restart every player reads as not in RPG mode.
     * Setting false keeps an entry rather than removing it.
     */
    private static final Map<UUID, Boolean> ACTIVE = new ConcurrentHashMap<>();

    public static void setRpgMode(UUID playerId, boolean rpgMode) {
        ACTIVE.put(playerId, rpgMode);
    }

    public static boolean isRpgMode(UUID playerId) {
        return ACTIVE.getOrDefault(playerId, false);
    }
}
