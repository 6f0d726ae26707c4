/*
 * Stores the local player's raw totals (total XP, kills, deaths, headshots and elo), which
 * update() sets together. Rank and level figures are derived from these on every call instead of
 * being cached. The bronze-rank toggle is read from ClientGlobalTogglesState at call time, so
 * changing it alters getRank() without a new update.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.core.CoreRank;
import com.example.enderchestclone.core.ProgressionUtil;

public final class ClientPlayerStatsState {
	private static int totalXp = 0;
	private static int kills = 0;
	private static int deaths = 0;
	private static int headshots = 0;
	/**
	 * Starts at CoreRank.STARTING_ELO rather than zero, so getRank() is defined before the first
	 * update.
	 */
	private static int elo = CoreRank.STARTING_ELO;

	private ClientPlayerStatsState() {
	}

	public static void update(int totalXp, int kills, int deaths, int headshots, int elo) {
		ClientPlayerStatsState.totalXp = totalXp;
		ClientPlayerStatsState.kills = kills;
		ClientPlayerStatsState.deaths = deaths;
		ClientPlayerStatsState.headshots = headshots;
		ClientPlayerStatsState.elo = elo;
	}

	public static int getElo() {
		return elo;
	}

	public static CoreRank getRank() {
		return CoreRank.forElo(elo, ClientGlobalTogglesState.isBronzeRankEnabled());
	}

	/**
	 * Level and both progress values all come from ProgressionUtil applied to the same totalXp.
	 */
	public static int getLevel() {
		return ProgressionUtil.levelForTotalXp(totalXp);
	}

	public static int getXpIntoLevel() {
		return ProgressionUtil.xpIntoCurrentLevel(totalXp);
	}

	public static int getXpNeededForNextLevel() {
		return ProgressionUtil.xpNeededForNextLevel(totalXp);
	}

	public static int getKills() {
		return kills;
	}

	public static int getDeaths() {
		return deaths;
	}

	public static int getHeadshots() {
		return headshots;
	}
}
