/*
 * Implements a tabbed container menu for a loadout chest. The constructor registers every tab's
 * slots up front in one fixed order: two storage grids, two cell slots, a loadout grid per preset,
 * the classic CS grid, two default pistols, a class slot, the RPG grid, then the player's
 * inventory and hotbar. It records where each group starts so the getters and shift-click can
 * address a group by index. Three synced data values carry the active tab, the selected preset and
 * the classic CS toggle to the client. Screen buttons arrive as numeric ids, which the click
 * handler decodes into tab switches, preset picks, equip actions and pool picks. The static equip
 * methods copy a preset or RPG loadout onto a player's armor, hotbar and, when Curios is loaded,
 * curio slots.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.capability.ClassicCsLoadout;
import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.capability.LoadoutPresetStorage;
import com.example.enderchestclone.capability.RpgLoadoutInventory;
import com.example.enderchestclone.core.ClassPoolSavedData;
import com.example.enderchestclone.core.CoreClass;
import com.example.enderchestclone.core.CoreMatchManager;
import com.example.enderchestclone.core.CoreRpgLoadout;
import com.example.enderchestclone.core.CuriosCompat;
import com.example.enderchestclone.core.RpgLoadoutPoolSavedData;
import com.example.enderchestclone.core.RpgModeState;
import com.example.enderchestclone.core.TaczCompat;
import com.example.enderchestclone.core.WeaponRegistry;
import com.example.enderchestclone.registry.ModMenuTypes;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Every slot index depends on registration order. With the counts shown, storage is 0-26,
 * favorites 27-53, the storage cell is 54, the favorites cell is 55 and the loadout grids start at
 * 56. Preset 2's grid therefore starts at 56 + 2 * 17 = 90.
 */
public class LoadoutChestMenu extends AbstractContainerMenu {
    private static final int CHEST_ROWS = 3;
    private static final int CHEST_COLS = 9;
    /**
     * 3 * 9 = 27 slots in each storage or favorites grid.
     */
    public static final int SLOTS_PER_TAB = CHEST_ROWS * CHEST_COLS;
    /**
     * The constructor rejects a storageHandlers array of any other length.
     */
    public static final int STORAGE_TAB_COUNT = 2;

    // Loadout tab: one slot per LoadoutPreset.Slot (4 weapons, 6 utilities, 3 perks, 4 armor pieces)
    private static final LoadoutPreset.Slot[] LOADOUT_SLOT_ORDER = LoadoutPreset.Slot.values();
    /**
     * Equals 17, because loadoutSlotPosition's exhaustive switch covers exactly 17 constants. Each
     * preset reserves this many consecutive slot indices.
     */
    public static final int LOADOUT_SLOT_COUNT = LOADOUT_SLOT_ORDER.length;

    // Class tab: 1 slot
    public static final int CLASS_SLOT_COUNT = 1;

    // RPG Loadout tab: one slot per RpgLoadoutInventory.Slot
    private static final RpgLoadoutInventory.Slot[] RPG_SLOT_ORDER = RpgLoadoutInventory.Slot.values();
    /**
     * Equals 20, matching the 20 cases in rpgLoadoutSlotPosition.
     */
    public static final int RPG_LOADOUT_SLOT_COUNT = RPG_SLOT_ORDER.length;

    // Classic CS loadout slot count
    private static final ClassicCsLoadout.Slot[] CLASSIC_CS_LOADOUT_SLOT_ORDER = ClassicCsLoadout.Slot.values();
    /**
     * Equals 13, matching the 13 cases in classicCsLoadoutSlotPosition.
     */
    public static final int CLASSIC_CS_LOADOUT_SLOT_COUNT = CLASSIC_CS_LOADOUT_SLOT_ORDER.length;

    /**
     * Tab ids 0-10 double as button ids, because buttonIdForContentTab returns its argument
     * unchanged.
     */
    public static final int TAB_LOADOUT = 0;
    public static final int TAB_STORAGE = 1;
    public static final int TAB_FAVORITES = 2;
    public static final int TAB_CLASS = 3;
    public static final int TAB_RPG_LOADOUT = 4;
    public static final int TAB_HUB = 5;
    public static final int TAB_CLASSIC_CS = 6;
    public static final int TAB_SKILL_TREE = 7;
    public static final int TAB_CS_MATCHMAKING = 8;
    public static final int TAB_QUESTS = 9;
    public static final int TAB_GLOBAL_MAP = 10;
    /**
     * Any button id below this value is taken as a tab switch, so the other button ids must start
     * at 11 or above.
     */
    public static final int CONTENT_TAB_COUNT = 11;

    /**
     * The click handler checks these ranges in a fixed order: 0-10 for tabs, 15 onward for
     * presets, then 20, 21, 100-199 for class picks, 200 and up for RPG picks, then 22. The ranges
     * must not overlap, or an earlier check would capture the id.
     */
    private static final int PRESET_BUTTON_BASE = 15; // buttons 15-19 select preset 0-4
    private static final int EQUIP_BUTTON_ID = 20;
    private static final int RPG_EQUIP_BUTTON_ID = 21;
    private static final int CLASS_PRESET_BUTTON_BASE = 100;
    private static final int RPG_PRESET_BUTTON_BASE = 200;
    private static final int CLASSIC_CS_LOADOUT_TOGGLE_BUTTON_ID = 22;

    /**
     * The slot lambdas read this array on each access rather than capturing one handler. Its
     * length is checked against STORAGE_TAB_COUNT.
     */
    private final IItemHandler[] storageHandlers;       // [0] normal, [1] favorites
    /**
     * Unlike storageHandlers, the length of this array is not checked. The cell slots index it at
     * 0 and 1.
     */
    private final IItemHandler[] cellHandlers;           // [0] normal storage, [1] favorites
    private final LoadoutPresetStorage presetStorage;    // 5 loadout presets
    private final IItemHandler classHandler;             // 1-slot spellbook handler
    private final RpgLoadoutInventory rpgLoadoutInv;     // RPG loadout inventory
    private final ClassicCsLoadout classicCsLoadout;         // 13-slot classic CS loadout
    private final IItemHandler tPistolHandler;           // 1-slot default T pistol
    private final IItemHandler ctPistolHandler;          // 1-slot default CT pistol

    // Synced to client via DataSlot.
    private int activeTab = TAB_LOADOUT;
    /**
     * When set on the Loadout tab, shift-clicks from the inventory go to the classic CS grid
     * instead of the selected preset's grid.
     */
    private boolean showingClassicCsLoadout = false;

    /**
     * Each of these absolute indices into the slot list is fixed once, during construction.
     */
    private final int storageSlotsStart;
    private final int favoritesSlotsStart;
    private final int storageCellSlotIndex;
    private final int favoritesCellSlotIndex;
    private final int loadoutSlotsStart;
    private final int classSlotsStart;
    private final int rpgLoadoutSlotsStart;
    private final int classicCsLoadoutSlotsStart;
    private final int tPistolSlotIndex;
    private final int ctPistolSlotIndex;
    private final int playerInvStart;
    /**
     * Only exposed through getBlockPos. Nothing in this class reads it.
     */
    @Nullable private final BlockPos blockPos;

    public LoadoutChestMenu(int containerId, Inventory playerInventory,
                            IItemHandler[] storageHandlers, IItemHandler[] cellHandlers,
                            LoadoutPresetStorage presetStorage, IItemHandler classHandler,
                            RpgLoadoutInventory rpgLoadoutInv, ClassicCsLoadout classicCsLoadout,
                            IItemHandler tPistolHandler, IItemHandler ctPistolHandler,
                            @Nullable BlockPos blockPos) {
        super((MenuType<?>) ModMenuTypes.LOADOUT_CHEST.get(), containerId);
        this.blockPos = blockPos;

        // Checked before any slot is built, so a wrong array length fails fast instead of failing
        // on the first slot access.
        if (storageHandlers.length != STORAGE_TAB_COUNT) {
            throw new IllegalArgumentException("Expected " + STORAGE_TAB_COUNT
                + " storage handlers, got " + storageHandlers.length);
        }
        this.storageHandlers = storageHandlers;
        this.cellHandlers = cellHandlers;
        this.presetStorage = presetStorage;
        this.classHandler = classHandler;
        this.rpgLoadoutInv = rpgLoadoutInv;
        this.classicCsLoadout = classicCsLoadout;
        this.tPistolHandler = tPistolHandler;
        this.ctPistolHandler = ctPistolHandler;

        // Chest storage slots.
        storageSlotsStart = 0;
        // Fills row by row. For example, row 1, col 2 becomes handler slot 11, drawn at (8 + 36,
        // 18 + 18) = (44, 36).
        int slotIdx = 0;
        for (int row = 0; row < CHEST_ROWS; row++) {
            for (int col = 0; col < CHEST_COLS; col++) {
                m_38897_(new TabWindowSlot(
                    () -> this.storageHandlers[0],
                    slotIdx, 8 + col * 18, 18 + row * 18));
                slotIdx++;
            }
        }

        // Favorites slots.
        favoritesSlotsStart = f_38839_.size();
        slotIdx = 0;
        for (int row = 0; row < CHEST_ROWS; row++) {
            for (int col = 0; col < CHEST_COLS; col++) {
                m_38897_(new TabWindowSlot(
                    () -> this.storageHandlers[1],
                    slotIdx, 8 + col * 18, 18 + row * 18));
                slotIdx++;
            }
        }

        // Storage cell slot.
        storageCellSlotIndex = f_38839_.size();
        // Both cell slots are placed at (190, 40) and read slot 0 of their own handler.
        m_38897_(new TabWindowSlot(() -> this.cellHandlers[0], 0, 190, 40));

        // Favorites cell slot.
        favoritesCellSlotIndex = f_38839_.size();
        m_38897_(new TabWindowSlot(() -> this.cellHandlers[1], 0, 190, 40));

        // Returns true only for a non-empty stack on the server side whose item resolves to a
        // registered weapon. On the client, the player is not a ServerPlayer, so it always returns
        // false.
        Predicate<ItemStack> registeredWeaponGhost = stack -> {
            if (stack.m_41619_()) return false;
            var player = playerInventory.f_35978_;
            if (!(player instanceof ServerPlayer sp)) return false;
            // Weapon lookups always go through the overworld's registry, whichever dimension the
            // player is in.
            var level = sp.m_284548_().m_7654_().m_129783_();
            return WeaponRegistry.get(level).findWeaponForStack(stack) != null;
        };

        // Loadout slots: one grid per preset.
        loadoutSlotsStart = f_38839_.size();
        // Every preset gets its own 17 slots, laid out in LOADOUT_SLOT_ORDER. Each slot reads
        // index 0 of that preset's per-slot handler, and preset is captured per loop iteration.
        for (int presetIndex = 0; presetIndex < LoadoutPresetStorage.PRESET_COUNT; presetIndex++) {
            LoadoutPreset preset = presetStorage.getPreset(presetIndex);
            for (LoadoutPreset.Slot loadoutSlot : LOADOUT_SLOT_ORDER) {
                // For example, UTILITY_3 maps to {2, 1}, which is drawn at (8 + 36, 18 + 18) =
                // (44, 36).
                int[] colRow = loadoutSlotPosition(loadoutSlot);
                m_38897_(new TabWindowSlot(
                    () -> preset.getHandler(loadoutSlot),
                    () -> 0,
                    8 + colRow[0] * 18, 18 + colRow[1] * 18,
                    registeredWeaponGhost));
            }
        }

        // Classic CS loadout slots: 13 slots (6 T, 6 CT, knife)
        classicCsLoadoutSlotsStart = f_38839_.size();
        // Each classic CS slot wraps slot 0 of its own per-slot handler and uses the same
        // registered-weapon predicate as the preset grids.
        for (ClassicCsLoadout.Slot ccsSlot : CLASSIC_CS_LOADOUT_SLOT_ORDER) {
            int[] colRow = classicCsLoadoutSlotPosition(ccsSlot);
            m_38897_(new TabWindowSlot(
                () -> this.classicCsLoadout.getHandler(ccsSlot),
                () -> 0,
                8 + colRow[0] * 18, 18 + colRow[1] * 18,
                registeredWeaponGhost));
        }

        // Classic CS default pistols: T pistol at (8, 18), CT pistol at (44, 18).
        tPistolSlotIndex = f_38839_.size();
        // (8, 18) and (44, 18) are the same positions as classic CS grid cells {0, 0} and {2, 0}.
        m_38897_(new TabWindowSlot(() -> this.tPistolHandler, 0, 8, 18));
        ctPistolSlotIndex = f_38839_.size();
        m_38897_(new TabWindowSlot(() -> this.ctPistolHandler, 0, 44, 18));

        // Class tab slot: position (80, 36)
        classSlotsStart = f_38839_.size();
        // A single slot for the class handler, which selectClassPreset fills from the class pool.
        m_38897_(new TabWindowSlot(() -> this.classHandler, 0, 80, 36));

        // RPG Loadout slots: 7-col × 3-row grid
        // col 0 = Weapon1 / Head / Trinket1
        // col 1 = Weapon2 / Chest / Trinket2
        // col 2 = Weapon3 / Legs / Accessory
        // col 3 = Weapon4 / Feet / Belt
        // col 4 = Melee   / OffHand / Ring
        // col 5 = Grenade  / Artifact / ClassMod
        // col 6 = (empty)  / Relic    / Shield
        rpgLoadoutSlotsStart = f_38839_.size();
        for (RpgLoadoutInventory.Slot rpgSlot : RPG_SLOT_ORDER) {
            int[] colRow = rpgLoadoutSlotPosition(rpgSlot);
            // No predicate is given here, unlike the loadout and classic CS slots.
            m_38897_(new TabWindowSlot(() -> this.rpgLoadoutInv.getHandler(rpgSlot), 0, 8 + colRow[0] * 18, 18 + colRow[1] * 18));
        }

        // Player main inventory (3 rows)
        playerInvStart = f_38839_.size();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 0-8 are the hotbar, so the main grid starts at 9. For example,
                // row 2, col 4 is inventory index 31, drawn at (80, 121).
                m_38897_(new HideableSlot(playerInventory, col + row * 9 + 9,
                    8 + col * 18, 85 + row * 18));
            }
        }

        // Player hotbar (1 row)
        for (int col = 0; col < 9; col++) {
            // The hotbar is registered last, so it ends up at the tail of the slot list.
            m_38897_(new HideableSlot(playerInventory, col, 8 + col * 18, 143));
        }

        // activeTab synced to client.
        m_38895_(new DataSlot() {
            @Override public int m_6501_() { return activeTab; }
            @Override public void m_6422_(int v) { activeTab = v; }
        });
        // selectedPresetIndex synced to client so the screen can highlight the right button.
        m_38895_(new DataSlot() {
            // On the client the setter writes into the client's own presetStorage, so
            // getSelectedPresetIndex and getLoadoutSlots follow the server's choice.
            @Override public int m_6501_() { return presetStorage.getSelectedIndex(); }
            @Override public void m_6422_(int v) { presetStorage.setSelectedIndex(v); }
        });
        // showingClassicCsLoadout synced to client.
        m_38895_(new DataSlot() {
            // The boolean is sent as 1 or 0, and any nonzero value read back counts as true.
            @Override public int m_6501_() { return showingClassicCsLoadout ? 1 : 0; }
            @Override public void m_6422_(int v) { showingClassicCsLoadout = v != 0; }
        });
    }

    // Loadout layout: weapons, utilities and perks on the left, armor in columns 7-8.
    public static int[] loadoutSlotPosition(LoadoutPreset.Slot slot) {
        // Returns {column, row} in 18-pixel grid cells. The switch has no default, so adding a new
        // enum constant will not compile until it is given a position.
        return switch (slot) {
            case PRIMARY    -> new int[]{0, 0};
            case SECONDARY  -> new int[]{1, 0};
            case MELEE      -> new int[]{2, 0};
            case LAUNCHER   -> new int[]{3, 0};
            case UTILITY_1  -> new int[]{0, 1};
            case UTILITY_2  -> new int[]{1, 1};
            case UTILITY_3  -> new int[]{2, 1};
            case UTILITY_4  -> new int[]{3, 1};
            case UTILITY_5  -> new int[]{4, 1};
            case UTILITY_6  -> new int[]{5, 1};
            case PERK_1     -> new int[]{0, 2};
            case PERK_2     -> new int[]{1, 2};
            case PERK_3     -> new int[]{2, 2};
            case HEAD       -> new int[]{7, 0};
            case BODY       -> new int[]{8, 0};
            case LEGS       -> new int[]{7, 1};
            case BOOTS      -> new int[]{8, 1};
        };
    }

    // RPG loadout layout: 7 cols × 3 rows.
    public static int[] rpgLoadoutSlotPosition(RpgLoadoutInventory.Slot slot) {
        // Column 6, row 0 is left unused, so the weapon row holds only six slots.
        return switch (slot) {
            case WEAPON_1   -> new int[]{0, 0};
            case WEAPON_2   -> new int[]{1, 0};
            case WEAPON_3   -> new int[]{2, 0};
            case WEAPON_4   -> new int[]{3, 0};
            case MELEE      -> new int[]{4, 0};
            case GRENADE    -> new int[]{5, 0};
            case HEAD       -> new int[]{0, 1};
            case CHEST      -> new int[]{1, 1};
            case LEGS       -> new int[]{2, 1};
            case FEET       -> new int[]{3, 1};
            case OFFHAND    -> new int[]{4, 1};
            case ARTIFACT   -> new int[]{5, 1};
            case RELIC      -> new int[]{6, 1};
            case TRINKET_1  -> new int[]{0, 2};
            case TRINKET_2  -> new int[]{1, 2};
            case ACCESSORY  -> new int[]{2, 2};
            case BELT       -> new int[]{3, 2};
            case RING       -> new int[]{4, 2};
            case CLASSMOD   -> new int[]{5, 2};
            case SHIELD     -> new int[]{6, 2};
        };
    }

    // Classic CS loadout layout: 6 cols × 3 rows (T on top, CT beneath, knife at bottom).
    public static int[] classicCsLoadoutSlotPosition(ClassicCsLoadout.Slot slot) {
        // T slots fill row 0, CT slots fill row 1 and the knife sits alone at {0, 2}.
        return switch (slot) {
            case T_PRIMARY_1   -> new int[]{0, 0};
            case T_PRIMARY_2   -> new int[]{1, 0};
            case T_PRIMARY_3   -> new int[]{2, 0};
            case T_SECONDARY_1 -> new int[]{3, 0};
            case T_SECONDARY_2 -> new int[]{4, 0};
            case T_MELEE       -> new int[]{5, 0};
            case CT_PRIMARY_1  -> new int[]{0, 1};
            case CT_PRIMARY_2  -> new int[]{1, 1};
            case CT_PRIMARY_3  -> new int[]{2, 1};
            case CT_SECONDARY_1-> new int[]{3, 1};
            case CT_SECONDARY_2-> new int[]{4, 1};
            case CT_MELEE      -> new int[]{5, 1};
            case KNIFE         -> new int[]{0, 2};
        };
    }

    public int getActiveTab() { return activeTab; }

    public int getSelectedPresetIndex() { return presetStorage.getSelectedIndex(); }

    public List<Slot> getStorageSlots() {
        // A live view of the menu's slot list, not a copy.
        return f_38839_.subList(storageSlotsStart, storageSlotsStart + SLOTS_PER_TAB);
    }

    public List<Slot> getFavoritesSlots() {
        return f_38839_.subList(favoritesSlotsStart, favoritesSlotsStart + SLOTS_PER_TAB);
    }

    // The loadout slots for the currently selected preset.
    public List<Slot> getLoadoutSlots() {
        // Follows the synced selected index, so on the client it tracks the preset the server has
        // chosen.
        return getLoadoutSlotsForPreset(presetStorage.getSelectedIndex());
    }

    // The loadout slots of the given preset.
    public List<Slot> getLoadoutSlotsForPreset(int presetIndex) {
        // presetIndex must lie within 0 to PRESET_COUNT - 1. Larger values reach into the classic
        // CS slots or throw from subList.
        int start = loadoutSlotsStart + presetIndex * LOADOUT_SLOT_COUNT;
        return f_38839_.subList(start, start + LOADOUT_SLOT_COUNT);
    }

    // Reads the item in a loadout slot of the selected preset.
    public ItemStack getLoadoutSlotItem(int slotOrdinal) {
        // Reads the preset's handler directly rather than going through a Slot. An out-of-range
        // ordinal yields the empty stack.
        LoadoutPreset.Slot[] values = LoadoutPreset.Slot.values();
        if (slotOrdinal < 0 || slotOrdinal >= values.length) return ItemStack.f_41583_;
        return presetStorage.getSelected().getHandler(values[slotOrdinal]).getStackInSlot(0);
    }

    // Absolute start index of the active loadout grid, accounting for the selected preset.
    private int currentLoadoutSlotsStart() {
        // Worked example: with preset 1 selected, this gives 56 + 17 = 73.
        return loadoutSlotsStart + presetStorage.getSelectedIndex() * LOADOUT_SLOT_COUNT;
    }

    public List<Slot> getClassicCsLoadoutSlots() {
        return f_38839_.subList(classicCsLoadoutSlotsStart, classicCsLoadoutSlotsStart + CLASSIC_CS_LOADOUT_SLOT_COUNT);
    }

    public boolean isShowingClassicCsLoadout() { return showingClassicCsLoadout; }

    public Slot getTPistolSlot() { return f_38839_.get(tPistolSlotIndex); }
    public Slot getCtPistolSlot() { return f_38839_.get(ctPistolSlotIndex); }

    public List<Slot> getClassSlots() {
        return f_38839_.subList(classSlotsStart, classSlotsStart + CLASS_SLOT_COUNT);
    }

    @Nullable public BlockPos getBlockPos() { return blockPos; }

    public Slot getStorageCellSlot() { return f_38839_.get(storageCellSlotIndex); }
    public Slot getFavoritesCellSlot() { return f_38839_.get(favoritesCellSlotIndex); }

    public List<Slot> getRpgLoadoutSlots() {
        return f_38839_.subList(rpgLoadoutSlotsStart, rpgLoadoutSlotsStart + RPG_LOADOUT_SLOT_COUNT);
    }

    public List<Slot> getPlayerInventorySlots() {
        // Covers 36 slots: the 27 main-inventory slots followed by the 9 hotbar slots.
        return f_38839_.subList(playerInvStart, f_38839_.size());
    }

    public static int buttonIdForContentTab(int tabIndex) { return tabIndex; }

    /**
     * For example, preset 3 maps to button id 18.
     */
    public static int buttonIdForPresetSelect(int presetIndex) { return PRESET_BUTTON_BASE + presetIndex; }

    public static int buttonIdForEquip() { return EQUIP_BUTTON_ID; }

    public static int buttonIdForRpgEquip() { return RPG_EQUIP_BUTTON_ID; }

    /**
     * For example, pool entry 5 maps to id 105. Entries from 100 upward would fall into the RPG
     * range.
     */
    public static int buttonIdForClassPresetSelect(int poolIndex) { return CLASS_PRESET_BUTTON_BASE + poolIndex; }

    /**
     * For example, pool entry 5 maps to id 205.
     */
    public static int buttonIdForRpgPresetSelect(int poolIndex) { return RPG_PRESET_BUTTON_BASE + poolIndex; }

    public static int buttonIdForClassicCsLoadoutToggle() { return CLASSIC_CS_LOADOUT_TOGGLE_BUTTON_ID; }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Tab ids are accepted without any check on the player side, so both client and server
        // update activeTab.
        if (id >= 0 && id < CONTENT_TAB_COUNT) {
            activeTab = id;
            return true;
        }
        // Any id from 15 up to 15 + PRESET_COUNT - 1 selects a preset, and the data slot then
        // syncs the choice to the client.
        if (id >= PRESET_BUTTON_BASE && id < PRESET_BUTTON_BASE + LoadoutPresetStorage.PRESET_COUNT) {
            presetStorage.setSelectedIndex(id - PRESET_BUTTON_BASE);
            return true;
        }
        // The equip only happens server-side and during a match. Outside a match, the player only
        // gets a message. Either way the click counts as handled.
        if (id == EQUIP_BUTTON_ID) {
            if (player instanceof ServerPlayer sp) {
                if (CoreMatchManager.isInMatch(sp.m_20148_())) {
                    equipSelectedPreset(player); // immediately sets rpgMode state
                } else {
                    sp.m_213846_(Component.m_237113_(
                            "Loadout saved - you'll spawn with this in your next match."));
                }
            }
            return true;
        }
        if (id == RPG_EQUIP_BUTTON_ID) {
            if (player instanceof ServerPlayer sp) {
                if (CoreMatchManager.isInMatch(sp.m_20148_())) {
                    equipRpgLoadout(player, rpgLoadoutInv); // immediately sets rpgMode state
                    // Pushes the changed slots to the client immediately rather than waiting for
                    // the next tick.
                    m_38946_();
                } else {
                    sp.m_213846_(Component.m_237113_(
                            "You must be in a match to equip your RPG Loadout."));
                }
            }
            return true;
        }
        // Covers ids 100-199. The offset from 100 becomes the class pool index.
        if (id >= CLASS_PRESET_BUTTON_BASE && id < RPG_PRESET_BUTTON_BASE) {
            selectClassPreset(player, id - CLASS_PRESET_BUTTON_BASE);
            return true;
        }
        // Every id from 200 upward is an RPG pool pick, with no upper bound. Id 22 is still
        // reached below, because it is under 100.
        if (id >= RPG_PRESET_BUTTON_BASE) {
            selectRpgPreset(player, id - RPG_PRESET_BUTTON_BASE);
            return true;
        }
        if (id == CLASSIC_CS_LOADOUT_TOGGLE_BUTTON_ID) {
            showingClassicCsLoadout = !showingClassicCsLoadout;
            return true;
        }
        // Ids 11-14, 23-99 and any negative value are left unhandled.
        return false;
    }

    private void selectClassPreset(Player player, int poolIndex) {
        if (!(player instanceof ServerPlayer sp)) return;
        // The slot is overwritten through setStackInSlot, which needs the modifiable interface.
        // Otherwise the pick is silently ignored.
        if (!(classHandler instanceof IItemHandlerModifiable modHandler)) return;
        ClassPoolSavedData poolData = ClassPoolSavedData.get(
            sp.m_284548_().m_7654_().m_129783_());
        List<CoreClass> ordered = poolData.orderedClasses();
        if (poolIndex < 0 || poolIndex >= ordered.size()) return;
        // Copies the pool's spellbook so the class slot never shares a stack with the saved pool
        // data.
        modHandler.setStackInSlot(0, ordered.get(poolIndex).spellbook.m_41777_());
    }

    private void selectRpgPreset(Player player, int poolIndex) {
        if (!(player instanceof ServerPlayer sp)) return;
        RpgLoadoutPoolSavedData poolData = RpgLoadoutPoolSavedData.get(
            sp.m_284548_().m_7654_().m_129783_());
        // The pool index refers to the overworld pool's ordering. An index outside that list does
        // nothing.
        List<CoreRpgLoadout> ordered = poolData.orderedRpgLoadouts();
        if (poolIndex < 0 || poolIndex >= ordered.size()) return;
        // copyInto writes the chosen pool loadout into this menu's RPG inventory, which the RPG
        // grid slots display.
        ordered.get(poolIndex).copyInto(rpgLoadoutInv);
    }

    private void equipSelectedPreset(Player player) {
        // The preset comes from the synced selected index, so it is the preset shown on the
        // Loadout tab.
        equipPreset(player, presetStorage.getSelected());
        m_38946_();
    }

    // Equip a preset for the player: armor into armor slots, carried items into hotbar 0-8.
    // Existing hotbar occupants are returned to the player's inventory (or dropped if full).
    public static void equipPreset(Player player, LoadoutPreset preset) {
        // Clear ALL inventory slots so the player has a completely clean slate.
        player.m_150109_().m_6211_();

        // Armor — written directly to armor slots (not hotbar).
        equipArmorHandler(player, preset.getHandler(LoadoutPreset.Slot.HEAD),  EquipmentSlot.HEAD);
        equipArmorHandler(player, preset.getHandler(LoadoutPreset.Slot.BODY),  EquipmentSlot.CHEST);
        equipArmorHandler(player, preset.getHandler(LoadoutPreset.Slot.LEGS),  EquipmentSlot.LEGS);
        equipArmorHandler(player, preset.getHandler(LoadoutPreset.Slot.BOOTS), EquipmentSlot.FEET);

        // Carried items → hotbar slots 0-8; overflow goes to the inventory or is dropped.
        LoadoutPreset.Slot[] carrySlots = {
            LoadoutPreset.Slot.PRIMARY, LoadoutPreset.Slot.SECONDARY,
            LoadoutPreset.Slot.MELEE,   LoadoutPreset.Slot.LAUNCHER,
            LoadoutPreset.Slot.UTILITY_1, LoadoutPreset.Slot.UTILITY_2, LoadoutPreset.Slot.UTILITY_3,
            LoadoutPreset.Slot.UTILITY_4, LoadoutPreset.Slot.UTILITY_5, LoadoutPreset.Slot.UTILITY_6,
            LoadoutPreset.Slot.PERK_1, LoadoutPreset.Slot.PERK_2, LoadoutPreset.Slot.PERK_3,
        };
        // Non-empty carried slots are packed leftward in carrySlots order. For example, if only
        // PRIMARY and UTILITY_1 hold items, they land in hotbar slots 0 and 1.
        Inventory inv = player.m_150109_();
        int hotbarSlot = 0;
        for (LoadoutPreset.Slot s : carrySlots) {
            // The copy leaves the preset's stored stack untouched when the player later uses or
            // loses the item.
            ItemStack item = preset.getHandler(s).getStackInSlot(0).m_41777_();
            if (item.m_41619_()) continue;
            // Mark the carried stack as a registered weapon.
            item = TaczCompat.markAsRegisteredWeapon(item);
            // Up to 13 carried slots can be filled, so from the tenth non-empty one onward, items
            // go through returnToPlayer.
            if (hotbarSlot < 9) {
                ItemStack existing = inv.m_8020_(hotbarSlot);
                if (!existing.m_41619_()) returnToPlayer(player, existing.m_41777_());
                inv.m_6836_(hotbarSlot, item);
                hotbarSlot++;
            } else {
                returnToPlayer(player, item);
            }
        }

        // Mode state and ammo are only touched for server players. On a client, only the inventory
        // is changed.
        if (player instanceof ServerPlayer sp) {
            // Equipping a preset drops the player out of RPG Mode.
            RpgModeState.setRpgMode(sp.m_20148_(), false);

            // Give ammo for the preset's weapons.
            CoreMatchManager.giveWeaponAmmo(sp, preset);
        }
    }

    // Equip a RPG LoadoutInventory for the player: armor/offhand into armor slots,
    // carried items into hotbar slots.
    public static void equipRpgLoadout(Player player, RpgLoadoutInventory inv) {
        if (player instanceof ServerPlayer sp) {
            // Sets RPG mode before any items move. Unlike equipPreset, this method does not clear
            // the inventory first.
            RpgModeState.setRpgMode(sp.m_20148_(), true);
        }
        // Armor → armor slots
        equipArmorHandler(player, inv.getHandler(RpgLoadoutInventory.Slot.HEAD),    EquipmentSlot.HEAD);
        equipArmorHandler(player, inv.getHandler(RpgLoadoutInventory.Slot.CHEST),   EquipmentSlot.CHEST);
        equipArmorHandler(player, inv.getHandler(RpgLoadoutInventory.Slot.LEGS),    EquipmentSlot.LEGS);
        equipArmorHandler(player, inv.getHandler(RpgLoadoutInventory.Slot.FEET),    EquipmentSlot.FEET);
        // The off-hand item goes to the OFFHAND equipment slot through the same helper as the
        // armor.
        equipArmorHandler(player, inv.getHandler(RpgLoadoutInventory.Slot.OFFHAND), EquipmentSlot.OFFHAND);

        // Curio slots — equip artifact, relic, trinkets, accessory, belt, ring, classmod, shield.
        // Only when Curios is loaded and the player is server-side.
        boolean curiosActive = player instanceof ServerPlayer && CuriosCompat.isLoaded();
        // Curio placement needs a server player and a loaded Curios. Otherwise those nine loadout
        // slots join the hotbar list below.
        if (curiosActive) {
            net.minecraft.server.level.ServerPlayer sp = (net.minecraft.server.level.ServerPlayer) player;
            equipCurioSlot(sp, inv, RpgLoadoutInventory.Slot.ARTIFACT,   "artifact",   0);
            equipCurioSlot(sp, inv, RpgLoadoutInventory.Slot.RELIC,      "relic",      0);
            equipCurioSlot(sp, inv, RpgLoadoutInventory.Slot.TRINKET_1,  "trinket",    0);
            // The two trinket entries share the "trinket" slot id and are told apart by index 0
            // and 1.
            equipCurioSlot(sp, inv, RpgLoadoutInventory.Slot.TRINKET_2,  "trinket",    1);
            equipCurioSlot(sp, inv, RpgLoadoutInventory.Slot.ACCESSORY,  "accessory",  0);
            equipCurioSlot(sp, inv, RpgLoadoutInventory.Slot.BELT,       "belt",       0);
            equipCurioSlot(sp, inv, RpgLoadoutInventory.Slot.RING,       "ring",       0);
            equipCurioSlot(sp, inv, RpgLoadoutInventory.Slot.CLASSMOD,   "classmod",   0);
            equipCurioSlot(sp, inv, RpgLoadoutInventory.Slot.SHIELD,     "shield",     0);
        }

        // When Curios is active, WEAPON_1-4, MELEE, GRENADE go to the hotbar.
        // Otherwise the curio items (artifact/relic/etc.) go to the hotbar as well.
        RpgLoadoutInventory.Slot[] carrySlots = curiosActive ? new RpgLoadoutInventory.Slot[]{
            RpgLoadoutInventory.Slot.WEAPON_1,  RpgLoadoutInventory.Slot.WEAPON_2,
            RpgLoadoutInventory.Slot.WEAPON_3,  RpgLoadoutInventory.Slot.WEAPON_4,
            RpgLoadoutInventory.Slot.MELEE,     RpgLoadoutInventory.Slot.GRENADE,
        } : new RpgLoadoutInventory.Slot[]{
            RpgLoadoutInventory.Slot.WEAPON_1,  RpgLoadoutInventory.Slot.WEAPON_2,
            RpgLoadoutInventory.Slot.WEAPON_3,  RpgLoadoutInventory.Slot.WEAPON_4,
            RpgLoadoutInventory.Slot.MELEE,     RpgLoadoutInventory.Slot.GRENADE,
            RpgLoadoutInventory.Slot.ARTIFACT,  RpgLoadoutInventory.Slot.RELIC,
            RpgLoadoutInventory.Slot.TRINKET_1, RpgLoadoutInventory.Slot.TRINKET_2,
            RpgLoadoutInventory.Slot.ACCESSORY, RpgLoadoutInventory.Slot.BELT,
            RpgLoadoutInventory.Slot.RING,      RpgLoadoutInventory.Slot.CLASSMOD,
            RpgLoadoutInventory.Slot.SHIELD,
        };

        // Carries 6 slots with Curios or 15 without. Without Curios, any non-empty items past the
        // ninth are handed to returnToPlayer.
        Inventory hotbar = player.m_150109_();
        int hotbarSlot = 0;
        for (RpgLoadoutInventory.Slot s : carrySlots) {
            ItemStack item = inv.getHandler(s).getStackInSlot(0).m_41777_();
            if (item.m_41619_()) continue;
            if (hotbarSlot < 9) {
                ItemStack existing = hotbar.m_8020_(hotbarSlot);
                // The item already in the hotbar slot is handed back to the player before being
                // overwritten, so it is not lost.
                if (!existing.m_41619_()) returnToPlayer(player, existing.m_41777_());
                hotbar.m_6836_(hotbarSlot, item);
                hotbarSlot++;
            } else {
                returnToPlayer(player, item);
            }
        }
        // Note: setRpgMode is called at the top of this method.
    }

    // Place an RPG loadout item directly into the named Curios slot.
    private static void equipCurioSlot(
            net.minecraft.server.level.ServerPlayer player,
            RpgLoadoutInventory inv,
            RpgLoadoutInventory.Slot s,
            String curioSlotId,
            int index) {
        // An empty loadout slot leaves the current curio in place, rather than clearing it.
        ItemStack item = inv.getHandler(s).getStackInSlot(0).m_41777_();
        if (item.m_41619_()) return;
        ItemStack existing = CuriosCompat.getCurioSlot(player, curioSlotId, index);
        // The current curio is returned to the player first, then replaced with the copy.
        if (!existing.m_41619_()) returnToPlayer(player, existing.m_41777_());
        CuriosCompat.setCurioSlot(player, curioSlotId, index, item);
    }

    private static void equipArmorHandler(Player player, ItemStackHandler handler, EquipmentSlot armorSlot) {
        // An empty handler leaves the current armor untouched. Otherwise the old piece is returned
        // before the copy is worn.
        ItemStack item = handler.getStackInSlot(0).m_41777_();
        if (item.m_41619_()) return;
        ItemStack existing = player.m_6844_(armorSlot);
        if (!existing.m_41619_()) returnToPlayer(player, existing.m_41777_());
        player.m_8061_(armorSlot, item);
    }

    private static void returnToPlayer(Player player, ItemStack stack) {
        // If the stack cannot be fully stored, the remaining stack is dropped into the world next
        // to the player.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack original = ItemStack.f_41583_;
        Slot sourceSlot = f_38839_.get(index);
        if (sourceSlot == null || !sourceSlot.m_6657_()) return original;
        ItemStack slotStack = sourceSlot.m_7993_();
        original = slotStack.m_41777_();

        boolean isStorageGridSlot = index >= storageSlotsStart
            && index < storageSlotsStart + SLOTS_PER_TAB;
        boolean isFavoritesGridSlot = index >= favoritesSlotsStart
            && index < favoritesSlotsStart + SLOTS_PER_TAB;
        boolean isCellSlot = (index == storageCellSlotIndex) || (index == favoritesCellSlotIndex);
        // Only the selected preset's 17 slots count as loadout slots here.
        boolean isLoadoutGridSlot = index >= currentLoadoutSlotsStart()
            && index < currentLoadoutSlotsStart() + LOADOUT_SLOT_COUNT;
        boolean isClassicCsLoadoutGridSlot = index >= classicCsLoadoutSlotsStart
            && index < classicCsLoadoutSlotsStart + CLASSIC_CS_LOADOUT_SLOT_COUNT;
        boolean isClassGridSlot = index >= classSlotsStart
            && index < classSlotsStart + CLASS_SLOT_COUNT;
        boolean isRpgGridSlot = index >= rpgLoadoutSlotsStart
            && index < rpgLoadoutSlotsStart + RPG_LOADOUT_SLOT_COUNT;

        // Registered weapons in loadout slots are ghost entries; shift-clicking one just clears the slot.
        if ((isLoadoutGridSlot || isClassicCsLoadoutGridSlot) && player instanceof ServerPlayer sp) {
            if (WeaponRegistry.get(
                sp.m_284548_().m_7654_().m_129783_()).findWeaponForStack(slotStack) != null) {
                sourceSlot.m_5852_(ItemStack.f_41583_);
                return ItemStack.f_41583_;
            }
        }

        if (isStorageGridSlot || isFavoritesGridSlot || isCellSlot || isLoadoutGridSlot
                || isClassicCsLoadoutGridSlot || isClassGridSlot || isRpgGridSlot
                || index == tPistolSlotIndex || index == ctPistolSlotIndex) {
            // Menu-side stacks go into the player's slots, filled from the end of the list. Since
            // the hotbar is registered last, it fills first.
            if (!m_38903_(slotStack, playerInvStart, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            int targetStart;
            int targetEnd;
            // Player-side stacks go to the active tab's group. TAB_STORAGE, and any tab not
            // listed, falls back to the storage grid. For example, TAB_LOADOUT with the toggle on
            // sends them to the classic CS grid.
            switch (activeTab) {
                case TAB_LOADOUT -> {
                    if (showingClassicCsLoadout) {
                        targetStart = classicCsLoadoutSlotsStart;
                        targetEnd = classicCsLoadoutSlotsStart + CLASSIC_CS_LOADOUT_SLOT_COUNT;
                    } else {
                        targetStart = currentLoadoutSlotsStart();
                        targetEnd = currentLoadoutSlotsStart() + LOADOUT_SLOT_COUNT;
                    }
                }
                case TAB_FAVORITES -> { targetStart = favoritesSlotsStart; targetEnd = favoritesSlotsStart + SLOTS_PER_TAB; }
                case TAB_CLASS -> { targetStart = classSlotsStart; targetEnd = classSlotsStart + CLASS_SLOT_COUNT; }
                case TAB_RPG_LOADOUT -> { targetStart = rpgLoadoutSlotsStart; targetEnd = rpgLoadoutSlotsStart + RPG_LOADOUT_SLOT_COUNT; }
                default -> { targetStart = storageSlotsStart; targetEnd = storageSlotsStart + SLOTS_PER_TAB; }
            }
            // If nothing could be merged, the result is empty, so the caller stops.
            if (!m_38903_(slotStack, targetStart, targetEnd, false)) {
                return ItemStack.f_41583_;
            }
        }

        // Once the merge has used up slotStack, the slot is set explicitly empty. Otherwise it is
        // only marked changed so the partial count syncs.
        if (slotStack.m_41619_()) {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        } else {
            sourceSlot.m_6654_();
        }
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu always reports itself as valid, so it stays open until the player closes it.
        return true;
    }
}
