/*
 * Mirrors the server's feature toggles and settings on the client as static fields, all
 * overwritten in one update call and read through plain getters. The field defaults apply until
 * the first update arrives: every feature flag starts off except fps and rank, the utility slot
 * count is 3, text scale is 100 percent and the elo deltas come from CoreRank. A later update
 * replaces every value, and it sets the two nullable strings back to null when the server sends
 * none.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.core.CoreRank;

import javax.annotation.Nullable;

/**
 * Client-side copy of the server's global feature toggles and settings.
 */
public final class ClientGlobalTogglesState {

    private static boolean classesEnabled = false;
    private static boolean rpgLoadoutEnabled = false;
    private static boolean perksEnabled = false;
    /**
     * update stores whatever count arrives without clamping, so 3 only holds before the first
     * sync.
     */
    private static int utilitySlotCount = 3;
    private static boolean hubEnabled = false;
    private static boolean skillTreeEnabled = false;
    private static boolean classicCsEnabled = false;
    private static boolean fpsEnabled = true;
    private static boolean questsEnabled = false;
    private static boolean parcoolAvailable = false;
    private static boolean bronzeRankEnabled = false;
    private static boolean rankEnabled = true;
    @Nullable
    private static String morphBlockId = null;
    @Nullable
    private static String textFont = null;
    /** Text scale in percent. 100 = normal. */
    private static int textScalePercent = 100;
    private static boolean rpgMapEnabled = false;
    /**
     * Seeded from CoreRank's defaults, so the getters return those until the server sends its own
     * deltas.
     */
    private static int winEloDelta = CoreRank.DEFAULT_WIN_ELO_DELTA;
    private static int lossEloDelta = CoreRank.DEFAULT_LOSS_ELO_DELTA;

    private ClientGlobalTogglesState() {}

    /**
     * Takes eighteen positional parameters in field order. Many neighbouring arguments share a
     * type, so a swapped pair still compiles, and callers must match this order exactly.
     */
    public static void update(boolean classesEnabled, boolean rpgLoadoutEnabled, boolean perksEnabled,
                              int utilitySlotCount, boolean hubEnabled, boolean skillTreeEnabled,
                              boolean classicCsEnabled, boolean fpsEnabled, boolean questsEnabled,
                              boolean parcoolAvailable,
                              boolean bronzeRankEnabled, boolean rankEnabled,
                              @Nullable String morphBlockId,
                              @Nullable String textFont,
                              int textScalePercent,
                              boolean rpgMapEnabled,
                              int winEloDelta, int lossEloDelta) {
        ClientGlobalTogglesState.classesEnabled = classesEnabled;
        ClientGlobalTogglesState.rpgLoadoutEnabled = rpgLoadoutEnabled;
        ClientGlobalTogglesState.perksEnabled = perksEnabled;
        ClientGlobalTogglesState.utilitySlotCount = utilitySlotCount;
        ClientGlobalTogglesState.hubEnabled = hubEnabled;
        ClientGlobalTogglesState.skillTreeEnabled = skillTreeEnabled;
        ClientGlobalTogglesState.classicCsEnabled = classicCsEnabled;
        ClientGlobalTogglesState.fpsEnabled = fpsEnabled;
        ClientGlobalTogglesState.questsEnabled = questsEnabled;
        ClientGlobalTogglesState.parcoolAvailable = parcoolAvailable;
        ClientGlobalTogglesState.bronzeRankEnabled = bronzeRankEnabled;
        ClientGlobalTogglesState.rankEnabled = rankEnabled;
        ClientGlobalTogglesState.morphBlockId = morphBlockId;
        ClientGlobalTogglesState.textFont = textFont;
        ClientGlobalTogglesState.textScalePercent = textScalePercent;
        ClientGlobalTogglesState.rpgMapEnabled = rpgMapEnabled;
        ClientGlobalTogglesState.winEloDelta = winEloDelta;
        ClientGlobalTogglesState.lossEloDelta = lossEloDelta;
    }

    public static boolean isClassesEnabled() { return classesEnabled; }
    public static boolean isRpgLoadoutEnabled() { return rpgLoadoutEnabled; }
    public static boolean isPerksEnabled() { return perksEnabled; }
    public static int getUtilitySlotCount() { return utilitySlotCount; }
    public static boolean isHubEnabled() { return hubEnabled; }
    public static boolean isSkillTreeEnabled() { return skillTreeEnabled; }
    public static boolean isClassicCsEnabled() { return classicCsEnabled; }
    public static boolean isFpsEnabled() { return fpsEnabled; }
    public static boolean isQuestsEnabled() { return questsEnabled; }
    public static boolean isParcoolAvailable() { return parcoolAvailable; }
    public static boolean isBronzeRankEnabled() { return bronzeRankEnabled; }
    public static boolean isRankEnabled() { return rankEnabled; }
    @Nullable public static String getMorphBlockId() { return morphBlockId; }
    @Nullable public static String getTextFont() { return textFont; }
    /**
     * The value is a percentage rather than a factor: 150 means 1.5 times, so divide by 100 before
     * scaling.
     */
    public static int getTextScalePercent() { return textScalePercent; }
    public static boolean isRpgMapEnabled() { return rpgMapEnabled; }
    public static int getWinEloDelta() { return winEloDelta; }
    public static int getLossEloDelta() { return lossEloDelta; }
}
