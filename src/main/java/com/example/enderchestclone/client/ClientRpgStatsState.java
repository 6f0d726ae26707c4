/*
 * Keeps the local player's total XP, kills and deaths, and recomputes level and level progress
 * from total XP through ProgressionUtil on every read instead of storing them.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.core.ProgressionUtil;

/** RPG stats for the local client. */
public final class ClientRpgStatsState {
    private ClientRpgStatsState() {}

    /**
     * Only the running XP total is stored, so the three level getters reflect the XP passed to the
     * most recent update.
     */
    private static int totalXp = 0;
    private static int kills = 0;
    private static int deaths = 0;

    public static void update(int xp, int k, int d) {
        totalXp = xp;
        kills = k;
        deaths = d;
    }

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
}
