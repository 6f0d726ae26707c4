/*
 * Holds one shared set of loadout settings as a SavedData subclass: a utility slot count, eight
 * per-game boolean flags, display preferences and win/loss ELO deltas. get(ServerLevel) passes
 * load, the no-argument constructor and DATA_NAME to m_164861_, so callers share whatever instance
 * that storage returns. Numeric setters clamp to their MIN/MAX constants, string setters turn
 * blank input into null, and every setter then calls m_77762_. m_7176_ writes the fields into a
 * CompoundTag under their field names, and load reads those same keys back, clamping numbers again
 * and using the field defaults for missing keys.
 */
package com.example.enderchestclone.core;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide loadout slot settings shared by all players:
 *   - utility slot count
 *   - per-game loadout flags
 *   - text display and ELO delta settings
 *
 * One instance lives in the overworld SavedData storage and is read/written via
 * {@link #get(ServerLevel)}.
 */
public class LoadoutSlotConfigSavedData extends SavedData {

    /**
     * Passed to m_164861_ as the storage name, so renaming it points get at a different stored
     * entry.
     */
    private static final String DATA_NAME = "enderchestclone_loadout_slot_config";

    /**
     * Used by both setUtilitySlotCount and load, so the count stays within 3..6 whichever path
     * sets it. MIN_UTILITY_SLOTS is also load's fallback when the key is missing.
     */
    public static final int MIN_UTILITY_SLOTS = 3;
    public static final int MAX_UTILITY_SLOTS = 6;

    /** Utility slot count (3–6). */
    private int  utilitySlotCount  = 3;

    // ── Per-game loadout flags ──
    private boolean hubEnabled           = false;

    private boolean skillTreeEnabled     = false;

    private boolean classicCsEnabled     = false;

    /**
     * fpsEnabled and rankEnabled start as true, and load tests for their keys before reading them
     * so that a missing key keeps true. The other flags are read straight through m_128471_.
     */
    private boolean fpsEnabled           = true;

    private boolean questsEnabled        = false;

    private boolean rpgMapEnabled        = false;

    private boolean bronzeRankEnabled    = false;

    private boolean rankEnabled          = true;

    // ── Display preferences ──
    /** Item ID of the morph block, or null when unset. */
    @Nullable private String morphBlockId;

    /** Resource location of the custom text font, or null when unset. */
    @Nullable private String textFont;

    /** Text scale as a percentage. 100 = default. */
    private int textScalePercent = 100;

    /**
     * Bounds for setTextScalePercent and load. For example, 30 becomes 50, 250 becomes 200, and a
     * missing key loads as 100.
     */
    public static final int MIN_TEXT_SCALE_PERCENT = 50;
    public static final int MAX_TEXT_SCALE_PERCENT = 200;

    // ── ELO deltas ──
    /** ELO change on a win. */
    private int winEloDelta  = CoreRank.DEFAULT_WIN_ELO_DELTA;
    /** ELO change on a loss (negative). */
    private int lossEloDelta = CoreRank.DEFAULT_LOSS_ELO_DELTA;

    /**
     * These ranges keep the win delta at zero or above and the loss delta at zero or below. For
     * example, setWinEloDelta(-5) stores 0, setLossEloDelta(25) stores 0, and
     * setLossEloDelta(-1500) stores -1000.
     */
    public static final int MIN_WIN_ELO_DELTA  =   0;
    public static final int MAX_WIN_ELO_DELTA  = 1000;
    public static final int MIN_LOSS_ELO_DELTA = -1000;
    public static final int MAX_LOSS_ELO_DELTA =    0;

    // ── Accessors ────────────────────────────────────────────────────────────

    public int getUtilitySlotCount() { return utilitySlotCount; }
    public void setUtilitySlotCount(int v) {
        // Clamps from both ends. With v = 9, min(6, 9) = 6 and max(3, 6) = 6. With v = 0, min(6,
        // 0) = 0 and max(3, 0) = 3.
        utilitySlotCount = Math.max(MIN_UTILITY_SLOTS, Math.min(MAX_UTILITY_SLOTS, v));
        m_77762_();
    }

    public boolean isHubEnabled() { return hubEnabled; }
    public void setHubEnabled(boolean v) { hubEnabled = v; m_77762_(); }

    public boolean isSkillTreeEnabled() { return skillTreeEnabled; }
    public void setSkillTreeEnabled(boolean v) { skillTreeEnabled = v; m_77762_(); }

    public boolean isClassicCsEnabled() { return classicCsEnabled; }
    public void setClassicCsEnabled(boolean v) { classicCsEnabled = v; m_77762_(); }

    public boolean isFpsEnabled() { return fpsEnabled; }
    public void setFpsEnabled(boolean v) { fpsEnabled = v; m_77762_(); }

    public boolean isQuestsEnabled() { return questsEnabled; }
    public void setQuestsEnabled(boolean v) { questsEnabled = v; m_77762_(); }

    public boolean isRpgMapEnabled() { return rpgMapEnabled; }
    public void setRpgMapEnabled(boolean v) { rpgMapEnabled = v; m_77762_(); }

    public boolean isBronzeRankEnabled() { return bronzeRankEnabled; }
    public void setBronzeRankEnabled(boolean v) { bronzeRankEnabled = v; m_77762_(); }

    public boolean isRankEnabled() { return rankEnabled; }
    public void setRankEnabled(boolean v) { rankEnabled = v; m_77762_(); }

    /** Item ID of the morph block, or null when unset. Blank values are stored as null. */
    @Nullable public String getMorphBlockId() { return morphBlockId; }
    public void setMorphBlockId(@Nullable String v) {
        // Blank input such as "  " is stored as null, so m_7176_ writes no key for it and load
        // restores null.
        morphBlockId = (v == null || v.isBlank()) ? null : v;
        m_77762_();
    }

    @Nullable public String getTextFont() { return textFont; }
    public void setTextFont(@Nullable String v) {
        textFont = (v == null || v.isBlank()) ? null : v;
        m_77762_();
    }

    public int getTextScalePercent() { return textScalePercent; }
    public void setTextScalePercent(int v) {
        textScalePercent = Math.max(MIN_TEXT_SCALE_PERCENT, Math.min(MAX_TEXT_SCALE_PERCENT, v));
        m_77762_();
    }

    public int  getWinEloDelta()  { return winEloDelta; }
    public void setWinEloDelta(int v) { winEloDelta = Math.max(MIN_WIN_ELO_DELTA, Math.min(MAX_WIN_ELO_DELTA, v)); m_77762_(); }

    public int  getLossEloDelta() { return lossEloDelta; }
    public void setLossEloDelta(int v) { lossEloDelta = Math.max(MIN_LOSS_ELO_DELTA, Math.min(MAX_LOSS_ELO_DELTA, v)); m_77762_(); }

    // ── Serialisation ────────────────────────────────────────────────────────

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Each setting is written under a key equal to its field name. load reads the same
        // literals, so a key renamed here without the matching change in load falls back to its
        // default.
        tag.m_128405_("utilitySlotCount",  utilitySlotCount);
        tag.m_128379_("hubEnabled",        hubEnabled);
        tag.m_128379_("skillTreeEnabled",  skillTreeEnabled);
        tag.m_128379_("classicCsEnabled",  classicCsEnabled);
        tag.m_128379_("fpsEnabled",        fpsEnabled);
        tag.m_128379_("questsEnabled",     questsEnabled);
        tag.m_128379_("rpgMapEnabled",     rpgMapEnabled);
        tag.m_128379_("bronzeRankEnabled", bronzeRankEnabled);
        tag.m_128379_("rankEnabled",       rankEnabled);
        // The two nullable strings are written only when set. load's m_128441_ test on these keys
        // is what turns a missing key back into null.
        if (morphBlockId != null) tag.m_128359_("morphBlockId", morphBlockId);
        if (textFont    != null)  tag.m_128359_("textFont",    textFont);
        tag.m_128405_("textScalePercent", textScalePercent);
        tag.m_128405_("winEloDelta",  winEloDelta);
        tag.m_128405_("lossEloDelta", lossEloDelta);
        return tag;
    }

    private static LoadoutSlotConfigSavedData load(CompoundTag tag) {
        LoadoutSlotConfigSavedData d = new LoadoutSlotConfigSavedData();
        // Stored numbers are clamped again here because the tag is read directly rather than
        // through the setters. A missing count loads as MIN_UTILITY_SLOTS, which is 3, the same as
        // the field default.
        d.utilitySlotCount  = tag.m_128441_("utilitySlotCount")
                ? Math.max(MIN_UTILITY_SLOTS, Math.min(MAX_UTILITY_SLOTS, tag.m_128451_("utilitySlotCount")))
                : MIN_UTILITY_SLOTS;
        d.hubEnabled        = tag.m_128471_("hubEnabled");
        d.skillTreeEnabled  = tag.m_128471_("skillTreeEnabled");
        d.classicCsEnabled  = tag.m_128471_("classicCsEnabled");
        d.fpsEnabled        = tag.m_128441_("fpsEnabled")        ? tag.m_128471_("fpsEnabled")        : true;
        d.questsEnabled     = tag.m_128471_("questsEnabled");
        d.rpgMapEnabled     = tag.m_128471_("rpgMapEnabled");
        d.bronzeRankEnabled = tag.m_128471_("bronzeRankEnabled");
        d.rankEnabled       = tag.m_128441_("rankEnabled")       ? tag.m_128471_("rankEnabled")       : true;
        d.morphBlockId      = tag.m_128441_("morphBlockId")      ? tag.m_128461_("morphBlockId")      : null;
        d.textFont          = tag.m_128441_("textFont")          ? tag.m_128461_("textFont")          : null;
        d.textScalePercent  = tag.m_128441_("textScalePercent")
                ? Math.max(MIN_TEXT_SCALE_PERCENT, Math.min(MAX_TEXT_SCALE_PERCENT, tag.m_128451_("textScalePercent")))
                : 100;
        // A missing key falls back to the CoreRank defaults, which are the field initialisers. A
        // present value is clamped, so a stored win delta of 1200 loads as 1000.
        d.winEloDelta  = tag.m_128441_("winEloDelta")  ? Math.max(MIN_WIN_ELO_DELTA,  Math.min(MAX_WIN_ELO_DELTA,  tag.m_128451_("winEloDelta")))  : CoreRank.DEFAULT_WIN_ELO_DELTA;
        d.lossEloDelta = tag.m_128441_("lossEloDelta") ? Math.max(MIN_LOSS_ELO_DELTA, Math.min(MAX_LOSS_ELO_DELTA, tag.m_128451_("lossEloDelta"))) : CoreRank.DEFAULT_LOSS_ELO_DELTA;
        return d;
    }

    // ── Static getter ────────────────────────────────────────────────────────

    public static LoadoutSlotConfigSavedData get(ServerLevel overworld) {
        // The level's m_8895_() result receives load as the reader, the constructor as the creator
        // for a first run, and DATA_NAME as the name.
        return overworld.m_8895_().m_164861_(
                LoadoutSlotConfigSavedData::load,
                LoadoutSlotConfigSavedData::new,
                DATA_NAME);
    }
}
