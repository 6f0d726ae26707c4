/*
 * Keeps an item's RPG stat bonuses, flask and repair-kit counters, four spell slots, proc-trigger
 * settings and two percent tables for gun and attribute stats in one object. It moves that object
 * to and from a single compound entry on an ItemStack's NBT. get and getFromRawTag start from the
 * constructor's defaults and overwrite each field from the tag. save writes every field back as a
 * fresh compound that replaces the old entry. The raw-tag helpers copy, apply or clear that entry
 * without parsing it, and addStatsFrom sums the numeric bonuses of several instances into one. The
 * name, attribute-field and label arrays are parallel, and the two percent arrays are sized from
 * the name arrays, so one index addresses one stat in all of them.
 */
package com.example.enderchestclone.core;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * RPG stats stored in an ItemStack NBT tag under "RpgStats".
 *
 * Holds numeric stat bonuses (health, hunger, armor, regen, spell power and resist per school,
 * flat damage, energy shield / shield / ward pools, primary attributes), flask and repair-kit
 * state, up to four bound spells, scroll-proc trigger settings and TaCZ / AttributesLib
 * percent stats.
 */
public final class RpgItemStats {
    /**
     * Single key under which all stats live as one compound, so hasConfiguredStats, extractRawTag,
     * applyRawTag, copyStatsTag, get and save all address the same entry and can move or clear it
     * as a unit.
     */
    private static final String TAG = "RpgStats";

    /** Lower bound for stat values. */
    public static final int MIN_STAT = -1000;
    /** Upper bound for stat values. */
    public static final int MAX_STAT =  1000;

    /**
     * Plain additive bonuses. Each is persisted under a key equal to its field name and summed
     * field by field in addStatsFrom.
     */
    public int hpBonus = 0;
    public int hungerBonus = 0;
    public int armorBonus = 0;
    /**
     * Regen comes as a flat/percent pair per resource. Both halves are stored and summed
     * independently, and nothing here combines them.
     */
    public int healthRegenFlat = 0;
    public int healthRegenPercent = 0;
    public int hungerRegenFlat = 0;
    public int hungerRegenPercent = 0;
    /**
     * Renaming any of these fields does not change its NBT key; the key strings in getFromRawTag
     * and save are separate literals and must be kept in step by hand.
     */
    public int manaRegenFlat = 0;
    /** Direct mana regen bonus in percent. */
    public int manaRegenDirectPercent = 0;

    // ── NEW STATS ────────────────────────────────────────────────────────────
    /** % increase to all spell damage. */
    public int spellDamagePercent = 0;
    /** Bonus to maximum mana. */
    public int maxManaBonus = 0;
    /** % mana regen bonus. */
    public int manaRegenPercent = 0;
    /** % reduction in spell cooldowns. */
    public int cooldownReductionPercent = 0;
    /** % reduction in magic damage taken. */
    public int spellResistPercent = 0;
    /** % reduction in spell cast time. */
    public int castTimeReductionPercent = 0;
    /** % bonus to summoned-creature damage. */
    public int summonDamagePercent = 0;
    /** % bonus to Fire-school spell power. */
    public int fireSpellPowerPercent = 0;
    /** % Fire-school magic resist. */
    public int fireMagicResistPercent = 0;
    /** % bonus to Ice-school spell power. */
    public int iceSpellPowerPercent = 0;
    /** % Ice-school magic resist. */
    public int iceMagicResistPercent = 0;
    /** % bonus to Lightning-school spell power. */
    public int lightningSpellPowerPercent = 0;
    /** % Lightning-school magic resist. */
    public int lightningMagicResistPercent = 0;
    /** % bonus to Holy-school spell power. */
    public int holySpellPowerPercent = 0;
    /** % Holy-school magic resist. */
    public int holyMagicResistPercent = 0;
    /** % bonus to Ender-school spell power. */
    public int enderSpellPowerPercent = 0;
    /** % Ender-school magic resist. */
    public int enderMagicResistPercent = 0;
    /** % bonus to Blood-school spell power. */
    public int bloodSpellPowerPercent = 0;
    /** % Blood-school magic resist. */
    public int bloodMagicResistPercent = 0;

    // ── New schools ────────────────────────────────────────────────────────────
    /** % bonus to Evocation-school spell power. */
    public int evocationSpellPowerPercent = 0;
    /** % Evocation-school magic resist. */
    public int evocationMagicResistPercent = 0;
    /** % bonus to Nature-school spell power. */
    public int natureSpellPowerPercent = 0;
    /** % Nature-school magic resist. */
    public int natureMagicResistPercent = 0;
    /** % bonus to Eldritch-school spell power. */
    public int eldritchSpellPowerPercent = 0;
    /** % Eldritch-school magic resist. */
    public int eldritchMagicResistPercent = 0;

    /** Flat (non-%) damage added to magic hits. */
    public int flatDamageBonus = 0;
    /** Flat (non-%) damage added to fire-school magic hits. */
    public int fireFlatDamage = 0;
    /** Flat (non-%) damage added to ice-school magic hits. */
    public int iceFlatDamage = 0;
    /** Flat (non-%) damage added to lightning-school magic hits. */
    public int lightningFlatDamage = 0;
    /** Flat (non-%) damage added to holy-school magic hits. */
    public int holyFlatDamage = 0;
    /** Flat (non-%) damage added to ender-school magic hits. */
    public int enderFlatDamage = 0;
    /** Flat (non-%) damage added to blood-school magic hits. */
    public int bloodFlatDamage = 0;
    /** Flat (non-%) damage added to evocation-school magic hits. */
    public int evocationFlatDamage = 0;
    /** Flat (non-%) damage added to nature-school magic hits. */
    public int natureFlatDamage = 0;
    /** Flat (non-%) damage added to eldritch-school magic hits. */
    public int eldritchFlatDamage = 0;
    // ─────────────────────────────────────────────────────────────────────────

    /** Flat energy shield bonus. */
    public int energyShieldBonus = 0;
    /** % energy shield recharge. */
    public int energyShieldRegenPercent = 0;
    /** Flat energy shield recharge. */
    public int energyShieldRegenFlat = 0;
    /** % of max energy shield recovered when it breaks. */
    public int energyShieldBreakRecoverPercent = 0;

    /** Flat shield bonus. */
    public int shieldBonus = 0;
    /** % shield recharge. */
    public int shieldRegenPercent = 0;
    /** Flat shield recharge. */
    public int shieldRegenFlat = 0;
    /** % of max shield recovered when it breaks. */
    public int shieldBreakRecoverPercent = 0;

    /** Flat ward bonus. */
    public int wardBonus = 0;
    /** % ward recharge. */
    public int wardRegenPercent = 0;
    /** Flat ward recharge. */
    public int wardRegenFlat = 0;
    /** % of max ward recovered when it breaks. */
    public int wardBreakRecoverPercent = 0;

    /** Regen delay in seconds. 0 = no delay. */
    public int regenDelaySeconds = 0;

    // ── Primary attributes ──────────────────────────────────────────────────────
    /** Strength bonus. */
    public int strengthBonus = 0;
    /** Intelligence bonus. */
    public int intelligenceBonus = 0;
    /** Dexterity bonus. */
    public int dexterityBonus = 0;

    // ── Flask mechanic ──────────────────────────────────────────────────────────
    /** Maximum number of charges this item's flask can hold. Default 5. */
    public int flaskMaxCharges = 5;
    /** Charges gained on hitting an entity. */
    public int flaskChargesOnHit = 0;
    /** Charges gained on hitting a player. */
    public int flaskChargesOnPlayerHit = 0;
    /** Charges gained on a kill. */
    public int flaskChargesOnKill = 0;
    /** Currently filled charges for this item's flask. */
    public int flaskChargesCurrent = 0;
    /** Seconds a repair kit on this item stays on cooldown after use. Default 60. */
    public int repkitCooldownSeconds = 60;
    /** Game-ticks of repair-kit cooldown removed on hitting an entity. */
    public int repkitCooldownReduceOnHitTicks = 0;
    /** Game-ticks of repair-kit cooldown removed on hitting a player. */
    public int repkitCooldownReduceOnPlayerHitTicks = 0;
    /** Game-ticks of repair-kit cooldown removed on a kill. */
    public int repkitCooldownReduceOnKillTicks = 0;
    /** Remaining game-ticks until this item's repair kit can be used again. 0 = ready. */
    public int repkitCooldownRemainingTicks = 0;
    // ────────────────────────────────────────────────────────────────────────────

    public static final int SPELL_SLOT_COUNT = 4;

    /**
     * Fixed at SPELL_SLOT_COUNT entries. The constructor fills them with "", so hasAnySpellBound
     * can call isBlank without a null check. getFromRawTag overwrites at most the first four, even
     * when the stored list is longer.
     */
    public String[] spellIds = new String[SPELL_SLOT_COUNT];  // "" when empty
    /**
     * Levels start at 1 in the constructor, and getFromRawTag falls back to 1 for any slot whose
     * compound has no spellLevel key.
     */
    public int[]    spellLevels = new int[SPELL_SLOT_COUNT];  // 1 by default
    /**
     * Persisted and read back as-is (default 0 when the key is absent); no range check against
     * SPELL_SLOT_COUNT is applied in this class.
     */
    public int nextSpellSlot = 0;

    // ── Scroll-proc fields ──────────────────────────────────────────────────
    public String triggerCommand;
    /**
     * Paired with lastTriggerGameTime. Both are only stored and restored here, and any cooldown
     * comparison happens outside this class.
     */
    public int triggerCooldownSeconds;
    /**
     * Kept as a long and written with the long writer in save, so the full game-time value
     * round-trips without narrowing to int.
     */
    public long lastTriggerGameTime;
    /**
     * All castOn flags start false in the constructor and are read back as plain booleans, so an
     * absent key leaves a trigger switched off.
     */
    public boolean castOnShieldHit;
    public boolean castOnShieldBreak;
    public boolean castOnEnergyShieldHit;
    public boolean castOnEnergyShieldBreak;
    public boolean castOnHpDamage;
    public boolean castOnWeaponHit;
    public boolean castOnVanillaShieldBlock;
    public boolean castOnEquip;
    /** Cast on a critical hit. */
    public boolean castOnCrit;
    /** Cast when the player's mana hits 0. */
    public boolean castOnManaEmpty;
    /**
     * The Armed flags, unlike the castOn flags, default to true, both in the constructor and when
     * their key is absent in getFromRawTag.
     */
    public boolean manaEmptyArmed;
    /** Cast when the player's mana reaches full. */
    public boolean castOnManaFull;
    /**
     * Same true-when-absent rule as manaEmptyArmed; save always writes it, so only tags not
     * produced by save rely on the default.
     */
    public boolean manaFullArmed;
    /** Cast when the player's food level hits 0. */
    public boolean castOnHungerEmpty;
    public boolean hungerEmptyArmed;
    /** Cast when the player's food level is full. */
    public boolean castOnHungerFull;
    /**
     * Stored and read back like the other Armed flags; this class never flips it, so any arming or
     * disarming logic lives outside.
     */
    public boolean hungerFullArmed;
    /** Cast when the player's HP drops below hpPercentThreshold%. */
    public boolean castOnHpPercent;
    /** HP% threshold that triggers castOnHpPercent. */
    public int hpPercentThreshold;
    /**
     * Works with hpPercentThreshold, which defaults to 30 both here and when its key is missing on
     * read.
     */
    public boolean hpPercentArmed;
    /** Cast when the player's mana drops below manaPercentThreshold%. */
    public boolean castOnManaPercent;
    /** Mana% threshold that triggers castOnManaPercent. */
    public int manaPercentThreshold;
    /**
     * Same default pattern as hpPercentArmed: true when new or when absent from the tag.
     */
    public boolean manaPercentArmed;
    /** Cast when the player's shield drops below shieldPercentThreshold%. */
    public boolean castOnShieldPercent;
    /** Shield% threshold that triggers castOnShieldPercent. */
    public int shieldPercentThreshold;
    /**
     * Paired with shieldPercentThreshold (default 30); neither value is range-checked here, so a
     * stored 150 reads back as 150.
     */
    public boolean shieldPercentArmed;
    /** Cast when the player's energy shield drops below energyShieldPercentThreshold%. */
    public boolean castOnEnergyShieldPercent;
    /** Energy shield% threshold that triggers castOnEnergyShieldPercent. */
    public int energyShieldPercentThreshold;
    /**
     * Last of the five Armed flags reset to true in the constructor.
     */
    public boolean energyShieldPercentArmed;
    /** True for items that are always active. */
    public boolean permanentlyActive;
    /** Activation mode of the item. Defaults to "ALWAYS". */
    public String activationMode;

    // ── TaCZ gun rune stats ──────────────────────────────────────────────────
    /**
     * Names of the supported TaCZ gun stats, used as NBT key suffixes.
     * Index matches the taczStatPercent array.
     */
    public static final String[] TACZ_STAT_NAMES = {
        "adsTime", "ammoSpeed", "armorIgnore", "effectiveRange",
        "explosionRadius", "explosionDamage", "explosionKnockback", "explosionDestroyBlock",
        "explosionDelay", "explosionEnabled", "moveSpeed", "headshotMultiplier",
        "ignite", "inaccuracy", "inaccuracyStand", "inaccuracyMove",
        "inaccuracySneak", "inaccuracyLie", "inaccuracyAim", "knockback",
        "pierce", "recoil", "recoilPitch", "recoilYaw",
        "roundsPerMinute", "silence", "weight",
        // Bullet gun damage by type
        "bulletGunDamage",
        "bulletGunDamagePistol",
        "bulletGunDamageRifle",
        "bulletGunDamageShotgun",
        "bulletGunDamageSniper",
        "bulletGunDamageSmg",
        "bulletGunDamageLmg",
        "bulletGunDamageLauncher",
        "bulletCount", "magazineCapacity", "reloadTime",
        "meleeDamage", "meleeDistance",
    };

    /**
     * Attribute field name for each stat.
     * Same size/order as TACZ_STAT_NAMES.
     */
    public static final String[] TACZ_ATTRIBUTE_FIELDS = {
        "ADS_TIME", "AMMO_SPEED", "ARMOR_IGNORE", "EFFECTIVE_RANGE",
        "EXPLOSION_RADIUS", "EXPLOSION_DAMAGE", "EXPLOSION_KNOCKBACK", "EXPLOSION_DESTROY_BLOCK",
        "EXPLOSION_DELAY", "EXPLOSION_ENABLED", "MOVE_SPEED", "HEADSHOT_MULTIPLIER",
        "IGNITE", "INACCURACY", "INACCURACY_STAND", "INACCURACY_MOVE",
        "INACCURACY_SNEAK", "INACCURACY_LIE", "INACCURACY_AIM", "KNOCKBACK",
        "PIERCE", "RECOIL", "RECOIL_PITCH", "RECOIL_YAW",
        "ROUNDS_PER_MINUTE", "SILENCE", "WEIGHT",
        "BULLET_GUNDAMAGE",
        "BULLET_GUNDAMAGE_PISTOL", "BULLET_GUNDAMAGE_RIFLE", "BULLET_GUNDAMAGE_SHOTGUN",
        "BULLET_GUNDAMAGE_SNIPER", "BULLET_GUNDAMAGE_SMG", "BULLET_GUNDAMAGE_LMG",
        "BULLET_GUNDAMAGE_LAUNCHER",
        "BULLET_COUNT", "MAGAZINE_CAPACITY", "RELOAD_TIME",
        "MELEE_DAMAGE", "MELEE_DISTANCE",
    };

    /** Display labels, one per TACZ_STAT_NAMES entry. */
    public static final String[] TACZ_STAT_LABELS = {
        "ADS Time", "Ammo Speed", "Armor Ignore", "Effective Range",
        "Explosion Radius", "Explosion Damage", "Explosion Knockback", "Explosion Destroy Block",
        "Explosion Delay", "Explosion Enabled", "Move Speed", "Headshot Mult",
        "Ignite", "Inaccuracy", "Inaccuracy Stand", "Inaccuracy Move",
        "Inaccuracy Sneak", "Inaccuracy Lie", "Inaccuracy Aim", "Knockback",
        "Pierce", "Recoil", "Recoil Pitch", "Recoil Yaw",
        "Rounds/Min", "Silence", "Weight",
        "Gun Damage", "Pistol Damage", "Rifle Damage",
        "Shotgun Damage", "Sniper Damage", "SMG Damage",
        "LMG Damage", "Launcher Damage",
        "Bullet Count", "Mag Capacity", "Reload Time",
        "Melee Damage", "Melee Distance",
    };

    /**
     * Percent value for each supported TaCZ gun stat, indexed by TACZ_STAT_NAMES.
     * Positive = upgrade, negative = downgrade.
     */
    public int[] taczStatPercent;

    // ── AttributesLib stat runes ────────────────────────────────────────────────
    /**
     * Names of the supported AttributesLib stats, used as NBT key suffixes.
     * Index matches the attributesLibStatPercent array.
     */
    public static final String[] ATTRIBUTESLIB_STAT_NAMES = {
        "drawSpeed", "critChance", "critDamage",
        "coldDamage", "fireDamageAl", "lifeSteal",
        "currentHpDamage", "overheal", "ghostHealth",
        "miningSpeed", "arrowDamage", "arrowVelocity",
        "experienceGained", "healingReceived",
        "armorPierce", "armorShred", "protPierce", "protShred",
        "dodgeChance", "elytraFlight", "creativeFlight",
    };

    /**
     * Attribute field name for each stat.
     * Same size/order as ATTRIBUTESLIB_STAT_NAMES.
     */
    public static final String[] ATTRIBUTESLIB_ATTRIBUTE_FIELDS = {
        "DRAW_SPEED", "CRIT_CHANCE", "CRIT_DAMAGE",
        "COLD_DAMAGE", "FIRE_DAMAGE", "LIFE_STEAL",
        "CURRENT_HP_DAMAGE", "OVERHEAL", "GHOST_HEALTH",
        "MINING_SPEED", "ARROW_DAMAGE", "ARROW_VELOCITY",
        "EXPERIENCE_GAINED", "HEALING_RECEIVED",
        "ARMOR_PIERCE", "ARMOR_SHRED", "PROT_PIERCE", "PROT_SHRED",
        "DODGE_CHANCE", "ELYTRA_FLIGHT", "CREATIVE_FLIGHT",
    };

    /** Display labels, one per ATTRIBUTESLIB_STAT_NAMES entry. */
    public static final String[] ATTRIBUTESLIB_STAT_LABELS = {
        "Draw Speed", "Crit Chance", "Crit Damage",
        "Cold Damage", "Fire Damage", "Life Steal",
        "Current HP Dmg", "Overheal", "Ghost Health",
        "Mining Speed", "Arrow Damage", "Arrow Velocity",
        "XP Gained", "Healing Received",
        "Armor Pierce", "Armor Shred", "Prot Pierce", "Prot Shred",
        "Dodge Chance", "Elytra Flight", "Creative Flight",
    };

    /**
     * Percent value for each supported AttributesLib stat, indexed by ATTRIBUTESLIB_STAT_NAMES.
     * Positive = upgrade, negative = downgrade.
     */
    public int[] attributesLibStatPercent;

    /**
     * Sets every non-final default that getFromRawTag mirrors with its own fallbacks (1 for
     * levels, true for Armed flags, 30 for thresholds, "ALWAYS" for activationMode). If one of
     * these defaults changes, the matching fallback in getFromRawTag must change with it, or fresh
     * and loaded objects will differ.
     */
    public RpgItemStats() {
        // Empty strings rather than nulls keep hasAnySpellBound and save's string writes free of
        // null handling.
        Arrays.fill(spellIds, "");
        // Level 1 for empty slots matches what save writes for them, so an untouched slot
        // round-trips unchanged.
        Arrays.fill(spellLevels, 1);
        triggerCommand = "";
        triggerCooldownSeconds = 0;
        lastTriggerGameTime = 0L;
        castOnShieldHit = false;
        castOnShieldBreak = false;
        castOnEnergyShieldHit = false;
        castOnEnergyShieldBreak = false;
        castOnHpDamage = false;
        castOnWeaponHit = false;
        castOnVanillaShieldBlock = false;
        castOnEquip = false;
        castOnCrit = false;
        castOnManaEmpty = false;
        // Armed defaults are true so a threshold trigger can fire on its first crossing without a
        // prior reset.
        manaEmptyArmed = true;
        castOnManaFull = false;
        manaFullArmed = true;
        castOnHungerEmpty = false;
        hungerEmptyArmed = true;
        castOnHungerFull = false;
        hungerFullArmed = true;
        castOnHpPercent = false;
        // 30 percent default threshold, matched by the fallback in getFromRawTag for
        // hpPercentThreshold.
        hpPercentThreshold = 30;
        hpPercentArmed = true;
        castOnManaPercent = false;
        manaPercentThreshold = 30;
        manaPercentArmed = true;
        castOnShieldPercent = false;
        shieldPercentThreshold = 30;
        shieldPercentArmed = true;
        castOnEnergyShieldPercent = false;
        energyShieldPercentThreshold = 30;
        energyShieldPercentArmed = true;
        permanentlyActive = false;
        // Stored as a free string; nothing here checks it against a fixed set of modes.
        activationMode = "ALWAYS";
        // Sizing from TACZ_STAT_NAMES keeps taczStatPercent index-aligned with the name,
        // attribute-field and label tables, which the loops in addStatsFrom, getFromRawTag and
        // save all depend on.
        taczStatPercent = new int[TACZ_STAT_NAMES.length];
        // Same alignment rule for the AttributesLib tables: one element per entry in
        // ATTRIBUTESLIB_STAT_NAMES.
        attributesLibStatPercent = new int[ATTRIBUTESLIB_STAT_NAMES.length];
    }

    /** Returns the index of the given TACZ stat name in TACZ_STAT_NAMES, or -1 if not found. */
    public static int indexOfTaczStat(String name) {
        // Linear, case-sensitive scan. For example, "recoil" returns 21, while "Recoil" or an
        // attribute-field name such as "RECOIL" returns -1. A null name also returns -1, because
        // equals(null) is false for every entry.
        for (int i = 0; i < TACZ_STAT_NAMES.length; i++) {
            if (TACZ_STAT_NAMES[i].equals(name)) return i;
        }
        // Callers must check for -1 before indexing taczStatPercent or the parallel tables.
        return -1;
    }

    /**
     * The short-circuit && keeps the second lookup from running when the first check fails. A
     * value stored under RpgStats with a type other than 10 counts as not configured, so get
     * returns defaults for it.
     */
    public static boolean hasConfiguredStats(ItemStack stack) {
        // 10 = compound tag type
        return stack.m_41782_() && stack.m_41783_().m_128425_(TAG, 10);
    }

    /** Returns a detached copy of the item's RpgStats tag, or an empty one. */
    public static CompoundTag extractRawTag(ItemStack stack) {
        // The returned compound is a copy, so callers may edit it freely without changing the item
        // until they pass it to applyRawTag.
        return hasConfiguredStats(stack)
                ? stack.m_41783_().m_128469_(TAG).m_6426_()
                : new CompoundTag();
    }

    /** Writes an RpgStats tag back onto the item. A null/empty tag clears it. */
    public static void applyRawTag(ItemStack stack, CompoundTag raw) {
        // A null or empty compound removes the RpgStats entry. The removal is guarded, so a stack
        // failing the first check is left untouched.
        if (raw == null || raw.m_128456_()) {
            if (stack.m_41782_()) stack.m_41783_().m_128473_(TAG);
        } else {
            // A copy of raw is stored, so later edits to the caller's compound do not leak into
            // the item.
            stack.m_41784_().m_128365_(TAG, raw.m_6426_());
        }
    }

    /** Copies the complete RpgStats tag, or clears the target tag when the source has none. */
    public static void copyStatsTag(ItemStack from, ItemStack to) {
        // Replaces the target's entry wholesale with a copy of the source's; no per-field merge
        // with what the target already had.
        if (hasConfiguredStats(from)) {
            to.m_41784_().m_128365_(TAG, from.m_41783_().m_128469_(TAG).m_6426_());
        } else if (to.m_41782_()) {
            // Clearing here keeps the target in the same state as the source, so stats are not
            // left behind when copying from an item without them.
            to.m_41783_().m_128473_(TAG);
        }
    }

    /** Adds the numeric stat bonuses from another RpgItemStats instance. */
    public void addStatsFrom(RpgItemStats other) {
        // Adds field by field with no clamping to MIN_STAT or MAX_STAT; for example, hpBonus 4
        // plus 6 gives 10. Flask, repair-kit, spell-slot and trigger fields are not touched, so
        // the receiver keeps its own values for those.
        this.hpBonus             += other.hpBonus;
        this.hungerBonus         += other.hungerBonus;
        this.armorBonus          += other.armorBonus;
        this.healthRegenFlat     += other.healthRegenFlat;
        this.healthRegenPercent  += other.healthRegenPercent;
        this.hungerRegenFlat     += other.hungerRegenFlat;
        this.hungerRegenPercent  += other.hungerRegenPercent;
        this.manaRegenFlat          += other.manaRegenFlat;
        this.manaRegenDirectPercent += other.manaRegenDirectPercent;
        this.spellDamagePercent     += other.spellDamagePercent;
        this.maxManaBonus           += other.maxManaBonus;
        this.manaRegenPercent       += other.manaRegenPercent;
        this.cooldownReductionPercent += other.cooldownReductionPercent;
        this.spellResistPercent     += other.spellResistPercent;
        this.castTimeReductionPercent += other.castTimeReductionPercent;
        this.summonDamagePercent    += other.summonDamagePercent;
        // Each school contributes a power and a resist percent, summed independently per school.
        this.fireSpellPowerPercent      += other.fireSpellPowerPercent;
        this.fireMagicResistPercent     += other.fireMagicResistPercent;
        this.iceSpellPowerPercent       += other.iceSpellPowerPercent;
        this.iceMagicResistPercent      += other.iceMagicResistPercent;
        this.lightningSpellPowerPercent += other.lightningSpellPowerPercent;
        this.lightningMagicResistPercent += other.lightningMagicResistPercent;
        this.holySpellPowerPercent      += other.holySpellPowerPercent;
        this.holyMagicResistPercent     += other.holyMagicResistPercent;
        this.enderSpellPowerPercent     += other.enderSpellPowerPercent;
        this.enderMagicResistPercent    += other.enderMagicResistPercent;
        this.bloodSpellPowerPercent     += other.bloodSpellPowerPercent;
        this.bloodMagicResistPercent    += other.bloodMagicResistPercent;
        // ── New schools ───────────────────────────────────────────────────────
        this.evocationSpellPowerPercent  += other.evocationSpellPowerPercent;
        this.evocationMagicResistPercent += other.evocationMagicResistPercent;
        this.natureSpellPowerPercent     += other.natureSpellPowerPercent;
        this.natureMagicResistPercent    += other.natureMagicResistPercent;
        this.eldritchSpellPowerPercent   += other.eldritchSpellPowerPercent;
        this.eldritchMagicResistPercent  += other.eldritchMagicResistPercent;
        // ── Flat damage ───────────────────────────────────────────────────────
        this.flatDamageBonus        += other.flatDamageBonus;
        // Per-school flat damage is summed separately from the general flatDamageBonus above.
        this.fireFlatDamage         += other.fireFlatDamage;
        this.iceFlatDamage          += other.iceFlatDamage;
        this.lightningFlatDamage    += other.lightningFlatDamage;
        this.holyFlatDamage         += other.holyFlatDamage;
        this.enderFlatDamage        += other.enderFlatDamage;
        this.bloodFlatDamage        += other.bloodFlatDamage;
        this.evocationFlatDamage    += other.evocationFlatDamage;
        this.natureFlatDamage       += other.natureFlatDamage;
        this.eldritchFlatDamage     += other.eldritchFlatDamage;
        // ── Energy shield ─────────────────────────────────────────────────────
        this.energyShieldBonus              += other.energyShieldBonus;
        // The energy shield, shield and ward groups each sum their four values independently of
        // one another.
        this.energyShieldRegenPercent       += other.energyShieldRegenPercent;
        this.energyShieldRegenFlat          += other.energyShieldRegenFlat;
        this.energyShieldBreakRecoverPercent += other.energyShieldBreakRecoverPercent;
        // ── Shield ────────────────────────────────────────────────────────────
        this.shieldBonus                 += other.shieldBonus;
        this.shieldRegenPercent          += other.shieldRegenPercent;
        this.shieldRegenFlat             += other.shieldRegenFlat;
        this.shieldBreakRecoverPercent   += other.shieldBreakRecoverPercent;
        // ── Ward ──────────────────────────────────────────────────────────────
        this.wardBonus                   += other.wardBonus;
        this.wardRegenPercent            += other.wardRegenPercent;
        this.wardRegenFlat               += other.wardRegenFlat;
        this.wardBreakRecoverPercent     += other.wardBreakRecoverPercent;
        // ── Regen delay — smaller positive value wins ─────────────────────────
        if (other.regenDelaySeconds > 0 &&
                (this.regenDelaySeconds <= 0 || other.regenDelaySeconds < this.regenDelaySeconds)) {
            // Picks the smallest positive delay instead of summing. With this at 0 and other at 5,
            // the result is 5; with this at 5 and other at 3, it is 3; with this at 3 and other at
            // 5, it stays 3. An other value of 0 or less never changes the result.
            this.regenDelaySeconds = other.regenDelaySeconds;
        }
        // ── Primary attributes ────────────────────────────────────────────────
        this.strengthBonus     += other.strengthBonus;
        this.intelligenceBonus += other.intelligenceBonus;
        this.dexterityBonus    += other.dexterityBonus;
        // Both arrays were sized from TACZ_STAT_NAMES by the constructor, so looping over the
        // name-table length is in bounds for both instances.
        for (int i = 0; i < TACZ_STAT_NAMES.length; i++) this.taczStatPercent[i] += other.taczStatPercent[i];
        // Same index-aligned summing for the AttributesLib percents, bounded by
        // ATTRIBUTESLIB_STAT_NAMES.length.
        for (int i = 0; i < ATTRIBUTESLIB_STAT_NAMES.length; i++) this.attributesLibStatPercent[i] += other.attributesLibStatPercent[i];
    }

    /**
     * isBlank treats whitespace-only ids as empty too, so a slot holding "  " does not count as
     * bound.
     */
    public boolean hasAnySpellBound() {
        for (String id : spellIds) if (!id.isBlank()) return true;
        return false;
    }

    /**
     * On a stack without configured stats, this returns a fresh default object. Nothing is written
     * to the stack until save is called.
     */
    public static RpgItemStats get(ItemStack stack) {
        return hasConfiguredStats(stack)
                ? getFromRawTag(stack.m_41783_().m_128469_(TAG))
                : new RpgItemStats();
    }

    /** Reads stats from a raw RpgStats tag. */
    public static RpgItemStats getFromRawTag(CompoundTag tag) {
        // Starting from the constructor means any field this method does not overwrite keeps its
        // constructor default.
        RpgItemStats s = new RpgItemStats();
        // Each int is read under the exact key save writes. Keys without an explicit fallback
        // below take the tag's own default for a missing int.
        s.hpBonus            = tag.m_128451_("hpBonus");
        s.hungerBonus        = tag.m_128451_("hungerBonus");
        s.armorBonus         = tag.m_128451_("armorBonus");
        s.healthRegenFlat    = tag.m_128451_("healthRegenFlat");
        s.healthRegenPercent = tag.m_128451_("healthRegenPercent");
        s.hungerRegenFlat    = tag.m_128451_("hungerRegenFlat");
        s.hungerRegenPercent = tag.m_128451_("hungerRegenPercent");
        s.manaRegenFlat          = tag.m_128451_("manaRegenFlat");
        s.manaRegenDirectPercent = tag.m_128451_("manaRegenDirectPercent");
        s.spellDamagePercent     = tag.m_128451_("spellDamagePercent");
        s.maxManaBonus           = tag.m_128451_("maxManaBonus");
        s.manaRegenPercent       = tag.m_128451_("manaRegenPercent");
        s.cooldownReductionPercent = tag.m_128451_("cooldownReductionPercent");
        s.spellResistPercent     = tag.m_128451_("spellResistPercent");
        s.castTimeReductionPercent = tag.m_128451_("castTimeReductionPercent");
        s.summonDamagePercent    = tag.m_128451_("summonDamagePercent");
        s.fireSpellPowerPercent      = tag.m_128451_("fireSpellPowerPercent");
        s.fireMagicResistPercent     = tag.m_128451_("fireMagicResistPercent");
        s.iceSpellPowerPercent       = tag.m_128451_("iceSpellPowerPercent");
        s.iceMagicResistPercent      = tag.m_128451_("iceMagicResistPercent");
        s.lightningSpellPowerPercent = tag.m_128451_("lightningSpellPowerPercent");
        s.lightningMagicResistPercent= tag.m_128451_("lightningMagicResistPercent");
        s.holySpellPowerPercent      = tag.m_128451_("holySpellPowerPercent");
        s.holyMagicResistPercent     = tag.m_128451_("holyMagicResistPercent");
        s.enderSpellPowerPercent     = tag.m_128451_("enderSpellPowerPercent");
        s.enderMagicResistPercent    = tag.m_128451_("enderMagicResistPercent");
        s.bloodSpellPowerPercent     = tag.m_128451_("bloodSpellPowerPercent");
        s.bloodMagicResistPercent    = tag.m_128451_("bloodMagicResistPercent");
        // ── New schools ───────────────────────────────────────────────────────
        s.evocationSpellPowerPercent  = tag.m_128451_("evocationSpellPowerPercent");
        s.evocationMagicResistPercent = tag.m_128451_("evocationMagicResistPercent");
        s.natureSpellPowerPercent     = tag.m_128451_("natureSpellPowerPercent");
        s.natureMagicResistPercent    = tag.m_128451_("natureMagicResistPercent");
        s.eldritchSpellPowerPercent   = tag.m_128451_("eldritchSpellPowerPercent");
        s.eldritchMagicResistPercent  = tag.m_128451_("eldritchMagicResistPercent");
        // ── Flat damage ───────────────────────────────────────────────────────
        s.flatDamageBonus       = tag.m_128451_("flatDamageBonus");
        s.fireFlatDamage        = tag.m_128451_("fireFlatDamage");
        s.iceFlatDamage         = tag.m_128451_("iceFlatDamage");
        s.lightningFlatDamage   = tag.m_128451_("lightningFlatDamage");
        s.holyFlatDamage        = tag.m_128451_("holyFlatDamage");
        s.enderFlatDamage       = tag.m_128451_("enderFlatDamage");
        s.bloodFlatDamage       = tag.m_128451_("bloodFlatDamage");
        s.evocationFlatDamage   = tag.m_128451_("evocationFlatDamage");
        s.natureFlatDamage      = tag.m_128451_("natureFlatDamage");
        s.eldritchFlatDamage    = tag.m_128451_("eldritchFlatDamage");
        // ── Energy shield ─────────────────────────────────────────────────────
        s.energyShieldBonus                = tag.m_128451_("energyShieldBonus");
        s.energyShieldRegenPercent         = tag.m_128451_("energyShieldRegenPercent");
        s.energyShieldRegenFlat            = tag.m_128451_("energyShieldRegenFlat");
        s.energyShieldBreakRecoverPercent  = tag.m_128451_("energyShieldBreakRecoverPercent");
        // ── Shield ────────────────────────────────────────────────────────────
        s.shieldBonus                 = tag.m_128451_("shieldBonus");
        s.shieldRegenPercent          = tag.m_128451_("shieldRegenPercent");
        s.shieldRegenFlat             = tag.m_128451_("shieldRegenFlat");
        s.shieldBreakRecoverPercent   = tag.m_128451_("shieldBreakRecoverPercent");
        // ── Ward ──────────────────────────────────────────────────────────────
        s.wardBonus                   = tag.m_128451_("wardBonus");
        s.wardRegenPercent            = tag.m_128451_("wardRegenPercent");
        s.wardRegenFlat               = tag.m_128451_("wardRegenFlat");
        s.wardBreakRecoverPercent     = tag.m_128451_("wardBreakRecoverPercent");
        // ── Regen delay ───────────────────────────────────────────────────────
        s.regenDelaySeconds  = tag.m_128451_("regenDelaySeconds");
        // ── Primary attributes ────────────────────────────────────────────────
        s.strengthBonus      = tag.m_128451_("strengthBonus");
        s.intelligenceBonus  = tag.m_128451_("intelligenceBonus");
        s.dexterityBonus     = tag.m_128451_("dexterityBonus");
        // An explicit fallback of 5 matches the field's default, since a plain read of a missing
        // key would not yield 5.
        s.flaskMaxCharges            = tag.m_128441_("flaskMaxCharges")            ? tag.m_128451_("flaskMaxCharges") : 5;
        s.flaskChargesOnHit          = tag.m_128451_("flaskChargesOnHit");
        s.flaskChargesOnPlayerHit    = tag.m_128451_("flaskChargesOnPlayerHit");
        s.flaskChargesOnKill         = tag.m_128451_("flaskChargesOnKill");
        s.flaskChargesCurrent        = tag.m_128451_("flaskChargesCurrent");
        // Same pattern with a fallback of 60 seconds, matching the field's initializer.
        s.repkitCooldownSeconds                  = tag.m_128441_("repkitCooldownSeconds")                  ? tag.m_128451_("repkitCooldownSeconds")     : 60;
        s.repkitCooldownReduceOnHitTicks         = tag.m_128451_("repkitCooldownReduceOnHitTicks");
        s.repkitCooldownReduceOnPlayerHitTicks   = tag.m_128451_("repkitCooldownReduceOnPlayerHitTicks");
        s.repkitCooldownReduceOnKillTicks        = tag.m_128451_("repkitCooldownReduceOnKillTicks");
        s.repkitCooldownRemainingTicks           = tag.m_128451_("repkitCooldownRemainingTicks");
        // ── Spell slots (new format) or legacy single-spell migration ──────
        // 9 = list tag type, 10 = compound tag type
        if (tag.m_128425_("spellSlots", 9)) {
            ListTag slotsTag = tag.m_128437_("spellSlots", 10);
            // Stops at the shorter of the stored list and SPELL_SLOT_COUNT. With a two-element
            // list, slots 2 and 3 keep "" and level 1 from the constructor.
            for (int i = 0; i < slotsTag.size() && i < SPELL_SLOT_COUNT; i++) {
                CompoundTag slotCmp = slotsTag.m_128728_(i);
                s.spellIds[i] = slotCmp.m_128461_("spellId");
                s.spellLevels[i] = slotCmp.m_128441_("spellLevel") ? slotCmp.m_128451_("spellLevel") : 1;
            }
        } else if (tag.m_128441_("spellId")) {
            s.spellIds[0] = tag.m_128461_("spellId");
            s.spellLevels[0] = tag.m_128441_("spellLevel") ? tag.m_128451_("spellLevel") : 1;
        }
        // Read without clamping, so whatever save stored comes back unchanged.
        s.nextSpellSlot = tag.m_128441_("nextSpellSlot") ? tag.m_128451_("nextSpellSlot") : 0;
        // Read with no presence check, unlike activationMode, which has an explicit "ALWAYS"
        // fallback.
        s.triggerCommand = tag.m_128461_("triggerCommand");
        s.triggerCooldownSeconds = tag.m_128451_("triggerCooldownSeconds");
        s.lastTriggerGameTime = tag.m_128454_("lastTriggerGameTime");
        s.castOnShieldHit = tag.m_128471_("castOnShieldHit");
        s.castOnShieldBreak = tag.m_128471_("castOnShieldBreak");
        s.castOnEnergyShieldHit = tag.m_128471_("castOnEnergyShieldHit");
        s.castOnEnergyShieldBreak = tag.m_128471_("castOnEnergyShieldBreak");
        s.castOnHpDamage = tag.m_128471_("castOnHpDamage");
        s.castOnWeaponHit = tag.m_128471_("castOnWeaponHit");
        s.castOnVanillaShieldBlock = tag.m_128471_("castOnVanillaShieldBlock");
        s.castOnEquip = tag.m_128471_("castOnEquip");
        s.castOnCrit = tag.m_128471_("castOnCrit");
        s.castOnManaEmpty = tag.m_128471_("castOnManaEmpty");
        // Absent key gives true; present key gives its stored boolean. A stored false therefore
        // stays false, and a tag never written with this key reads as armed.
        s.manaEmptyArmed = !tag.m_128441_("manaEmptyArmed") || tag.m_128471_("manaEmptyArmed");
        s.castOnManaFull = tag.m_128471_("castOnManaFull");
        s.manaFullArmed = !tag.m_128441_("manaFullArmed") || tag.m_128471_("manaFullArmed");
        s.castOnHungerEmpty = tag.m_128471_("castOnHungerEmpty");
        s.hungerEmptyArmed = !tag.m_128441_("hungerEmptyArmed") || tag.m_128471_("hungerEmptyArmed");
        s.castOnHungerFull = tag.m_128471_("castOnHungerFull");
        s.hungerFullArmed = !tag.m_128441_("hungerFullArmed") || tag.m_128471_("hungerFullArmed");
        s.castOnHpPercent = tag.m_128471_("castOnHpPercent");
        // Threshold fallback of 30 mirrors the constructor; a stored 0 is kept as 0 rather than
        // replaced.
        s.hpPercentThreshold = tag.m_128441_("hpPercentThreshold") ? tag.m_128451_("hpPercentThreshold") : 30;
        s.hpPercentArmed = !tag.m_128441_("hpPercentArmed") || tag.m_128471_("hpPercentArmed");
        s.castOnManaPercent = tag.m_128471_("castOnManaPercent");
        s.manaPercentThreshold = tag.m_128441_("manaPercentThreshold") ? tag.m_128451_("manaPercentThreshold") : 30;
        s.manaPercentArmed = !tag.m_128441_("manaPercentArmed") || tag.m_128471_("manaPercentArmed");
        s.castOnShieldPercent = tag.m_128471_("castOnShieldPercent");
        s.shieldPercentThreshold = tag.m_128441_("shieldPercentThreshold") ? tag.m_128451_("shieldPercentThreshold") : 30;
        s.shieldPercentArmed = !tag.m_128441_("shieldPercentArmed") || tag.m_128471_("shieldPercentArmed");
        s.castOnEnergyShieldPercent = tag.m_128471_("castOnEnergyShieldPercent");
        s.energyShieldPercentThreshold = tag.m_128441_("energyShieldPercentThreshold") ? tag.m_128451_("energyShieldPercentThreshold") : 30;
        s.energyShieldPercentArmed = !tag.m_128441_("energyShieldPercentArmed") || tag.m_128471_("energyShieldPercentArmed");
        s.permanentlyActive = tag.m_128471_("permanentlyActive");
        // Explicit fallback so an absent key yields "ALWAYS" rather than the tag's own default
        // string.
        s.activationMode = tag.m_128441_("activationMode") ? tag.m_128461_("activationMode") : "ALWAYS";
        for (int i = 0; i < TACZ_STAT_NAMES.length; i++) {
            // Keys are the stat name with a "tacz_" prefix, for example "tacz_recoil" for index
            // 21.
            s.taczStatPercent[i] = tag.m_128451_("tacz_" + TACZ_STAT_NAMES[i]);
        }
        for (int i = 0; i < ATTRIBUTESLIB_STAT_NAMES.length; i++) {
            // The "attrlib_" prefix keeps these keys apart from the tacz_ keys and from the named
            // fields above.
            s.attributesLibStatPercent[i] = tag.m_128451_("attrlib_" + ATTRIBUTESLIB_STAT_NAMES[i]);
        }
        return s;
    }

    /**
     * Builds a brand-new compound and replaces the whole RpgStats entry, so any key not written
     * here, such as a top-level spellId, is dropped from the item.
     */
    public void save(ItemStack stack) {
        // Writes every field of this object, defaults included, so the fallback branches in
        // getFromRawTag only matter for tags not produced by this method.
        CompoundTag t = new CompoundTag();
        t.m_128405_("hpBonus",            hpBonus);
        t.m_128405_("hungerBonus",        hungerBonus);
        t.m_128405_("armorBonus",         armorBonus);
        t.m_128405_("healthRegenFlat",    healthRegenFlat);
        t.m_128405_("healthRegenPercent", healthRegenPercent);
        t.m_128405_("hungerRegenFlat",    hungerRegenFlat);
        t.m_128405_("hungerRegenPercent", hungerRegenPercent);
        t.m_128405_("manaRegenFlat",          manaRegenFlat);
        t.m_128405_("manaRegenDirectPercent", manaRegenDirectPercent);
        t.m_128405_("spellDamagePercent",     spellDamagePercent);
        t.m_128405_("maxManaBonus",           maxManaBonus);
        t.m_128405_("manaRegenPercent",       manaRegenPercent);
        t.m_128405_("cooldownReductionPercent", cooldownReductionPercent);
        t.m_128405_("spellResistPercent",     spellResistPercent);
        t.m_128405_("castTimeReductionPercent", castTimeReductionPercent);
        t.m_128405_("summonDamagePercent",    summonDamagePercent);
        t.m_128405_("fireSpellPowerPercent",      fireSpellPowerPercent);
        t.m_128405_("fireMagicResistPercent",     fireMagicResistPercent);
        t.m_128405_("iceSpellPowerPercent",       iceSpellPowerPercent);
        t.m_128405_("iceMagicResistPercent",      iceMagicResistPercent);
        t.m_128405_("lightningSpellPowerPercent", lightningSpellPowerPercent);
        t.m_128405_("lightningMagicResistPercent",lightningMagicResistPercent);
        t.m_128405_("holySpellPowerPercent",      holySpellPowerPercent);
        t.m_128405_("holyMagicResistPercent",     holyMagicResistPercent);
        t.m_128405_("enderSpellPowerPercent",     enderSpellPowerPercent);
        t.m_128405_("enderMagicResistPercent",    enderMagicResistPercent);
        t.m_128405_("bloodSpellPowerPercent",     bloodSpellPowerPercent);
        t.m_128405_("bloodMagicResistPercent",    bloodMagicResistPercent);
        // ── New schools ───────────────────────────────────────────────────────
        t.m_128405_("evocationSpellPowerPercent",  evocationSpellPowerPercent);
        t.m_128405_("evocationMagicResistPercent", evocationMagicResistPercent);
        t.m_128405_("natureSpellPowerPercent",     natureSpellPowerPercent);
        t.m_128405_("natureMagicResistPercent",    natureMagicResistPercent);
        t.m_128405_("eldritchSpellPowerPercent",   eldritchSpellPowerPercent);
        t.m_128405_("eldritchMagicResistPercent",  eldritchMagicResistPercent);
        // ── Flat damage ───────────────────────────────────────────────────────
        t.m_128405_("flatDamageBonus",     flatDamageBonus);
        t.m_128405_("fireFlatDamage",      fireFlatDamage);
        t.m_128405_("iceFlatDamage",       iceFlatDamage);
        t.m_128405_("lightningFlatDamage", lightningFlatDamage);
        t.m_128405_("holyFlatDamage",      holyFlatDamage);
        t.m_128405_("enderFlatDamage",     enderFlatDamage);
        t.m_128405_("bloodFlatDamage",     bloodFlatDamage);
        t.m_128405_("evocationFlatDamage", evocationFlatDamage);
        t.m_128405_("natureFlatDamage",    natureFlatDamage);
        t.m_128405_("eldritchFlatDamage",  eldritchFlatDamage);
        // ── Energy shield ─────────────────────────────────────────────────────
        t.m_128405_("energyShieldBonus",               energyShieldBonus);
        t.m_128405_("energyShieldRegenPercent",        energyShieldRegenPercent);
        t.m_128405_("energyShieldRegenFlat",           energyShieldRegenFlat);
        t.m_128405_("energyShieldBreakRecoverPercent", energyShieldBreakRecoverPercent);
        // ── Shield ────────────────────────────────────────────────────────────
        t.m_128405_("shieldBonus",                 shieldBonus);
        t.m_128405_("shieldRegenPercent",          shieldRegenPercent);
        t.m_128405_("shieldRegenFlat",             shieldRegenFlat);
        t.m_128405_("shieldBreakRecoverPercent",   shieldBreakRecoverPercent);
        // ── Ward ──────────────────────────────────────────────────────────────
        t.m_128405_("wardBonus",                   wardBonus);
        t.m_128405_("wardRegenPercent",            wardRegenPercent);
        t.m_128405_("wardRegenFlat",               wardRegenFlat);
        t.m_128405_("wardBreakRecoverPercent",     wardBreakRecoverPercent);
        // ── Regen delay ───────────────────────────────────────────────────────
        t.m_128405_("regenDelaySeconds",  regenDelaySeconds);
        // ── Primary attributes ────────────────────────────────────────────────
        t.m_128405_("strengthBonus",      strengthBonus);
        t.m_128405_("intelligenceBonus",  intelligenceBonus);
        t.m_128405_("dexterityBonus",     dexterityBonus);
        // Flask and repair-kit counters are saved with the stats, so changing flaskChargesCurrent
        // or repkitCooldownRemainingTicks only sticks after save is called on the stack.
        t.m_128405_("flaskMaxCharges",            flaskMaxCharges);
        t.m_128405_("flaskChargesOnHit",          flaskChargesOnHit);
        t.m_128405_("flaskChargesOnPlayerHit",    flaskChargesOnPlayerHit);
        t.m_128405_("flaskChargesOnKill",         flaskChargesOnKill);
        t.m_128405_("flaskChargesCurrent",        flaskChargesCurrent);
        t.m_128405_("repkitCooldownSeconds",                  repkitCooldownSeconds);
        t.m_128405_("repkitCooldownReduceOnHitTicks",         repkitCooldownReduceOnHitTicks);
        t.m_128405_("repkitCooldownReduceOnPlayerHitTicks",   repkitCooldownReduceOnPlayerHitTicks);
        t.m_128405_("repkitCooldownReduceOnKillTicks",        repkitCooldownReduceOnKillTicks);
        t.m_128405_("repkitCooldownRemainingTicks",           repkitCooldownRemainingTicks);
        // ── Spell slots ──────────────────────────────────────────────
        ListTag slotsTag = new ListTag();
        // All four slots are written, empty ones included, so getFromRawTag always finds a
        // full-length spellSlots list and takes the list branch.
        for (int i = 0; i < SPELL_SLOT_COUNT; i++) {
            CompoundTag slotCmp = new CompoundTag();
            slotCmp.m_128359_("spellId", spellIds[i]);
            slotCmp.m_128405_("spellLevel", spellLevels[i]);
            slotsTag.add(slotCmp);
        }
        // Written as a list of compounds, the shape getFromRawTag checks for before falling back
        // to the top-level spellId form.
        t.m_128365_("spellSlots", slotsTag);
        t.m_128405_("nextSpellSlot", nextSpellSlot);
        t.m_128359_("triggerCommand", triggerCommand);
        t.m_128405_("triggerCooldownSeconds", triggerCooldownSeconds);
        // Long writer, matching the long read in getFromRawTag.
        t.m_128356_("lastTriggerGameTime", lastTriggerGameTime);
        t.m_128379_("castOnShieldHit", castOnShieldHit);
        t.m_128379_("castOnShieldBreak", castOnShieldBreak);
        t.m_128379_("castOnEnergyShieldHit", castOnEnergyShieldHit);
        t.m_128379_("castOnEnergyShieldBreak", castOnEnergyShieldBreak);
        t.m_128379_("castOnHpDamage", castOnHpDamage);
        t.m_128379_("castOnWeaponHit", castOnWeaponHit);
        t.m_128379_("castOnVanillaShieldBlock", castOnVanillaShieldBlock);
        t.m_128379_("castOnEquip", castOnEquip);
        t.m_128379_("castOnCrit", castOnCrit);
        t.m_128379_("castOnManaEmpty", castOnManaEmpty);
        // Armed flags are written explicitly, so a false value survives instead of reverting to
        // the true default on read.
        t.m_128379_("manaEmptyArmed", manaEmptyArmed);
        t.m_128379_("castOnManaFull", castOnManaFull);
        t.m_128379_("manaFullArmed", manaFullArmed);
        t.m_128379_("castOnHungerEmpty", castOnHungerEmpty);
        t.m_128379_("hungerEmptyArmed", hungerEmptyArmed);
        t.m_128379_("castOnHungerFull", castOnHungerFull);
        t.m_128379_("hungerFullArmed", hungerFullArmed);
        t.m_128379_("castOnHpPercent", castOnHpPercent);
        t.m_128405_("hpPercentThreshold", hpPercentThreshold);
        t.m_128379_("hpPercentArmed", hpPercentArmed);
        t.m_128379_("castOnManaPercent", castOnManaPercent);
        t.m_128405_("manaPercentThreshold", manaPercentThreshold);
        t.m_128379_("manaPercentArmed", manaPercentArmed);
        t.m_128379_("castOnShieldPercent", castOnShieldPercent);
        t.m_128405_("shieldPercentThreshold", shieldPercentThreshold);
        t.m_128379_("shieldPercentArmed", shieldPercentArmed);
        t.m_128379_("castOnEnergyShieldPercent", castOnEnergyShieldPercent);
        t.m_128405_("energyShieldPercentThreshold", energyShieldPercentThreshold);
        t.m_128379_("energyShieldPercentArmed", energyShieldPercentArmed);
        t.m_128379_("permanentlyActive", permanentlyActive);
        t.m_128359_("activationMode", activationMode);
        // Uses the same prefixed keys as getFromRawTag; reordering TACZ_STAT_NAMES reorders the
        // array but leaves the key for each stat unchanged.
        for (int i = 0; i < TACZ_STAT_NAMES.length; i++) {
            t.m_128405_("tacz_" + TACZ_STAT_NAMES[i], taczStatPercent[i]);
        }
        for (int i = 0; i < ATTRIBUTESLIB_STAT_NAMES.length; i++) {
            t.m_128405_("attrlib_" + ATTRIBUTESLIB_STAT_NAMES[i], attributesLibStatPercent[i]);
        }
        // Replaces the stack's RpgStats entry with the new compound, so earlier entries are
        // overwritten, not merged.
        stack.m_41784_().m_128365_(TAG, t);
    }
}
