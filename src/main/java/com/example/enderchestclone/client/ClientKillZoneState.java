/*
 * Holds one kill zone's editing state as last set by update(): its id, whether each of two corners
 * is set along with display text, an insta-kill flag and a timer in seconds. update() overwrites
 * all seven values at once, and the getters only read them.
 */
package com.example.enderchestclone.client;

public final class ClientKillZoneState {
	private static String zoneId = "";
	private static boolean hasCorner1 = false;
	/**
	 * Before any update, both corners read as unset with "Not set" text, insta-kill is on and the
	 * timer is 10 seconds.
	 */
	private static String corner1Text = "Not set";
	private static boolean hasCorner2 = false;
	private static String corner2Text = "Not set";
	private static boolean instaKill = true;
	private static int timerSeconds = 10;

	private ClientKillZoneState() {
	}

	public static void update(
		String zoneId,
		boolean hasCorner1,
		String corner1Text,
		boolean hasCorner2,
		String corner2Text,
		boolean instaKill,
		int timerSeconds
	) {
		ClientKillZoneState.zoneId = zoneId;
		ClientKillZoneState.hasCorner1 = hasCorner1;
		ClientKillZoneState.corner1Text = corner1Text;
		ClientKillZoneState.hasCorner2 = hasCorner2;
		ClientKillZoneState.corner2Text = corner2Text;
		ClientKillZoneState.instaKill = instaKill;
		ClientKillZoneState.timerSeconds = timerSeconds;
	}

	public static String getZoneId() {
		return zoneId;
	}

	public static boolean hasCorner1() {
		return hasCorner1;
	}

	public static String getCorner1Text() {
		return corner1Text;
	}

	public static boolean hasCorner2() {
		return hasCorner2;
	}

	public static String getCorner2Text() {
		return corner2Text;
	}

	public static boolean isInstaKill() {
		return instaKill;
	}

	public static int getTimerSeconds() {
		return timerSeconds;
	}
}
