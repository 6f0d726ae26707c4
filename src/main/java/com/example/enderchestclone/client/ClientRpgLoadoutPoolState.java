/*
 * update() replaces the whole name list with the reference it is given, and getNames() returns
 * that same list; it starts as an immutable empty list.
 */
package com.example.enderchestclone.client;

import java.util.Collections;
import java.util.List;

/** Client-side cache of RPG loadout names. */
public final class ClientRpgLoadoutPoolState {
	private static List<String> names = Collections.emptyList();

	private ClientRpgLoadoutPoolState() {
	}

	public static void update(List<String> newNames) {
		names = newNames;
	}

	public static List<String> getNames() {
		return names;
	}
}
