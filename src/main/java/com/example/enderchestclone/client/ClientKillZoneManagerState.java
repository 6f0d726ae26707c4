/*
 * Holds the latest list of kill-zone entries passed to update(), replacing the whole list each
 * time; it starts as an immutable empty list.
 */
package com.example.enderchestclone.client;

import java.util.List;

public final class ClientKillZoneManagerState {
	public record Entry(String id, boolean hasBounds, boolean instaKill, int timerSeconds) {
	}

	private static List<Entry> entries = List.of();

	private ClientKillZoneManagerState() {
	}

	public static void update(List<Entry> entries) {
		ClientKillZoneManagerState.entries = entries;
	}

	public static List<Entry> getEntries() {
		return entries;
	}
}
