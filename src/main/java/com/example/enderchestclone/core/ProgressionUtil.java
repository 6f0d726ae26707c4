package com.example.enderchestclone.core;

/**
 * Core progression curve: total XP <-> current level, capped at {@link #MAX_LEVEL}.
 *
 * <p>Level L needs {@code xpToNextLevel(L)} XP to reach L+1, rising linearly.
 */
public final class ProgressionUtil {
  public static final int MAX_LEVEL = 60;

  /** Base XP per kill. */
  public static final int XP_PER_KILL = 50;

  /** Extra XP for headshot kills. */
  public static final int XP_HEADSHOT_BONUS = 25;

  private ProgressionUtil() {
  }

  /** Total XP needed to reach [level]. */
  public static int totalXpForLevel(int level) {
    int clamped = Math.max(1, Math.min(MAX_LEVEL, level));
    int total = 0;
    // totalXpForLevel(3) = 100 + 125 = 225. Levels at or below 1 give 0, and levels above
    // MAX_LEVEL clamp to it.
    for (int l = 2; l <= clamped; l++) {
      total += xpToNextLevel(l - 1);
    }
    return total;
  }

  /** XP required to go from [level] to [level] + 1. */
  public static int xpToNextLevel(int level) {
    // 1→2 costs 100, 2→3 costs 125, and each level after costs 25 more.
    return 100 + (level - 1) * 25;
  }

  /** Current level for a given lifetime total XP. */
  public static int levelForTotalXp(int totalXp) {
    int level = 1;
    int remaining = totalXp;
    // Zero or negative total XP stays at level 1.
    while (level < MAX_LEVEL) {
      int needed = xpToNextLevel(level);
      if (remaining < needed) {
        break;
      }
      remaining -= needed;
      level++;
    }
    return level;
  }

  /** XP accumulated toward the next level (progress bar value). */
  public static int xpIntoCurrentLevel(int totalXp) {
    // At MAX_LEVEL, all XP past the level-60 threshold counts here, so the value can exceed
    // xpToNextLevel.
    return totalXp - totalXpForLevel(levelForTotalXp(totalXp));
  }

  /** XP still needed to reach the next level (0 at max level). */
  public static int xpNeededForNextLevel(int totalXp) {
    int level = levelForTotalXp(totalXp);
    return level >= MAX_LEVEL ? 0 : xpToNextLevel(level);
  }
}
