/*
 * Ranks form a ladder in declaration order, with Elo thresholds that rise strictly from one rank
 * to the next. forElo depends on that order, because it keeps the last rank whose threshold a
 * value reaches. Each constant works out its sprite column and row from its ordinal in the
 * constructor, and texture turns them into a resource path.
 */
package com.example.enderchestclone.core;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Rank table. Sprites are laid out in columns of six ranks each, in ordinal order.
 */
public enum CoreRank {
    BRONZE_1("B1", "Bronze I", 0, true),
    BRONZE_2("B2", "Bronze II", 80, true),
    BRONZE_3("B3", "Bronze III", 160, true),
    BRONZE_4("B4", "Bronze IV", 240, true),
    BRONZE_5("B5", "Bronze V", 320, true),
    BRONZE_6("B6", "Bronze VI", 400, true),

    SILVER_1("S1", "Silver I", 500, false),
    SILVER_2("S2", "Silver II", 600, false),
    SILVER_3("S3", "Silver III", 700, false),
    SILVER_4("S4", "Silver IV", 800, false),
    SILVER_ELITE("SE", "Silver Elite", 900, false),
    SILVER_ELITE_MASTER("SEM", "Silver Elite Master", 1000, false),

    GOLD_NOVA_1("GN1", "Gold Nova I", 1150, false),
    GOLD_NOVA_2("GN2", "Gold Nova II", 1300, false),
    GOLD_NOVA_3("GN3", "Gold Nova III", 1450, false),
    GOLD_NOVA_MASTER("GNM", "Gold Nova Master", 1600, false),

    MASTER_GUARDIAN_1("MG1", "Master Guardian I", 1750, false),
    MASTER_GUARDIAN_2("MG2", "Master Guardian II", 1900, false),
    MASTER_GUARDIAN_ELITE("MGE", "Master Guardian Elite", 2100, false),
    DISTINGUISHED_MASTER_GUARDIAN("DMG", "Distinguished Master Guardian", 2300, false),

    LEGENDARY_EAGLE("LE", "Legendary Eagle", 2500, false),
    LEGENDARY_EAGLE_MASTER("LEM", "Legendary Eagle Master", 2750, false),
    SUPREME_MASTER_FIRST_CLASS("SMFC", "Supreme Master First Class", 3000, false),
    GLOBAL_ELITE("GE", "Global Elite", 3300, false);

    /**
     * Equals 500, the threshold of SILVER_1, which is also the rank forElo returns when no other
     * rank qualifies.
     */
    public static final int STARTING_ELO = SILVER_1.minElo;
    public static final int DEFAULT_WIN_ELO_DELTA = 150;
    public static final int DEFAULT_LOSS_ELO_DELTA = -80;

    public final String id;
    public final String displayName;
    public final int minElo;
    public final boolean bronze;
    public final int textureCol;
    public final int textureRow;

    CoreRank(String id, String displayName, int minElo, boolean bronze) {
        this.id = id;
        this.displayName = displayName;
        this.minElo = minElo;
        this.bronze = bronze;
        // ordinal() 0..5 -> col 1, row 1..6; 6..11 -> col 2, row 1..6; etc.
        this.textureCol = (ordinal() / 6) + 1;
        this.textureRow = (ordinal() % 6) + 1;
    }

    /**
     * For example, GLOBAL_ELITE has ordinal 23, so its column is 23 / 6 + 1 = 4 and its row is 23
     * % 6 + 1 = 6, giving rank_col4_row6.png.
     */
    public ResourceLocation texture() {
        return new ResourceLocation(
                "enderchestclone",
                "textures/gui/rank_col" + textureCol + "_row" + textureRow + ".png");
    }

    /** Returns the highest non-Bronze rank whose threshold ≤ elo, or {@link #SILVER_1} when below every threshold. */
    public static CoreRank forElo(int elo) {
        return forElo(elo, false);
    }

    /** Same as {@link #forElo(int)} but also considers Bronze ranks when {@code bronzeEnabled}. */
    public static CoreRank forElo(int elo, boolean bronzeEnabled) {
        // There is no early exit: best is overwritten at every qualifying rank, so the result is
        // the last one in ascending order. For forElo(1200), every Silver rank and GOLD_NOVA_1
        // (1150) qualify but GOLD_NOVA_2 (1300) does not, so the result is GOLD_NOVA_1. For 450
        // the result is BRONZE_6 with bronze enabled and stays SILVER_1 with bronze disabled.
        CoreRank best = SILVER_1;
        for (CoreRank r : values()) {
            if (r.bronze && !bronzeEnabled) continue;
            if (elo >= r.minElo) best = r;
        }
        return best;
    }

    @Nullable
    public static CoreRank byIdOrName(String key) {
        for (CoreRank r : values()) {
            if (r.id.equalsIgnoreCase(key) || r.name().equalsIgnoreCase(key)) return r;
        }
        return null;
    }
}
