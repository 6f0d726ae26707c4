/*
 * update() always sets the active flag and the seconds count together, so readers see a matching
 * pair; they start as inactive and zero.
 */
package com.example.enderchestclone.client;

/**
 * Client-side mirror of the local player's kill-zone warning countdown.
 */
public final class ClientKillZoneWarningState {
	private static boolean active = false;
	private static int secondsRemaining = 0;

	private ClientKillZoneWarningState() {
	}

	public static void update(boolean active, int secondsRemaining) {
		ClientKillZoneWarningState.active = active;
		ClientKillZoneWarningState.secondsRemaining = secondsRemaining;
	}

	public static boolean isActive() {
		return active;
	}

	public static int getSecondsRemaining() {
		return secondsRemaining;
	}
}
