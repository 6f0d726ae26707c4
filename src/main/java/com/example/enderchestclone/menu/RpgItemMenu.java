/*
 * Lets a player edit the RPG stats, spell bindings and cast triggers of one item stack through a
 * container menu, and mirrors those values to a viewer through DataSlots. An instance built with a
 * player or an item handler reads and writes the real stack through RpgItemStats. An instance
 * built with neither only returns the last value pushed into each slot's m_6422_. Every edit
 * arrives as an integer button ID in m_6366_, which changes the RpgItemStats object and saves it
 * back onto the stack; the static buttonIdFor helpers hand callers the same IDs. Stat rows are
 * addressed by index into STAT_FIELDS, so the stat DataSlots, the STAT_ constants and the even/odd
 * stat button IDs all depend on that array's order.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.core.IronsSpellbooksCompat;
import com.example.enderchestclone.core.RpgItemStats;
import com.example.enderchestclone.registry.ModItems;
import com.example.enderchestclone.registry.ModMenuTypes;

import java.util.function.ObjIntConsumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Spell data lives in the parallel arrays spellIds and spellLevels. The menu-local spellViewSlot
 * picks which entry the spell buttons edit and which entry the spell-related DataSlots report.
 */
public class RpgItemMenu extends AbstractContainerMenu {

    /** Bundles a stat's getter and setter so the slot-sync code and the click handler agree. */
    private record StatField(ToIntFunction<RpgItemStats> getter, ObjIntConsumer<RpgItemStats> setter) {}

    // Order matters: index in this array == stat index for sync slots and click button IDs.
    private static final StatField[] FIXED_STAT_FIELDS = {
            new StatField(s -> s.hpBonus,                       (s, v) -> s.hpBonus = v),
            new StatField(s -> s.hungerBonus,                   (s, v) -> s.hungerBonus = v),
            new StatField(s -> s.armorBonus,                    (s, v) -> s.armorBonus = v),
            new StatField(s -> s.spellDamagePercent,            (s, v) -> s.spellDamagePercent = v),
            new StatField(s -> s.maxManaBonus,                  (s, v) -> s.maxManaBonus = v),
            new StatField(s -> s.manaRegenPercent,              (s, v) -> s.manaRegenPercent = v),
            new StatField(s -> s.cooldownReductionPercent,      (s, v) -> s.cooldownReductionPercent = v),
            new StatField(s -> s.spellResistPercent,            (s, v) -> s.spellResistPercent = v),
            new StatField(s -> s.castTimeReductionPercent,      (s, v) -> s.castTimeReductionPercent = v),
            new StatField(s -> s.summonDamagePercent,           (s, v) -> s.summonDamagePercent = v),
            new StatField(s -> s.energyShieldBonus,             (s, v) -> s.energyShieldBonus = v),
            new StatField(s -> s.energyShieldRegenPercent,      (s, v) -> s.energyShieldRegenPercent = v),
            new StatField(s -> s.energyShieldBreakRecoverPercent, (s, v) -> s.energyShieldBreakRecoverPercent = v),
            new StatField(s -> s.shieldBonus,                   (s, v) -> s.shieldBonus = v),
            new StatField(s -> s.shieldRegenPercent,            (s, v) -> s.shieldRegenPercent = v),
            new StatField(s -> s.shieldBreakRecoverPercent,     (s, v) -> s.shieldBreakRecoverPercent = v),
            new StatField(s -> s.healthRegenFlat,               (s, v) -> s.healthRegenFlat = v),
            new StatField(s -> s.healthRegenPercent,            (s, v) -> s.healthRegenPercent = v),
            new StatField(s -> s.hungerRegenFlat,               (s, v) -> s.hungerRegenFlat = v),
            new StatField(s -> s.hungerRegenPercent,            (s, v) -> s.hungerRegenPercent = v),
            new StatField(s -> s.manaRegenFlat,                 (s, v) -> s.manaRegenFlat = v),
            new StatField(s -> s.manaRegenDirectPercent,        (s, v) -> s.manaRegenDirectPercent = v),
            new StatField(s -> s.fireSpellPowerPercent,         (s, v) -> s.fireSpellPowerPercent = v),
            new StatField(s -> s.fireMagicResistPercent,        (s, v) -> s.fireMagicResistPercent = v),
            new StatField(s -> s.iceSpellPowerPercent,          (s, v) -> s.iceSpellPowerPercent = v),
            new StatField(s -> s.iceMagicResistPercent,         (s, v) -> s.iceMagicResistPercent = v),
            new StatField(s -> s.lightningSpellPowerPercent,    (s, v) -> s.lightningSpellPowerPercent = v),
            new StatField(s -> s.lightningMagicResistPercent,   (s, v) -> s.lightningMagicResistPercent = v),
            new StatField(s -> s.holySpellPowerPercent,         (s, v) -> s.holySpellPowerPercent = v),
            new StatField(s -> s.holyMagicResistPercent,        (s, v) -> s.holyMagicResistPercent = v),
            new StatField(s -> s.enderSpellPowerPercent,        (s, v) -> s.enderSpellPowerPercent = v),
            new StatField(s -> s.enderMagicResistPercent,       (s, v) -> s.enderMagicResistPercent = v),
            new StatField(s -> s.bloodSpellPowerPercent,        (s, v) -> s.bloodSpellPowerPercent = v),
            new StatField(s -> s.bloodMagicResistPercent,       (s, v) -> s.bloodMagicResistPercent = v),
            new StatField(s -> s.evocationSpellPowerPercent,    (s, v) -> s.evocationSpellPowerPercent = v),
            new StatField(s -> s.evocationMagicResistPercent,   (s, v) -> s.evocationMagicResistPercent = v),
            new StatField(s -> s.natureSpellPowerPercent,       (s, v) -> s.natureSpellPowerPercent = v),
            new StatField(s -> s.natureMagicResistPercent,      (s, v) -> s.natureMagicResistPercent = v),
            new StatField(s -> s.eldritchSpellPowerPercent,     (s, v) -> s.eldritchSpellPowerPercent = v),
            new StatField(s -> s.eldritchMagicResistPercent,    (s, v) -> s.eldritchMagicResistPercent = v),
            new StatField(s -> s.flatDamageBonus,               (s, v) -> s.flatDamageBonus = v),
            new StatField(s -> s.fireFlatDamage,                (s, v) -> s.fireFlatDamage = v),
            new StatField(s -> s.iceFlatDamage,                 (s, v) -> s.iceFlatDamage = v),
            new StatField(s -> s.lightningFlatDamage,           (s, v) -> s.lightningFlatDamage = v),
            new StatField(s -> s.holyFlatDamage,                (s, v) -> s.holyFlatDamage = v),
            new StatField(s -> s.enderFlatDamage,               (s, v) -> s.enderFlatDamage = v),
            new StatField(s -> s.bloodFlatDamage,               (s, v) -> s.bloodFlatDamage = v),
            new StatField(s -> s.evocationFlatDamage,           (s, v) -> s.evocationFlatDamage = v),
            new StatField(s -> s.natureFlatDamage,              (s, v) -> s.natureFlatDamage = v),
            new StatField(s -> s.eldritchFlatDamage,            (s, v) -> s.eldritchFlatDamage = v),
            new StatField(s -> s.wardBonus,                     (s, v) -> s.wardBonus = v),
            new StatField(s -> s.wardRegenPercent,              (s, v) -> s.wardRegenPercent = v),
            new StatField(s -> s.wardBreakRecoverPercent,       (s, v) -> s.wardBreakRecoverPercent = v),
            new StatField(s -> s.strengthBonus,                 (s, v) -> s.strengthBonus = v),
            new StatField(s -> s.intelligenceBonus,             (s, v) -> s.intelligenceBonus = v),
            new StatField(s -> s.dexterityBonus,                (s, v) -> s.dexterityBonus = v),
            new StatField(s -> s.flaskMaxCharges,               (s, v) -> s.flaskMaxCharges = v),
            new StatField(s -> s.flaskChargesOnHit,             (s, v) -> s.flaskChargesOnHit = v),
            new StatField(s -> s.flaskChargesOnPlayerHit,       (s, v) -> s.flaskChargesOnPlayerHit = v),
            new StatField(s -> s.flaskChargesOnKill,            (s, v) -> s.flaskChargesOnKill = v),
            new StatField(s -> s.repkitCooldownSeconds,              (s, v) -> s.repkitCooldownSeconds = v),
            new StatField(s -> s.repkitCooldownReduceOnHitTicks,     (s, v) -> s.repkitCooldownReduceOnHitTicks = v),
            new StatField(s -> s.repkitCooldownReduceOnPlayerHitTicks, (s, v) -> s.repkitCooldownReduceOnPlayerHitTicks = v),
            new StatField(s -> s.repkitCooldownReduceOnKillTicks,    (s, v) -> s.repkitCooldownReduceOnKillTicks = v),
            new StatField(s -> s.energyShieldRegenFlat,  (s, v) -> s.energyShieldRegenFlat = v),
            new StatField(s -> s.shieldRegenFlat,        (s, v) -> s.shieldRegenFlat = v),
            new StatField(s -> s.wardRegenFlat,          (s, v) -> s.wardRegenFlat = v),
            new StatField(s -> s.regenDelaySeconds,      (s, v) -> s.regenDelaySeconds = v),
    };

    /** Fixed fields + one generic +/-1 field per modded stat key (TACZ, then AttributesLib). */
    private static final StatField[] STAT_FIELDS = buildStatFields();

    /**
     * Builds the full stat table in three blocks. First come the 68 fixed entries at indices 0 to
     * 67, then one entry per TACZ name, then one per AttributesLib name. Each generated entry
     * reads and writes its own element of taczStatPercent or attributesLibStatPercent. For
     * example, with 3 TACZ names and 2 AttributesLib names the array has 73 entries, with TACZ at
     * 68 to 70 and AttributesLib at 71 and 72.
     */
    private static StatField[] buildStatFields() {
        int taczStart = FIXED_STAT_FIELDS.length;
        int attributesLibStart = taczStart + RpgItemStats.TACZ_STAT_NAMES.length;
        StatField[] fields = new StatField[attributesLibStart + RpgItemStats.ATTRIBUTESLIB_STAT_NAMES.length];
        // Copying the fixed block first keeps indices 0 to 67 equal to STAT_HP through
        // STAT_REGEN_DELAY_SECONDS.
        System.arraycopy(FIXED_STAT_FIELDS, 0, fields, 0, FIXED_STAT_FIELDS.length);
        for (int i = 0; i < RpgItemStats.TACZ_STAT_NAMES.length; i++) {
            // The loop counter is copied into an effectively final local because the lambdas
            // capture it, and each field must keep its own array index.
            int taczIndex = i;
            fields[taczStart + i] = new StatField(
                    s -> s.taczStatPercent[taczIndex],
                    (s, v) -> s.taczStatPercent[taczIndex] = v);
        }
        // Starts at attributesLibStart, right after the last TACZ entry, so the two generated
        // blocks never overlap.
        for (int i = 0; i < RpgItemStats.ATTRIBUTESLIB_STAT_NAMES.length; i++) {
            int attrIndex = i;
            fields[attributesLibStart + i] = new StatField(
                    s -> s.attributesLibStatPercent[attrIndex],
                    (s, v) -> s.attributesLibStatPercent[attrIndex] = v);
        }
        return fields;
    }

    /** Index of the first TACZ stat field within {@link #STAT_FIELDS}. */
    public static int firstTaczStatIndex() { return FIXED_STAT_FIELDS.length; }

    /** Index of the first AttributesLib stat field within {@link #STAT_FIELDS}. */
    public static int firstAttributesLibStatIndex() {
        // Same offset buildStatFields uses for its second loop; the screen side can use it to find
        // where AttributesLib rows begin.
        return FIXED_STAT_FIELDS.length + RpgItemStats.TACZ_STAT_NAMES.length;
    }

    /**
     * Each constant must equal the position of its entry in FIXED_STAT_FIELDS, because getStat and
     * buttonIdForStatDec/Inc take these numbers directly as STAT_FIELDS indices.
     */
    public static final int STAT_HP = 0;
    public static final int STAT_HUNGER = 1;
    public static final int STAT_ARMOR = 2;
    public static final int STAT_SPELL_DAMAGE = 3;
    public static final int STAT_MAX_MANA = 4;
    public static final int STAT_MANA_REGEN = 5;
    public static final int STAT_COOLDOWN_REDUCTION = 6;
    public static final int STAT_SPELL_RESIST = 7;
    public static final int STAT_CAST_TIME_REDUCTION = 8;
    public static final int STAT_SUMMON_DAMAGE = 9;
    public static final int STAT_ENERGY_SHIELD = 10;
    public static final int STAT_ENERGY_SHIELD_REGEN = 11;
    public static final int STAT_ENERGY_SHIELD_BREAK_RECOVER = 12;
    public static final int STAT_SHIELD = 13;
    public static final int STAT_SHIELD_REGEN = 14;
    public static final int STAT_SHIELD_BREAK_RECOVER = 15;
    public static final int STAT_HEALTH_REGEN = 16;
    public static final int STAT_HEALTH_REGEN_PERCENT = 17;
    public static final int STAT_HUNGER_REGEN = 18;
    public static final int STAT_HUNGER_REGEN_PERCENT = 19;
    public static final int STAT_MANA_REGEN_FLAT = 20;
    public static final int STAT_MANA_REGEN_DIRECT_PERCENT = 21;
    public static final int STAT_FIRE_SPELL_POWER = 22;
    public static final int STAT_FIRE_MAGIC_RESIST = 23;
    public static final int STAT_ICE_SPELL_POWER = 24;
    public static final int STAT_ICE_MAGIC_RESIST = 25;
    public static final int STAT_LIGHTNING_SPELL_POWER = 26;
    public static final int STAT_LIGHTNING_MAGIC_RESIST = 27;
    public static final int STAT_HOLY_SPELL_POWER = 28;
    public static final int STAT_HOLY_MAGIC_RESIST = 29;
    public static final int STAT_ENDER_SPELL_POWER = 30;
    public static final int STAT_ENDER_MAGIC_RESIST = 31;
    public static final int STAT_BLOOD_SPELL_POWER = 32;
    public static final int STAT_BLOOD_MAGIC_RESIST = 33;
    public static final int STAT_EVOCATION_SPELL_POWER = 34;
    public static final int STAT_EVOCATION_MAGIC_RESIST = 35;
    public static final int STAT_NATURE_SPELL_POWER = 36;
    public static final int STAT_NATURE_MAGIC_RESIST = 37;
    public static final int STAT_ELDRITCH_SPELL_POWER = 38;
    public static final int STAT_ELDRITCH_MAGIC_RESIST = 39;
    public static final int STAT_FLAT_DAMAGE = 40;
    public static final int STAT_FIRE_FLAT_DAMAGE = 41;
    public static final int STAT_ICE_FLAT_DAMAGE = 42;
    public static final int STAT_LIGHTNING_FLAT_DAMAGE = 43;
    public static final int STAT_HOLY_FLAT_DAMAGE = 44;
    public static final int STAT_ENDER_FLAT_DAMAGE = 45;
    public static final int STAT_BLOOD_FLAT_DAMAGE = 46;
    public static final int STAT_EVOCATION_FLAT_DAMAGE = 47;
    public static final int STAT_NATURE_FLAT_DAMAGE = 48;
    public static final int STAT_ELDRITCH_FLAT_DAMAGE = 49;
    public static final int STAT_WARD = 50;
    public static final int STAT_WARD_REGEN = 51;
    public static final int STAT_WARD_BREAK_RECOVER = 52;
    public static final int STAT_STRENGTH = 53;
    public static final int STAT_INTELLIGENCE = 54;
    public static final int STAT_DEXTERITY = 55;
    public static final int STAT_FLASK_MAX_CHARGES = 56;
    public static final int STAT_FLASK_CHARGES_ON_HIT = 57;
    public static final int STAT_FLASK_CHARGES_ON_PLAYER_HIT = 58;
    public static final int STAT_FLASK_CHARGES_ON_KILL = 59;
    public static final int STAT_REPKIT_COOLDOWN_SECONDS = 60;
    public static final int STAT_REPKIT_REDUCE_ON_HIT = 61;
    public static final int STAT_REPKIT_REDUCE_ON_PLAYER_HIT = 62;
    public static final int STAT_REPKIT_REDUCE_ON_KILL = 63;
    public static final int STAT_ENERGY_SHIELD_REGEN_FLAT = 64;
    public static final int STAT_SHIELD_REGEN_FLAT = 65;
    public static final int STAT_WARD_REGEN_FLAT = 66;
    public static final int STAT_REGEN_DELAY_SECONDS = 67;

    /**
     * The named button IDs are tested in m_6366_ before the stat range 0 to
     * 2×STAT_FIELDS.length−1, so they take precedence over any stat button with the same number.
     */
    private static final int TOGGLE_ACTIVE = 9999;
    private static final int BIND_SPELL_OFFHAND = 300;
    private static final int CLEAR_SPELL = 301;
    private static final int SPELL_LEVEL_DEC = 302;
    private static final int SPELL_LEVEL_INC = 303;
    private static final int TOGGLE_CAST_ON_SHIELD_HIT = 304;
    private static final int TOGGLE_CAST_ON_SHIELD_BREAK = 305;
    private static final int TOGGLE_CAST_ON_ENERGY_SHIELD_HIT = 306;
    private static final int TOGGLE_CAST_ON_ENERGY_SHIELD_BREAK = 307;
    private static final int TOGGLE_CAST_ON_HP_DAMAGE = 308;
    private static final int TOGGLE_CAST_ON_MANA_EMPTY = 309;
    private static final int TOGGLE_CAST_ON_MANA_FULL = 310;
    private static final int TOGGLE_CAST_ON_HUNGER_EMPTY = 311;
    private static final int TOGGLE_CAST_ON_HUNGER_FULL = 312;
    private static final int TOGGLE_CAST_ON_HP_PERCENT = 313;
    private static final int HP_PERCENT_DEC = 314;
    private static final int HP_PERCENT_INC = 315;
    private static final int TOGGLE_CAST_ON_MANA_PERCENT = 316;
    private static final int MANA_PERCENT_DEC = 317;
    private static final int MANA_PERCENT_INC = 318;
    private static final int TOGGLE_CAST_ON_SHIELD_PERCENT = 319;
    private static final int SHIELD_PERCENT_DEC = 320;
    private static final int SHIELD_PERCENT_INC = 321;
    private static final int TOGGLE_CAST_ON_ENERGY_SHIELD_PERCENT = 322;
    private static final int ENERGY_SHIELD_PERCENT_DEC = 323;
    private static final int ENERGY_SHIELD_PERCENT_INC = 324;
    private static final int TRIGGER_COOLDOWN_DEC = 325;
    private static final int TRIGGER_COOLDOWN_INC = 326;
    private static final int CYCLE_ACTIVATION_MODE = 327;
    private static final int TOGGLE_CAST_ON_WEAPON_HIT = 328;
    private static final int CYCLE_SPELL_SLOT = 329;
    private static final int TOGGLE_CAST_ON_VANILLA_SHIELD_BLOCK = 330;
    private static final int TOGGLE_CAST_ON_EQUIP = 331;
    /**
     * The last named ID before TOGGLE_ACTIVE; 300 to 332 form one contiguous block of spell and
     * trigger buttons.
     */
    private static final int TOGGLE_CAST_ON_CRIT = 332;

    /** Activation-mode options, in cycle order; index 0 is the default. */
    private static final String[] ACTIVATION_MODES = {"ALWAYS", "MAIN_HAND", "OFF_HAND"};

    /**
     * Stat buttons move a stat by this amount, and the spell level buttons reuse it as well.
     */
    private static final int STAT_STEP = 1;
    /**
     * Both bound spell levels and +/- level edits are clamped into 1 to 10, so a scroll reporting
     * level 12 is stored as 10.
     */
    private static final int MIN_SPELL_LEVEL = 1;
    private static final int MAX_SPELL_LEVEL = 10;
    /**
     * Threshold buttons move by 5 points inside 0 to 100. For example, 30 goes to 35 on increment,
     * and 100 stays at 100.
     */
    private static final int PERCENT_STEP = 5;
    private static final int COOLDOWN_STEP = 1;
    /**
     * Upper bound of the trigger cooldown, 3600 seconds, applied by clampCooldown.
     */
    private static final int MAX_COOLDOWN_SECONDS = 60 * 60;

    /**
     * Y of the first main-inventory row; the hotbar row is placed at 228 + 54 + 4 = 286.
     * playerInvTop exposes this value so other code can use the same offset.
     */
    private static final int PLAYER_INV_TOP = 228;
    public static int playerInvTop() { return PLAYER_INV_TOP; }

    // Authoritative mode: player or itemHandler non-null; values are read from the real item stack.
    // Read-only mode: both null; relies entirely on the DataSlots synced from the server's copy.
    @Nullable private final Player player;
    /**
     * Used only together with player; if either is null, currentStack falls back to
     * ItemStack.f_41583_.
     */
    @Nullable private final InteractionHand hand;
    /**
     * When set, its slot 0 is the stack being edited, and it takes priority over player and hand
     * in currentStack.
     */
    @Nullable private final ItemStackHandler itemHandler;
    /**
     * Computed once in the constructor. Every DataSlot read, both template methods and m_6366_
     * branch on it.
     */
    private final boolean authoritative;

    /**
     * One slot per STAT_FIELDS entry at the same index, so getStat(i) reports STAT_FIELDS[i].
     */
    private final DataSlot[] statSlots = new DataSlot[STAT_FIELDS.length];
    private final DataSlot activeSlot;
    private final DataSlot hasSpellBoundSlot;
    private final DataSlot spellLevelSlot;
    /**
     * Plain field shared by the menu and several slots. CYCLE_SPELL_SLOT changes it on the editing
     * side, and spellViewSlotSlot's m_6422_ overwrites it on a read-only instance.
     */
    private int spellViewSlot = 0;
    private final DataSlot spellViewSlotSlot;
    private final DataSlot castOnShieldHitSlot;
    private final DataSlot castOnShieldBreakSlot;
    private final DataSlot castOnEnergyShieldHitSlot;
    private final DataSlot castOnEnergyShieldBreakSlot;
    private final DataSlot castOnHpDamageSlot;
    private final DataSlot castOnWeaponHitSlot;
    private final DataSlot castOnVanillaShieldBlockSlot;
    private final DataSlot castOnEquipSlot;
    private final DataSlot castOnCritSlot;
    private final DataSlot castOnManaEmptySlot;
    private final DataSlot castOnManaFullSlot;
    private final DataSlot castOnHungerEmptySlot;
    private final DataSlot castOnHungerFullSlot;
    private final DataSlot castOnHpPercentSlot;
    private final DataSlot hpPercentThresholdSlot;
    private final DataSlot castOnManaPercentSlot;
    private final DataSlot manaPercentThresholdSlot;
    private final DataSlot castOnShieldPercentSlot;
    private final DataSlot shieldPercentThresholdSlot;
    private final DataSlot castOnEnergyShieldPercentSlot;
    private final DataSlot energyShieldPercentThresholdSlot;
    private final DataSlot triggerCooldownSecondsSlot;
    /**
     * Carries an index into ACTIVATION_MODES rather than the mode string, because a DataSlot holds
     * only an int.
     */
    private final DataSlot activationModeSlot;

    /** Held-item variant: reads the item in the given hand directly. */
    public RpgItemMenu(int containerId, @Nullable Player player, @Nullable InteractionHand hand) {
        // Passing a null player leaves both player and itemHandler null, which makes the instance
        // read-only; it then shows only values pushed into its slots.
        this(ModMenuTypes.RPG_ITEM_MENU.get(), containerId, player, hand, null, null);
    }

    /**
     * Item-handler variant: the backing {@link ItemStackHandler} holds ONE item stack, shown as a slot
     * the viewing player can put items into and take out of. The player's own inventory slots are added
     * too when an inventory is given, so items can be moved in from there.
     */
    public RpgItemMenu(MenuType<?> menuType, int containerId, ItemStackHandler itemHandler, @Nullable Inventory playerInventory) {
        // Always authoritative, because itemHandler is non-null. With a null inventory, the menu
        // holds only the single handler slot.
        this(menuType, containerId, null, null, itemHandler, playerInventory);
    }

    private RpgItemMenu(MenuType<?> menuType, int containerId, @Nullable Player player, @Nullable InteractionHand hand,
                        @Nullable ItemStackHandler itemHandler, @Nullable Inventory playerInventory) {
        super(menuType, containerId);
        this.player = player;
        this.hand = hand;
        this.itemHandler = itemHandler;
        // Either source counts, since currentStack can resolve a stack from the handler or from
        // the player's hand.
        this.authoritative = player != null || itemHandler != null;

        // Added before the inventory slots, so when present the handler slot is the menu's slot 0.
        if (itemHandler != null) {
            // Single item-holder slot in the top-left corner.
            this.m_38897_(new SlotItemHandler(itemHandler, 0, 8, 8));
        }
        if (playerInventory != null) {
            int invTop = PLAYER_INV_TOP;
            // Main inventory rows map to inventory indices 9 to 35. For example, row 1 col 2 is
            // index 20, drawn at x = 8 + 36 = 44, y = 228 + 18 = 246.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, invTop + row * 18));
                }
            }
            // Hotbar indices 0 to 8 go in one row 4 pixels below the three main rows.
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(playerInventory, col, 8 + col * 18, invTop + 54 + 4));
            }
        }

        // Stat slots are created first and in STAT_FIELDS order. Both modes run this same
        // constructor, so the slot sequence is identical on each side.
        for (int i = 0; i < STAT_FIELDS.length; i++) {
            final int index = i;
            statSlots[i] = this.m_38895_(new DataSlot() {
                private int cached;

                @Override
                public int m_6501_() {
                    // On the authoritative side the value is read live from the stack on every
                    // call, so edits show up without extra bookkeeping; a read-only instance
                    // returns cached, which starts at 0.
                    return authoritative ? STAT_FIELDS[index].getter().applyAsInt(RpgItemStats.get(currentStack())) : cached;
                }

                @Override
                public void m_6422_(int value) {
                    // Only a read-only instance ever reads cached back; on the authoritative side
                    // the stored value is ignored.
                    this.cached = value;
                }
            });
        }
        // Booleans travel as 1 or 0; see addBooleanSlot.
        activeSlot = this.addBooleanSlot(s -> s.permanentlyActive);
        // Reads and writes spellViewSlot directly, with no cached copy. A value stored through
        // m_6422_ therefore changes which spell entry hasSpellBoundSlot and spellLevelSlot index
        // into.
        spellViewSlotSlot = this.m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                return spellViewSlot;
            }

            @Override
            public void m_6422_(int value) {
                spellViewSlot = value;
            }
        });
        // Reports 1 when the spell ID in the viewed slot is not blank; CLEAR_SPELL stores "",
        // which turns it back to 0.
        hasSpellBoundSlot = this.addBooleanSlot(s -> !s.spellIds[spellViewSlot].isBlank());
        spellLevelSlot = this.m_38895_(new DataSlot() {
            // Starts at MIN_SPELL_LEVEL so a read-only view shows level 1, not 0, before any value
            // arrives.
            private int cached = MIN_SPELL_LEVEL;

            @Override
            public int m_6501_() {
                return authoritative ? RpgItemStats.get(currentStack()).spellLevels[spellViewSlot] : cached;
            }

            @Override
            public void m_6422_(int value) {
                this.cached = value;
            }
        });
        castOnShieldHitSlot = this.addBooleanSlot(s -> s.castOnShieldHit);
        castOnShieldBreakSlot = this.addBooleanSlot(s -> s.castOnShieldBreak);
        castOnEnergyShieldHitSlot = this.addBooleanSlot(s -> s.castOnEnergyShieldHit);
        castOnEnergyShieldBreakSlot = this.addBooleanSlot(s -> s.castOnEnergyShieldBreak);
        castOnHpDamageSlot = this.addBooleanSlot(s -> s.castOnHpDamage);
        castOnWeaponHitSlot = this.addBooleanSlot(s -> s.castOnWeaponHit);
        castOnVanillaShieldBlockSlot = this.addBooleanSlot(s -> s.castOnVanillaShieldBlock);
        castOnEquipSlot = this.addBooleanSlot(s -> s.castOnEquip);
        castOnCritSlot = this.addBooleanSlot(s -> s.castOnCrit);
        castOnManaEmptySlot = this.addBooleanSlot(s -> s.castOnManaEmpty);
        castOnManaFullSlot = this.addBooleanSlot(s -> s.castOnManaFull);
        castOnHungerEmptySlot = this.addBooleanSlot(s -> s.castOnHungerEmpty);
        castOnHungerFullSlot = this.addBooleanSlot(s -> s.castOnHungerFull);
        castOnHpPercentSlot = this.addBooleanSlot(s -> s.castOnHpPercent);
        // A read-only view shows 30 for each threshold until a real value arrives.
        hpPercentThresholdSlot = this.addIntSlot(s -> s.hpPercentThreshold, 30);
        castOnManaPercentSlot = this.addBooleanSlot(s -> s.castOnManaPercent);
        manaPercentThresholdSlot = this.addIntSlot(s -> s.manaPercentThreshold, 30);
        castOnShieldPercentSlot = this.addBooleanSlot(s -> s.castOnShieldPercent);
        shieldPercentThresholdSlot = this.addIntSlot(s -> s.shieldPercentThreshold, 30);
        castOnEnergyShieldPercentSlot = this.addBooleanSlot(s -> s.castOnEnergyShieldPercent);
        energyShieldPercentThresholdSlot = this.addIntSlot(s -> s.energyShieldPercentThreshold, 30);
        triggerCooldownSecondsSlot = this.addIntSlot(s -> s.triggerCooldownSeconds, 0);
        // Maps the stored string through activationModeIndex, so an unknown mode reports 0.
        activationModeSlot = this.addIntSlot(s -> activationModeIndex(s.activationMode), 0);
    }

    /**
     * Linear search over ACTIVATION_MODES; for example, "OFF_HAND" gives 2. A null or unrecognised
     * mode matches nothing and gives 0, i.e. "ALWAYS", because equals on a literal returns false
     * for null.
     */
    private static int activationModeIndex(String mode) {
        for (int i = 0; i < ACTIVATION_MODES.length; i++) {
            if (ACTIVATION_MODES[i].equals(mode)) return i;
        }
        return 0;
    }

    /**
     * Wraps a boolean stat as an int slot: 1 for true and 0 for false when authoritative. A
     * read-only instance starts with cached 0, i.e. false.
     */
    private DataSlot addBooleanSlot(Predicate<RpgItemStats> getter) {
        return this.m_38895_(new DataSlot() {
            private int cached;

            @Override
            public int m_6501_() {
                return authoritative ? (getter.test(RpgItemStats.get(currentStack())) ? 1 : 0) : cached;
            }

            @Override
            public void m_6422_(int value) {
                this.cached = value;
            }
        });
    }

    /**
     * defaultCached is what a read-only instance reports before its first stored value; the
     * authoritative side ignores it and reads the getter live.
     */
    private DataSlot addIntSlot(ToIntFunction<RpgItemStats> getter, int defaultCached) {
        return this.m_38895_(new DataSlot() {
            private int cached = defaultCached;

            @Override
            public int m_6501_() {
                return authoritative ? getter.applyAsInt(RpgItemStats.get(currentStack())) : cached;
            }

            @Override
            public void m_6422_(int value) {
                this.cached = value;
            }
        });
    }

    /**
     * Copies the current stack's stats tag onto a fresh RPG_STAT_TEMPLATE item and gives that item
     * to actingPlayer. It returns false on a read-only instance, when stack.m_41619_() holds, or
     * when the stack has no configured stats.
     */
    public boolean exportTemplate(Player actingPlayer) {
        if (!authoritative) return false;
        ItemStack stack = currentStack();
        if (stack.m_41619_() || !RpgItemStats.hasConfiguredStats(stack)) return false;
        ItemStack template = new ItemStack(ModItems.RPG_STAT_TEMPLATE.get());
        RpgItemStats.copyStatsTag(stack, template);
        // If m_36054_ on actingPlayer.m_150109_() returns false, the template is passed to
        // m_36176_ instead. The method reports true on either path.
        if (!actingPlayer.m_150109_().m_36054_(template)) {
            actingPlayer.m_36176_(template, false);
        }
        return true;
    }

    /**
     * Copies the stats tag from the item actingPlayer holds via m_21206_ onto the current stack.
     * That held item must be an RPG_STAT_TEMPLATE with configured stats, and the current stack
     * must not satisfy m_41619_; otherwise the method returns false with nothing changed.
     */
    public boolean importTemplate(Player actingPlayer) {
        if (!authoritative) return false;
        ItemStack held = actingPlayer.m_21206_();
        if (held.m_41720_() != ModItems.RPG_STAT_TEMPLATE.get() || !RpgItemStats.hasConfiguredStats(held)) return false;
        ItemStack stack = currentStack();
        if (stack.m_41619_()) return false;
        RpgItemStats.copyStatsTag(held, stack);
        // Stores the edited stack back into handler slot 0 so the ItemStackHandler sees the change
        // through setStackInSlot.
        if (itemHandler != null) itemHandler.setStackInSlot(0, stack);
        return true;
    }

    /**
     * The handler stack wins when a handler exists. Otherwise the player's item in hand is used,
     * or ItemStack.f_41583_ when player or hand is null.
     */
    public ItemStack currentStack() {
        if (itemHandler != null) return itemHandler.getStackInSlot(0);
        return (player != null && hand != null) ? player.m_21120_(hand) : ItemStack.f_41583_;
    }

    /**
     * statIndex must be within 0 to STAT_FIELDS.length−1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getStat(int statIndex) { return statSlots[statIndex].m_6501_(); }
    /**
     * Any non-zero slot value counts as true, matching the 1/0 encoding of addBooleanSlot.
     */
    public boolean isPermanentlyActive() { return activeSlot.m_6501_() != 0; }
    public boolean hasSpellBound() { return hasSpellBoundSlot.m_6501_() != 0; }
    /** Index of the spell slot (0..{@link #spellSlotCount()}-1) the Spell panel currently views/binds to. */
    public int getSpellViewSlot() { return spellViewSlotSlot.m_6501_(); }
    /**
     * CYCLE_SPELL_SLOT wraps at this count, so the viewed slot goes 0, 1, 2, 3, 0.
     */
    public static int spellSlotCount() { return 4; }
    /**
     * Level of the spell entry selected by spellViewSlot, not of any fixed entry.
     */
    public int getSpellLevel() { return spellLevelSlot.m_6501_(); }
    public boolean isCastOnShieldHit() { return castOnShieldHitSlot.m_6501_() != 0; }
    public boolean isCastOnShieldBreak() { return castOnShieldBreakSlot.m_6501_() != 0; }
    public boolean isCastOnEnergyShieldHit() { return castOnEnergyShieldHitSlot.m_6501_() != 0; }
    public boolean isCastOnEnergyShieldBreak() { return castOnEnergyShieldBreakSlot.m_6501_() != 0; }
    public boolean isCastOnHpDamage() { return castOnHpDamageSlot.m_6501_() != 0; }
    public boolean isCastOnWeaponHit() { return castOnWeaponHitSlot.m_6501_() != 0; }
    public boolean isCastOnVanillaShieldBlock() { return castOnVanillaShieldBlockSlot.m_6501_() != 0; }
    public boolean isCastOnEquip() { return castOnEquipSlot.m_6501_() != 0; }
    public boolean isCastOnCrit() { return castOnCritSlot.m_6501_() != 0; }
    public boolean isCastOnManaEmpty() { return castOnManaEmptySlot.m_6501_() != 0; }
    public boolean isCastOnManaFull() { return castOnManaFullSlot.m_6501_() != 0; }
    public boolean isCastOnHungerEmpty() { return castOnHungerEmptySlot.m_6501_() != 0; }
    public boolean isCastOnHungerFull() { return castOnHungerFullSlot.m_6501_() != 0; }
    public boolean isCastOnHpPercent() { return castOnHpPercentSlot.m_6501_() != 0; }
    public int getHpPercentThreshold() { return hpPercentThresholdSlot.m_6501_(); }
    public boolean isCastOnManaPercent() { return castOnManaPercentSlot.m_6501_() != 0; }
    public int getManaPercentThreshold() { return manaPercentThresholdSlot.m_6501_(); }
    public boolean isCastOnShieldPercent() { return castOnShieldPercentSlot.m_6501_() != 0; }
    public int getShieldPercentThreshold() { return shieldPercentThresholdSlot.m_6501_(); }
    public boolean isCastOnEnergyShieldPercent() { return castOnEnergyShieldPercentSlot.m_6501_() != 0; }
    public int getEnergyShieldPercentThreshold() { return energyShieldPercentThresholdSlot.m_6501_(); }
    /**
     * Stored in seconds and kept within 0 to MAX_COOLDOWN_SECONDS by the cooldown buttons.
     */
    public int getTriggerCooldownSeconds() { return triggerCooldownSecondsSlot.m_6501_(); }
    /**
     * Turns the synced index back into the mode string. An out-of-range value, for example a
     * cached 5, falls back to "ALWAYS".
     */
    public String getActivationMode() {
        int index = activationModeSlot.m_6501_();
        return (index >= 0 && index < ACTIVATION_MODES.length) ? ACTIVATION_MODES[index] : ACTIVATION_MODES[0];
    }

    /**
     * Null when the menu edits an item-handler stack or was built without a hand.
     */
    @Nullable public InteractionHand getHand() { return hand; }
    /** True when this menu edits the item held in its own item handler rather than a held item. */
    public boolean hasItemEditorSlots() { return itemHandler != null; }

    /**
     * Always true for this menu; nothing in it varies per instance.
     */
    public boolean includeGunStats() { return true; }

    /**
     * Stat buttons come in pairs: stat i decrements on ID 2i and increments on 2i+1. For example,
     * STAT_ARMOR (2) uses IDs 4 and 5.
     */
    public static int buttonIdForStatDec(int statIndex) { return statIndex * 2; }
    public static int buttonIdForStatInc(int statIndex) { return statIndex * 2 + 1; }
    /**
     * Maps to 9999, far above every stat button ID produced by the fixed table.
     */
    public static int buttonIdForToggleActive() { return TOGGLE_ACTIVE; }
    public static int buttonIdForBindSpellOffhand() { return BIND_SPELL_OFFHAND; }
    public static int buttonIdForClearSpell() { return CLEAR_SPELL; }
    public static int buttonIdForSpellLevelDec() { return SPELL_LEVEL_DEC; }
    public static int buttonIdForSpellLevelInc() { return SPELL_LEVEL_INC; }
    public static int buttonIdForCycleSpellSlot() { return CYCLE_SPELL_SLOT; }
    public static int buttonIdForToggleCastOnShieldHit() { return TOGGLE_CAST_ON_SHIELD_HIT; }
    public static int buttonIdForToggleCastOnShieldBreak() { return TOGGLE_CAST_ON_SHIELD_BREAK; }
    public static int buttonIdForToggleCastOnEnergyShieldHit() { return TOGGLE_CAST_ON_ENERGY_SHIELD_HIT; }
    public static int buttonIdForToggleCastOnEnergyShieldBreak() { return TOGGLE_CAST_ON_ENERGY_SHIELD_BREAK; }
    public static int buttonIdForToggleCastOnHpDamage() { return TOGGLE_CAST_ON_HP_DAMAGE; }
    public static int buttonIdForToggleCastOnWeaponHit() { return TOGGLE_CAST_ON_WEAPON_HIT; }
    public static int buttonIdForToggleCastOnVanillaShieldBlock() { return TOGGLE_CAST_ON_VANILLA_SHIELD_BLOCK; }
    public static int buttonIdForToggleCastOnEquip() { return TOGGLE_CAST_ON_EQUIP; }
    public static int buttonIdForToggleCastOnCrit() { return TOGGLE_CAST_ON_CRIT; }
    public static int buttonIdForToggleCastOnManaEmpty() { return TOGGLE_CAST_ON_MANA_EMPTY; }
    public static int buttonIdForToggleCastOnManaFull() { return TOGGLE_CAST_ON_MANA_FULL; }
    public static int buttonIdForToggleCastOnHungerEmpty() { return TOGGLE_CAST_ON_HUNGER_EMPTY; }
    public static int buttonIdForToggleCastOnHungerFull() { return TOGGLE_CAST_ON_HUNGER_FULL; }
    public static int buttonIdForToggleCastOnHpPercent() { return TOGGLE_CAST_ON_HP_PERCENT; }
    public static int buttonIdForHpPercentDec() { return HP_PERCENT_DEC; }
    public static int buttonIdForHpPercentInc() { return HP_PERCENT_INC; }
    public static int buttonIdForToggleCastOnManaPercent() { return TOGGLE_CAST_ON_MANA_PERCENT; }
    public static int buttonIdForManaPercentDec() { return MANA_PERCENT_DEC; }
    public static int buttonIdForManaPercentInc() { return MANA_PERCENT_INC; }
    public static int buttonIdForToggleCastOnShieldPercent() { return TOGGLE_CAST_ON_SHIELD_PERCENT; }
    public static int buttonIdForShieldPercentDec() { return SHIELD_PERCENT_DEC; }
    public static int buttonIdForShieldPercentInc() { return SHIELD_PERCENT_INC; }
    public static int buttonIdForToggleCastOnEnergyShieldPercent() { return TOGGLE_CAST_ON_ENERGY_SHIELD_PERCENT; }
    public static int buttonIdForEnergyShieldPercentDec() { return ENERGY_SHIELD_PERCENT_DEC; }
    public static int buttonIdForEnergyShieldPercentInc() { return ENERGY_SHIELD_PERCENT_INC; }
    public static int buttonIdForTriggerCooldownDec() { return TRIGGER_COOLDOWN_DEC; }
    public static int buttonIdForTriggerCooldownInc() { return TRIGGER_COOLDOWN_INC; }
    public static int buttonIdForCycleActivationMode() { return CYCLE_ACTIVATION_MODE; }

    /**
     * Applies one button press to the current stack's RpgItemStats, then saves it back. It returns
     * true when something was applied. It returns false on a read-only instance, when
     * stack.m_41619_() holds, on a failed bind, or for an ID that matches no button.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        // A read-only instance has no real stack to edit, so every button is ignored there.
        if (!authoritative) return false;

        ItemStack stack = currentStack();
        if (stack.m_41619_()) return false;
        // Every branch below edits this one object, and the single save at the end writes it back.
        RpgItemStats stats = RpgItemStats.get(stack);

        if (id == TOGGLE_ACTIVE) {
            stats.permanentlyActive = !stats.permanentlyActive;
        } else if (id == BIND_SPELL_OFFHAND) {
            // The spell source is the acting player's item from m_21206_, not the stack being
            // edited.
            ItemStack held = player.m_21206_();
            IronsSpellbooksCompat.SpellIdAndLevel bound = IronsSpellbooksCompat.getBoundSpellIdAndLevel(held);
            // No bound spell on that item: the player gets a message and the method returns before
            // saving, so the stack stays unchanged.
            if (bound == null) {
                player.m_213846_(Component.m_237113_("Hold a spell scroll/book with a spell bound to it in your OFFHAND."));
                return false;
            }
            stats.spellIds[spellViewSlot] = bound.spellId();
            // Clamps the level reported by the scroll into 1 to 10; a reported 0 becomes 1.
            stats.spellLevels[spellViewSlot] = Math.max(MIN_SPELL_LEVEL, Math.min(MAX_SPELL_LEVEL, bound.level()));
            // The slot number in the message is shown 1-based, so internal slot 0 appears as slot
            // 1.
            player.m_213846_(Component.m_237113_("Bound spell \"" + bound.spellId() + "\" (level " + stats.spellLevels[spellViewSlot] + ") to slot " + (spellViewSlot + 1) + "."));
        } else if (id == CLEAR_SPELL) {
            // An empty ID is what hasSpellBoundSlot treats as unbound; the stored level is left as
            // it was.
            stats.spellIds[spellViewSlot] = "";
        } else if (id == SPELL_LEVEL_DEC) {
            // Stops at MIN_SPELL_LEVEL, so pressing decrement at level 1 keeps level 1.
            stats.spellLevels[spellViewSlot] = Math.max(MIN_SPELL_LEVEL, stats.spellLevels[spellViewSlot] - STAT_STEP);
        } else if (id == SPELL_LEVEL_INC) {
            stats.spellLevels[spellViewSlot] = Math.min(MAX_SPELL_LEVEL, stats.spellLevels[spellViewSlot] + STAT_STEP);
        } else if (id == CYCLE_SPELL_SLOT) {
            // Changes only the menu's view index, not the item. The path still saves the stack and
            // returns true.
            spellViewSlot = (spellViewSlot + 1) % spellSlotCount();
        } else if (id == TOGGLE_CAST_ON_SHIELD_HIT) {
            stats.castOnShieldHit = !stats.castOnShieldHit;
        } else if (id == TOGGLE_CAST_ON_SHIELD_BREAK) {
            stats.castOnShieldBreak = !stats.castOnShieldBreak;
        } else if (id == TOGGLE_CAST_ON_ENERGY_SHIELD_HIT) {
            stats.castOnEnergyShieldHit = !stats.castOnEnergyShieldHit;
        } else if (id == TOGGLE_CAST_ON_ENERGY_SHIELD_BREAK) {
            stats.castOnEnergyShieldBreak = !stats.castOnEnergyShieldBreak;
        } else if (id == TOGGLE_CAST_ON_HP_DAMAGE) {
            stats.castOnHpDamage = !stats.castOnHpDamage;
        } else if (id == TOGGLE_CAST_ON_WEAPON_HIT) {
            stats.castOnWeaponHit = !stats.castOnWeaponHit;
        } else if (id == TOGGLE_CAST_ON_VANILLA_SHIELD_BLOCK) {
            stats.castOnVanillaShieldBlock = !stats.castOnVanillaShieldBlock;
        } else if (id == TOGGLE_CAST_ON_EQUIP) {
            stats.castOnEquip = !stats.castOnEquip;
        } else if (id == TOGGLE_CAST_ON_CRIT) {
            stats.castOnCrit = !stats.castOnCrit;
        } else if (id == TOGGLE_CAST_ON_MANA_EMPTY) {
            stats.castOnManaEmpty = !stats.castOnManaEmpty;
        } else if (id == TOGGLE_CAST_ON_MANA_FULL) {
            stats.castOnManaFull = !stats.castOnManaFull;
        } else if (id == TOGGLE_CAST_ON_HUNGER_EMPTY) {
            stats.castOnHungerEmpty = !stats.castOnHungerEmpty;
        } else if (id == TOGGLE_CAST_ON_HUNGER_FULL) {
            stats.castOnHungerFull = !stats.castOnHungerFull;
        } else if (id == TOGGLE_CAST_ON_HP_PERCENT) {
            stats.castOnHpPercent = !stats.castOnHpPercent;
        } else if (id == HP_PERCENT_DEC) {
            // For example, 0 − 5 becomes −5, which is clamped back to 0.
            stats.hpPercentThreshold = clampPercent(stats.hpPercentThreshold - PERCENT_STEP);
        } else if (id == HP_PERCENT_INC) {
            stats.hpPercentThreshold = clampPercent(stats.hpPercentThreshold + PERCENT_STEP);
        } else if (id == TOGGLE_CAST_ON_MANA_PERCENT) {
            stats.castOnManaPercent = !stats.castOnManaPercent;
        } else if (id == MANA_PERCENT_DEC) {
            stats.manaPercentThreshold = clampPercent(stats.manaPercentThreshold - PERCENT_STEP);
        } else if (id == MANA_PERCENT_INC) {
            stats.manaPercentThreshold = clampPercent(stats.manaPercentThreshold + PERCENT_STEP);
        } else if (id == TOGGLE_CAST_ON_SHIELD_PERCENT) {
            stats.castOnShieldPercent = !stats.castOnShieldPercent;
        } else if (id == SHIELD_PERCENT_DEC) {
            stats.shieldPercentThreshold = clampPercent(stats.shieldPercentThreshold - PERCENT_STEP);
        } else if (id == SHIELD_PERCENT_INC) {
            stats.shieldPercentThreshold = clampPercent(stats.shieldPercentThreshold + PERCENT_STEP);
        } else if (id == TOGGLE_CAST_ON_ENERGY_SHIELD_PERCENT) {
            stats.castOnEnergyShieldPercent = !stats.castOnEnergyShieldPercent;
        } else if (id == ENERGY_SHIELD_PERCENT_DEC) {
            stats.energyShieldPercentThreshold = clampPercent(stats.energyShieldPercentThreshold - PERCENT_STEP);
        } else if (id == ENERGY_SHIELD_PERCENT_INC) {
            stats.energyShieldPercentThreshold = clampPercent(stats.energyShieldPercentThreshold + PERCENT_STEP);
        } else if (id == TRIGGER_COOLDOWN_DEC) {
            // A cooldown already at 0 stays at 0 after a decrement.
            stats.triggerCooldownSeconds = clampCooldown(stats.triggerCooldownSeconds - COOLDOWN_STEP);
        } else if (id == TRIGGER_COOLDOWN_INC) {
            stats.triggerCooldownSeconds = clampCooldown(stats.triggerCooldownSeconds + COOLDOWN_STEP);
        } else if (id == CYCLE_ACTIVATION_MODE) {
            // Cycles ALWAYS → MAIN_HAND → OFF_HAND → ALWAYS; an unknown stored mode counts as
            // index 0, so the first press gives MAIN_HAND.
            int next = (activationModeIndex(stats.activationMode) + 1) % ACTIVATION_MODES.length;
            stats.activationMode = ACTIVATION_MODES[next];
            // Choosing a hand-bound mode also switches permanentlyActive on; returning to ALWAYS
            // leaves that flag as it was.
            if (next != 0) stats.permanentlyActive = true;
        } else if (id >= 0 && id < STAT_FIELDS.length * 2) {
            // Even IDs decrement, odd IDs increment the stat at id / 2.
            int statIndex = id / 2;
            // For example, id 5 gives statIndex 2 (armor) with increment true, and id 4 gives the
            // same stat with decrement.
            boolean increment = (id % 2) == 1;
            StatField field = STAT_FIELDS[statIndex];
            int current = field.getter().applyAsInt(stats);
            // The new value goes through clamp, so it never leaves RpgItemStats.MIN_STAT to
            // MAX_STAT, even after repeated presses at a bound.
            field.setter().accept(stats, clamp(current + (increment ? STAT_STEP : -STAT_STEP)));
        } else {
            // Unknown IDs, including negative ones and values past the stat range, change nothing
            // and skip the save.
            return false;
        }

        // Reached only by the successful branches; writes the edited stats onto the stack that
        // currentStack returned.
        stats.save(stack);
        // For handler-backed menus the stack is stored back into slot 0, as importTemplate also
        // does.
        if (itemHandler != null) {
            itemHandler.setStackInSlot(0, stack);
        }
        return true;
    }

    /**
     * Bounds every table-driven stat to the range RpgItemStats defines, shared by all STAT_FIELDS
     * entries.
     */
    private static int clamp(int value) {
        return Math.max(RpgItemStats.MIN_STAT, Math.min(RpgItemStats.MAX_STAT, value));
    }

    /**
     * Keeps the four percent thresholds inside 0 to 100.
     */
    private static int clampPercent(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /**
     * Keeps the trigger cooldown inside 0 to 3600 seconds.
     */
    private static int clampCooldown(int value) {
        return Math.max(0, Math.min(MAX_COOLDOWN_SECONDS, value));
    }

    /**
     * Returns ItemStack.f_41583_ for every index and changes no slot.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    /**
     * Returns true for any player in every state of the menu.
     */
    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
