/*
 * Defines short lowercase ids for each gamemode, with one predicate per id except tdm. Every
 * predicate calls equalsIgnoreCase on the constant, so a null argument gives false instead of
 * throwing. For example, isFfa("FFA") is true. isRoundBased is built from two of the predicates.
 */
package com.example.enderchestclone.core;

/**
 * Shared string ids for gamemodes, with case-insensitive checks for each.
 */
public final class CoreGamemodes {

    /**
     * tdm has no matching predicate here.
     */
    public static final String TDM = "tdm";
    public static final String FFA = "ffa";

    public static final String KILL_CONFIRMED = "kc";
    public static final String SEARCH_AND_DESTROY = "snd";
    public static final String DOMINATION = "dom";
    public static final String HARDPOINT = "hp";
    public static final String INFECTED = "inf";
    public static final String CLASSIC_CS = "ccs";
    public static final String PVE = "pve";
    public static final String ESCORT = "escort";

    private CoreGamemodes() {}

    public static boolean isFfa(String gamemode) {
        return FFA.equalsIgnoreCase(gamemode);
    }

    public static boolean isKillConfirmed(String gamemode) {
        return KILL_CONFIRMED.equalsIgnoreCase(gamemode);
    }

    public static boolean isSearchAndDestroy(String gamemode) {
        return SEARCH_AND_DESTROY.equalsIgnoreCase(gamemode);
    }

    public static boolean isDomination(String gamemode) {
        return DOMINATION.equalsIgnoreCase(gamemode);
    }

    public static boolean isHardpoint(String gamemode) {
        return HARDPOINT.equalsIgnoreCase(gamemode);
    }

    public static boolean isInfected(String gamemode) {
        return INFECTED.equalsIgnoreCase(gamemode);
    }

    public static boolean isClassicCs(String gamemode) {
        return CLASSIC_CS.equalsIgnoreCase(gamemode);
    }

    public static boolean isPve(String gamemode) {
        return PVE.equalsIgnoreCase(gamemode);
    }

    public static boolean isEscort(String gamemode) {
        return ESCORT.equalsIgnoreCase(gamemode);
    }

    /** Round-based game modes: Search and Destroy and Classic CS. */
    public static boolean isRoundBased(String gamemode) {
        // For example, "SND" and "ccs" give true, while "tdm" and null give false.
        return isSearchAndDestroy(gamemode) || isClassicCs(gamemode);
    }
}
