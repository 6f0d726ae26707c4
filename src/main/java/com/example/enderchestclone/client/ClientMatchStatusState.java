package com.example.enderchestclone.client;

/** Whether the local player is currently part of a match, and that match's map name. */
public final class ClientMatchStatusState {
	private static boolean inMatch = false;
	private static String mapName = "";

	private ClientMatchStatusState() {
	}

	public static void update(boolean newInMatch, String newMapName) {
		inMatch = newInMatch;
		// A null map name is stored as empty, so getMapName never returns null.
		mapName = newMapName == null ? "" : newMapName;
	}

	public static void clear() {
		inMatch = false;
		mapName = "";
	}

	public static boolean isInMatch() {
		return inMatch;
	}

	public static String getMapName() {
		return mapName;
	}
}
