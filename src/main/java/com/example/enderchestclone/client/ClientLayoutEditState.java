package com.example.enderchestclone.client;

/** Flag telling whether HUD layout edit mode is currently active. */
public final class ClientLayoutEditState {
	/**
	 * Starts off and is held only in memory, so it resets on restart.
	 */
	private static boolean active = false;

	private ClientLayoutEditState() {
	}

	public static boolean isActive() {
		return active;
	}

	public static void setActive(boolean value) {
		active = value;
	}
}
