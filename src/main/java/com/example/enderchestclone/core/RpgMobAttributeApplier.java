package com.example.enderchestclone.core;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Applies (and re-applies) a mob's RPG stat-template attributes directly to the
 * live {@link LivingEntity}. Tag reading lives in
 * {@link RpgItemStats#getFromRawTag}; this class only does the per-entity
 * attribute application.
 *
 * Each attribute uses a deterministic UUID derived from its name, so applying
 * again replaces the previous modifier instead of stacking.
 */
public final class RpgMobAttributeApplier {
    private RpgMobAttributeApplier() {}

    /**
     * These ids are fixed and derived from a name, so every apply gets the same id. That lets the
     * remove-before-add below find the modifier from an earlier apply.
     */
    private static final java.util.UUID HP_MODIFIER_ID =
            java.util.UUID.nameUUIDFromBytes("enderchestclone_mobattr_hp".getBytes());
    private static final java.util.UUID ARMOR_MODIFIER_ID =
            java.util.UUID.nameUUIDFromBytes("enderchestclone_mobattr_armor".getBytes());

    /** True iff the given raw stat-template tag is non-null and non-empty. */
    public static boolean isConfigured(CompoundTag attributesTag) {
        return attributesTag != null && !attributesTag.m_128456_();
    }

    /**
     * Sets this entity's max_health / armor / every configured AttributesLib
     * stat to the values in a raw stat-template tag, using per-entity UUID
     * modifiers, and refills the entity's health to its new maximum.
     * Does nothing if the tag is null; an empty tag clears earlier modifiers.
     */
    public static void apply(LivingEntity mob, CompoundTag attributesTag) {
        // A null tag returns before anything is touched. An empty tag parses to zero bonuses,
        // and stats with zero bonuses remove earlier modifiers.
        if (attributesTag == null) return;
        apply(mob, RpgItemStats.getFromRawTag(attributesTag));
    }

    /** Same as {@link #apply(LivingEntity, CompoundTag)}, but takes already-parsed stats. */
    public static void apply(LivingEntity mob, RpgItemStats stats) {
        AttributeInstance maxHealth = mob.m_21051_(Attributes.f_22276_);
        if (maxHealth != null) {
            // The remove runs even when the new bonus is zero, so clearing the stat drops the old
            // modifier. It also means the add below never meets an existing modifier with this id.
            maxHealth.m_22120_(HP_MODIFIER_ID);
            if (stats.hpBonus != 0) {
                maxHealth.m_22125_(new AttributeModifier(HP_MODIFIER_ID, "enderchestclone_mob_hp",
                        stats.hpBonus, AttributeModifier.Operation.ADDITION));
            }
            // This runs on every apply, even with no HP bonus, so every apply heals the mob to
            // full.
            mob.m_21153_(mob.m_21233_());
        }

        AttributeInstance armor = mob.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            armor.m_22120_(ARMOR_MODIFIER_ID);
            if (stats.armorBonus != 0) {
                armor.m_22125_(new AttributeModifier(ARMOR_MODIFIER_ID, "enderchestclone_mob_armor",
                        stats.armorBonus, AttributeModifier.Operation.ADDITION));
            }
        }

        // Index i pairs entries in ATTRIBUTESLIB_STAT_NAMES, ATTRIBUTESLIB_ATTRIBUTE_FIELDS and
        // attributesLibStatPercent. All three must be in the same order.
        for (int i = 0; i < RpgItemStats.ATTRIBUTESLIB_STAT_NAMES.length; i++) {
            int percent = stats.attributesLibStatPercent[i];
            // Zero means the stat is not set; it is still passed on so an earlier bonus is replaced.
            // Each stat gets its own stable id, for example "enderchestclone_mobattr_" plus the
            // stat name. The id matches on every apply.
            java.util.UUID modifierId = java.util.UUID.nameUUIDFromBytes(
                    ("enderchestclone_mobattr_" + RpgItemStats.ATTRIBUTESLIB_STAT_NAMES[i]).getBytes());
            AttributesLibCompat.applyAttributeBonus(mob, RpgItemStats.ATTRIBUTESLIB_ATTRIBUTE_FIELDS[i],
                    modifierId, "enderchestclone_mob_" + RpgItemStats.ATTRIBUTESLIB_STAT_NAMES[i], percent);
        }
    }
}
