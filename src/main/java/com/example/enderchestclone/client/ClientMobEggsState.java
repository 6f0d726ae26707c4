/*
 * Holds mob-egg settings last passed to update(): a spawn mode number, an active mob index and a
 * list of entries. Each entry has an entity type id, a weight, a duration in ticks, loot-table and
 * boss flags, and a custom name. All three values start at zero or empty and are replaced
 * together.
 */
package com.example.enderchestclone.client;

import java.util.List;

public final class ClientMobEggsState {
	public record Entry(
		String entityTypeId,
		int weight,
		int durationTicks,
		boolean hasLootTable,
		boolean boss,
		String customName
	) {
	}

	private static int mobSpawnMode = 0;
	private static int activeMobIndex = 0;
	private static List<Entry> entries = List.of();

	private ClientMobEggsState() {
	}

	public static void update(
		int mobSpawnMode,
		int activeMobIndex,
		List<Entry> entries
	) {
		ClientMobEggsState.mobSpawnMode = mobSpawnMode;
		ClientMobEggsState.activeMobIndex = activeMobIndex;
		ClientMobEggsState.entries = entries;
	}

	public static int getMobSpawnMode() {
		return mobSpawnMode;
	}

	public static int getActiveMobIndex() {
		return activeMobIndex;
	}

	public static List<Entry> getEntries() {
		return entries;
	}
}
