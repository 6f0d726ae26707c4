/*
 * Caches quest entries of the S2CSyncQuestsPacket type. update() replaces the list reference, and
 * getEntries() returns that same list, which starts as an immutable empty list.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.network.packets.S2CSyncQuestsPacket;

import java.util.Collections;
import java.util.List;

public final class ClientQuestState {
	private static List<S2CSyncQuestsPacket.Entry> entries = Collections.emptyList();

	private ClientQuestState() {
	}

	public static void update(List<S2CSyncQuestsPacket.Entry> newEntries) {
		entries = newEntries;
	}

	public static List<S2CSyncQuestsPacket.Entry> getEntries() {
		return entries;
	}
}
