package com.example.enderchestclone.core;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Static mirror of the perk registry, refreshed by {@link PerkPoolSavedData}. Holds whether the
 * perk system is enabled and which perk slots each item is registered for.
 */
public final class PerkRegistryCache {
  private PerkRegistryCache() {}

  /**
   * Volatile so that threads reading the cache see the latest update.
   */
  private static volatile boolean enabled = false;
  private static volatile Map<String, Set<Integer>> itemSlots = Collections.emptyMap();

  public static void update(boolean enabled, Map<String, Set<Integer>> itemSlots) {
    PerkRegistryCache.enabled = enabled;
    PerkRegistryCache.itemSlots = itemSlots;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * Does not check the enabled flag. Unknown item ids return false, and slot numbers are 1-based.
   */
  public static boolean isValidForSlot(String itemId, int slotNumber) {
    Set<Integer> slots = itemSlots.get(itemId);
    return slots != null && slots.contains(slotNumber);
  }
}
