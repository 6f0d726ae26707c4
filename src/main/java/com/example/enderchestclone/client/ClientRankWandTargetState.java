/*
 * Holds the rank wand's current target as a has-target flag plus the target's name and elo, all
 * three replaced together by update(). Before any update there is no target, the name is empty and
 * elo is zero.
 */
package com.example.enderchestclone.client;

public final class ClientRankWandTargetState {
	private static boolean hasTarget = false;
	private static String targetName = "";
	private static int targetElo = 0;

	private ClientRankWandTargetState() {
	}

	public static void update(boolean hasTarget, String targetName, int targetElo) {
		ClientRankWandTargetState.hasTarget = hasTarget;
		ClientRankWandTargetState.targetName = targetName;
		ClientRankWandTargetState.targetElo = targetElo;
	}

	public static boolean hasTarget() {
		return hasTarget;
	}

	public static String getTargetName() {
		return targetName;
	}

	public static int getTargetElo() {
		return targetElo;
	}
}
