package com.example.enderchestclone.core;

import net.minecraft.nbt.CompoundTag;

/**
 * A single configured kill zone: its bounds (via {@link CoreZone}) plus the
 * timer settings. All persisted fields are public and directly mutable.
 */
public final class KillZone {

    public static final int MIN_TIMER_SECONDS = 1;
    /**
     * Bounds enforced only by load; the constructor and direct field writes can hold any value.
     */
    public static final int MAX_TIMER_SECONDS = 300; // 5 minutes

    /** Unique identifier, e.g. {@code killzone1}. */
    public final String id;
    public CoreZone zone = new CoreZone();

    /**
     * true = instantly kill anything outside the zone.
     * false = count down {@link #timerSeconds} before killing.
     */
    public boolean instaKill = true;

    /** Countdown in seconds before an entity outside the zone is killed. */
    public int timerSeconds = 10;

    public KillZone(String id) {
        this.id = id;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128365_("zone", zone.save());
        tag.m_128379_("instaKill", instaKill);
        tag.m_128405_("timerSeconds", timerSeconds);
        return tag;
    }

    public static KillZone load(CompoundTag tag) {
        KillZone kz = new KillZone(tag.m_128461_("id"));
        kz.zone = tag.m_128441_("zone") ? CoreZone.load(tag.m_128469_("zone")) : new CoreZone();
        // A missing key gives true, the same as the field default.
        kz.instaKill = !tag.m_128441_("instaKill") || tag.m_128471_("instaKill");
        // Clamped to 1..300, so a stored 0 loads as 1 and 900 as 300. A missing key gives the
        // default of 10.
        kz.timerSeconds = tag.m_128441_("timerSeconds")
                ? Math.max(MIN_TIMER_SECONDS, Math.min(MAX_TIMER_SECONDS, tag.m_128451_("timerSeconds")))
                : 10;
        return kz;
    }
}
