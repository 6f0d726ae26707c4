/*
 * Sums the stats of every RPG item a server player holds, wears or has in curio slots, and pushes
 * them onto that player every tenth tick of their own. onPlayerTick counts ticks per player UUID
 * and, on each check, builds a fresh Totals via accumulate and isActiveForMode. It then writes
 * vanilla attribute modifiers through applyAttributeBonus and hands mod-specific ones to the
 * compat helpers. Next it applies sustain regen with applyDirectRegen and copies shield, evasion
 * and flat-damage values into the player's RpgShieldState. The shield state is filled in before it
 * is synced to the client and before threshold triggers read it.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.network.packets.S2CSyncRpgShieldPacket;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntFunction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies configured RPG item stats to the player carrying or wearing the items.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RpgItemStatEvents {

    private RpgItemStatEvents() {}

    /** Per-player tick counters, so every player is checked on their own cadence. */
    private static final Map<UUID, Integer> checkCounters = new HashMap<>();
    /**
     * Also sets SECONDS_PER_CHECK, so per-second regen rates keep their real-time meaning if this
     * interval changes; threshold trigger checks follow the same cadence.
     */
    private static final int CHECK_INTERVAL_TICKS = 10;
    /** Per-player fraction of a hunger point not yet applied by hunger regen. */
    private static final Map<UUID, Double> hungerRegenCarry = new HashMap<>();

    /**
     * Fixed modifier UUIDs let each check remove the previous modifier before adding the new one.
     * As a result, bonuses are replaced rather than stacked on every check.
     */
    private static final UUID HP_MODIFIER_ID =
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a01");
    private static final UUID ARMOR_MODIFIER_ID =
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a02");
    private static final UUID SPELL_DAMAGE_MODIFIER_ID =
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a03");
    private static final UUID MAX_MANA_MODIFIER_ID =
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a04");
    private static final UUID MANA_REGEN_MODIFIER_ID =
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a05");
    private static final UUID COOLDOWN_REDUCTION_MODIFIER_ID =
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a06");
    private static final UUID SPELL_RESIST_MODIFIER_ID =
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a07");
    private static final UUID CAST_TIME_REDUCTION_MODIFIER_ID =
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a08");
    private static final UUID SUMMON_DAMAGE_MODIFIER_ID =
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a09");

    /** Per-TaCZ-attribute modifier UUIDs, indexed in parallel with {@link RpgItemStats#TACZ_STAT_NAMES}. */
    private static final UUID[] TACZ_STAT_MODIFIER_IDS = buildTaczStatModifierIds();

    /**
     * nameUUIDFromBytes always maps the same bytes to the same UUID, so a stat keeps its modifier
     * id as long as its name and position in TACZ_STAT_NAMES stay the same.
     */
    private static UUID[] buildTaczStatModifierIds() {
        UUID[] ids = new UUID[RpgItemStats.TACZ_STAT_NAMES.length];
        for (int i = 0; i < ids.length; i++) {
            // Deterministic name-based UUIDs: stable across restarts and unique per stat.
            ids[i] = UUID.nameUUIDFromBytes(("enderchestclone_tacz_" + RpgItemStats.TACZ_STAT_NAMES[i]).getBytes());
        }
        return ids;
    }

    /**
     * Uses a different name prefix from the TaCZ ids, so a stat name present in both lists still
     * gets two distinct modifier UUIDs.
     */
    private static final UUID[] ATTRIBUTESLIB_STAT_MODIFIER_IDS = buildAttributesLibStatModifierIds();

    private static UUID[] buildAttributesLibStatModifierIds() {
        UUID[] ids = new UUID[RpgItemStats.ATTRIBUTESLIB_STAT_NAMES.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = UUID.nameUUIDFromBytes(("enderchestclone_attrlib_" + RpgItemStats.ATTRIBUTESLIB_STAT_NAMES[i]).getBytes());
        }
        return ids;
    }

    /**
     * Per-school (fire/ice/lightning/...) power and magic-resist Irons spells attributes,
     * with their stable modifier UUIDs and the matching getters on {@link RpgItemStats}.
     */
    private record SchoolStat(
            String powerAttribute, String resistAttribute,
            UUID powerModifierId, UUID resistModifierId,
            ToIntFunction<RpgItemStats> powerGetter, ToIntFunction<RpgItemStats> resistGetter) {}

    /**
     * Array order defines the index into Totals.schoolPower and Totals.schoolResist. The attribute
     * strings are passed by name to IronsSpellbooksCompat and lowercased into modifier names, e.g.
     * FIRE_SPELL_POWER becomes enderchestclone_rpg_item_fire_spell_power.
     */
    private static final SchoolStat[] SCHOOLS = {
        new SchoolStat("FIRE_SPELL_POWER", "FIRE_MAGIC_RESIST",
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a0a"),
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a0b"),
            s -> s.fireSpellPowerPercent, s -> s.fireMagicResistPercent),
        new SchoolStat("ICE_SPELL_POWER", "ICE_MAGIC_RESIST",
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a0c"),
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a0d"),
            s -> s.iceSpellPowerPercent, s -> s.iceMagicResistPercent),
        new SchoolStat("LIGHTNING_SPELL_POWER", "LIGHTNING_MAGIC_RESIST",
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a0e"),
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a0f"),
            s -> s.lightningSpellPowerPercent, s -> s.lightningMagicResistPercent),
        new SchoolStat("HOLY_SPELL_POWER", "HOLY_MAGIC_RESIST",
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a10"),
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a11"),
            s -> s.holySpellPowerPercent, s -> s.holyMagicResistPercent),
        new SchoolStat("ENDER_SPELL_POWER", "ENDER_MAGIC_RESIST",
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a12"),
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a13"),
            s -> s.enderSpellPowerPercent, s -> s.enderMagicResistPercent),
        new SchoolStat("BLOOD_SPELL_POWER", "BLOOD_MAGIC_RESIST",
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a14"),
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a15"),
            s -> s.bloodSpellPowerPercent, s -> s.bloodMagicResistPercent),
        new SchoolStat("EVOCATION_SPELL_POWER", "EVOCATION_MAGIC_RESIST",
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a16"),
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a17"),
            s -> s.evocationSpellPowerPercent, s -> s.evocationMagicResistPercent),
        new SchoolStat("NATURE_SPELL_POWER", "NATURE_MAGIC_RESIST",
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a18"),
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a19"),
            s -> s.natureSpellPowerPercent, s -> s.natureMagicResistPercent),
        new SchoolStat("ELDRITCH_SPELL_POWER", "ELDRITCH_MAGIC_RESIST",
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a1a"),
            UUID.fromString("8f2c9e6a-2b6c-4c9a-9b0b-1e1a9d6f2a1b"),
            s -> s.eldritchSpellPowerPercent, s -> s.eldritchMagicResistPercent),
    };

    /** Each {@link #CHECK_INTERVAL_TICKS}-tick check is half a second. */
    private static final double SECONDS_PER_CHECK = CHECK_INTERVAL_TICKS / 20.0;

    /** Accumulated stat totals across all active items. */
    private static final class Totals {
        /**
         * A new Totals is built on every check, so all sums start at zero and items that are no
         * longer equipped drop out automatically.
         */
        int hp, hunger, armor, spellDamage, maxMana, manaRegen, cooldownReduction, spellResist, castTimeReduction, summonDamage;
        int energyShield, energyShieldRegen, energyShieldRegenFlat, energyShieldBreakRecover;
        int shield, shieldRegen, shieldRegenFlat, shieldBreakRecover;
        int ward, wardRegen, wardRegenFlat, wardBreakRecover;
        int regenDelaySeconds;
        int evasion;
        /** Sustain regen, flat and percent. */
        int healthRegenFlat, healthRegenPercent;
        int hungerRegenFlat, hungerRegenPercent;
        int manaRegenFlat, manaRegenDirectPercent;
        /** Per-school power/resist, indexed in parallel with {@link #SCHOOLS}. */
        final int[] schoolPower = new int[SCHOOLS.length];
        final int[] schoolResist = new int[SCHOOLS.length];
        /** Flat damage bonus. */
        int flatDamageBonus;
        /** Per-school flat spell damage bonus. */
        int fireFlatDamage, iceFlatDamage, lightningFlatDamage, holyFlatDamage;
        int enderFlatDamage, bloodFlatDamage, evocationFlatDamage, natureFlatDamage, eldritchFlatDamage;
        /** Per-TaCZ-attribute bonus percent, indexed in parallel with
         *  {@link RpgItemStats#TACZ_STAT_NAMES}. */
        final int[] taczStatPercent = new int[RpgItemStats.TACZ_STAT_NAMES.length];
        /** Per-AttributesLib-attribute bonus percent, indexed in parallel with
         *  {@link RpgItemStats#ATTRIBUTESLIB_STAT_NAMES}. */
        final int[] attributesLibStatPercent = new int[RpgItemStats.ATTRIBUTESLIB_STAT_NAMES.length];
        /** Whether any equipped item has at least one bound-spell trigger configured. */
        boolean hasBoundSpellTrigger;

        /**
         * Adds one item's stats into the running sums; onPlayerTick calls it once per qualifying
         * stack via accumulate, so the order in which items are added does not change any field.
         */
        void add(RpgItemStats s) {
            this.hp += s.hpBonus;
            this.hunger += s.hungerBonus;
            this.armor += s.armorBonus;
            this.spellDamage += s.spellDamagePercent;
            this.maxMana += s.maxManaBonus;
            this.manaRegen += s.manaRegenPercent;
            this.cooldownReduction += s.cooldownReductionPercent;
            this.spellResist += s.spellResistPercent;
            this.castTimeReduction += s.castTimeReductionPercent;
            this.summonDamage += s.summonDamagePercent;
            this.energyShield += s.energyShieldBonus;
            this.energyShieldRegen += s.energyShieldRegenPercent;
            this.energyShieldRegenFlat += s.energyShieldRegenFlat;
            this.energyShieldBreakRecover += s.energyShieldBreakRecoverPercent;
            this.shield += s.shieldBonus;
            this.shieldRegen += s.shieldRegenPercent;
            this.shieldRegenFlat += s.shieldRegenFlat;
            this.shieldBreakRecover += s.shieldBreakRecoverPercent;
            this.ward += s.wardBonus;
            this.wardRegen += s.wardRegenPercent;
            this.wardRegenFlat += s.wardRegenFlat;
            this.wardBreakRecover += s.wardBreakRecoverPercent;
            // Take the shortest (fastest recharge) non-zero delay among items; 0 means use default
            if (s.regenDelaySeconds > 0 && (this.regenDelaySeconds <= 0 || s.regenDelaySeconds < this.regenDelaySeconds)) {
                this.regenDelaySeconds = s.regenDelaySeconds;
            }
            // RPG primary stats: convert at the point of application
            this.hp += s.strengthBonus * 2 + s.intelligenceBonus + s.dexterityBonus;
            this.shield += s.strengthBonus * 2;
            this.maxMana += s.intelligenceBonus + s.dexterityBonus;
            this.energyShield += s.intelligenceBonus * 2;
            this.ward += s.dexterityBonus;
            this.evasion += s.dexterityBonus;
            // Sustain
            this.healthRegenFlat += s.healthRegenFlat;
            this.healthRegenPercent += s.healthRegenPercent;
            this.hungerRegenFlat += s.hungerRegenFlat;
            this.hungerRegenPercent += s.hungerRegenPercent;
            this.manaRegenFlat += s.manaRegenFlat;
            this.manaRegenDirectPercent += s.manaRegenDirectPercent;
            // The getters in SCHOOLS pick the matching per-school fields of the item, so index i
            // here always pairs with SCHOOLS[i].
            for (int i = 0; i < SCHOOLS.length; i++) {
                this.schoolPower[i] += SCHOOLS[i].powerGetter().applyAsInt(s);
                this.schoolResist[i] += SCHOOLS[i].resistGetter().applyAsInt(s);
            }
            this.flatDamageBonus += s.flatDamageBonus;
            this.fireFlatDamage += s.fireFlatDamage;
            this.iceFlatDamage += s.iceFlatDamage;
            this.lightningFlatDamage += s.lightningFlatDamage;
            this.holyFlatDamage += s.holyFlatDamage;
            this.enderFlatDamage += s.enderFlatDamage;
            this.bloodFlatDamage += s.bloodFlatDamage;
            this.evocationFlatDamage += s.evocationFlatDamage;
            this.natureFlatDamage += s.natureFlatDamage;
            this.eldritchFlatDamage += s.eldritchFlatDamage;
            // Index i lines up with RpgItemStats.TACZ_STAT_NAMES, the same order used for
            // TACZ_STAT_MODIFIER_IDS.
            for (int i = 0; i < s.taczStatPercent.length; i++) {
                this.taczStatPercent[i] += s.taczStatPercent[i];
            }
            for (int i = 0; i < s.attributesLibStatPercent.length; i++) {
                this.attributesLibStatPercent[i] += s.attributesLibStatPercent[i];
            }
            // An item counts as a trigger only when it has both something to fire (a bound spell
            // or a non-blank command) and at least one trigger condition. Once set, the flag stays
            // true for the rest of this Totals.
            if ((s.hasAnySpellBound() || !s.triggerCommand.isBlank())
                    && (s.castOnShieldHit || s.castOnShieldBreak
                        || s.castOnEnergyShieldHit || s.castOnEnergyShieldBreak
                        || s.castOnHpDamage || s.castOnManaEmpty || s.castOnManaFull
                        || s.castOnHungerEmpty || s.castOnHungerFull
                        || s.castOnHpPercent || s.castOnManaPercent
                        || s.castOnShieldPercent || s.castOnEnergyShieldPercent)) {
                hasBoundSpellTrigger = true;
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side runs, so each player is processed once per tick
        // and never on a client.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // merge starts the counter at 1 and increments it by one per tick, so the check below
        // passes on ticks 10, 20, 30 and so on for that player.
        int checkCounter = checkCounters.merge(player.m_20148_(), 1, Integer::sum);
        if (checkCounter % CHECK_INTERVAL_TICKS != 0) return;

        Totals totals = new Totals();
        Inventory inventory = player.m_150109_();
        // Identity comparison marks only the exact stack instance returned for the main hand, not
        // an equal copy elsewhere in the same list.
        ItemStack mainHandStack = player.m_21205_();
        for (ItemStack stack : inventory.f_35974_) {
            accumulate(stack, totals, stack == mainHandStack, false);
        }
        for (ItemStack stack : inventory.f_35975_) {
            accumulate(stack, totals, false, false); // armor slots
        }
        for (ItemStack stack : inventory.f_35976_) {
            accumulate(stack, totals, false, true);  // offhand slot
        }

        for (ItemStack stack : CuriosCompat.getEquippedCurios(player)) {
            accumulate(stack, totals, false, false); // curio slots
        }

        // Vanilla attributes receive the integer totals unchanged as ADDITION modifiers; a total
        // of 0 just clears the old modifier.
        applyAttributeBonus(player, Attributes.f_22276_, HP_MODIFIER_ID, "enderchestclone_rpg_item_hp", totals.hp);
        applyAttributeBonus(player, Attributes.f_22284_, ARMOR_MODIFIER_ID, "enderchestclone_rpg_item_armor", totals.armor);

        // Irons Spellbooks stats are percents (100 = +100%)
        IronsSpellbooksCompat.applyAttributeBonus(player, "SPELL_POWER", SPELL_DAMAGE_MODIFIER_ID,
                "enderchestclone_rpg_item_spell_damage", totals.spellDamage / 100.0);
        IronsSpellbooksCompat.applyAttributeBonus(player, "MAX_MANA", MAX_MANA_MODIFIER_ID,
                "enderchestclone_rpg_item_max_mana", totals.maxMana);
        IronsSpellbooksCompat.applyAttributeBonus(player, "MANA_REGEN", MANA_REGEN_MODIFIER_ID,
                "enderchestclone_rpg_item_mana_regen", totals.manaRegen / 100.0);
        IronsSpellbooksCompat.applyAttributeBonus(player, "COOLDOWN_REDUCTION", COOLDOWN_REDUCTION_MODIFIER_ID,
                "enderchestclone_rpg_item_cooldown_reduction", totals.cooldownReduction / 100.0);
        IronsSpellbooksCompat.applyAttributeBonus(player, "SPELL_RESIST", SPELL_RESIST_MODIFIER_ID,
                "enderchestclone_rpg_item_spell_resist", totals.spellResist / 100.0);
        IronsSpellbooksCompat.applyAttributeBonus(player, "CAST_TIME_REDUCTION", CAST_TIME_REDUCTION_MODIFIER_ID,
                "enderchestclone_rpg_item_cast_time_reduction", totals.castTimeReduction / 100.0);
        IronsSpellbooksCompat.applyAttributeBonus(player, "SUMMON_DAMAGE", SUMMON_DAMAGE_MODIFIER_ID,
                "enderchestclone_rpg_item_summon_damage", totals.summonDamage / 100.0);
        // Per-school power and magic resist
        for (int i = 0; i < SCHOOLS.length; i++) {
            SchoolStat school = SCHOOLS[i];
            IronsSpellbooksCompat.applyAttributeBonus(player, school.powerAttribute(), school.powerModifierId(),
                    "enderchestclone_rpg_item_" + school.powerAttribute().toLowerCase(Locale.ROOT),
                    totals.schoolPower[i] / 100.0);
            IronsSpellbooksCompat.applyAttributeBonus(player, school.resistAttribute(), school.resistModifierId(),
                    "enderchestclone_rpg_item_" + school.resistAttribute().toLowerCase(Locale.ROOT),
                    totals.schoolResist[i] / 100.0);
        }

        // TaCZ gun attributes are percents. bulletGunDamage and headshotMultiplier are
        // not applied as attributes.
        for (int i = 0; i < TACZ_STAT_MODIFIER_IDS.length; i++) {
            String statName = RpgItemStats.TACZ_STAT_NAMES[i];
            // These two stats are still summed into taczStatPercent but are skipped here, so no
            // TaCZ attribute modifier is written for them.
            if (statName.equals("bulletGunDamage") || statName.equals("headshotMultiplier")) continue;
            TaczAttributeCompat.applyAttributeBonus(player, RpgItemStats.TACZ_ATTRIBUTE_FIELDS[i],
                    TACZ_STAT_MODIFIER_IDS[i],
                    "enderchestclone_rpg_item_tacz_" + RpgItemStats.TACZ_STAT_NAMES[i],
                    totals.taczStatPercent[i] / 100.0);
        }

        // AttributesLib attributes are percents.
        for (int i = 0; i < ATTRIBUTESLIB_STAT_MODIFIER_IDS.length; i++) {
            AttributesLibCompat.applyAttributeBonus(player, RpgItemStats.ATTRIBUTESLIB_ATTRIBUTE_FIELDS[i],
                    ATTRIBUTESLIB_STAT_MODIFIER_IDS[i],
                    "enderchestclone_rpg_item_attrlib_" + RpgItemStats.ATTRIBUTESLIB_STAT_NAMES[i],
                    totals.attributesLibStatPercent[i] / 100.0);
        }

        // Only raises the food level, never lowers it. Example: a hunger total of 8 with a food
        // level of 5 sets it to 8; a total of 30 is capped at 20.
        if (totals.hunger > 0) {
            FoodData food = player.m_36324_();
            int floor = Math.min(20, totals.hunger);
            if (food.m_38702_() < floor) food.m_38705_(floor);
        }

        // Sustain regen for health, hunger and mana
        applyDirectRegen(player, totals);

        // The state object is fetched by the player's UUID and updated in place. Each max is
        // floored at 0, and each current value is trimmed to its new max, so removing gear shrinks
        // the current pools right away.
        RpgShieldState shieldState = RpgShieldState.get(player.m_20148_());
        shieldState.energyShieldMax = Math.max(0, totals.energyShield);
        shieldState.energyShieldRegenPercent = totals.energyShieldRegen;
        shieldState.energyShieldRegenFlat = totals.energyShieldRegenFlat;
        shieldState.energyShieldBreakRecoverPercent = totals.energyShieldBreakRecover;
        shieldState.energyShieldCurrent = Math.min(shieldState.energyShieldCurrent, shieldState.energyShieldMax);
        shieldState.shieldMax = Math.max(0, totals.shield);
        shieldState.shieldRegenPercent = totals.shieldRegen;
        shieldState.shieldRegenFlat = totals.shieldRegenFlat;
        shieldState.shieldBreakRecoverPercent = totals.shieldBreakRecover;
        shieldState.shieldCurrent = Math.min(shieldState.shieldCurrent, shieldState.shieldMax);
        shieldState.wardMax = Math.max(0, totals.ward);
        shieldState.wardRegenPercent = totals.wardRegen;
        shieldState.wardRegenFlat = totals.wardRegenFlat;
        shieldState.wardBreakRecoverPercent = totals.wardBreakRecover;
        shieldState.wardCurrent = Math.min(shieldState.wardCurrent, shieldState.wardMax);
        // Example: a 3-second item delay gives 60 ticks; no item delay also gives 60.
        shieldState.regenDelayTicks = totals.regenDelaySeconds > 0 ? totals.regenDelaySeconds * 20 : 60;
        // Example: evasion from dexterity totalling 130 is stored as 100; a negative total is
        // stored as 0.
        shieldState.evasionPercent = Math.max(0, Math.min(100, totals.evasion));
        shieldState.flatDamageBonus = totals.flatDamageBonus;
        shieldState.fireFlatDamage = totals.fireFlatDamage;
        shieldState.iceFlatDamage = totals.iceFlatDamage;
        shieldState.lightningFlatDamage = totals.lightningFlatDamage;
        shieldState.holyFlatDamage = totals.holyFlatDamage;
        shieldState.enderFlatDamage = totals.enderFlatDamage;
        shieldState.bloodFlatDamage = totals.bloodFlatDamage;
        shieldState.evocationFlatDamage = totals.evocationFlatDamage;
        shieldState.natureFlatDamage = totals.natureFlatDamage;
        shieldState.eldritchFlatDamage = totals.eldritchFlatDamage;
        // True when any pool, evasion or trigger is active for this player.
        shieldState.hasAnyConfiguredEffect =
                shieldState.energyShieldMax > 0 || shieldState.shieldMax > 0 || shieldState.wardMax > 0
                        || shieldState.evasionPercent > 0 || totals.hasBoundSpellTrigger;

        // Sent on every check after all fields above are set, so the client always receives the
        // state from this check.
        S2CSyncRpgShieldPacket.sendTo(player, shieldState);
        // Threshold spell triggers are checked on the same 10-tick cadence.
        if (totals.hasBoundSpellTrigger) {
            // Runs after the sync, using the shield values just written above.
            RpgShieldEvents.checkThresholdTriggers(player, shieldState);
        }
    }

    /**
     * Applies sustain regen (flat + percent of max HP / max hunger / max mana) directly to
     * the player. Amounts are per second and are scaled by {@link #SECONDS_PER_CHECK}
     * because this runs on the 10-tick cadence. Negative totals drain health/hunger.
     */
    private static void applyDirectRegen(ServerPlayer player, Totals totals) {
        // healthRegenFlat=10 → +5 HP per 10-tick application (= 10 HP/sec).

        // Health regen
        if (totals.healthRegenFlat != 0 || totals.healthRegenPercent != 0) {
            // Example: flat 4, percent 10 and a value of 20 from m_21233_ give 4*0.5 + 20*0.1*0.5
            // = 3, which is passed to m_5634_ as a float.
            double amount = totals.healthRegenFlat * SECONDS_PER_CHECK
                    + player.m_21233_() * (totals.healthRegenPercent / 100.0) * SECONDS_PER_CHECK;
            if (amount != 0) {
                player.m_5634_((float) amount);
            }
        }
        // Hunger regen (clamps hunger to 0–20 range)
        if (totals.hungerRegenFlat != 0 || totals.hungerRegenPercent != 0) {
            // Percent is taken of a fixed 20, not of the current food level. Example: percent 10
            // gives 20*0.1*0.5 = 1 point per check.
            double amount = totals.hungerRegenFlat * SECONDS_PER_CHECK
                    + 20.0 * (totals.hungerRegenPercent / 100.0) * SECONDS_PER_CHECK;
            if (amount != 0) {
                FoodData food = player.m_36324_();
                // Food level is an integer, so whole points are applied, the fraction is carried to
                // the next check, and the new value is clamped to 0–20.
                double pending = hungerRegenCarry.getOrDefault(player.m_20148_(), 0.0) + amount;
                // The cast truncates toward zero, so negatives carry too. Example: -0.5 per check
                // applies 0 and then -1 on alternate checks; +0.5 applies 0 and then +1.
                int whole = (int) pending;
                hungerRegenCarry.put(player.m_20148_(), pending - whole);
                int newLevel = Math.max(0, Math.min(20, food.m_38702_() + whole));
                food.m_38705_(newLevel);
            }
        }
        // Mana regen (Irons Spellbooks); percent counts as 0 when max mana is unavailable.
        if (totals.manaRegenFlat != 0 || totals.manaRegenDirectPercent != 0) {
            // A null max mana means the Irons value was not available, so only the flat part is
            // applied.
            Double maxMana = IronsSpellbooksCompat.getAttributeValue(player, "MAX_MANA");
            double amount = totals.manaRegenFlat * SECONDS_PER_CHECK
                    + (maxMana != null ? maxMana : 0.0) * (totals.manaRegenDirectPercent / 100.0) * SECONDS_PER_CHECK;
            if (amount != 0) {
                IronsSpellbooksCompat.addPlayerMana(player, amount);
            }
        }
    }

    /**
     * Skips empty stacks and items that neither count as RPG items nor carry configured stats,
     * before RpgItemStats.get is called.
     */
    private static void accumulate(ItemStack stack, Totals totals, boolean isMainHand, boolean isOffHand) {
        if (stack.m_41619_()) return;
        if (!RpgItemEvents.isRpgItem(stack.m_41720_()) && !RpgItemStats.hasConfiguredStats(stack)) return;

        RpgItemStats stats = RpgItemStats.get(stack);
        // Passive stats only apply when the item is permanently active and in a slot
        // matching its activation mode.
        if (stats.permanentlyActive && isActiveForMode(stats.activationMode, isMainHand, isOffHand)) {
            totals.add(stats);
        }
    }

    /** Whether an item's permanent stats apply given its activation mode and whether it's
     *  in the main hand, and/or the offhand. */
    static boolean isActiveForMode(String activationMode, boolean isMainHand, boolean isOffHand) {
        // Example: a MAIN_HAND item in an armor or curio slot is inactive, while any other mode
        // string is active in every slot this class scans.
        return switch (activationMode) {
            case "MAIN_HAND" -> isMainHand;
            case "OFF_HAND" -> isOffHand;
            default -> true; // any other mode
        };
    }

    /**
     * Removes any modifier with this id first, then adds a fresh one unless the amount is 0. This
     * keeps at most one modifier per id on the attribute; players without the attribute are left
     * unchanged.
     */
    private static void applyAttributeBonus(ServerPlayer player,
                                            Attribute attribute,
                                            UUID modifierId,
                                            String name,
                                            int amount) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;
        instance.m_22120_(modifierId);
        if (amount == 0) return;
        instance.m_22118_(new AttributeModifier(
                modifierId,
                name,
                amount,
                AttributeModifier.Operation.ADDITION
        ));
    }
}
