/*
 * Keeps the most recent list of NPC entries (UUID, name, block coordinates and behaviour flags)
 * set by update(). The list reference is replaced as a whole and starts as an immutable empty
 * list.
 */
package com.example.enderchestclone.client;

import java.util.List;
import java.util.UUID;

public final class ClientNpcManagerState {
	public record Entry(
		UUID id,
		String name,
		int x,
		int y,
		int z,
		boolean aggro,
		boolean fakeMelee,
		boolean rangedAttack,
		boolean hasRespawn
	) {
	}

	private static List<Entry> entries = List.of();

	private ClientNpcManagerState() {
	}

	public static void update(List<Entry> entries) {
		ClientNpcManagerState.entries = entries;
	}

	public static List<Entry> getEntries() {
		return entries;
	}
}
