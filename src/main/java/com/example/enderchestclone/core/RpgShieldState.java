/*
 * Holds per-player numbers for three protection layers (energy shield, shield, ward) and for
 * shared combat values. Each layer has a current amount, a max, percent and flat regen, a
 * break-recover percent, a last-hit tick and a broken flag; shared fields add a regen delay,
 * evasion and per-element flat damage. Instances live in a static HashMap keyed by player UUID.
 * get creates an entry lazily, and remove discards it.
 */
package com.example.enderchestclone.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RpgShieldState {
    /**
     * One mutable instance per UUID; an entry stays until remove is called for that player.
     */
    private static final Map<UUID, RpgShieldState> STATES = new HashMap<>();

    // --- energy shield ---
    public float energyShieldCurrent = 0f;
    public int energyShieldMax = 0;
    public int energyShieldRegenPercent = 0;
    public int energyShieldRegenFlat = 0;
    public int energyShieldBreakRecoverPercent = 0;
    public long lastEnergyShieldHitTick = 0L;
    public boolean energyShieldBroken = false;

    // --- shield ---
    public float shieldCurrent = 0f;
    public int shieldMax = 0;
    public int shieldRegenPercent = 0;
    public int shieldRegenFlat = 0;
    public int shieldBreakRecoverPercent = 0;
    public long lastShieldHitTick = 0L;
    public boolean shieldBroken = false;

    // --- ward ---
    public float wardCurrent = 0f;
    public int wardMax = 0;
    public int wardRegenPercent = 0;
    public int wardRegenFlat = 0;
    public int wardBreakRecoverPercent = 0;
    public long lastWardHitTick = 0L;
    public boolean wardBroken = false;

    // --- shared ---
    public static final int DEFAULT_REGEN_DELAY_TICKS = 60;
    /**
     * Every new state starts with a regen delay of 60 ticks, while the other numeric fields start
     * at zero.
     */
    public int regenDelayTicks = DEFAULT_REGEN_DELAY_TICKS;
    public int evasionPercent = 0;
    public boolean hasAnyConfiguredEffect = false;

    public int flatDamageBonus = 0;
    public int fireFlatDamage = 0;
    public int iceFlatDamage = 0;
    public int lightningFlatDamage = 0;
    public int holyFlatDamage = 0;
    public int enderFlatDamage = 0;
    public int bloodFlatDamage = 0;
    public int evocationFlatDamage = 0;
    public int natureFlatDamage = 0;
    public int eldritchFlatDamage = 0;

    private RpgShieldState() {}

    /**
     * computeIfAbsent returns the same instance on each later call, so callers change its public
     * fields in place rather than storing a copy.
     */
    public static RpgShieldState get(UUID playerId) {
        return STATES.computeIfAbsent(playerId, id -> new RpgShieldState());
    }

    /**
     * A get after remove builds a fresh state with all the defaults again.
     */
    public static void remove(UUID playerId) {
        STATES.remove(playerId);
    }
}
