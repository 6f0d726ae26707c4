/*
 * Holds match HUD content (title, kill limit, timer, per-team kill lines and extra text lines),
 * plus an active flag and a hide flag the player controls. update() fills every field and marks
 * the HUD active. clear() only drops the active flag, so the last values stay readable afterwards.
 */
package com.example.enderchestclone.client;

import java.util.Collections;
import java.util.List;

public final class ClientMatchHudState {
	public static final class TeamLine {
		public final String teamName;
		public final int color;
		public final int kills;

		public TeamLine(String teamName, int color, int kills) {
			this.teamName = teamName;
			this.color = color;
			this.kills = kills;
		}
	}

	private static boolean active = false;
	/**
	 * Changed only by toggleHiddenByPlayer(), and reset by update() when the HUD was inactive, so
	 * a hide choice lasts through one active stretch.
	 */
	private static boolean hiddenByPlayer = false;

	private static String title = "Core TDM";
	private static boolean showKillLimit = true;
	private static int killLimit = 0;
	private static boolean showTimer = true;
	private static int secondsLeft = 0;
	private static List<TeamLine> teams = Collections.emptyList();
	private static List<String> extraLines = Collections.emptyList();

	private ClientMatchHudState() {
	}

	public static void update(
		String title,
		boolean showKillLimit,
		int killLimit,
		boolean showTimer,
		int secondsLeft,
		List<TeamLine> teams,
		List<String> extraLines
	) {
		// The first update after clear(), or after startup, resets the hide flag, so a HUD hidden
		// during one match shows again when the next starts. Later updates while the HUD is active
		// keep the player's choice.
		if (!active) {
			hiddenByPlayer = false;
		}
		active = true;
		ClientMatchHudState.title = title;
		ClientMatchHudState.showKillLimit = showKillLimit;
		ClientMatchHudState.killLimit = killLimit;
		ClientMatchHudState.showTimer = showTimer;
		ClientMatchHudState.secondsLeft = secondsLeft;
		ClientMatchHudState.teams = teams;
		ClientMatchHudState.extraLines = extraLines;
	}

	public static void clear() {
		active = false;
	}

	public static boolean isActive() {
		return active;
	}

	public static void toggleHiddenByPlayer() {
		hiddenByPlayer = !hiddenByPlayer;
	}

	public static boolean isHiddenByPlayer() {
		return hiddenByPlayer;
	}

	public static String getTitle() {
		return title;
	}

	public static boolean isShowKillLimit() {
		return showKillLimit;
	}

	public static int getKillLimit() {
		return killLimit;
	}

	public static boolean isShowTimer() {
		return showTimer;
	}

	public static int getSecondsLeft() {
		return secondsLeft;
	}

	public static List<TeamLine> getTeams() {
		return teams;
	}

	public static List<String> getExtraLines() {
		return extraLines;
	}
}
