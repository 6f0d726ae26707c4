/*
 * Caches play list entries of the S2CSyncPlayListPacket type. update() stores the given list
 * reference as-is, and getEntries() hands that same list back, starting from an immutable empty
 * list.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.network.packets.S2CSyncPlayListPacket;

import java.util.Collections;
import java.util.List;

public final class ClientPlayListState {
	private static List<S2CSyncPlayListPacket.Entry> entries = Collections.emptyList();

	private ClientPlayListState() {
	}

	public static void update(List<S2CSyncPlayListPacket.Entry> newEntries) {
		entries = newEntries;
	}

	public static List<S2CSyncPlayListPacket.Entry> getEntries() {
		return entries;
	}
}
