/*
 * Caches map entries of the S2CSyncMapConfigsPacket type. update() stores the given list reference
 * as-is, and getMaps() returns that same list, which starts as an immutable empty list.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket;

import java.util.Collections;
import java.util.List;

public final class ClientMapConfigState {
	private static List<S2CSyncMapConfigsPacket.MapEntry> maps = Collections.emptyList();

	private ClientMapConfigState() {
	}

	public static void update(List<S2CSyncMapConfigsPacket.MapEntry> newMaps) {
		maps = newMaps;
	}

	public static List<S2CSyncMapConfigsPacket.MapEntry> getMaps() {
		return maps;
	}
}
