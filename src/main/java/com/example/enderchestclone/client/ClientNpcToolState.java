/*
 * Holds the settings shown for one targeted NPC: its name, combat flags, health and damage values,
 * respawn point and delay, click mode text, path waypoint count and anchor. update() overwrites
 * all fifteen fields in one call, and each getter just returns its field. Values read between two
 * updates therefore all come from the same call.
 */
package com.example.enderchestclone.client;

public final class ClientNpcToolState {
	private static String targetName = "";
	private static boolean aggro = false;
	private static boolean fakeMelee = false;
	private static boolean rangedAttack = false;
	/**
	 * Before any update, max health reads as 20 and damage as 2, both stored as doubles.
	 */
	private static double maxHealth = 20.0D;
	private static double damage = 2.0D;
	private static boolean hasRespawnPoint = false;
	/**
	 * The text fields default to display strings ("Not set", "Respawn Point") so they have
	 * readable values before the first update, while their paired has- flags stay false.
	 */
	private static String respawnPointText = "Not set";
	/**
	 * Measured in ticks, unlike the seconds-based timer in ClientKillZoneState; it starts at 0.
	 */
	private static int respawnDelayTicks = 0;
	private static boolean passive = false;
	private static boolean aggroOnHit = false;
	private static String clickModeText = "Respawn Point";
	/**
	 * Only a count of waypoints is held here, not the waypoints themselves.
	 */
	private static int pathWaypointCount = 0;
	private static boolean hasAnchor = false;
	private static String anchorText = "Not set";

	private ClientNpcToolState() {
	}

	public static void update(
		String targetName,
		boolean aggro,
		boolean fakeMelee,
		boolean rangedAttack,
		double maxHealth,
		double damage,
		boolean hasRespawnPoint,
		String respawnPointText,
		int respawnDelayTicks,
		boolean passive,
		boolean aggroOnHit,
		String clickModeText,
		int pathWaypointCount,
		boolean hasAnchor,
		String anchorText
	) {
		ClientNpcToolState.targetName = targetName;
		ClientNpcToolState.aggro = aggro;
		ClientNpcToolState.fakeMelee = fakeMelee;
		ClientNpcToolState.rangedAttack = rangedAttack;
		ClientNpcToolState.maxHealth = maxHealth;
		ClientNpcToolState.damage = damage;
		ClientNpcToolState.hasRespawnPoint = hasRespawnPoint;
		ClientNpcToolState.respawnPointText = respawnPointText;
		ClientNpcToolState.respawnDelayTicks = respawnDelayTicks;
		ClientNpcToolState.passive = passive;
		ClientNpcToolState.aggroOnHit = aggroOnHit;
		ClientNpcToolState.clickModeText = clickModeText;
		ClientNpcToolState.pathWaypointCount = pathWaypointCount;
		ClientNpcToolState.hasAnchor = hasAnchor;
		ClientNpcToolState.anchorText = anchorText;
	}

	public static String getTargetName() {
		return targetName;
	}

	public static boolean isAggro() {
		return aggro;
	}

	public static boolean isFakeMelee() {
		return fakeMelee;
	}

	public static boolean isRangedAttack() {
		return rangedAttack;
	}

	public static double getMaxHealth() {
		return maxHealth;
	}

	public static double getDamage() {
		return damage;
	}

	public static boolean hasRespawnPoint() {
		return hasRespawnPoint;
	}

	public static String getRespawnPointText() {
		return respawnPointText;
	}

	public static int getRespawnDelayTicks() {
		return respawnDelayTicks;
	}

	public static boolean isPassive() {
		return passive;
	}

	public static boolean isAggroOnHit() {
		return aggroOnHit;
	}

	public static String getClickModeText() {
		return clickModeText;
	}

	public static int getPathWaypointCount() {
		return pathWaypointCount;
	}

	public static boolean hasAnchor() {
		return hasAnchor;
	}

	public static String getAnchorText() {
		return anchorText;
	}
}
