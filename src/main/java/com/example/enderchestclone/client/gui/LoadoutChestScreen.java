/*
 * A client screen for a multi-tab loadout chest. It builds its buttons and edit boxes from the
 * screen's own fields and from the static Client*State stores, then reacts to clicks by changing
 * those fields, sending packets to the server, or firing menu button ids through
 * f_91072_.m_105208_. Whenever a view changes, the code calls rebuildAll, which removes every
 * widget and walks one precedence chain: slot picker, attachment picker, ME storage, warp list,
 * play screen, and otherwise the top bar, preset row and active tab or options sub-page. The
 * per-tick method polls the menu's tab, preset and Classic CS flags and the match-status store,
 * and rebuilds when any of them changes. Mouse handlers give HUD modules and layout drags first
 * claim on a click, then loadout-slot shortcuts, then the global-map canvas. The render methods
 * draw panels, slot tiles, text and the player preview around the widgets.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.capability.ClassicCsLoadout;
import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.capability.LoadoutPresetStorage;
import com.example.enderchestclone.capability.RpgLoadoutInventory;
import com.example.enderchestclone.client.ClientAttachmentsState;
import com.example.enderchestclone.client.ClientButtonLayoutState;
import com.example.enderchestclone.client.ClientCellContentsState;
import com.example.enderchestclone.client.ClientClassPoolState;
import com.example.enderchestclone.client.ClientCsMatchmakingState;
import com.example.enderchestclone.client.ClientCustomTabsState;
import com.example.enderchestclone.client.ClientGlobalMapListState;
import com.example.enderchestclone.client.ClientGlobalTogglesState;
import com.example.enderchestclone.client.ClientGuiThemeState;
import com.example.enderchestclone.client.ClientHubOptionsState;
import com.example.enderchestclone.client.ClientHudModuleState;
import com.example.enderchestclone.client.ClientHudTemplateState;
import com.example.enderchestclone.client.ClientLayoutEditState;
import com.example.enderchestclone.client.ClientMapConfigState;
import com.example.enderchestclone.client.ClientMapTeamsState;
import com.example.enderchestclone.client.ClientMatchStatusState;
import com.example.enderchestclone.client.ClientPlayListState;
import com.example.enderchestclone.client.ClientPlayerStatsState;
import com.example.enderchestclone.client.ClientQuestState;
import com.example.enderchestclone.client.ClientRpgLoadoutPoolState;
import com.example.enderchestclone.client.ClientRpgStatsState;
import com.example.enderchestclone.client.ClientShopCatalogState;
import com.example.enderchestclone.client.ClientShopState;
import com.example.enderchestclone.client.ClientSlotPoolsState;
import com.example.enderchestclone.core.Ae2Compat;
import com.example.enderchestclone.core.CoreRank;
import com.example.enderchestclone.core.LoadoutSlotConfigSavedData;
import com.example.enderchestclone.core.ProgressionUtil;
import com.example.enderchestclone.core.TaczCompat;
import com.example.enderchestclone.data.CustomTab;
import com.example.enderchestclone.data.WarpEntry;
import com.example.enderchestclone.menu.HideableSlot;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.menu.TabWindowSlot;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SAddCanvasTabPacket;
import com.example.enderchestclone.network.packets.C2SAddCustomTabPacket;
import com.example.enderchestclone.network.packets.C2SAddTeamPacket;
import com.example.enderchestclone.network.packets.C2SAddWarpPacket;
import com.example.enderchestclone.network.packets.C2SAddWarpTabPacket;
import com.example.enderchestclone.network.packets.C2SBuyItemPacket;
import com.example.enderchestclone.network.packets.C2SClearBombSitesPacket;
import com.example.enderchestclone.network.packets.C2SClearObjectivePointsPacket;
import com.example.enderchestclone.network.packets.C2SCreateMapPacket;
import com.example.enderchestclone.network.packets.C2SCreateRpgLoadoutPresetPacket;
import com.example.enderchestclone.network.packets.C2SDeleteMapPacket;
import com.example.enderchestclone.network.packets.C2SDepositToCellPacket;
import com.example.enderchestclone.network.packets.C2SEjectCellPacket;
import com.example.enderchestclone.network.packets.C2SInstallAttachmentPacket;
import com.example.enderchestclone.network.packets.C2SJoinMatchPacket;
import com.example.enderchestclone.network.packets.C2SLeaveMatchPacket;
import com.example.enderchestclone.network.packets.C2SRemoveCustomTabPacket;
import com.example.enderchestclone.network.packets.C2SRemoveTeamPacket;
import com.example.enderchestclone.network.packets.C2SRemoveWarpPacket;
import com.example.enderchestclone.network.packets.C2SRequestCellContentsPacket;
import com.example.enderchestclone.network.packets.C2SRequestCsMatchmakingPacket;
import com.example.enderchestclone.network.packets.C2SRequestCustomTabsPacket;
import com.example.enderchestclone.network.packets.C2SRequestGlobalMapListPacket;
import com.example.enderchestclone.network.packets.C2SRequestGlobalTogglesPacket;
import com.example.enderchestclone.network.packets.C2SRequestMapConfigsPacket;
import com.example.enderchestclone.network.packets.C2SRequestMapTeamsPacket;
import com.example.enderchestclone.network.packets.C2SRequestPlayListPacket;
import com.example.enderchestclone.network.packets.C2SRequestQuestsPacket;
import com.example.enderchestclone.network.packets.C2SRequestShopCatalogPacket;
import com.example.enderchestclone.network.packets.C2SSelectLoadoutSlotItemPacket;
import com.example.enderchestclone.network.packets.C2SSetGlobalTogglesPacket;
import com.example.enderchestclone.network.packets.C2SSetMapConfigPacket;
import com.example.enderchestclone.network.packets.C2SSetShopPricesPacket;
import com.example.enderchestclone.network.packets.C2SStartGlobalMapButtonPacket;
import com.example.enderchestclone.network.packets.C2SSwitchTeamPacket;
import com.example.enderchestclone.network.packets.C2SUpdateCustomTabPacket;
import com.example.enderchestclone.network.packets.C2SWithdrawFromCellPacket;
import com.example.enderchestclone.network.packets.S2CSyncAttachmentsPacket;
import com.example.enderchestclone.network.packets.S2CSyncCellContentsPacket;
import com.example.enderchestclone.network.packets.S2CSyncCsMatchmakingPacket;
import com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket;
import com.example.enderchestclone.network.packets.S2CSyncMapTeamsPacket;
import com.example.enderchestclone.network.packets.S2CSyncPlayListPacket;
import com.example.enderchestclone.network.packets.S2CSyncQuestsPacket;
import com.example.enderchestclone.network.packets.S2CSyncShopCatalogPacket;
import com.example.enderchestclone.network.packets.S2CSyncShopPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The view is held in plain fields: the show* overlay flags, optionsView and morphCoreView, scroll
 * offsets and pending settings. No handler edits widgets in place; each one changes fields and
 * rebuilds. Any Button or EditBox reference held in a field goes stale at the next rebuild, so
 * code reads typed text back only through the snapshot and restore helpers.
 */
public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    // Layout edit mode: button id and base position per button.
    private final java.util.Map<Button, String> layoutButtonIds = new java.util.HashMap<>();
    /**
     * Keeps each tracked button's position before its saved layout offset is applied.
     * tryStartLayoutDrag uses it as the drag origin, so offsets stay relative to where the code
     * placed the button. buildTopBar, rebuildAll and the init method clear both maps, so they only
     * ever describe the buttons that currently exist.
     */
    private final java.util.Map<Button, int[]> layoutButtonBasePos = new java.util.HashMap<>();

    // Dark slot texture
    private static final ResourceLocation SLOT_TEXTURE =
            new ResourceLocation("enderchestclone", "textures/gui/slot_dark.png");

    // Curio slot icons
    private static final ResourceLocation CURIO_ICON_ARTIFACT =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/artifact.png");
    /**
     * Ghost icons for the RPG loadout slots. curioGhostIconFor picks one by slot, and
     * drawActiveTabSlotTiles draws it only over empty slots.
     */
    private static final ResourceLocation CURIO_ICON_RELIC =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/relic.png");
    private static final ResourceLocation CURIO_ICON_TRINKET =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/trinket.png");
    private static final ResourceLocation CURIO_ICON_ACCESSORY =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/accessory.png");
    private static final ResourceLocation CURIO_ICON_BELT =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/belt.png");
    private static final ResourceLocation CURIO_ICON_RING =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/ring.png");
    private static final ResourceLocation CURIO_ICON_CLASSMOD =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/class_mod.png");
    private static final ResourceLocation CURIO_ICON_SHIELD =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/shield_mod.png");

    // Panel and slot colors
    private static final int PANEL_COLOR_DARK        = 0xFF202020;
    /**
     * Borderlands theme colours in 0xAARRGGBB form. currentPanelColor and drawSlotTile switch
     * between these and the dark values based on ClientGuiThemeState.get().
     */
    private static final int PANEL_COLOR_BORDERLANDS = 0xFF23262B;
    private static final int SLOT_BORDER_BORDERLANDS = 0xFFDCAA1E;
    private static final int SLOT_FILL_BORDERLANDS   = 0xFF3A3E42;

    // Content tab names (11 tabs)
    private static final String[] CONTENT_TAB_NAMES = {
        "Loadout", "Storage", "Favorites", "Class", "RPG Loadout", "Hub", "Classic CS", "Skill Tree", "CS Matchmaking", "Quests", "Global Map"
    };

    // Sizing constants
    private static final int TAB_BAR_HEIGHT    = 20;  // px each tab button occupies
    /**
     * Width used both to size top-bar buttons and to wrap them. buildTopBar fits (maxRowWidth + 3)
     * / 73 buttons per row, so with f_96543_ = 400 the limit is 380 and a row holds 383 / 73 = 5
     * buttons.
     */
    private static final int TAB_BUTTON_WIDTH  = 70;  // px each content tab button
    private static final int BUTTON_GAP        = 3;   // px between consecutive buttons
    private static final int CHEST_ROWS        = 3;   // ender-chest row count

    // Options / category panel row height
    private static final int OPTIONS_PANEL_ROW_HEIGHT = 14;

    // Preset row sizing
    private static final int PRESET_ROW_HEIGHT = 16;
    /**
     * Upper bound on the width of a preset button. buildPresetRow only ever shrinks below 22 px,
     * when the extra CS button has to fit in the row.
     */
    private static final int PRESET_BUTTON_WIDTH = 22;
    private static final int PRESET_BUTTON_GAP = 2;

    // Equip button width.
    private static final int EQUIP_BUTTON_WIDTH = 60;

    // ── In-Q panel state ─────────────────────────────────────────────────────────────────

    /** True while the options panel is shown. */
    private boolean showingOptions = false;
    /** True while the Hub tab's options sub-panel is shown; reset on tab change. */
    private boolean showingHubOptions = false;

    /**
     * One of the overlay flags. In the rebuild chain it ranks below the slot picker, attachment
     * picker, ME storage and warp list, so if one of those is also set, that one is built instead.
     */
    private boolean showingPlayList = false;
    /**
     * Shared by the Play overlay and the CS Matchmaking tab. When non-null, both builders show
     * team selection for this map, and the tick refresh asks for that map's teams instead of the
     * play list.
     */
    @Nullable private String selectedMapForTeams = null;
    private final List<Button> teamSelectButtons = new ArrayList<>();
    /**
     * Counted down once per tick only while the Play overlay is open. When it reaches zero a
     * refresh packet is sent and it is reset to 20, so with the overlay open the list is
     * re-requested about once a second.
     */
    private int playListTicksUntilRefresh = 0;
    private final List<Button> playListButtons = new ArrayList<>();
    private Button playListBackButton;
    /**
     * Row offset into the play list. buildPlayList clamps it to entries.size() - 3 on every build,
     * so a shrinking list never leaves it past the end.
     */
    private int playListScroll = 0;
    private static final int PLAY_LIST_ROW_HEIGHT = 16;
    /**
     * Three rows of 16 px give the 48 px list height that the hard-coded "+ 48 - 12" down-arrow
     * position in buildPlayList relies on.
     */
    private static final int PLAY_LIST_VISIBLE_ROWS = 3;
    private final List<Button> csMatchmakingButtons = new ArrayList<>();
    /**
     * Scroll for the CS Matchmaking list. It uses a literal window of 3 rows rather than
     * PLAY_LIST_VISIBLE_ROWS, with the same clamping rules as the play list.
     */
    private int csMatchmakingScroll = 0;
    /**
     * Makes the init method send its burst of request packets only once for each screen instance.
     * Later calls to the init method on the same instance skip the burst but still rebuild
     * widgets.
     */
    private boolean hasRequestedCustomTabs = false;
    /**
     * The in-match value seen on the last tick. The tick rebuilds when
     * ClientMatchStatusState.isInMatch() differs from it, which adds or removes the "Leave Map"
     * top-bar button.
     */
    private boolean lastKnownInMatch = false;
    /**
     * Starts at 40, so the first periodic match-status request goes out two seconds after opening.
     * The init burst has already sent one immediately.
     */
    private int matchStatusTicksUntilRefresh = 40; // refresh every 2 s
    /**
     * These three snapshots of the menu's state let the tick tell that the tab, preset or Classic
     * CS view changed through the menu, for example after a button id was handled, and then
     * rebuild. They start at -1 and are overwritten by the init method before the first tick.
     */
    private int lastKnownActiveTab  = -1;
    private int lastKnownPreset     = -1;
    private boolean lastKnownShowingClassicCsLoadout = false;

    // Tab navigation buttons
    private final List<Button> topBarButtons = new ArrayList<>();
    // Preset navigation buttons.
    private final List<Button> presetButtons = new ArrayList<>();
    /**
     * Null whenever the Loadout tab is not active, or when it is active in the Classic CS view,
     * because buildPresetRow resets it first and only creates it in the plain loadout case.
     */
    private Button equipButton;

    // Class-preset sub-row buttons
    private final List<Button> classPresetButtons = new ArrayList<>();

    // RPG loadout sub-row buttons
    private final List<Button> rpgPresetButtons = new ArrayList<>();
    /**
     * Created only on the RPG Loadout tab. It is null after every other build of the preset row.
     */
    private Button rpgEquipButton;

    // Options panel state
    private final List<Button> optionsRemoveButtons = new ArrayList<>();
    /**
     * Despite the name, this list collects the Warps, E, Type, Manage Maps and Server Settings
     * buttons of the options main page, not only edit buttons.
     */
    private final List<Button> optionsEditButtons = new ArrayList<>();
    /**
     * Name and command inputs of the options add/edit form. newTabCommandBox is null when a Warp
     * or Canvas tab is being drafted, because only command tabs take a command.
     */
    private net.minecraft.client.gui.components.EditBox newTabNameBox;
    private net.minecraft.client.gui.components.EditBox newTabCommandBox;
    /**
     * Input for the RPG Loadout preset name on the RPG Options page. Its text, focus and cursor
     * carry across rebuilds through EditBoxSnapshot.
     */
    private net.minecraft.client.gui.components.EditBox rpgLoadoutTabNameBox;
    private Button addOrSaveButton;
    private Button cancelEditButton;

    // Edit-mode state: -1 = Add mode, ≥ 0 = editing that index
    private int editingIndex = -1;

    // Tracks which editingIndex the bottom-row boxes were last seeded for.
    private int tabEditSeededFor = -2;

    // Options panel sub-views.
    private enum OptionsView { MAIN, MAPS_LIST, MAP_CONFIG, AMMO_SETTINGS, WARP_TAB_CONFIG, SERVER_SETTINGS, CLASSIC_CS_SETTINGS, SHOP_PRICES, RANK_OPTIONS, CCS_OPTIONS, RPG_OPTIONS, FPS_OPTIONS, MORPH_CORE, TEXT_FONT, ADVANCED_MAP, TEMPLATES }
    /**
     * Chooses which options sub-page buildOptionsPanel builds. onOptionsToggled resets it to MAIN,
     * and each sub-page's back button sets it to the parent page.
     */
    private OptionsView optionsView = OptionsView.MAIN;

    // Maps Settings — currently-configuring map name.
    @Nullable private String configuringMapName = null;
    // Maps Settings MAPS_LIST view
    private final List<Button> mapsListButtons = new ArrayList<>();
    /**
     * Widgets of the map list page. They are recreated on each build; the typed map name is
     * carried over by snapshot.
     */
    private net.minecraft.client.gui.components.EditBox newMapNameBox;
    private Button addMapButton;
    // Maps Settings MAP_CONFIG view
    private final List<Button> mapConfigTeamButtons = new ArrayList<>();
    /**
     * The map settings page creates all of these boxes on every build, even the mode-specific ones
     * it does not add to the screen. onSaveMapConfigPressed returns early if any is null, so this
     * keeps saving possible for every gamemode.
     */
    private net.minecraft.client.gui.components.EditBox mapKillLimitBox;
    private net.minecraft.client.gui.components.EditBox mapTimerBox;
    private net.minecraft.client.gui.components.EditBox mapMinPlayersBox;
    private net.minecraft.client.gui.components.EditBox mapMaxPlayersBox;
    private net.minecraft.client.gui.components.EditBox mapGamemodeBox;
    private net.minecraft.client.gui.components.EditBox newTeamNameBox;
    private Button saveMapConfigButton;
    private Button addTeamButton;
    // Round-system editable fields.
    private net.minecraft.client.gui.components.EditBox mapRoundsToWinBox;
    /**
     * Search and Destroy timing boxes. buildMapConfigPanel only adds them to the screen when the
     * saved map's gamemode is "snd", but their values are always sent on save.
     */
    private net.minecraft.client.gui.components.EditBox mapMaxRoundsBox;
    private net.minecraft.client.gui.components.EditBox mapPlantSecondsBox;
    private net.minecraft.client.gui.components.EditBox mapDefuseSecondsBox;
    private net.minecraft.client.gui.components.EditBox mapBombFuseSecondsBox;
    // Capture time in seconds.
    private net.minecraft.client.gui.components.EditBox mapCaptureSecondsBox;
    // Hardpoint rotation interval.
    private net.minecraft.client.gui.components.EditBox mapHardpointRotationBox;
    // Ammo Boxes pre-equip. Defaults 2/1/2.
    private int pendingPrimaryStacks = 2;
    /**
     * Ammo page values held between clicks. Primary and secondary are counted in stacks and
     * multiplied by AMMO_STACK_SIZE only when saved; the explosive count is sent as is.
     */
    private int pendingSecondaryStacks = 1;
    private int pendingExplosiveCount = 2;
    private boolean pendingInfiniteAmmo = false;
    /**
     * Cleared when the ammo page is opened and set by any stepper or toggle click. While it is
     * false, each build re-seeds the pending ammo values from the synced map config; once true,
     * the user's edits survive rebuilds.
     */
    private boolean ammoBoxesEdited = false;
    /**
     * Conversion factor between the stack counts shown on the ammo page and the raw counts sent to
     * and received from the server. For example, 3 stacks are sent as 192 and a stored 200 reads
     * back as 3.
     */
    private static final int AMMO_STACK_SIZE    = 64;

    // Server Settings tab buttons.
    private final List<Button> serverSettingsButtons = new ArrayList<>();
    // Pending server-settings values.
    private boolean pendingGlobalClassesEnabled   = false;
    /**
     * Settings drafts edited across several options sub-pages. onManageServerSettingsPressed
     * copies them from ClientGlobalTogglesState, and any Save button sends all of them together.
     */
    private boolean pendingGlobalRpgLoadoutEnabled = false;
    private boolean pendingGlobalPerksEnabled = false;
    /**
     * Cycled by onCycleUtilitySlotCountPressed from MIN_UTILITY_SLOTS up to MAX_UTILITY_SLOTS and
     * back. The loadout slot visibility reads the live count from ClientGlobalTogglesState, not
     * this draft.
     */
    private int pendingUtilitySlotCount = 3;
    // Hub / Skill Tree / Classic CS toggles (default OFF).
    private boolean pendingGlobalHubEnabled        = false;
    private boolean pendingGlobalSkillTreeEnabled  = false;
    private boolean pendingGlobalClassicCsEnabled  = false;
    // FPS Mechanics global toggle — default ON.
    private boolean pendingGlobalFpsEnabled        = true;
    // Quests global toggle — default OFF.
    private boolean pendingGlobalQuestsEnabled     = false;
    // Bronze rank — default OFF.
    private boolean pendingGlobalBronzeRankEnabled = false;
    // Rank system global toggle — default ON.
    private boolean pendingGlobalRankEnabled       = true;
    // MorphCore morph block; null = unset.
    @Nullable private String pendingMorphBlockId = null;
    // Text font; null = unset.
    @Nullable private String pendingTextFont = null;
    /**
     * Changed in steps of 10 and clamped to the MIN/MAX_TEXT_SCALE_PERCENT constants. Reset sets
     * it back to 100.
     */
    private int pendingTextScalePercent = 100;
    // User-typed font overriding pendingTextFont.
    @Nullable private net.minecraft.client.gui.components.EditBox textFontCustomBox;
    // Index of the next template to apply on the Templates sub-tab.
    private int templateCycleIndex = 0;
    // Scope saved before entering HUD Options, e.g. "tab:0".
    private String hudScopeBeforeOptions = "tab:0";
    // Text input for naming a saved template.
    @Nullable private net.minecraft.client.gui.components.EditBox templateNameBox;
    // Search query typed into the morph-block picker.
    private String morphBlockSearch = "";
    // EditBox for the search query.
    private net.minecraft.client.gui.components.EditBox morphBlockSearchBox;
    // Current scroll offset (in rows) for the block grid.
    private int morphBlockScroll = 0;
    /**
     * Six rows of 14 px make an 84 px list. The down arrow sits on the last row at listTop + 6 *
     * 14 - 14 = listTop + 70.
     */
    private static final int MORPH_VISIBLE_ROWS = 6;
    private static final int MORPH_ROW_HEIGHT = 14;
    // Buttons built by the block-grid renderer.
    private final List<Button> morphBlockEntryButtons = new ArrayList<>();

    // MorphCore submenu: which picker is active (choice / all / singular).
    private enum MorphCoreView { CHOICE, ALL, SINGULAR }
    /**
     * Which morph sub-page the MORPH_CORE options view builds. onManageMorphCorePressed resets it
     * to CHOICE.
     */
    private MorphCoreView morphCoreView = MorphCoreView.CHOICE;
    /**
     * Kept between 1 and 5. onCycleFlaskTabValuePressed wraps past either end.
     */
    private int pendingFlaskTabValue = 1;
    private boolean pendingGlobalRpgMapEnabled = false;

    // Player preview rotation, pan and zoom.
    private static final float PREVIEW_ROTATE_STEP = 20.0F;
    /**
     * Starting yaw for the preview model. wrapDegrees keeps later values in [0, 360).
     */
    private static final float PREVIEW_YAW_DEFAULT = 180.0F;
    private static final int PREVIEW_PAN_STEP = 8;
    /**
     * Pan and zoom bounds for the preview. Each button click moves by one step and clamps, so the
     * pan offset stays in -40..40 and the scale in 20..90.
     */
    private static final int PREVIEW_PAN_MIN = -40;
    private static final int PREVIEW_PAN_MAX = 40;
    private static final int PREVIEW_ZOOM_STEP = 8;
    private static final int PREVIEW_ZOOM_MIN = 20;
    private static final int PREVIEW_ZOOM_MAX = 90;
    private static final int PREVIEW_ZOOM_DEFAULT = 50;
    private float previewYawDegrees = PREVIEW_YAW_DEFAULT;
    private int previewPanOffsetY = 0;
    private int previewZoomScale = PREVIEW_ZOOM_DEFAULT;
    /**
     * Preview control buttons from the last build. The toggle button hides the others by flipping
     * previewControlsVisible and rebuilding.
     */
    private final List<Button> playerPreviewControlButtons = new ArrayList<>();
    private boolean previewControlsVisible = true;
    @Nullable private Button previewControlsToggleButton;

    // Classic CS settings and shop prices views.
    private final List<Button> classicCsSettingsButtons = new ArrayList<>();
    /**
     * Shop price page state. Price boxes exist only for visible rows, so typed values are mirrored
     * into shopPricesEdits by entry id. That way a value scrolled off screen is still sent by Save
     * All.
     */
    private final List<Button> shopPricesButtons = new ArrayList<>();
    private final List<EditBox> shopPricesBoxes = new ArrayList<>();
    private int shopPricesScroll = 0;
    private final Map<String, String> shopPricesEdits = new HashMap<>();

    /**
     * The kind of tab the add form will create. The Type button cycles it and each reset path sets
     * it back to COMMAND.
     */
    private enum PendingTabType { COMMAND, WARP, CANVAS }
    private PendingTabType pendingTabType = PendingTabType.COMMAND;

    // Warp Tab Config view: -1 = not configuring; ≥ 0 = the tab index being configured.
    private int configuringWarpTabIndex = -1;
    /**
     * Widgets and scroll of the warp tab config page. Four rows of 14 px give the 56 px list
     * height that its layout offsets are based on.
     */
    private final List<Button> warpTabConfigButtons = new ArrayList<>();
    private EditBox newWarpNameBox;
    private EditBox newWarpCommandBox;
    private Button addWarpButton;
    private int warpTabConfigScroll = 0;
    private static final int WARP_TAB_CONFIG_VISIBLE_ROWS = 4;

    // Warp List view
    private boolean showingWarpList = false;
    /**
     * Index into ClientCustomTabsState.getTabs() of the tab whose warp list is open.
     * buildWarpListPanel closes the view if the index is out of range after the list changes.
     */
    private int viewingWarpTabIndex = -1;
    private final List<Button> warpListButtons = new ArrayList<>();
    private int warpListScroll = 0;
    private static final int WARP_LIST_VISIBLE_ROWS = 4;
    private static final int WARP_ROW_HEIGHT = 16;

    // Slot picker view.
    private boolean showingSlotPicker = false;
    /**
     * Loadout slot whose item pool the picker lists, as a LoadoutPreset.Slot ordinal. Six rows of
     * 16 px give the 96 px height used for the down arrow.
     */
    private int pickerSlotOrdinal = -1;
    private final List<Button> slotPickerButtons = new ArrayList<>();
    private int slotPickerScroll = 0;
    private static final int SLOT_PICKER_VISIBLE_ROWS = 6;
    private static final int SLOT_PICKER_ROW_HEIGHT = 16;

    // Attachment picker view.
    private boolean showingAttachmentPicker = false;
    /**
     * The attachment picker works on two levels: with the category null it lists categories,
     * otherwise the attachments in that category.
     */
    private int attachmentPickerSlotOrdinal = -1;
    private final List<Button> attachmentPickerButtons = new ArrayList<>();
    private int attachmentPickerScroll = 0;
    @Nullable private String attachmentPickerCategory = null; // pretty category name
    private static final int ATTACHMENT_PICKER_VISIBLE_ROWS = 6;
    private static final int ATTACHMENT_PICKER_ROW_HEIGHT = 16;

    // ME Storage browse view: a search-filtered, scrollable list of cell contents.
    private boolean showingMeStorage = false;
    /**
     * 0 when the storage tab's cell slot opened the view, 1 when the favorites cell slot did.
     * buildMeStoragePanel closes the view for any other value.
     */
    private int meStorageTabIndex = -1;
    private final List<Button> meStorageButtons = new ArrayList<>();
    private int meStorageScroll = 0;
    private static final int ME_STORAGE_VISIBLE_ROWS = 6;
    private static final int ME_STORAGE_ROW_HEIGHT = 16;
    /**
     * Current filter text, kept outside the EditBox so it outlives rebuilds. It is cleared only
     * when the view is closed.
     */
    private String meStorageSearch = "";
    private net.minecraft.client.gui.components.EditBox meStorageSearchBox;
    private final List<Button> meStorageEntryButtons = new ArrayList<>();
    /**
     * Written by refreshMeStorageEntries and read by the renderer to choose between "Cell is
     * empty." and "No matches.".
     */
    private boolean meStorageListEmpty = true;
    // Entry selected for withdrawal, and the amount to take.
    @Nullable private S2CSyncCellContentsPacket.Entry meStorageWithdrawEntry = null;
    private EditBox meStorageAmountBox;

    // ── Classic CS view ──────────────────────────────────────────────────────────────────
    private final List<Button> classicCsButtons = new ArrayList<>();
    /**
     * Scroll of the Classic CS buy list, clamped to catalog.size() - 6 on each build.
     */
    private int classicCsScroll = 0;
    private static final int CLASSIC_CS_VISIBLE_ROWS = 6;
    private static final int CLASSIC_CS_ROW_HEIGHT = 16;

    // ── Global Map state ─────────────────────────────────────────────────────────────────
    // Pan + zoom are kept across rebuilds so the view isn't reset.
    private final List<Button> globalMapButtons = new ArrayList<>();
    /**
     * Id of the selected map point, or null when none is selected. Selecting a point adds the
     * bottom bar, which also shrinks the canvas height.
     */
    @Nullable private Integer selectedGlobalMapId = null;
    private float globalMapPanX = 0.0F;
    private float globalMapPanY = 0.0F;
    private float globalMapZoom = 1.0F;
    /**
     * globalMapPanning is true between a press on empty canvas and the release. The start mouse
     * and pan values let each drag event recompute pan from the total movement instead of adding
     * per-event deltas.
     */
    private boolean globalMapPanning = false;
    private boolean globalMapDragMoved = false;
    private double globalMapDragStartMouseX;
    private double globalMapDragStartMouseY;
    private float globalMapDragStartPanX;
    private float globalMapDragStartPanY;
    // Margin at the top and bar height at the bottom of the map area.
    private static final int GLOBAL_MAP_TOP_MARGIN = 14;
    /**
     * Height reserved at the bottom of the map area for the name, description and Start/Enter
     * buttons of the selected point.
     */
    private static final int GLOBAL_MAP_BOTTOM_BAR = 26;
    /**
     * Id of the map whose points are shown. globalMapStack holds the ids of the maps above it:
     * Enter pushes the current id and Back pops it, and both reset selection, pan and zoom.
     */
    private String globalMapCurrentId = "";
    private final Deque<String> globalMapStack = new ArrayDeque<>();

    /**
     * Fixes f_97726_ at 176 and f_97727_ at 168 and derives f_97731_ as 168 - 94 = 74. Every
     * guiLeft/guiTop computation in this class reads these values.
     */
    public LoadoutChestScreen(LoadoutChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 168;
        this.f_97731_ = this.f_97727_ - 94;
    }

    /**
     * Called once per screen (re)creation. Builds the widgets for the current view.
     */
    @Override
    protected void m_7856_() {
        // The base initialisation runs first, before the widgets below are added.
        super.m_7856_();

        // One-shot: request custom tab list, match status, toggles and pools from the server.
        if (!hasRequestedCustomTabs) {
            // One burst of requests for all the client stores this screen reads: custom tabs,
            // match status, global toggles, class/RPG/perk/slot pools, player and RPG stats, shop,
            // and attachments. The replies fill the Client*State stores asynchronously, so the
            // first build may still see defaults.
            com.example.enderchestclone.network.ModNetworking.CHANNEL
                    .sendToServer(new com.example.enderchestclone.network.packets.C2SRequestCustomTabsPacket());
            com.example.enderchestclone.network.ModNetworking.CHANNEL
                    .sendToServer(new com.example.enderchestclone.network.packets.C2SRequestMatchStatusPacket());
            com.example.enderchestclone.network.ModNetworking.CHANNEL
                    .sendToServer(new com.example.enderchestclone.network.packets.C2SRequestGlobalTogglesPacket());
            com.example.enderchestclone.network.ModNetworking.CHANNEL
                    .sendToServer(new com.example.enderchestclone.network.packets.C2SRequestClassPoolPacket());
            com.example.enderchestclone.network.ModNetworking.CHANNEL
                    .sendToServer(new com.example.enderchestclone.network.packets.C2SRequestRpgLoadoutPoolPacket());
            com.example.enderchestclone.network.ModNetworking.CHANNEL
                    .sendToServer(new com.example.enderchestclone.network.packets.C2SRequestPerkPoolPacket());
            com.example.enderchestclone.network.ModNetworking.CHANNEL
                    .sendToServer(new com.example.enderchestclone.network.packets.C2SRequestSlotPoolsPacket());
            com.example.enderchestclone.network.ModNetworking.CHANNEL
                    .sendToServer(new com.example.enderchestclone.network.packets.C2SRequestPlayerStatsPacket());
            com.example.enderchestclone.network.ModNetworking.CHANNEL
                    .sendToServer(new com.example.enderchestclone.network.packets.C2SRequestRpgStatsPacket());
            com.example.enderchestclone.network.ModNetworking.CHANNEL
                    .sendToServer(new com.example.enderchestclone.network.packets.C2SRequestShopPacket());
            // Classic CS attachment pool.
            com.example.enderchestclone.network.ModNetworking.CHANNEL
                    .sendToServer(new com.example.enderchestclone.network.packets.C2SRequestAttachmentsPacket());
            hasRequestedCustomTabs = true;
        }

        // Seeding the snapshots here keeps the first tick from seeing a false change and
        // rebuilding everything straight away.
        lastKnownActiveTab  = this.f_97732_.getActiveTab();
        lastKnownPreset     = this.f_97732_.getSelectedPresetIndex();
        lastKnownShowingClassicCsLoadout = this.f_97732_.isShowingClassicCsLoadout();

        // Recompute chest row visibility for the current active tab.
        updateChestSlotVisibility();

        // Clear layout edit state from the previous rebuild.
        layoutButtonIds.clear();
        layoutButtonBasePos.clear();

        // Only the first overlay flag that is set in this order gets built. When any overlay is
        // open the top bar, preset row and tab content are all skipped, so each overlay needs its
        // own back button.
        if (showingSlotPicker) {
            buildSlotPickerPanel();
        } else if (showingAttachmentPicker) {
            buildAttachmentPickerPanel();
        } else if (showingMeStorage) {
            buildMeStoragePanel();
        } else if (showingWarpList) {
            buildWarpListPanel();
        } else if (showingPlayList) {
            buildPlayScreen();
        } else {
            buildTopBar();
            buildPresetRow();
            // The PA/SA buttons sit beside the loadout slots, so they are added only for the
            // Loadout tab with options closed.
            if (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_LOADOUT && !showingOptions) buildLoadoutAttachmentButtons();
            if (showingOptions) {
                buildOptionsPanel();
            } else if (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_CLASSIC_CS) {
                buildClassicCsPanel();
            } else if (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_CS_MATCHMAKING) {
                buildCsMatchmakingScreen();
            } else if (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_HUB) {
                buildHubPanel();
            } else if (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_QUESTS) {
                // The Quests tab adds no widgets; it only asks for the quest list, which
                // renderQuestsPanel draws each frame.
                com.example.enderchestclone.network.ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            } else if (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_GLOBAL_MAP) {
                buildGlobalMapPanel();
            }
        }
        // Layout-edit and preview controls come last, after all panel widgets, in both this method
        // and rebuildAll.
        buildLayoutEditControls();
        buildPlayerPreviewControls();
    }

    /** Shows team selection for the chosen map, otherwise the play list. */
    private void buildPlayScreen() {
        // Picks between team selection for the chosen map and the map list; selectedMapForTeams is
        // the only switch.
        if (selectedMapForTeams != null) {
            buildTeamSelect();
        } else {
            buildPlayList();
        }
    }

    /** Shows team selection for the chosen map, otherwise the CS matchmaking list. */
    private void buildCsMatchmakingScreen() {
        // Same choice as buildPlayScreen but for the CS Matchmaking tab, whose list builder is
        // separate.
        if (selectedMapForTeams != null) {
            buildTeamSelect();
        } else {
            buildCsMatchmakingList();
        }
    }

    /**
     * Per-tick check: if the active tab, preset or Classic CS loadout view changed,
     * rebuild all widgets.
     */
    @Override
    protected void m_181908_() {
        // The base tick runs first. The three comparisons then catch changes that came back
        // through the menu, such as a tab switch made with a menu button id, which is how
        // onContentTabSelected's switch reaches the screen.
        super.m_181908_();
        boolean tabChanged     = this.f_97732_.getActiveTab()          != lastKnownActiveTab;
        boolean presetChanged  = this.f_97732_.getSelectedPresetIndex() != lastKnownPreset;
        boolean ccsLoadoutChanged = this.f_97732_.isShowingClassicCsLoadout() != lastKnownShowingClassicCsLoadout;
        if (tabChanged || presetChanged || ccsLoadoutChanged) {
            lastKnownActiveTab     = this.f_97732_.getActiveTab();
            lastKnownPreset        = this.f_97732_.getSelectedPresetIndex();
            lastKnownShowingClassicCsLoadout = this.f_97732_.isShowingClassicCsLoadout();
            // Reset the Hub options sub-panel whenever the tab changes.
            if (tabChanged) showingHubOptions = false;
            // Snapshots are updated before rebuilding so the next tick does not fire again for the
            // same change.
            rebuildAll();
        }
        // While Play is open, re-request the team list or play list every 20 ticks.
        if (showingPlayList) {
            // Refresh timer for the Play overlay. With a map chosen it polls that map's teams;
            // otherwise it polls the whole play list.
            playListTicksUntilRefresh--;
            if (playListTicksUntilRefresh <= 0) {
                if (selectedMapForTeams != null) {
                    com.example.enderchestclone.network.ModNetworking.CHANNEL.sendToServer(
                            new com.example.enderchestclone.network.packets.C2SRequestMapTeamsPacket(selectedMapForTeams));
                } else {
                    com.example.enderchestclone.network.ModNetworking.CHANNEL.sendToServer(
                            new com.example.enderchestclone.network.packets.C2SRequestPlayListPacket());
                }
                playListTicksUntilRefresh = 20;
            }
        }
        // Re-request match status every 40 ticks; rebuild when the in-match flag changes,
        // unless the play list is open.
        matchStatusTicksUntilRefresh--;
        // Periodic match-status poll, independent of which view is open.
        if (matchStatusTicksUntilRefresh <= 0) {
            com.example.enderchestclone.network.ModNetworking.CHANNEL.sendToServer(
                    new com.example.enderchestclone.network.packets.C2SRequestMatchStatusPacket());
            matchStatusTicksUntilRefresh = 40;
        }
        // A change in the in-match flag rebuilds so the top bar gains or loses "Leave Map". The
        // Play overlay is skipped: it has no top bar, and the next rebuild after it closes picks
        // up the new state.
        if (com.example.enderchestclone.client.ClientMatchStatusState.isInMatch()
                != lastKnownInMatch) {
            lastKnownInMatch = com.example.enderchestclone.client.ClientMatchStatusState.isInMatch();
            // lastKnownInMatch is still updated while the play list is open, so the change is not
            // acted on later.
            if (!showingPlayList) {
                rebuildAll();
            }
        }
    }

    /**
     * Sets the hidden flag of every TabWindowSlot and HideableSlot so that exactly one tab's slots
     * take part. Any open overlay hides all tab slots and the player inventory. The two pistol
     * slots work the other way round: they appear only on the Classic CS settings options page.
     */
    private void updateChestSlotVisibility() {
        boolean optionsOpen = showingOptions;
        // All the non-options overlays hide slots the same way, so they are folded into one flag
        // here.
        boolean playListOpen = showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage;
        int activeTab = f_97732_.getActiveTab();

        boolean storageHidden = optionsOpen || playListOpen || activeTab != LoadoutChestMenu.TAB_STORAGE;
        for (Slot s : f_97732_.getStorageSlots()) if (s instanceof TabWindowSlot t) t.setHidden(storageHidden);

        boolean favoritesHidden = optionsOpen || playListOpen || activeTab != LoadoutChestMenu.TAB_FAVORITES;
        for (Slot s : f_97732_.getFavoritesSlots()) if (s instanceof TabWindowSlot t) t.setHidden(favoritesHidden);

        // Each cell slot follows the visibility of its tab's grid, so the storage cell shows only
        // with the Storage tab and the favorites cell only with Favorites.
        if (f_97732_.getStorageCellSlot() instanceof TabWindowSlot sc) sc.setHidden(storageHidden);
        if (f_97732_.getFavoritesCellSlot() instanceof TabWindowSlot fc) fc.setHidden(favoritesHidden);

        // The normal loadout slots are hidden in the Classic CS view of the Loadout tab; the
        // Classic CS slots below use the opposite condition.
        boolean loadoutTabHidden = optionsOpen || playListOpen || activeTab != LoadoutChestMenu.TAB_LOADOUT || f_97732_.isShowingClassicCsLoadout();
        boolean perksOn = ClientGlobalTogglesState.isPerksEnabled();
        int utilitySlots = ClientGlobalTogglesState.getUtilitySlotCount();
        LoadoutPreset.Slot[] presetSlotOrder = LoadoutPreset.Slot.values();
        int activePreset = f_97732_.getSelectedPresetIndex();
        // Every preset's slots are present in the menu at once. Only the selected preset's slots
        // are shown, so switching presets swaps which slot set is live rather than moving items.
        for (int p = 0; p < LoadoutPresetStorage.PRESET_COUNT; p++) {
            boolean presetHidden = loadoutTabHidden || p != activePreset;
            List<Slot> slots = f_97732_.getLoadoutSlotsForPreset(p);
            for (int i = 0; i < slots.size(); i++) {
                if (!(slots.get(i) instanceof TabWindowSlot ts)) continue;
                // Assumes getLoadoutSlotsForPreset returns slots in LoadoutPreset.Slot declaration
                // order, since the list index is used as the enum ordinal.
                LoadoutPreset.Slot perPresetSlot = presetSlotOrder[i];
                // Slots are also hidden by type: perk slots follow the perks toggle, and utility
                // slots 4 to 6 follow the utility count. With a count of 4, UTILITY_4 shows while
                // UTILITY_5 and UTILITY_6 stay hidden. drawActiveTabSlotTiles repeats this switch
                // so the tiles drawn match.
                boolean slotTypeHidden = switch (perPresetSlot) {
                    case PERK_1, PERK_2, PERK_3 -> !perksOn;
                    case UTILITY_4 -> utilitySlots < 4;
                    case UTILITY_5 -> utilitySlots < 5;
                    case UTILITY_6 -> utilitySlots < 6;
                    default -> false;
                };
                ts.setHidden(presetHidden || slotTypeHidden);
            }
        }

        boolean classicCsLoadoutHidden = optionsOpen || playListOpen || activeTab != LoadoutChestMenu.TAB_LOADOUT || !f_97732_.isShowingClassicCsLoadout();
        for (Slot s : f_97732_.getClassicCsLoadoutSlots()) if (s instanceof TabWindowSlot t) t.setHidden(classicCsLoadoutHidden);

        // Visible only on the CLASSIC_CS_SETTINGS options page, where the background draws two
        // tiles at these positions for the T and CT pistols.
        boolean pistolSlotsHidden = !optionsOpen || optionsView != OptionsView.CLASSIC_CS_SETTINGS;
        if (f_97732_.getTPistolSlot() instanceof TabWindowSlot tp) tp.setHidden(pistolSlotsHidden);
        if (f_97732_.getCtPistolSlot() instanceof TabWindowSlot cp) cp.setHidden(pistolSlotsHidden);

        boolean classHidden = optionsOpen || playListOpen || activeTab != LoadoutChestMenu.TAB_CLASS;
        for (Slot s : f_97732_.getClassSlots()) if (s instanceof TabWindowSlot t) t.setHidden(classHidden);

        boolean rpgLoadoutHidden = optionsOpen || playListOpen || activeTab != LoadoutChestMenu.TAB_RPG_LOADOUT;
        for (Slot s : f_97732_.getRpgLoadoutSlots()) if (s instanceof TabWindowSlot t) t.setHidden(rpgLoadoutHidden);

        // The player inventory is hidden for tabs that draw their own panels: Hub, Classic CS,
        // Skill Tree, Quests, CS Matchmaking and Global Map. The background and labels renderers
        // repeat the same list.
        boolean inventoryHidden = optionsOpen || playListOpen || f_97732_.getActiveTab() == LoadoutChestMenu.TAB_HUB || f_97732_.getActiveTab() == LoadoutChestMenu.TAB_CLASSIC_CS || f_97732_.getActiveTab() == LoadoutChestMenu.TAB_SKILL_TREE || f_97732_.getActiveTab() == LoadoutChestMenu.TAB_QUESTS || f_97732_.getActiveTab() == LoadoutChestMenu.TAB_CS_MATCHMAKING || f_97732_.getActiveTab() == LoadoutChestMenu.TAB_GLOBAL_MAP;
        for (Slot s : f_97732_.getPlayerInventorySlots()) if (s instanceof HideableSlot h) h.setHidden(inventoryHidden);
    }

    /**
     * One top-bar button before layout. id is the key for saved layout offsets, so it must stay
     * stable across rebuilds: content tabs use "tab:<name>" and custom tabs "customtab:<name>".
     */
    private record TopBarEntry(String id, String label, Button.OnPress onPress, boolean active) {}

    /**
     * Layout-drag state. activeDragId is non-null between a left press on a tracked button in edit
     * mode and the release. liveDragOffset is the offset being shown, and dragAccum keeps the
     * fractional pixels not yet applied.
     */
    @Nullable private String activeDragId;
    private int dragBaseX;
    private int dragBaseY;
    private double dragAccumX = 0;
    private double dragAccumY = 0;
    private int liveDragOffsetX;
    private int liveDragOffsetY;
    /**
     * Tells a drag apart from a click. If no whole-pixel move happened before release, m_6348_
     * fires the button's own press instead of saving an offset.
     */
    private boolean layoutDragMoved = false;
    @Nullable private Button exitLayoutEditButton;
    @Nullable private Button resetLayoutButton;

    /**
     * HUD modules rebuilt from ClientHudModuleState for the current scope. hudModuleIds maps each
     * instance to its stored id by identity, because modules are recreated on every rebuild.
     */
    private final List<GuiModule> hudModules = new ArrayList<>();
    private final Map<GuiModule, String> hudModuleIds = new IdentityHashMap<>();
    @Nullable private String activeHudModuleId;
    /**
     * The module being dragged or resized. The live* fields hold its bounds during the gesture,
     * and they are written to ClientHudModuleState only on release.
     */
    private boolean activeHudModuleResizing;
    private int hudModuleDragBaseX;
    private int hudModuleDragBaseY;
    private int hudModuleDragBaseWidth;
    private int hudModuleDragBaseHeight;
    private double hudModuleDragStartMouseX;
    private double hudModuleDragStartMouseY;
    private int hudModuleLiveX;
    private int hudModuleLiveY;
    private int hudModuleLiveWidth;
    private int hudModuleLiveHeight;

    /**
     * Collects the enabled content tabs, custom tabs and fixed actions into TopBarEntry values,
     * then lays them out as wrapped rows stacked upward from just above the panel. Each button is
     * placed at its base position plus any saved layout offset and tracked for layout editing.
     */
    private void buildTopBar() {
        topBarButtons.clear();
        layoutButtonIds.clear();
        // Clearing here as well as in rebuildAll means the top bar starts the tracking maps, and
        // buildPresetRow's buttons are added after it.
        layoutButtonBasePos.clear();
        int guiTop = (f_96544_ - f_97727_) / 2;

        List<CustomTab> customTabs = ClientCustomTabsState.getTabs();
        boolean isOp = ClientCustomTabsState.isOp();
        boolean inMatch = ClientMatchStatusState.isInMatch();

        List<Integer> availableContentTabs = new ArrayList<>();
        // Index i is the position in CONTENT_TAB_NAMES. Storage (1) and Favorites (2) are always
        // offered. Loadout (0) needs FPS or Classic CS on, Classic CS (6) needs an active shop,
        // and each other tab needs its own global toggle.
        for (int i = 0; i < CONTENT_TAB_NAMES.length; i++) {
            if (i == 0 && !ClientGlobalTogglesState.isFpsEnabled() && !ClientGlobalTogglesState.isClassicCsEnabled()) continue;
            if (i == 3 && !ClientGlobalTogglesState.isClassesEnabled()) continue;
            if (i == 4 && !ClientGlobalTogglesState.isRpgLoadoutEnabled()) continue;
            if (i == 5 && !ClientGlobalTogglesState.isHubEnabled()) continue;
            if (i == 7 && !ClientGlobalTogglesState.isSkillTreeEnabled()) continue;
            if (i == 8 && !ClientGlobalTogglesState.isClassicCsEnabled()) continue;
            if (i == 9 && !ClientGlobalTogglesState.isQuestsEnabled()) continue;
            if (i == 10 && !ClientGlobalTogglesState.isRpgMapEnabled()) continue;
            if (i == 6 && !ClientShopState.isActive()) continue;
            availableContentTabs.add(i);
        }

        List<TopBarEntry> entries = new ArrayList<>();
        for (int tabIndex : availableContentTabs) {
            // A content button gets f_93623_ = false only for the tab already shown with options
            // closed. While options are open every tab button stays clickable so the user can
            // leave options through one.
            boolean active = showingOptions || tabIndex != f_97732_.getActiveTab();
            entries.add(new TopBarEntry("tab:" + CONTENT_TAB_NAMES[tabIndex], CONTENT_TAB_NAMES[tabIndex], b -> onContentTabSelected(tabIndex), active));
        }
        for (CustomTab tab : customTabs) {
            // Custom tab buttons are always clickable. Their id uses the tab name, so two tabs
            // with the same name share one saved offset.
            entries.add(new TopBarEntry("customtab:" + tab.name, tab.name, b -> onCustomTabClicked(tab), true));
        }
        // The "+ Add Tab" shortcut appears only for operators in layout edit mode; the Options
        // button appears for operators in any mode.
        if (isOp && ClientLayoutEditState.isActive()) {
            entries.add(new TopBarEntry("addtab", "+ Add Tab", b -> onAddTabShortcutPressed(), true));
        }
        if (isOp) {
            entries.add(new TopBarEntry("options", "Options", b -> onOptionsToggled(), !showingOptions));
        }
        entries.add(new TopBarEntry("play", "Play", b -> onPlayPressed(), true));
        entries.add(new TopBarEntry("theme", "Theme: " + themeLabel(ClientGuiThemeState.get()), b -> onThemeTogglePressed(), true));
        if (inMatch) {
            entries.add(new TopBarEntry("leavemap", "Leave Map", b -> onLeaveMapPressed(), true));
        }

        // Wrapping width. It never falls below one button, and perRow is at least 1, so a very
        // narrow screen gets one button per row rather than none.
        int maxRowWidth = Math.max(TAB_BUTTON_WIDTH, f_96543_ - 20);
        int perRow = Math.max(1, (maxRowWidth + BUTTON_GAP) / (TAB_BUTTON_WIDTH + BUTTON_GAP));
        List<List<TopBarEntry>> rows = new ArrayList<>();
        // subList views are read right away while building and never kept past this method.
        for (int i = 0; i < entries.size(); i += perRow) {
            rows.add(entries.subList(i, Math.min(i + perRow, entries.size())));
        }

        for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
            List<TopBarEntry> row = rows.get(rowIdx);
            // Rows stack upward. Row 0 sits at guiTop - 22, row 1 at guiTop - 44, and so on, so
            // extra rows grow away from the panel.
            int rowY = guiTop - TAB_BAR_HEIGHT - 2 - rowIdx * (TAB_BAR_HEIGHT + 2);
            int rowWidth = row.size() * TAB_BUTTON_WIDTH + (row.size() - 1) * BUTTON_GAP;
            // Each row is placed separately, starting at (f_96543_ - rowWidth) / 2, so a short
            // last row is balanced on its own.
            int x = (f_96543_ - rowWidth) / 2;
            for (TopBarEntry e : row) {
                // The button's actual bounds include the saved offset, but the unshifted x and
                // rowY are what trackLayoutButton records as its base.
                int[] adjusted = layoutPos(e.id(), x, rowY);
                Button btn = ThemedButton.themedBuilder(Component.m_237113_(e.label()), e.onPress())
                    .bounds(adjusted[0], adjusted[1], TAB_BUTTON_WIDTH, TAB_BAR_HEIGHT)
                    .build();
                btn.f_93623_ = e.active();
                topBarButtons.add(btn);
                trackLayoutButton(e.id(), btn, x, rowY);
                this.m_142416_(btn);
                x += TAB_BUTTON_WIDTH + BUTTON_GAP;
            }
        }
    }

    /**
     * Gives the place to draw a tracked button. During a drag of this id it uses the live offset,
     * so a rebuild in mid-drag leaves the button under the cursor; otherwise it uses the saved
     * offset. Base (100, 50) with a saved offset (5, -3) gives (105, 47).
     */
    private int[] layoutPos(String id, int baseX, int baseY) {
        if (id.equals(activeDragId)) return new int[] { baseX + liveDragOffsetX, baseY + liveDragOffsetY };
        return new int[] { baseX + ClientButtonLayoutState.getOffsetX(id), baseY + ClientButtonLayoutState.getOffsetY(id) };
    }

    @Nullable
    private Button findLayoutButtonById(String id) {
        for (Map.Entry<Button, String> e : layoutButtonIds.entrySet()) {
            if (id.equals(e.getValue())) return e.getKey();
        }
        return null;
    }

    /**
     * The base position, not the offset one, is what gets recorded. Saved offsets are relative to
     * this base.
     */
    private void trackLayoutButton(String id, Button btn, int baseX, int baseY) {
        layoutButtonIds.put(btn, id);
        layoutButtonBasePos.put(btn, new int[] { baseX, baseY });
    }

    /**
     * Always rebuilds the HUD modules so they draw outside edit mode too. Only in edit mode does
     * it add the edit toolbar: a row of add and exit buttons, and below it Save, Export, Import
     * and Reset, all placed just above the highest top-bar button.
     */
    private void buildLayoutEditControls() {
        exitLayoutEditButton = null;
        resetLayoutButton = null;
        hudModules.clear();
        hudModuleIds.clear();
        rebuildHudModules();
        if (!ClientLayoutEditState.isActive()) return;

        // topBarTop is the smallest y among the top-bar buttons, so the toolbar clears even a
        // wrapped top bar.
        int topBarTop = f_96544_;
        for (Button tb : topBarButtons) topBarTop = Math.min(topBarTop, tb.m_252907_());
        // With no top bar, which is the case when an overlay is open, the toolbar is anchored at
        // guiTop - 22 as if one row were present.
        if (topBarButtons.isEmpty()) topBarTop = (f_96544_ - f_97727_) / 2 - 20 - 2;

        int row2Y = topBarTop - 4 - 16;
        int row1Y = row2Y - 20;

        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("+ Add Shape"), b -> {
                // New shapes start near the middle of f_96543_ and f_96544_, moved diagonally by
                // the cascade so several new elements do not stack exactly.
                int[] pos = cascadedHudSpawnPosition(f_96543_ / 2 - 40, f_96544_ / 2 - 30);
                ClientHudModuleState.addShape(currentHudScope(), pos[0], pos[1], 80, 60, 0x80FFFFFF, false);
                rebuildAll();
            })
            .style(ThemedButton.ButtonStyle.PRIMARY)
            .bounds(6, row1Y, 100, 16)
            .build());
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("+ Add Text"), b -> {
                int[] pos = cascadedHudSpawnPosition(f_96543_ / 2 - 60, f_96544_ / 2);
                ClientHudModuleState.addText(currentHudScope(), pos[0], pos[1], 120, 20);
                rebuildAll();
            })
            .style(ThemedButton.ButtonStyle.PRIMARY)
            .bounds(110, row1Y, 100, 16)
            .build());
        // Leaving edit mode rebuilds so the toolbar and gear handles go away; the HUD modules
        // themselves stay.
        exitLayoutEditButton = this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Exit Edit Mode"), b -> {
                ClientLayoutEditState.setActive(false);
                rebuildAll();
            })
            .bounds(214, row1Y, 100, 16)
            .style(ThemedButton.ButtonStyle.PRIMARY)
            .build());

        // Save only posts a chat line. Offsets are already stored by
        // ClientButtonLayoutState.setOffset on each drag release, and module bounds by
        // ClientHudModuleState on release.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Save"), b -> onLayoutSavePressed())
            .bounds(6, row2Y, 65, 16)
            .build());
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Export"), b -> onLayoutExportPressed())
            .bounds(6 + 65 + 2, row2Y, 65, 16)
            .build());
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Import"), b -> onLayoutImportPressed())
            .bounds(6 + 65 + 2 + 65 + 2, row2Y, 65, 16)
            .build());

        // Reset wipes every saved button offset and every HUD module, for all scopes, not only the
        // current one.
        resetLayoutButton = this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Reset Layout"), b -> {
                ClientButtonLayoutState.resetAll();
                ClientHudModuleState.clearAll();
                rebuildAll();
            })
            .bounds(6 + 65 + 2 + 65 + 2 + 65 + 4, row2Y, 100, 16)
            .style(ThemedButton.ButtonStyle.DANGER)
            .build());
    }

    /**
     * Guard for the local player needed to post the chat message.
     */
    private void onLayoutSavePressed() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        f_96541_.f_91074_.m_5661_(Component.m_237113_("Layout saved."), false);
    }

    private void onLayoutExportPressed() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        // Exports only the modules of the current scope and copies the encoded text to the
        // clipboard through f_91068_.
        String encoded = ClientHudModuleState.exportScope(currentHudScope());
        f_96541_.f_91068_.m_90911_(encoded);
        int count = ClientHudModuleState.getModules(currentHudScope()).size();
        f_96541_.f_91074_.m_5661_(Component.m_237113_("Exported " + count + " element(s) to clipboard."), false);
    }

    private void onLayoutImportPressed() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        String clipboard = f_96541_.f_91068_.m_90876_();
        // importScope returns a negative count for text it cannot read; the screen then only
        // reports the failure and does not rebuild.
        int imported = ClientHudModuleState.importScope(currentHudScope(), clipboard);
        if (imported < 0) {
            f_96541_.f_91074_.m_5661_(Component.m_237113_("Clipboard doesn't contain a valid layout template."), false);
            return;
        }
        f_96541_.f_91074_.m_5661_(Component.m_237113_("Imported " + imported + " element(s)."), false);
        rebuildAll();
    }

    /**
     * Key under which HUD modules are stored for the visible view. Options takes priority here
     * even though in the build chain the pickers come first. A canvas tab gets its own scope named
     * after the tab, and other warp lists share "warplist". With no overlay the key is "tab:" plus
     * the tab index, for example "tab:3".
     */
    private String currentHudScope() {
        if (showingOptions) return "options";
        if (showingPlayList) return "playlist";
        if (showingWarpList) {
            List<CustomTab> tabs = ClientCustomTabsState.getTabs();
            if (viewingWarpTabIndex >= 0 && viewingWarpTabIndex < tabs.size()
                    && tabs.get(viewingWarpTabIndex).type == CustomTab.Type.CANVAS) {
                return "canvastab:" + tabs.get(viewingWarpTabIndex).name;
            }
            return "warplist";
        }
        if (showingSlotPicker) return "slotpicker";
        if (showingAttachmentPicker) return "attachmentpicker";
        if (showingMeStorage) return "mestorage";
        return "tab:" + f_97732_.getActiveTab();
    }

    /**
     * Moves a new element by 12 px on both axes for each module already in the scope, repeating
     * every 8. With 10 existing modules the offset is (10 % 8) * 12 = 24.
     */
    private int[] cascadedHudSpawnPosition(int baseX, int baseY) {
        int existing = ClientHudModuleState.getModules(currentHudScope()).size();
        int offset = (existing % 8) * 12;
        return new int[] { baseX + offset, baseY + offset };
    }

    /**
     * Turns each stored module entry into a widget. The module being dragged keeps its live
     * bounds, so a rebuild during the gesture does not snap it back to the stored position.
     */
    private void rebuildHudModules() {
        for (ClientHudModuleState.ModuleEntry entry : ClientHudModuleState.getModules(currentHudScope())) {
            boolean isActive = entry.id.equals(activeHudModuleId);
            int x = isActive ? hudModuleLiveX : entry.x;
            int y = isActive ? hudModuleLiveY : entry.y;
            int width = isActive ? hudModuleLiveWidth : entry.width;
            int height = isActive ? hudModuleLiveHeight : entry.height;
            // Exhaustive over the two module types. Text modules also get their stored text and
            // background flag before being listed.
            GuiModule hudModule = switch (entry.type) {
                case SHAPE -> new ShapeModule(x, y, width, height, entry.color, entry.outline);
                case TEXT -> {
                    TextBoxModule box = new TextBoxModule(x, y, width, height);
                    box.setValue(entry.text);
                    box.setTransparentBackground(entry.transparentBackground);
                    yield box;
                }
            };
            hudModules.add(hudModule);
            hudModuleIds.put(hudModule, entry.id);
        }
    }

    /**
     * Lookup by stored id through the identity map; null if the module was deleted or the scope
     * changed.
     */
    @Nullable
    private GuiModule findHudModuleById(String id) {
        for (GuiModule m : hudModules) {
            if (id.equals(hudModuleIds.get(m))) return m;
        }
        return null;
    }

    /**
     * Draws an 8 px gear box in the top-right corner of each tracked button, inset by 1 px.
     * isOverLayoutGearIcon hit-tests the same square, at x = left edge + width - 9.
     */
    private void renderLayoutEditHandles(GuiGraphics gfx) {
        if (!ClientLayoutEditState.isActive()) return;
        for (Button btn : layoutButtonIds.keySet()) {
            int size = 8;
            int x = btn.m_252754_() + btn.m_5711_() - size - 1;
            int y = btn.m_252907_() + 1;
            gfx.m_280509_(x, y, x + size, y + size, 0xAA000000);
            GuiText.drawString(gfx, this.f_96547_, "\u2699", x, y, 0xFFFFFF, false);
        }
    }

    /**
     * Any theme other than BORDERLANDS is labelled "Dark", matching the two colour branches used
     * elsewhere.
     */
    private static String themeLabel(ClientGuiThemeState.Theme theme) {
        return theme == ClientGuiThemeState.Theme.BORDERLANDS ? "Borderlands" : "Dark";
    }

    /**
     * The theme is client state, so cycling it only needs a rebuild for the button label. Colours
     * are read again at render time.
     */
    private void onThemeTogglePressed() {
        ClientGuiThemeState.cycle();
        rebuildAll();
    }

    // Snapshot of an EditBox's content + focus + caret, carried across rebuildAll()'s
    // destroy/recreate of the boxes.
    private record EditBoxSnapshot(String value, boolean focused, int cursor) {

        /**
         * A null box gives an empty, unfocused snapshot, so restoring it onto a new box is
         * harmless on the first build.
         */
        static EditBoxSnapshot of(@Nullable EditBox box) {
            return box == null ? new EditBoxSnapshot("", false, 0)
                    : new EditBoxSnapshot(box.m_94155_(), box.m_93696_(), box.m_94207_());
        }
    }

    /**
     * The server decides the result; the button goes away once the next match-status poll reports
     * the player out of a match.
     */
    private void onLeaveMapPressed() {
        ModNetworking.CHANNEL.sendToServer(new C2SLeaveMatchPacket());
    }

    /**
     * Builds the button row above the panel: presets 1-5, the CS toggle and Equip on tab 0, class
     * presets on tab 3, RPG presets and Equip on tab 4. Nothing while the options, play or warp list is shown.
     */
    private void buildPresetRow() {
        // Every field this method may fill is reset first, so after a build in another tab no
        // stale preset or equip buttons are left referenced.
        presetButtons.clear();
        equipButton = null;
        classPresetButtons.clear();
        rpgPresetButtons.clear();
        rpgEquipButton = null;
        // The fields are cleared before this return, so in these views presetButtons and the
        // class/RPG lists are empty, and equipButton and rpgEquipButton are null.
        if (showingOptions || showingPlayList || showingWarpList) {
            return;
        }
        // The preset row sits at guiTop - 2, overlapping the top of the panel region.
        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        // Just above the panel's top edge.
        int rowY = guiTop - 2;
        int activeTab = this.f_97732_.getActiveTab();

        if (activeTab == LoadoutChestMenu.TAB_LOADOUT) {
            final int presetCount = LoadoutPresetStorage.PRESET_COUNT;
            // In the Classic CS view all preset buttons stay enabled and Equip is hidden.
            boolean showingCcs = this.f_97732_.isShowingClassicCsLoadout();
            // With Classic CS on, a "CS" button joins the row to flip to/from the Classic CS
            // loadout; the active view's button is the one disabled.
            boolean ccsEnabled = ClientGlobalTogglesState.isClassicCsEnabled();
            // With five presets, as the doc describes, and Classic CS on: availableWidth = 176 -
            // 60 - 4 = 112, so each of the six buttons is min(22, (112 - 5 * 2) / 6) = 17 px wide.
            int buttonWidth = PRESET_BUTTON_WIDTH;
            if (ccsEnabled && !showingCcs) {
                // Only ever shrink, never grow past 22px, so the extra CS button fits beside Equip.
                int totalButtons = presetCount + 1;
                int availableWidth = this.f_97726_ - EQUIP_BUTTON_WIDTH - 4;
                buttonWidth = Math.min(PRESET_BUTTON_WIDTH, (availableWidth - (totalButtons - 1) * PRESET_BUTTON_GAP) / totalButtons);
            }
            int x = guiLeft;
            for (int i = 0; i < presetCount; i++) {
                final int presetIndex = i;
                String id = "preset:" + (i + 1);
                int[] pos = this.layoutPos(id, x, rowY);
                Button button = ThemedButton.themedBuilder(Component.m_237113_(Integer.toString(i + 1)),
                        btn -> onPresetSelected(presetIndex)).bounds(pos[0], pos[1], buttonWidth, PRESET_ROW_HEIGHT).build();
                // In the Classic CS view all number buttons get f_93623_ = true, since pressing
                // one leaves that view. Otherwise only the selected preset's button is false.
                button.f_93623_ = showingCcs || presetIndex != this.f_97732_.getSelectedPresetIndex();
                this.presetButtons.add(button);
                this.trackLayoutButton(id, button, x, rowY);
                this.m_142416_(button);
                x += buttonWidth + PRESET_BUTTON_GAP;
            }
            // The CS button takes the same width as the preset buttons and follows them, tracked
            // under the fixed id "preset:cs".
            if (ccsEnabled) {
                int[] ccsPos = this.layoutPos("preset:cs", x, rowY);
                Button ccsButton = ThemedButton.themedBuilder(Component.m_237113_("CS"),
                        btn -> onClassicCsLoadoutTogglePressed()).bounds(ccsPos[0], ccsPos[1], buttonWidth, PRESET_ROW_HEIGHT).build();
                // The CS button has f_93623_ = false while its view is shown; the way back is a
                // numbered preset button.
                ccsButton.f_93623_ = !showingCcs;
                this.presetButtons.add(ccsButton);
                this.trackLayoutButton("preset:cs", ccsButton, x, rowY);
                this.m_142416_(ccsButton);
            }
            if (!showingCcs) {
                // Equip is right-aligned to the panel: guiLeft + 176 - 60 = guiLeft + 116.
                int equipX = guiLeft + this.f_97726_ - EQUIP_BUTTON_WIDTH;
                int[] equipPos = this.layoutPos("preset:equip", equipX, rowY);
                this.equipButton = ThemedButton.themedBuilder(Component.m_237113_("Equip"), btn -> onEquipPressed())
                        .bounds(equipPos[0], equipPos[1], EQUIP_BUTTON_WIDTH, PRESET_ROW_HEIGHT).build();
                this.trackLayoutButton("preset:equip", this.equipButton, equipX, rowY);
                this.m_142416_(this.equipButton);
            }
        } else if (activeTab == LoadoutChestMenu.TAB_CLASS) {
            // Class presets: one button per pool entry, no Equip button.
            List<String> names = ClientClassPoolState.getNames();
            int x = guiLeft;
            for (int i = 0; i < names.size(); i++) {
                final int poolIndex = i;
                String id = "classpreset:" + i;
                int[] pos = this.layoutPos(id, x, rowY);
                Button button = ThemedButton.themedBuilder(Component.m_237113_(names.get(i)),
                        btn -> onClassPresetSelected(poolIndex)).bounds(pos[0], pos[1], 44, PRESET_ROW_HEIGHT).build();
                this.classPresetButtons.add(button);
                this.trackLayoutButton(id, button, x, rowY);
                this.m_142416_(button);
                x += 46;
            }
        } else if (activeTab == LoadoutChestMenu.TAB_RPG_LOADOUT) {
            List<String> names = ClientRpgLoadoutPoolState.getNames();
            int x = guiLeft;
            for (int i = 0; i < names.size(); i++) {
                final int poolIndex = i;
                String id = "rpgpreset:" + i;
                int[] pos = this.layoutPos(id, x, rowY);
                Button button = ThemedButton.themedBuilder(Component.m_237113_(names.get(i)),
                        btn -> onRpgPresetSelected(poolIndex)).bounds(pos[0], pos[1], 44, PRESET_ROW_HEIGHT).build();
                this.rpgPresetButtons.add(button);
                this.trackLayoutButton(id, button, x, rowY);
                this.m_142416_(button);
                x += 46;
            }
            // The RPG Equip button shares the loadout Equip position but has its own layout id,
            // "rpgequip", so the two can be moved separately.
            int equipX = guiLeft + this.f_97726_ - EQUIP_BUTTON_WIDTH;
            int[] rpgEquipPos = this.layoutPos("rpgequip", equipX, rowY);
            this.rpgEquipButton = ThemedButton.themedBuilder(Component.m_237113_("Equip"), btn -> onRpgEquipPressed())
                    .bounds(rpgEquipPos[0], rpgEquipPos[1], EQUIP_BUTTON_WIDTH, PRESET_ROW_HEIGHT).build();
            this.trackLayoutButton("rpgequip", this.rpgEquipButton, equipX, rowY);
            this.m_142416_(this.rpgEquipButton);
        }
    }

    /**
     * Two small "PA"/"SA" buttons that open the attachment picker for the gun in the primary or
     * secondary loadout slot; disabled when that slot holds no gun. None in the Classic CS view.
     */
    private void buildLoadoutAttachmentButtons() {
        // The Classic CS loadout has its own slot layout, which the PA/SA buttons are not placed
        // for.
        if (this.f_97732_.isShowingClassicCsLoadout()) {
            return;
        }
        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        addLoadoutAttachmentButton(guiLeft, guiTop, LoadoutPreset.Slot.PRIMARY, "PA", 0);
        addLoadoutAttachmentButton(guiLeft, guiTop, LoadoutPreset.Slot.SECONDARY, "SA", 1);
    }

    /**
     * Places an 18 x 18 button at guiLeft + 116, one 18 px row per target slot, starting at guiTop
     * + 18. Its f_93623_ follows whether the matching loadout slot holds a gun right now.
     */
    private void addLoadoutAttachmentButton(int guiLeft, int guiTop, LoadoutPreset.Slot targetSlot, String label, int row) {
        java.util.List<Slot> loadoutSlots = this.f_97732_.getLoadoutSlots();
        int ordinal = targetSlot.ordinal();
        // The ordinal is bounds-checked against the live slot list before use; otherwise f_93623_
        // stays false.
        boolean isGun = ordinal >= 0 && ordinal < loadoutSlots.size()
                && TaczCompat.isGun(loadoutSlots.get(ordinal).m_7993_());
        Button button = ThemedButton.themedBuilder(Component.m_237113_(label),
                btn -> onEditLoadoutAttachmentsPressed(targetSlot))
                .bounds(guiLeft + 8 + 108, guiTop + 18 + row * 18, 18, 18)
                .build();
        button.f_93623_ = isGun;
        this.m_142416_(button);
    }

    /**
     * Opens the attachment picker for the primary or secondary slot. It starts at the category
     * list with scroll reset.
     */
    private void onEditLoadoutAttachmentsPressed(LoadoutPreset.Slot targetSlot) {
        java.util.List<Slot> loadoutSlots = this.f_97732_.getLoadoutSlots();
        int ordinal = targetSlot.ordinal();
        if (ordinal < 0 || ordinal >= loadoutSlots.size()) {
            return;
        }
        // Re-checked at click time, since the slot may have changed since the button was built.
        ItemStack stack = loadoutSlots.get(ordinal).m_7993_();
        if (!TaczCompat.isGun(stack)) {
            return;
        }
        // The picker flag is set before rebuilding, so the rebuild goes into
        // buildAttachmentPickerPanel instead of the main panel.
        this.showingAttachmentPicker = true;
        this.attachmentPickerSlotOrdinal = ordinal;
        this.attachmentPickerScroll = 0;
        this.attachmentPickerCategory = null;
        rebuildAll();
    }

    /**
     * Class and RPG preset choices are encoded as menu button ids and passed with the menu's
     * f_38840_ to f_91072_.m_105208_. The screen does not change its own state here; any visible
     * change comes back through the menu or the client stores.
     */
    private void onClassPresetSelected(int poolIndex) {
        if (this.f_96541_ == null) {
            return;
        }
        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_,
                LoadoutChestMenu.buttonIdForClassPresetSelect(poolIndex));
    }

    private void onRpgPresetSelected(int poolIndex) {
        if (this.f_96541_ == null) {
            return;
        }
        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_,
                LoadoutChestMenu.buttonIdForRpgPresetSelect(poolIndex));
    }

    /**
     * Sends the RPG equip button id through the same menu-button path; nothing local changes.
     */
    private void onRpgEquipPressed() {
        if (this.f_96541_ == null) {
            return;
        }
        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, LoadoutChestMenu.buttonIdForRpgEquip());
    }

    /**
     * Builds the options panel for the view selected by optionsView (and, for the morph core,
     * by morphCoreView).
     */
    private void buildOptionsPanel() {
        // Dispatches on optionsView. MORPH_CORE branches again on morphCoreView, and each builder
        // clears the button list it owns.
        switch (optionsView) {
            case MAIN -> buildOptionsMainPanel();
            case MAPS_LIST -> buildMapsListPanel();
            case MAP_CONFIG -> buildMapConfigPanel();
            case AMMO_SETTINGS -> buildMapAmmoSettingsPanel();
            case WARP_TAB_CONFIG -> buildWarpTabConfigPanel();
            case SERVER_SETTINGS -> buildServerSettingsPanel();
            case CLASSIC_CS_SETTINGS -> buildClassicCsSettingsPanel();
            case SHOP_PRICES -> buildShopPricesPanel();
            case RANK_OPTIONS -> buildRankOptionsPanel();
            case CCS_OPTIONS -> buildCcsOptionsPanel();
            case RPG_OPTIONS -> buildRpgOptionsPanel();
            case FPS_OPTIONS -> buildFpsOptionsPanel();
            case MORPH_CORE -> {
                switch (morphCoreView) {
                    case ALL -> buildMorphAllPanel();
                    case SINGULAR -> buildSingularMorphPanel();
                    case CHOICE -> buildMorphCoreChoicePanel();
                }
            }
            case TEXT_FONT -> buildTextFontPanel();
            case ADVANCED_MAP -> buildAdvancedMapPanel();
            case TEMPLATES -> buildTemplatesPanel();
        }
    }

    /**
     * The main options page: the saved custom tabs with their Warps/Edit/Remove buttons, the inline
     * add/edit tab form, and the Manage Maps and Server Settings buttons.
     */
    private void buildOptionsMainPanel() {
        // Builds the custom tab list with per-row action buttons, then a form below it. The form's
        // boxes keep typed text across rebuilds, are seeded from a tab when editing starts, and
        // are cleared by onAddOrSaveCustomTab after a send.
        this.optionsRemoveButtons.clear();
        this.optionsEditButtons.clear();
        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelX = guiLeft;
        int panelY = guiTop + 20;

        java.util.List<CustomTab> customTabs = ClientCustomTabsState.getTabs();
        // Drop edit mode if the tab list shrank below the edited index.
        if (this.editingIndex >= customTabs.size()) {
            this.editingIndex = -1;
        }

        // Each saved tab gets a Remove button; warp tabs also get a "Warps" button, command tabs
        // an Edit button, canvas tabs nothing else.
        int y = panelY;
        // Rows are OPTIONS_PANEL_ROW_HEIGHT (14 px) apart starting at guiTop + 20. The render
        // method draws each tab's label at the same y + 2 so text lines up with its buttons.
        for (int i = 0; i < customTabs.size(); i++) {
            final int tabIndex = i;
            CustomTab tab = customTabs.get(i);
            int rowY = y;
            if (tab.type == CustomTab.Type.WARP) {
                Button warpsButton = ThemedButton.themedBuilder(Component.m_237113_("Warps"),
                        btn -> onManageWarpTabPressed(tabIndex))
                    .bounds(panelX + this.f_97726_ - 56, rowY, 34, 12)
                    .build();
                this.optionsEditButtons.add(warpsButton);
                this.m_142416_(warpsButton);
            } else if (tab.type != CustomTab.Type.CANVAS) {
                Button editButton = ThemedButton.themedBuilder(Component.m_237113_("E"),
                        btn -> onEditCustomTab(tabIndex))
                    .bounds(panelX + this.f_97726_ - 38, rowY, 16, 12)
                    .build();
                // Disabled for the tab currently being edited.
                editButton.f_93623_ = this.editingIndex != tabIndex;
                this.optionsEditButtons.add(editButton);
                this.m_142416_(editButton);
            }

            Button removeButton = ThemedButton.themedBuilder(Component.m_237113_("X"),
                    btn -> onRemoveCustomTab(tabIndex))
                .bounds(panelX + this.f_97726_ - 20, rowY, 16, 12)
                .style(ThemedButton.ButtonStyle.DANGER)
                .build();
            this.optionsRemoveButtons.add(removeButton);
            this.m_142416_(removeButton);
            // y ends one row below the last tab, so the form moves down as tabs are added.
            y += OPTIONS_PANEL_ROW_HEIGHT;
        }

        // Inline add-tab form below the tab rows.
        int formY = y + 6;

        // Seed the boxes from the tab only on a fresh edit; otherwise carry over what was
        // typed across the rebuild.
        boolean editing = this.editingIndex >= 0;
        // A build is fresh when editingIndex changed since the last one. Clicking E on tab 2 (from
        // -1) is fresh and seeds the boxes from tab 2. Later rebuilds while editing restore the
        // snapshots. Save or Cancel, which set -1, are fresh again and leave the boxes empty.
        boolean freshEdit = this.tabEditSeededFor != this.editingIndex;
        EditBoxSnapshot nameSnapshot = freshEdit ? null : EditBoxSnapshot.of(this.newTabNameBox);
        EditBoxSnapshot commandSnapshot = freshEdit ? null : EditBoxSnapshot.of(this.newTabCommandBox);
        // Recorded before the boxes are rebuilt so that only this build counts as the fresh one.
        this.tabEditSeededFor = this.editingIndex;

        this.newTabNameBox = new EditBox(this.f_96547_, panelX + 2, formY, 70, 14, Component.m_237113_("Tab name"));
        this.newTabNameBox.m_94199_(64);
        this.newTabNameBox.m_257771_(Component.m_237113_("Tab name"));
        this.m_142416_(this.newTabNameBox);
        // Only command tabs have a command box.
        if (this.pendingTabType == PendingTabType.COMMAND || editing) {
            this.newTabCommandBox = new EditBox(this.f_96547_, panelX + 76, formY, 80, 14, Component.m_237113_("Command"));
            this.newTabCommandBox.m_94199_(256);
            this.newTabCommandBox.m_257771_(Component.m_237113_("command (no /)"));
            this.m_142416_(this.newTabCommandBox);
        } else {
            this.newTabCommandBox = null;
        }
        if (nameSnapshot != null) {
            restoreEditBox(this.newTabNameBox, nameSnapshot);
            // The command snapshot is restored only when a command box exists in this build.
            // Switching the draft type to Warp drops it, and the old command text is lost.
            if (this.newTabCommandBox != null && commandSnapshot != null) {
                restoreEditBox(this.newTabCommandBox, commandSnapshot);
            }
        } else if (editing) {
            // Fresh edit: seed the form from the tab being edited.
            CustomTab beingEdited = customTabs.get(this.editingIndex);
            this.newTabNameBox.m_94144_(beingEdited.name);
            if (this.newTabCommandBox != null) {
                // The command is seeded only when the command box exists, which is always the case
                // while editing.
                this.newTabCommandBox.m_94144_(beingEdited.command);
            }
        }

        // The form buttons advance in 18 px steps: Type row, then Add/Save row, then Manage Maps
        // and Server Settings.
        int formBtnY = formY + 18;
        // The type cycle is offered only for new tabs; an existing tab keeps its type while being
        // edited.
        if (!editing) {
            String typeLabel = switch (this.pendingTabType) {
                case COMMAND -> "Command";
                case WARP -> "Warp";
                case CANVAS -> "Canvas";
            };
            Button typeToggle = ThemedButton.themedBuilder(Component.m_237113_("Type: " + typeLabel),
                    btn -> onToggleTabTypePressed())
                .bounds(panelX + 2, formBtnY, 80, 14)
                .build();
            this.optionsEditButtons.add(typeToggle);
            this.m_142416_(typeToggle);
        }
        formBtnY += 18;
        // In edit mode the add button becomes "Save" and a "Cancel" button appears next to it.
        this.addOrSaveButton = ThemedButton.themedBuilder(Component.m_237113_(editing ? "Save" : "Add"),
                btn -> onAddOrSaveCustomTab())
            .bounds(panelX + 2, formBtnY, 60, 14)
            .build();
        this.m_142416_(this.addOrSaveButton);
        if (editing) {
            this.cancelEditButton = ThemedButton.themedBuilder(Component.m_237113_("Cancel"),
                    btn -> onCancelEditCustomTab())
                .bounds(panelX + 66, formBtnY, 50, 14)
                .build();
            this.m_142416_(this.cancelEditButton);
        } else {
            this.cancelEditButton = null;
        }
        formBtnY += 18;

        // Manage Maps button — opens the map-management page.
        Button manageMapsButton = ThemedButton.themedBuilder(Component.m_237113_("Manage Maps"),
                btn -> onManageMapsPressed())
            .bounds(panelX + 2, formBtnY, 85, 14)
            .build();
        this.optionsEditButtons.add(manageMapsButton);
        this.m_142416_(manageMapsButton);

        // Server Settings button — opens the server-wide settings page.
        Button serverSettingsButton = ThemedButton.themedBuilder(Component.m_237113_("Server Settings"),
                btn -> onManageServerSettingsPressed())
            .bounds(panelX + 89, formBtnY, 85, 14)
            .build();
        this.optionsEditButtons.add(serverSettingsButton);
        this.m_142416_(serverSettingsButton);
    }

    /**
     * Cycles the add form's tab type: Command, Warp, Canvas.
     */
    private void onToggleTabTypePressed() {
        // Cycles COMMAND, WARP, CANVAS and back to COMMAND; the rebuild adds or drops the command
        // box.
        this.pendingTabType = switch (this.pendingTabType) {
            case COMMAND -> PendingTabType.WARP;
            case WARP -> PendingTabType.CANVAS;
            case CANVAS -> PendingTabType.COMMAND;
        };
        rebuildAll();
    }

    /**
     * Opens the warp-tab config view for the chosen warp tab, reached from a warp row's "Warps" button.
     */
    private void onManageWarpTabPressed(int tabIndex) {
        // Scroll is reset so a previous, longer warp list cannot leave the view past the end of
        // this one.
        this.configuringWarpTabIndex = tabIndex;
        this.warpTabConfigScroll = 0;
        this.optionsView = OptionsView.WARP_TAB_CONFIG;
        rebuildAll();
    }

    /**
     * Switches to the map-list view and requests the map configs from the server.
     */
    private void onManageMapsPressed() {
        this.optionsView = OptionsView.MAPS_LIST;
        // The map list is requested, but the page is rebuilt straight away with whatever maps are
        // cached; fresh data shows once it is synced and the screen rebuilds.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    /**
     * Opens the Server Settings page, seeding the pending values from the current client state and
     * requesting fresh global toggles from the server.
     */
    private void onManageServerSettingsPressed() {
        // Copies the live settings into the pending fields so that Save, which sends all of them,
        // does not overwrite settings the user did not touch.
        this.optionsView = OptionsView.SERVER_SETTINGS;
        this.pendingGlobalClassesEnabled = ClientGlobalTogglesState.isClassesEnabled();
        this.pendingGlobalRpgLoadoutEnabled = ClientGlobalTogglesState.isRpgLoadoutEnabled();
        this.pendingGlobalPerksEnabled = ClientGlobalTogglesState.isPerksEnabled();
        this.pendingUtilitySlotCount = ClientGlobalTogglesState.getUtilitySlotCount();
        this.pendingGlobalHubEnabled = ClientGlobalTogglesState.isHubEnabled();
        this.pendingGlobalSkillTreeEnabled = ClientGlobalTogglesState.isSkillTreeEnabled();
        this.pendingGlobalClassicCsEnabled = ClientGlobalTogglesState.isClassicCsEnabled();
        this.pendingGlobalFpsEnabled = ClientGlobalTogglesState.isFpsEnabled();
        this.pendingGlobalQuestsEnabled = ClientGlobalTogglesState.isQuestsEnabled();
        this.pendingGlobalRpgMapEnabled = ClientGlobalTogglesState.isRpgMapEnabled();
        this.pendingGlobalBronzeRankEnabled = ClientGlobalTogglesState.isBronzeRankEnabled();
        this.pendingGlobalRankEnabled = ClientGlobalTogglesState.isRankEnabled();
        this.pendingMorphBlockId = ClientGlobalTogglesState.getMorphBlockId();
        this.pendingTextFont = ClientGlobalTogglesState.getTextFont();
        this.pendingTextScalePercent = ClientGlobalTogglesState.getTextScalePercent();
        // Fresh toggles are requested, but the pending fields keep the values copied above. They
        // are re-seeded only the next time this button is pressed.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestGlobalTogglesPacket());
        rebuildAll();
    }

    private void onManageCcsOptionsPressed() {
        optionsView = OptionsView.CCS_OPTIONS;
        rebuildAll();
    }

    private void onBackToCcsOptions() {
        optionsView = OptionsView.CCS_OPTIONS;
        rebuildAll();
    }

    private void onManageRankOptionsPressed() {
        optionsView = OptionsView.RANK_OPTIONS;
        rebuildAll();
    }

    private void onManageClassicCsSettingsPressed() {
        optionsView = OptionsView.CLASSIC_CS_SETTINGS;
        rebuildAll();
    }

    private void onManageShopPricesPressed() {
        optionsView = OptionsView.SHOP_PRICES;
        shopPricesScroll = 0;
        // The catalogue is requested each time the page opens; the price boxes use cached entries
        // until the reply arrives.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestShopCatalogPacket());
        rebuildAll();
    }

    /**
     * Classic CS sub-page. Its buttons are stacked 18 px apart and share serverSettingsButtons.
     * Its Save sends the whole settings packet, not just the Classic CS toggle.
     */
    private void buildCcsOptionsPanel() {
        serverSettingsButtons.clear();
        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"),
            btn -> { optionsView = OptionsView.SERVER_SETTINGS; rebuildAll(); })
            .bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton); this.m_142416_(backButton);
        Button classicCsSettingsButton = ThemedButton.themedBuilder(
                Component.m_237113_("Classic CS Pistols"),
                btn -> onManageClassicCsSettingsPressed())
            .bounds(guiLeft + 2, panelY, 176, 14).build();
        serverSettingsButtons.add(classicCsSettingsButton); this.m_142416_(classicCsSettingsButton);
        Button shopPricesButton = ThemedButton.themedBuilder(
                Component.m_237113_("Shop Prices"),
                btn -> onManageShopPricesPressed())
            .bounds(guiLeft + 2, panelY + 18, 176, 14).build();
        serverSettingsButtons.add(shopPricesButton); this.m_142416_(shopPricesButton);
        Button rankOptionsButton = ThemedButton.themedBuilder(
                Component.m_237113_("CS Rank Options"),
                btn -> onManageRankOptionsPressed())
            .bounds(guiLeft + 2, panelY + 36, 176, 14).build();
        serverSettingsButtons.add(rankOptionsButton); this.m_142416_(rankOptionsButton);
        // Classic-CS toggle.
        Button classicCsButton = ThemedButton.themedBuilder(
                Component.m_237113_("Classic CS: " + (pendingGlobalClassicCsEnabled ? "ON" : "OFF")),
                btn -> onToggleGlobalClassicCsPressed())
            .bounds(guiLeft + 2, panelY + 54, 176, 14).build();
        serverSettingsButtons.add(classicCsButton); this.m_142416_(classicCsButton);
        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
            btn -> onSaveServerSettingsPressed())
            .bounds(guiLeft + 2, panelY + 72, 60, 14)
            .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton); this.m_142416_(saveButton);
    }

    /**
     * The server settings hub: a 2-column grid of 85 px buttons at x offsets 2 and 89 with 18 px
     * rows, opening sub-pages. Hub is the only toggle on this page itself.
     */
    private void buildServerSettingsPanel() {
        serverSettingsButtons.clear();
        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"),
            btn -> onBackToOptionsMain())
            .bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton); this.m_142416_(backButton);
        Button hubButton = ThemedButton.themedBuilder(
                Component.m_237113_("Hub: " + (pendingGlobalHubEnabled ? "ON" : "OFF")),
                btn -> onToggleGlobalHubPressed())
            .bounds(guiLeft + 2, panelY, 85, 14).build();
        serverSettingsButtons.add(hubButton); this.m_142416_(hubButton);
        Button fpsOptionsButton = ThemedButton.themedBuilder(Component.m_237113_("FPS Options"),
                btn -> onManageFpsOptionsPressed())
            .bounds(guiLeft + 89, panelY, 85, 14).build();
        serverSettingsButtons.add(fpsOptionsButton); this.m_142416_(fpsOptionsButton);
        Button ccsOptionsButton = ThemedButton.themedBuilder(Component.m_237113_("CCS Options"),
                btn -> onManageCcsOptionsPressed())
            .bounds(guiLeft + 2, panelY + 18, 85, 14).build();
        serverSettingsButtons.add(ccsOptionsButton); this.m_142416_(ccsOptionsButton);
        Button rpgOptionsButton = ThemedButton.themedBuilder(Component.m_237113_("RPG Options"),
                btn -> onManageRpgOptionsPressed())
            .bounds(guiLeft + 89, panelY + 18, 85, 14).build();
        serverSettingsButtons.add(rpgOptionsButton); this.m_142416_(rpgOptionsButton);
        Button morphCoreButton = ThemedButton.themedBuilder(Component.m_237113_("Morph Core"),
                btn -> onManageMorphCorePressed())
            .bounds(guiLeft + 2, panelY + 36, 85, 14).build();
        serverSettingsButtons.add(morphCoreButton); this.m_142416_(morphCoreButton);
        Button textFontButton = ThemedButton.themedBuilder(Component.m_237113_("Text Font"),
                btn -> onManageTextFontPressed())
            .bounds(guiLeft + 89, panelY + 36, 85, 14).build();
        serverSettingsButtons.add(textFontButton); this.m_142416_(textFontButton);
        Button templatesButton = ThemedButton.themedBuilder(Component.m_237113_("Templates"),
                btn -> onManageTemplatesPressed())
            .bounds(guiLeft + 2, panelY + 54, 85, 14).build();
        serverSettingsButtons.add(templatesButton); this.m_142416_(templatesButton);
        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
            btn -> onSaveServerSettingsPressed())
            .bounds(guiLeft + 2, panelY + 72, 60, 14)
            .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton); this.m_142416_(saveButton);
    }

    private void onManageTemplatesPressed() {
        templateCycleIndex = 0;
        optionsView = OptionsView.TEMPLATES;
        rebuildAll();
    }

    /**
     * Template manager. One wide button cycles through saved templates; Apply and Delete act on
     * the selected one; a name box and two buttons save the previous scope or the clipboard under
     * that name.
     */
    private void buildTemplatesPanel() {
        serverSettingsButtons.clear();
        // The name box is snapshotted before being dropped, so typed text and focus survive the
        // rebuild caused by cycling or deleting.
        EditBoxSnapshot templateNameSnap = EditBoxSnapshot.of(templateNameBox);
        templateNameBox = null;

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"),
                btn -> { optionsView = OptionsView.SERVER_SETTINGS; rebuildAll(); })
            .bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton); this.m_142416_(backButton);

        // Saved-template dropdown (cycles the selection on click).
        List<String> names = ClientHudTemplateState.getTemplateNames();
        if (!names.isEmpty()) {
            // Normalises the index into range even after the list shrank. With 3 names, 5 becomes
            // 2, and a negative value such as -1 also becomes 2.
            templateCycleIndex = ((templateCycleIndex % names.size()) + names.size()) % names.size();
        }
        String cycleLabel;
        if (names.isEmpty()) {
            cycleLabel = "No templates saved yet";
        } else {
            String current = names.get(templateCycleIndex);
            int moduleCount = ClientHudTemplateState.moduleCount(current);
            cycleLabel = current + " (" + (templateCycleIndex + 1) + "/" + names.size()
                    + ", " + moduleCount + " element(s)) - click to cycle";
        }
        // The lambda captures this build's names list. Each click rebuilds, so the next build
        // captures a fresh one.
        Button cycleButton = ThemedButton.themedBuilder(Component.m_237113_(cycleLabel), btn -> {
            if (!names.isEmpty()) {
                templateCycleIndex = (templateCycleIndex + 1) % names.size();
                rebuildAll();
            }
        }).bounds(guiLeft, panelY, this.f_97726_, 16).build();
        // The cycle, Apply and Delete buttons get f_93623_ = false when there are no templates.
        cycleButton.f_93623_ = !names.isEmpty();
        serverSettingsButtons.add(cycleButton); this.m_142416_(cycleButton);

        // Apply + Delete for the selected dropdown entry.
        Button applyButton = ThemedButton.themedBuilder(
                        Component.m_237113_("Apply to Current Tab"), btn -> onApplyTemplatePressed())
                .bounds(guiLeft + 2, panelY + 20, 130, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        applyButton.f_93623_ = !names.isEmpty();
        serverSettingsButtons.add(applyButton); this.m_142416_(applyButton);
        Button deleteButton = ThemedButton.themedBuilder(
                        Component.m_237113_("Delete"), btn -> onDeleteTemplatePressed())
                .bounds(guiLeft + 134, panelY + 20, 44, 14)
                .style(ThemedButton.ButtonStyle.DANGER).build();
        deleteButton.f_93623_ = !names.isEmpty();
        serverSettingsButtons.add(deleteButton); this.m_142416_(deleteButton);

        // Template name field.
        templateNameBox = new EditBox(this.f_96547_, guiLeft + 2, panelY + 42, this.f_97726_ - 4, 14,
                Component.m_237113_("Template name"));
        templateNameBox.m_94199_(48);
        templateNameBox.m_257771_(Component.m_237113_("Template name"));
        restoreEditBox(templateNameBox, templateNameSnap);
        this.m_142416_(templateNameBox);

        // Save current tab / import clipboard as the typed name.
        Button saveCurrentButton = ThemedButton.themedBuilder(
                        Component.m_237113_("Save Current Tab As"), btn -> onSaveTemplatePressed())
                .bounds(guiLeft + 2, panelY + 60, 130, 14).build();
        serverSettingsButtons.add(saveCurrentButton); this.m_142416_(saveCurrentButton);
        Button importButton = ThemedButton.themedBuilder(
                        Component.m_237113_("Import Clipboard As"), btn -> onImportTemplatePressed())
                .bounds(guiLeft + 2, panelY + 78, 130, 14).build();
        serverSettingsButtons.add(importButton); this.m_142416_(importButton);
    }

    /**
     * Applies the selected template to the scope recorded when options opened, not to "options". A
     * negative count from applyToScope ends the method without a message.
     */
    private void onApplyTemplatePressed() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        List<String> names = ClientHudTemplateState.getTemplateNames();
        // Checked again at click time because the template list may have changed since the button
        // was built.
        if (names.isEmpty() || templateCycleIndex < 0 || templateCycleIndex >= names.size()) return;
        String name = names.get(templateCycleIndex);
        int count = ClientHudTemplateState.applyToScope(name, hudScopeBeforeOptions);
        if (count < 0) return;
        this.f_96541_.f_91074_.m_5661_(Component.m_237113_(
                "Applied \"" + name + "\" (" + count + " element(s))."), false);
    }

    private void onDeleteTemplatePressed() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        List<String> names = ClientHudTemplateState.getTemplateNames();
        if (names.isEmpty() || templateCycleIndex < 0 || templateCycleIndex >= names.size()) return;
        String name = names.get(templateCycleIndex);
        ClientHudTemplateState.delete(name);
        this.f_96541_.f_91074_.m_5661_(Component.m_237113_("Deleted template \"" + name + "\"."), false);
        rebuildAll();
    }

    /**
     * Saves the HUD modules of the pre-options scope under the trimmed name; a blank name does
     * nothing.
     */
    private void onSaveTemplatePressed() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || templateNameBox == null) return;
        String name = templateNameBox.m_94155_().trim();
        if (name.isEmpty()) return;
        ClientHudTemplateState.saveFromScope(name, hudScopeBeforeOptions);
        this.f_96541_.f_91074_.m_5661_(Component.m_237113_("Saved template \"" + name + "\"."), false);
        rebuildAll();
    }

    /**
     * Stores clipboard text as a template under the typed name. saveFromJson returning false
     * leaves the list unchanged and reports it.
     */
    private void onImportTemplatePressed() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || templateNameBox == null) return;
        String name = templateNameBox.m_94155_().trim();
        if (name.isEmpty()) return;
        String clipboard = this.f_96541_.f_91068_.m_90876_();
        boolean ok = ClientHudTemplateState.saveFromJson(name, clipboard);
        if (!ok) {
            this.f_96541_.f_91074_.m_5661_(Component.m_237113_(
                    "Clipboard doesn't contain a valid layout template."), false);
            return;
        }
        this.f_96541_.f_91074_.m_5661_(Component.m_237113_("Imported template \"" + name + "\"."), false);
        rebuildAll();
    }

    private void onManageTextFontPressed() {
        optionsView = OptionsView.TEXT_FONT;
        rebuildAll();
    }

    // Vanilla font ids we cycle through. The empty id stands for the default font.
    private static final String[] VANILLA_TEXT_FONTS = {
        "",
        "minecraft:uniform",
        "minecraft:alt",
        "minecraft:illageralt",
    };
    /**
     * Parallel to VANILLA_TEXT_FONTS: the label at index i names the id at index i, so the two
     * arrays must stay the same length and order.
     */
    private static final String[] VANILLA_TEXT_FONT_LABELS = {
        "Default",
        "Uniform (monospace)",
        "Alt (Enchanting Table)",
        "Illager Alt",
    };
    // Bundled custom fonts. Any value not in this list is also allowed via the custom box.
    private static final String[] CUSTOM_TEXT_FONTS = {
        "enderchestclone:bildad",
        "enderchestclone:pricedown_bl",
        "enderchestclone:verdana",
        "enderchestclone:amuro_bold",
        "enderchestclone:amuro_bold_italic",
        "enderchestclone:amuro_condensed_bold_italic",
    };
    /**
     * Parallel to CUSTOM_TEXT_FONTS, kept in the same order.
     */
    private static final String[] CUSTOM_TEXT_FONT_LABELS = {
        "Bildad",
        "Pricedown BL",
        "Verdana",
        "Amuro Bold",
        "Amuro Bold Italic",
        "Amuro Condensed Bold Italic",
    };
    /**
     * Five 16 px rows of price boxes, an 80 px list; the down arrow is placed from this height.
     */
    private static final int SHOP_PRICES_VISIBLE_ROWS = 5;
    private static final int SHOP_PRICES_ROW_HEIGHT = 16;

    /**
     * Font page. It has one cycler over vanilla fonts, one over bundled fonts, a free-text box
     * with a Use button, and a scale stepper. All of them edit only pendingTextFont or
     * pendingTextScalePercent; Save sends the full settings packet.
     */
    private void buildTextFontPanel() {
        serverSettingsButtons.clear();
        textFontCustomBox = null;
        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"),
                btn -> onBackToOptionsMain())
            .bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton); this.m_142416_(backButton);

        // "Reset" clears the text font back to the default and the scale back to 100%.
        Button resetButton = ThemedButton.themedBuilder(Component.m_237113_("Reset"), btn -> {
            this.pendingTextFont = null;
            this.pendingTextScalePercent = 100;
            rebuildAll();
        }).style(ThemedButton.ButtonStyle.DANGER)
          .bounds(guiLeft + this.f_97726_ - 50, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(resetButton); this.m_142416_(resetButton);

        // A font not found in the vanilla list, such as a bundled or typed one, leaves
        // currentIndex at 0. The label then reads "Default" and a click moves to index 1.
        int currentIndex = 0;
        for (int i = 0; i < VANILLA_TEXT_FONTS.length; i++) {
            if (VANILLA_TEXT_FONTS[i].equals(pendingTextFont == null ? "" : pendingTextFont)) {
                currentIndex = i;
                break;
            }
        }
        final int finalCurrentIndex = currentIndex;
        Button cycleButton = ThemedButton.themedBuilder(Component.m_237113_(
                "Vanilla Font: " + VANILLA_TEXT_FONT_LABELS[currentIndex] + " (click to cycle)"),
                btn -> {
                    int next = (finalCurrentIndex + 1) % VANILLA_TEXT_FONTS.length;
                    // The id at index 0 is stored as null rather than as a value, which is what
                    // Reset also does.
                    pendingTextFont = VANILLA_TEXT_FONTS[next].isEmpty() ? null : VANILLA_TEXT_FONTS[next];
                    rebuildAll();
                })
            .bounds(guiLeft, guiTop + 20, this.f_97726_, 16).build();
        serverSettingsButtons.add(cycleButton); this.m_142416_(cycleButton);

        // Bundled custom fonts cycler.
        int customIndex = -1;
        for (int i = 0; i < CUSTOM_TEXT_FONTS.length; i++) {
            if (CUSTOM_TEXT_FONTS[i].equals(pendingTextFont)) { customIndex = i; break; }
        }
        final int finalCustomIndex = customIndex;
        Button customCycleButton = ThemedButton.themedBuilder(Component.m_237113_(
                "Custom Font: " + CUSTOM_TEXT_FONT_LABELS[Math.max(0, customIndex)] + " (click to cycle)"),
                btn -> {
                    int next = (finalCustomIndex + 1) % CUSTOM_TEXT_FONTS.length;
                    pendingTextFont = CUSTOM_TEXT_FONTS[next];
                    rebuildAll();
                })
            .bounds(guiLeft, guiTop + 40, this.f_97726_, 16).build();
        serverSettingsButtons.add(customCycleButton); this.m_142416_(customCycleButton);

        // Custom font override (any ResourceLocation).
        textFontCustomBox = new EditBox(this.f_96547_, guiLeft, guiTop + 80,
                this.f_97726_ - 60, 14, Component.m_237113_("Custom font ResourceLocation"));
        textFontCustomBox.m_94199_(64);
        // The box is seeded from the pending font on every build, so text typed without pressing
        // Use is lost on the next rebuild.
        textFontCustomBox.m_94144_(pendingTextFont == null ? "" : pendingTextFont);
        this.m_142416_(textFontCustomBox);
        Button applyCustomButton = ThemedButton.themedBuilder(Component.m_237113_("Use"), btn -> {
            String value = textFontCustomBox == null ? "" : textFontCustomBox.m_94155_().trim();
            // A blank box clears the pending font to null, the same as Reset.
            pendingTextFont = value.isEmpty() ? null : value;
            rebuildAll();
        }).bounds(guiLeft + this.f_97726_ - 56, guiTop + 80, 56, 14).build();
        serverSettingsButtons.add(applyCustomButton); this.m_142416_(applyCustomButton);

        // Scale display and buttons. Click "-" or "+" to adjust by 10 percentage points.
        Button scaleValue = ThemedButton.themedBuilder(Component.m_237113_(
                "Text Scale: " + pendingTextScalePercent + "%"),
                btn -> {}).bounds(guiLeft + 2, guiTop + 98, this.f_97726_ - 4 - 36, 16).build();
        scaleValue.f_93623_ = false;
        this.m_142416_(scaleValue);

        // Steps of 10 percentage points, clamped to the shared MIN/MAX constants. From 100 the
        // first "-" gives 90.
        Button scaleDown = ThemedButton.themedBuilder(Component.m_237113_("-"),
                btn -> { pendingTextScalePercent = Math.max(LoadoutSlotConfigSavedData.MIN_TEXT_SCALE_PERCENT, pendingTextScalePercent - 10); rebuildAll(); })
            .bounds(guiLeft + this.f_97726_ - 34, guiTop + 98, 16, 16).build();
        this.m_142416_(scaleDown);
        Button scaleUp = ThemedButton.themedBuilder(Component.m_237113_("+"),
                btn -> { pendingTextScalePercent = Math.min(LoadoutSlotConfigSavedData.MAX_TEXT_SCALE_PERCENT, pendingTextScalePercent + 10); rebuildAll(); })
            .bounds(guiLeft + this.f_97726_ - 16, guiTop + 98, 16, 16).build();
        this.m_142416_(scaleUp);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
                btn -> onSaveServerSettingsPressed())
            .style(ThemedButton.ButtonStyle.PRIMARY)
            .bounds(guiLeft, guiTop + 122, this.f_97726_, 16).build();
        serverSettingsButtons.add(saveButton); this.m_142416_(saveButton);
    }

    private void onManageMorphCorePressed() {
        optionsView = OptionsView.MORPH_CORE;
        morphCoreView = MorphCoreView.CHOICE;
        rebuildAll();
    }

    private void onManageFpsOptionsPressed() {
        optionsView = OptionsView.FPS_OPTIONS;
        rebuildAll();
    }

    private void onManageRpgOptionsPressed() {
        optionsView = OptionsView.RPG_OPTIONS;
        rebuildAll();
    }

    /**
     * FPS sub-page: the FPS toggle, then perks and the utility slot count side by side, then Save.
     */
    private void buildFpsOptionsPanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            optionsView = OptionsView.SERVER_SETTINGS;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        Button fpsButton = ThemedButton
                .themedBuilder(Component.m_237113_("FPS: " + (pendingGlobalFpsEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalFpsPressed())
                .bounds(guiLeft + 2, panelY, 176, 14).build();

        serverSettingsButtons.add(fpsButton);
        this.m_142416_(fpsButton);

        Button perksButton = ThemedButton
                .themedBuilder(Component.m_237113_("Perks: " + (pendingGlobalPerksEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalPerksPressed())
                .bounds(guiLeft + 2, panelY + 18, 85, 14).build();

        serverSettingsButtons.add(perksButton);
        this.m_142416_(perksButton);

        Button utilityButton = ThemedButton.themedBuilder(
                Component.m_237113_("Utility Slots: " + pendingUtilitySlotCount),
                btn -> onCycleUtilitySlotCountPressed()).bounds(guiLeft + 89, panelY + 18, 85, 14).build();

        serverSettingsButtons.add(utilityButton);
        this.m_142416_(utilityButton);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
                btn -> onSaveServerSettingsPressed()).bounds(guiLeft + 2, panelY + 36, 60, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton);
        this.m_142416_(saveButton);
    }

    /**
     * Menu that only switches morphCoreView between the ALL picker and the SINGULAR info page.
     */
    private void buildMorphCoreChoicePanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            optionsView = OptionsView.SERVER_SETTINGS;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        Button allButton = ThemedButton.themedBuilder(Component.m_237113_("Morph All"), btn -> {
            morphCoreView = MorphCoreView.ALL;
            rebuildAll();
        }).bounds(guiLeft + 2, guiTop + 34, this.f_97726_ - 4, 18).build();

        serverSettingsButtons.add(allButton);
        this.m_142416_(allButton);

        Button singularButton = ThemedButton.themedBuilder(Component.m_237113_("Singular Morph"), btn -> {
            morphCoreView = MorphCoreView.SINGULAR;
            rebuildAll();
        }).bounds(guiLeft + 2, guiTop + 56, this.f_97726_ - 4, 18).build();

        serverSettingsButtons.add(singularButton);
        this.m_142416_(singularButton);
    }

    /**
     * Block picker for the morph block. The entry buttons are removed one by one here because they
     * live in their own list, which refreshMorphBlockEntries also rebuilds without a full rebuild.
     */
    private void buildMorphAllPanel() {
        serverSettingsButtons.clear();
        for (Button button : morphBlockEntryButtons) {
            this.m_169411_(button);
        }
        morphBlockEntryButtons.clear();
        morphBlockSearchBox = null;

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            morphCoreView = MorphCoreView.CHOICE;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        Button clearButton = ThemedButton.themedBuilder(Component.m_237113_("Clear"), btn -> {
            pendingMorphBlockId = null;
            rebuildAll();
        }).style(ThemedButton.ButtonStyle.DANGER).bounds(guiLeft + this.f_97726_ - 50, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(clearButton);
        this.m_142416_(clearButton);

        morphBlockSearchBox = new EditBox(this.f_96547_, guiLeft, guiTop + 32, this.f_97726_, 14,
                Component.m_237113_("Search blocks"));
        morphBlockSearchBox.m_94199_(64);
        morphBlockSearchBox.m_94144_(morphBlockSearch);
        // Typing resets the scroll and refreshes only the entry buttons, so the search box itself
        // is never recreated and keeps focus while the user types.
        morphBlockSearchBox.m_94151_(text -> {
            morphBlockSearch = text;
            morphBlockScroll = 0;
            refreshMorphBlockEntries();
        });
        this.m_142416_(morphBlockSearchBox);
        this.m_264313_(morphBlockSearchBox);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
                btn -> onSaveServerSettingsPressed()).bounds(guiLeft + this.f_97726_ - 60, guiTop + 32, 60, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton);
        this.m_142416_(saveButton);

        refreshMorphBlockEntries();
    }

    /**
     * Filters every key in the Forge block registry by a case-insensitive substring of the trimmed
     * query, sorts the matches by their string form, and shows a window of six. An empty query
     * lists every block.
     */
    private void refreshMorphBlockEntries() {
        for (Button button : morphBlockEntryButtons) {
            this.m_169411_(button);
        }
        morphBlockEntryButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;

        String query = morphBlockSearch.trim().toLowerCase(Locale.ROOT);
        List<ResourceLocation> matches = new ArrayList<>();
        for (ResourceLocation key : ForgeRegistries.BLOCKS.getKeys()) {
            if (query.isEmpty() || key.toString().toLowerCase(Locale.ROOT).contains(query)) {
                matches.add(key);
            }
        }
        matches.sort(Comparator.comparing(ResourceLocation::toString));

        // With 20 matches maxScroll is 14, so rows 14 to 19 are the last window shown.
        int maxScroll = Math.max(0, matches.size() - MORPH_VISIBLE_ROWS);
        morphBlockScroll = Math.min(morphBlockScroll, maxScroll);

        int listTop = guiTop + 52;
        int rowsShown = Math.min(MORPH_VISIBLE_ROWS, matches.size() - morphBlockScroll);
        for (int i = 0; i < rowsShown; i++) {
            ResourceLocation key = matches.get(morphBlockScroll + i);
            String keyString = key.toString();
            int rowY = listTop + i * MORPH_ROW_HEIGHT;
            Button entryButton = ThemedButton.themedBuilder(Component.m_237113_(keyString), btn -> {
                pendingMorphBlockId = keyString;
                rebuildAll();
            }).bounds(guiLeft, rowY, this.f_97726_ - 20, MORPH_ROW_HEIGHT - 1).build();
            // The block already chosen gets f_93623_ = false, which marks the current choice in
            // the list.
            entryButton.f_93623_ = !keyString.equals(pendingMorphBlockId);
            morphBlockEntryButtons.add(entryButton);
            this.m_142416_(entryButton);
        }

        // The arrows go into morphBlockEntryButtons, so the next refresh removes them along with
        // the rows.
        if (maxScroll > 0) {
            Button upButton = ThemedButton.themedBuilder(Component.m_237113_("^"), btn -> {
                morphBlockScroll = Math.max(0, morphBlockScroll - 1);
                refreshMorphBlockEntries();
            }).bounds(guiLeft + this.f_97726_ - 18, listTop, 18, MORPH_ROW_HEIGHT).build();
            upButton.f_93623_ = morphBlockScroll > 0;
            morphBlockEntryButtons.add(upButton);
            this.m_142416_(upButton);

            Button downButton = ThemedButton.themedBuilder(Component.m_237113_("v"), btn -> {
                morphBlockScroll = Math.min(maxScroll, morphBlockScroll + 1);
                refreshMorphBlockEntries();
            }).bounds(guiLeft + this.f_97726_ - 18, listTop + MORPH_VISIBLE_ROWS * MORPH_ROW_HEIGHT - MORPH_ROW_HEIGHT, 18, MORPH_ROW_HEIGHT).build();
            downButton.f_93623_ = morphBlockScroll < maxScroll;
            morphBlockEntryButtons.add(downButton);
            this.m_142416_(downButton);
        }
    }

    /**
     * The singular page has only a back button; its instructions are drawn as text by the render
     * method.
     */
    private void buildSingularMorphPanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            morphCoreView = MorphCoreView.CHOICE;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);
    }

    /**
     * RPG sub-page. It has four toggles, a flask tab stepper, a link to Advanced Map, Save, and a
     * separate "Create RPG Loadout" form that sends its own packet at once.
     */
    private void buildRpgOptionsPanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            optionsView = OptionsView.SERVER_SETTINGS;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        Button classesButton = ThemedButton
                .themedBuilder(Component.m_237113_("Classes: " + (pendingGlobalClassesEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalClassesPressed())
                .bounds(guiLeft + 2, panelY, 85, 14).build();

        serverSettingsButtons.add(classesButton);
        this.m_142416_(classesButton);

        Button rpgButton = ThemedButton
                .themedBuilder(Component.m_237113_("RPG Loadout: " + (pendingGlobalRpgLoadoutEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalRpgLoadoutPressed())
                .bounds(guiLeft + 89, panelY, 85, 14).build();

        serverSettingsButtons.add(rpgButton);
        this.m_142416_(rpgButton);

        Button skillTreeButton = ThemedButton
                .themedBuilder(Component.m_237113_("Skill Tree: " + (pendingGlobalSkillTreeEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalSkillTreePressed())
                .bounds(guiLeft + 2, panelY + 18, 85, 14).build();

        serverSettingsButtons.add(skillTreeButton);
        this.m_142416_(skillTreeButton);

        Button questsButton = ThemedButton
                .themedBuilder(Component.m_237113_("Quests: " + (pendingGlobalQuestsEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalQuestsPressed())
                .bounds(guiLeft + 89, panelY + 18, 85, 14).build();

        serverSettingsButtons.add(questsButton);
        this.m_142416_(questsButton);

        // Both flask buttons step the same value, by -1 and +1 with wrap-around. The right
        // button's label shows the current value.
        Button flaskTabBackButton = ThemedButton.themedBuilder(Component.m_237113_("< Flask Tab"),
                btn -> onCycleFlaskTabValuePressed(-1)).bounds(guiLeft + 2, panelY + 36, 85, 14).build();
        serverSettingsButtons.add(flaskTabBackButton);
        this.m_142416_(flaskTabBackButton);

        Button flaskTabForthButton = ThemedButton.themedBuilder(Component.m_237113_(pendingFlaskTabValue + " >"),
                btn -> onCycleFlaskTabValuePressed(1)).bounds(guiLeft + 89, panelY + 36, 85, 14).build();
        serverSettingsButtons.add(flaskTabForthButton);
        this.m_142416_(flaskTabForthButton);

        Button advancedMapButton = ThemedButton.themedBuilder(Component.m_237113_("Advanced Map"), btn -> onManageAdvancedMapPressed()).bounds(guiLeft + 2, panelY + 54, 85, 14).build();
        serverSettingsButtons.add(advancedMapButton);
        this.m_142416_(advancedMapButton);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
                btn -> onSaveServerSettingsPressed()).bounds(guiLeft + 2, panelY + 72, 60, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton);
        this.m_142416_(saveButton);

        // Snapshot first so the name being typed survives rebuilds from the toggles on this page.
        EditBoxSnapshot rpgLoadoutTabNameSnapshot = EditBoxSnapshot.of(rpgLoadoutTabNameBox);
        rpgLoadoutTabNameBox = new EditBox(this.f_96547_, guiLeft + 2, panelY + 90, 120, 14,
                Component.m_237113_("Preset name"));
        rpgLoadoutTabNameBox.m_94199_(64);
        rpgLoadoutTabNameBox.m_257771_(Component.m_237113_("RPG Loadout preset name"));
        restoreEditBox(rpgLoadoutTabNameBox, rpgLoadoutTabNameSnapshot);
        this.m_142416_(rpgLoadoutTabNameBox);

        Button createRpgLoadoutButton = ThemedButton.themedBuilder(Component.m_237113_("Create RPG Loadout"),
                btn -> onCreateRpgLoadoutPressed()).bounds(guiLeft + 124, panelY + 90, 85, 14).build();
        serverSettingsButtons.add(createRpgLoadoutButton);
        this.m_142416_(createRpgLoadoutButton);
    }

    /**
     * Sends the trimmed name straight away, with no Save needed, and empties the box. A blank name
     * sends nothing.
     */
    private void onCreateRpgLoadoutPressed() {
        if (rpgLoadoutTabNameBox == null) return;
        String name = rpgLoadoutTabNameBox.m_94155_().trim();
        if (name.isEmpty()) return;
        ModNetworking.CHANNEL.sendToServer(new C2SCreateRpgLoadoutPresetPacket(name));
        rpgLoadoutTabNameBox.m_94144_("");
    }

    private void onManageAdvancedMapPressed() {
        optionsView = OptionsView.ADVANCED_MAP;
        rebuildAll();
    }

    /**
     * Advanced Map has one toggle for the RPG map tab; its Save sends every pending setting like
     * the others.
     */
    private void buildAdvancedMapPanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            optionsView = OptionsView.RPG_OPTIONS;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        Button rpgMapButton = ThemedButton.themedBuilder(Component.m_237113_("RPG Map: " + (pendingGlobalRpgMapEnabled ? "ON" : "OFF")), btn -> {
            pendingGlobalRpgMapEnabled = !pendingGlobalRpgMapEnabled;
            rebuildAll();
        }).bounds(guiLeft + 2, panelY, this.f_97726_ - 4, 14).build();
        serverSettingsButtons.add(rpgMapButton);
        this.m_142416_(rpgMapButton);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"), btn -> onSaveServerSettingsPressed())
                .bounds(guiLeft + 2, panelY + 18, 60, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton);
        this.m_142416_(saveButton);
    }

    /**
     * Wraps in 1..5: 5 + 1 gives 1, and 1 - 1 gives 5.
     */
    private void onCycleFlaskTabValuePressed(int direction) {
        int next = pendingFlaskTabValue + direction;
        if (next < 1)
            next = 5;
        else if (next > 5)
            next = 1;

        pendingFlaskTabValue = next;

        rebuildAll();
    }

    /**
     * Rank sub-page under CCS Options. Its back button returns to CCS Options, not to Server
     * Settings.
     */
    private void buildRankOptionsPanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> onBackToCcsOptions())
                .bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        Button rankToggle = ThemedButton
                .themedBuilder(Component.m_237113_("Ranks: " + (pendingGlobalRankEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalRankPressed())
                .bounds(guiLeft + 2, panelY, 176, 14).build();
        serverSettingsButtons.add(rankToggle);
        this.m_142416_(rankToggle);

        Button bronzeRankButton = ThemedButton.themedBuilder(
                Component.m_237113_("Bronze Rank: " + (pendingGlobalBronzeRankEnabled ? "ON" : "OFF")),
                btn -> onToggleGlobalBronzeRankPressed()).bounds(guiLeft + 2, panelY + 18, 176, 14).build();
        // The Bronze Rank button has f_93623_ = false while the pending rank toggle is off. Its
        // own pending value is kept and still sent on Save.
        bronzeRankButton.f_93623_ = pendingGlobalRankEnabled;
        serverSettingsButtons.add(bronzeRankButton);
        this.m_142416_(bronzeRankButton);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
                btn -> onSaveServerSettingsPressed()).bounds(guiLeft + 2, panelY + 36, 60, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton);
        this.m_142416_(saveButton);
    }

    /**
     * Like the toggles below, this flips only a pending field and rebuilds for the label. Nothing
     * reaches the server until a Save button is pressed.
     */
    private void onToggleGlobalRankPressed() {
        pendingGlobalRankEnabled = !pendingGlobalRankEnabled;
        rebuildAll();
    }

    private void onToggleGlobalHubPressed() {
        pendingGlobalHubEnabled = !pendingGlobalHubEnabled;
        rebuildAll();
    }

    private void onToggleGlobalSkillTreePressed() {
        pendingGlobalSkillTreeEnabled = !pendingGlobalSkillTreeEnabled;
        rebuildAll();
    }

    private void onToggleGlobalClassicCsPressed() {
        pendingGlobalClassicCsEnabled = !pendingGlobalClassicCsEnabled;
        rebuildAll();
    }

    private void onToggleGlobalFpsPressed() {
        pendingGlobalFpsEnabled = !pendingGlobalFpsEnabled;
        rebuildAll();
    }

    private void onToggleGlobalQuestsPressed() {
        pendingGlobalQuestsEnabled = !pendingGlobalQuestsEnabled;
        rebuildAll();
    }

    private void onToggleGlobalBronzeRankPressed() {
        pendingGlobalBronzeRankEnabled = !pendingGlobalBronzeRankEnabled;
        rebuildAll();
    }

    private void onToggleGlobalClassesPressed() {
        pendingGlobalClassesEnabled = !pendingGlobalClassesEnabled;
        rebuildAll();
    }

    private void onToggleGlobalRpgLoadoutPressed() {
        pendingGlobalRpgLoadoutEnabled = !pendingGlobalRpgLoadoutEnabled;
        rebuildAll();
    }

    private void onToggleGlobalPerksPressed() {
        pendingGlobalPerksEnabled = !pendingGlobalPerksEnabled;
        rebuildAll();
    }

    /**
     * Steps up by one and wraps from past MAX_UTILITY_SLOTS back to MIN_UTILITY_SLOTS.
     */
    private void onCycleUtilitySlotCountPressed() {
        int next = pendingUtilitySlotCount + 1;
        if (next > LoadoutSlotConfigSavedData.MAX_UTILITY_SLOTS) next = LoadoutSlotConfigSavedData.MIN_UTILITY_SLOTS;
        pendingUtilitySlotCount = next;
        rebuildAll();
    }

    /**
     * Every Save button on the settings sub-pages ends here and sends all pending fields at once,
     * including those from pages the user never opened. The Elo win and loss deltas have no editor
     * on this screen and are copied unchanged from ClientGlobalTogglesState.
     */
    private void onSaveServerSettingsPressed() {
        ModNetworking.CHANNEL.sendToServer(new C2SSetGlobalTogglesPacket(
                pendingGlobalClassesEnabled,
                pendingGlobalRpgLoadoutEnabled,
                pendingGlobalPerksEnabled,
                pendingUtilitySlotCount,
                pendingGlobalHubEnabled,
                pendingGlobalSkillTreeEnabled,
                pendingGlobalClassicCsEnabled,
                pendingGlobalFpsEnabled,
                pendingGlobalQuestsEnabled,
                pendingGlobalBronzeRankEnabled,
                pendingGlobalRankEnabled,
                pendingMorphBlockId,
                pendingTextFont,
                pendingTextScalePercent,
                pendingGlobalRpgMapEnabled,
                ClientGlobalTogglesState.getWinEloDelta(),
                ClientGlobalTogglesState.getLossEloDelta()
        ));
    }

    /**
     * The pistols page adds only a back button. The T and CT slots are real menu slots, shown by
     * updateChestSlotVisibility and tiled by the background renderer for this view.
     */
    private void buildClassicCsSettingsPanel() {
        classicCsSettingsButtons.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2;
        int guiTop  = (f_96544_ - f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> onBackToCcsOptions())
                .bounds(guiLeft, guiTop - 2, 50, 14)
                .build();
        classicCsSettingsButtons.add(backButton);
        m_142416_(backButton);
    }

    /**
     * Price editor. Boxes are built only for the visible window of catalogue entries. Each box
     * shows the user's pending edit if one exists, otherwise the synced price, and every keystroke
     * is written into shopPricesEdits by entry id.
     */
    private void buildShopPricesPanel() {
        shopPricesButtons.clear();
        // The price boxes are removed one by one here as well as by the full widget clear, so a
        // refresh from this builder alone also drops them.
        for (EditBox box : shopPricesBoxes) m_169411_(box);
        shopPricesBoxes.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2;
        int guiTop  = (f_96544_ - f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> onBackToCcsOptions())
                .bounds(guiLeft, guiTop - 2, 50, 14)
                .build();
        shopPricesButtons.add(backButton);
        m_142416_(backButton);

        Button saveAllButton = ThemedButton.themedBuilder(Component.m_237113_("Save All"), btn -> onSaveShopPricesPressed())
                .bounds(guiLeft + 52, guiTop - 2, f_97726_ - 52, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .build();
        shopPricesButtons.add(saveAllButton);
        m_142416_(saveAllButton);

        java.util.List<S2CSyncShopCatalogPacket.Entry> entries = ClientShopCatalogState.getEntries();
        int maxScroll = Math.max(0, entries.size() - SHOP_PRICES_VISIBLE_ROWS);
        shopPricesScroll = Math.min(shopPricesScroll, maxScroll);
        int listY = guiTop + 16;
        int visible = Math.min(SHOP_PRICES_VISIBLE_ROWS, entries.size() - shopPricesScroll);

        for (int i = 0; i < visible; i++) {
            S2CSyncShopCatalogPacket.Entry entry = entries.get(shopPricesScroll + i);
            int rowTop = listY + i * SHOP_PRICES_ROW_HEIGHT;
            // Boxes shift 18 px left when the scroll arrows are present, to leave room for them.
            EditBox box = new EditBox(f_96547_, guiLeft + f_97726_ - (maxScroll > 0 ? 58 : 40), rowTop, 38, 14, Component.m_237113_("Price"));
            box.m_94199_(8);
            // The filter accepts only digits or an empty string, and the length limit is 8
            // characters, so every accepted value fits in an int.
            box.m_94153_(s -> s.isEmpty() || s.matches("[0-9]+"));
            String existing = shopPricesEdits.get(entry.id);
            box.m_94144_(existing != null ? existing : Integer.toString(entry.price));
            final String entryId = entry.id;
            box.m_94151_(text -> shopPricesEdits.put(entryId, text));
            shopPricesBoxes.add(box);
            m_142416_(box);
        }

        // With no entries there is nothing to scroll; the renderer draws the empty message.
        if (entries.isEmpty()) return;
        if (maxScroll > 0) {
            Button scrollUpButton = ThemedButton.themedBuilder(Component.m_237113_("^"), btn -> onScrollShopPrices(-1))
                    .bounds(guiLeft + f_97726_ - 16, listY, 12, 12)
                    .build();
            scrollUpButton.f_93623_ = shopPricesScroll > 0;
            shopPricesButtons.add(scrollUpButton);
            m_142416_(scrollUpButton);
            Button scrollDownButton = ThemedButton.themedBuilder(Component.m_237113_("v"), btn -> onScrollShopPrices(1))
                    .bounds(guiLeft + f_97726_ - 16, listY + SHOP_PRICES_VISIBLE_ROWS * SHOP_PRICES_ROW_HEIGHT - 12, 12, 12)
                    .build();
            scrollDownButton.f_93623_ = shopPricesScroll < maxScroll;
            shopPricesButtons.add(scrollDownButton);
            m_142416_(scrollDownButton);
        }
    }

    /**
     * Recomputes the maximum scroll from the current catalogue before clamping, so it stays right
     * if the catalogue changed.
     */
    private void onScrollShopPrices(int dir) {
        java.util.List<S2CSyncShopCatalogPacket.Entry> entries = ClientShopCatalogState.getEntries();
        int maxScroll = Math.max(0, entries.size() - SHOP_PRICES_VISIBLE_ROWS);
        shopPricesScroll = Math.max(0, Math.min(maxScroll, shopPricesScroll + dir));
        rebuildAll();
    }

    /**
     * Copies the visible boxes into shopPricesEdits, turns every edit that parses as an int into a
     * packet entry, and sends them all. Values that do not parse, such as an empty box, are left
     * out. It then drops all edits and re-requests the catalogue so the boxes show the server's
     * prices.
     */
    private void onSaveShopPricesPressed() {
        // Ensure all visible edits are flushed.
        for (int i = 0; i < shopPricesBoxes.size(); i++) {
            EditBox box = shopPricesBoxes.get(i);
            int idx = shopPricesScroll + i;
            java.util.List<S2CSyncShopCatalogPacket.Entry> entries = ClientShopCatalogState.getEntries();
            if (idx < entries.size()) {
                shopPricesEdits.put(entries.get(idx).id, box.m_94155_());
            }
        }
        java.util.List<C2SSetShopPricesPacket.Entry> out = new java.util.ArrayList<>();
        // Entries edited and later scrolled out of view are still sent, since they stay in the
        // map.
        for (java.util.Map.Entry<String, String> e : shopPricesEdits.entrySet()) {
            try {
                int price = Integer.parseInt(e.getValue().trim());
                out.add(new C2SSetShopPricesPacket.Entry(e.getKey(), price));
            } catch (NumberFormatException ignored) {
            }
        }
        ModNetworking.CHANNEL.sendToServer(new C2SSetShopPricesPacket(out));
        shopPricesEdits.clear();
        ModNetworking.CHANNEL.sendToServer(new C2SRequestShopCatalogPacket());
    }

    /**
     * Leaving to the main page also forgets which map and which warp tab were being configured.
     */
    private void onBackToOptionsMain() {
        optionsView = OptionsView.MAIN;
        configuringMapName = null;
        configuringWarpTabIndex = -1;
        rebuildAll();
    }

    private void onBackToMapConfig() {
        optionsView = OptionsView.MAP_CONFIG;
        rebuildAll();
    }

    /**
     * The edited flag is cleared so the ammo page seeds itself again from the map's synced config.
     */
    private void onOpenMapAmmoSettingsPressed() {
        ammoBoxesEdited = false;
        optionsView = OptionsView.AMMO_SETTINGS;
        rebuildAll();
    }

    /**
     * Creates a map with the trimmed name, empties the box and requests the updated map list. A
     * blank name sends nothing.
     */
    private void onAddMapPressed() {
        if (newMapNameBox == null) return;
        String name = newMapNameBox.m_94155_().trim();
        if (name.isEmpty()) return;
        ModNetworking.CHANNEL.sendToServer(new C2SCreateMapPacket(name));
        newMapNameBox.m_94144_("");
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    /**
     * Deletes by name straight away, with no confirmation, then re-requests the list.
     */
    private void onDeleteMapPressed(String mapName) {
        ModNetworking.CHANNEL.sendToServer(new C2SDeleteMapPacket(mapName));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    /**
     * Setting mapConfigSeededFor to null forces the next build of the map page to seed every box
     * from the synced config rather than from old snapshots.
     */
    private void onConfigureMapPressed(String mapName) {
        configuringMapName = mapName;
        mapConfigSeededFor = null;
        optionsView = OptionsView.MAP_CONFIG;
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    /**
     * The map list: each map row has Settings and X buttons 14 px apart, with an add form below
     * the last row. The render method draws each map's name between these buttons at the matching
     * y.
     */
    private void buildMapsListPanel() {
        mapsListButtons.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2;
        int guiTop  = (f_96544_ - f_97727_) / 2;
        int listY   = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> onBackToOptionsMain())
                .bounds(guiLeft, guiTop - 2, 50, 14)
                .build();
        mapsListButtons.add(backButton);
        m_142416_(backButton);

        java.util.List<S2CSyncMapConfigsPacket.MapEntry> maps = ClientMapConfigState.getMaps();
        int row = 0;
        for (S2CSyncMapConfigsPacket.MapEntry map : maps) {
            int rowY = listY + row * 14;
            Button configureButton = ThemedButton.themedBuilder(Component.m_237113_("Settings"), btn -> onConfigureMapPressed(map.name))
                    .bounds(guiLeft + 2, rowY, 70, 12)
                    .build();
            mapsListButtons.add(configureButton);
            m_142416_(configureButton);

            Button deleteButton = ThemedButton.themedBuilder(Component.m_237113_("X"), btn -> onDeleteMapPressed(map.name))
                    .bounds(guiLeft + f_97726_ - 20, rowY, 16, 12)
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .build();
            mapsListButtons.add(deleteButton);
            m_142416_(deleteButton);
            row++;
        }

        // The add form moves down 14 px per map, 6 px below the list.
        int addY = listY + maps.size() * 14 + 6;
        EditBoxSnapshot newMapNameSnap = EditBoxSnapshot.of(newMapNameBox);
        newMapNameBox = new EditBox(f_96547_, guiLeft + 2, addY, 100, 14, Component.m_237113_("Map name"));
        newMapNameBox.m_94199_(64);
        newMapNameBox.m_257771_(Component.m_237113_("Map name"));
        restoreEditBox(newMapNameBox, newMapNameSnap);
        m_142416_(newMapNameBox);

        addMapButton = ThemedButton.themedBuilder(Component.m_237113_("+ Add Map"), btn -> onAddMapPressed())
                .bounds(guiLeft + 106, addY, 66, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .build();
        mapsListButtons.add(addMapButton);
        m_142416_(addMapButton);
    }

    private void onAddTeamPressed() {
        if (newTeamNameBox == null || configuringMapName == null) return;
        String team = newTeamNameBox.m_94155_().trim();
        if (team.isEmpty()) return;
        ModNetworking.CHANNEL.sendToServer(new C2SAddTeamPacket(configuringMapName, team));
        newTeamNameBox.m_94144_("");
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    private void onRemoveTeamPressed(String teamName) {
        if (configuringMapName == null) return;
        ModNetworking.CHANNEL.sendToServer(new C2SRemoveTeamPacket(configuringMapName, teamName));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    /**
     * Map-page toggles are seeded from the config on a fresh open. mapConfigTeamsY passes the team
     * list's y from the builder to the renderer so the labels line up.
     */
    private boolean pendingTeamSwapValue = false;
    private boolean pendingParcoolValue  = true;
    private String mapConfigSeededFor = null;
    private int mapConfigTeamsY = 0;
    private static final int RANK_ICON_SIZE = 16;

    /**
     * Reads every map-page box, turning unparsable text into fixed fallbacks, and sends them with
     * the two pending toggles in one packet. Typing "abc" in the kill box sends 30. Gamemode is
     * sent as trimmed text.
     */
    private void onSaveMapConfigPressed() {
        if (configuringMapName == null || mapKillLimitBox == null || mapTimerBox == null || mapMinPlayersBox == null
                || mapMaxPlayersBox == null || mapGamemodeBox == null || mapRoundsToWinBox == null
                || mapMaxRoundsBox == null || mapPlantSecondsBox == null || mapDefuseSecondsBox == null
                || mapBombFuseSecondsBox == null || mapCaptureSecondsBox == null || mapHardpointRotationBox == null) return;
        int kill = parseIntOrDefault(mapKillLimitBox.m_94155_(), 30);
        int timer = parseIntOrDefault(mapTimerBox.m_94155_(), 300);
        int min = parseIntOrDefault(mapMinPlayersBox.m_94155_(), 2);
        int max = parseIntOrDefault(mapMaxPlayersBox.m_94155_(), 64);
        String gamemode = mapGamemodeBox.m_94155_().trim();
        int roundsToWin = parseIntOrDefault(mapRoundsToWinBox.m_94155_(), 4);
        int maxRounds = parseIntOrDefault(mapMaxRoundsBox.m_94155_(), 7);
        int plantSeconds = parseIntOrDefault(mapPlantSecondsBox.m_94155_(), 5);
        int defuseSeconds = parseIntOrDefault(mapDefuseSecondsBox.m_94155_(), 7);
        int bombFuseSeconds = parseIntOrDefault(mapBombFuseSecondsBox.m_94155_(), 45);
        int captureSeconds = parseIntOrDefault(mapCaptureSecondsBox.m_94155_(), 8);
        int hardpointRotationSeconds = parseIntOrDefault(mapHardpointRotationBox.m_94155_(), 90);
        ModNetworking.CHANNEL.sendToServer(new C2SSetMapConfigPacket(configuringMapName, gamemode, kill, timer, min, max, pendingTeamSwapValue, roundsToWin, maxRounds, plantSeconds, defuseSeconds, bombFuseSeconds, captureSeconds, hardpointRotationSeconds, pendingParcoolValue));
        // The configs are re-requested so the page shows the server's saved values once they sync.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
    }

    private void onToggleParcoolPressed() {
        pendingParcoolValue = !pendingParcoolValue;
        rebuildAll();
    }

    /**
     * Clearing bomb sites or objective points acts at once on the server for this map and
     * refreshes the counts shown in the button labels.
     */
    private void onClearBombSitesPressed() {
        if (configuringMapName == null) return;
        ModNetworking.CHANNEL.sendToServer(new C2SClearBombSitesPacket(configuringMapName));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
    }

    private void onClearObjectivePointsPressed() {
        if (configuringMapName == null) return;
        ModNetworking.CHANNEL.sendToServer(new C2SClearObjectivePointsPacket(configuringMapName));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
    }

    private void onToggleTeamSwapPressed() {
        pendingTeamSwapValue = !pendingTeamSwapValue;
        rebuildAll();
    }

    /**
     * Trims, then parses. Any NumberFormatException, including from a value too large for an int,
     * gives the fallback.
     */
    private static int parseIntOrDefault(String text, int def) {
        try { return Integer.parseInt(text.trim()); } catch (NumberFormatException e) { return def; }
    }

    /**
     * Per-map settings page. It finds the synced entry for configuringMapName, lays out the
     * general fields, adds mode-specific controls based on the saved gamemode, then lists teams
     * with an add form. The rows below the fixed ones grow by 16 px per extra control, which is
     * why it tracks extraRows.
     */
    private void buildMapConfigPanel() {
        mapConfigTeamButtons.clear();
        // With no map chosen, or with the map missing from the synced list (for example after
        // deletion), the page falls back to the options main view.
        if (configuringMapName == null) { onBackToOptionsMain(); return; }

        com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket.MapEntry map = null;
        for (com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket.MapEntry entry
                : com.example.enderchestclone.client.ClientMapConfigState.getMaps()) {
            if (entry.name.equals(configuringMapName)) { map = entry; break; }
        }
        if (map == null) { onBackToOptionsMain(); return; }

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop  = (this.f_96544_ - this.f_97727_) / 2;
        int panelY  = guiTop + 26;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onBackToOptionsMain())
                .bounds(guiLeft, guiTop - 2, 50, 14).build();
        mapConfigTeamButtons.add(backButton);
        this.m_142416_(backButton);

        // True on the first build after a map is chosen. Then every box is seeded from the config;
        // later builds restore what was typed instead.
        boolean freshMapOpen = !java.util.Objects.equals(mapConfigSeededFor, configuringMapName);

        // Snapshot everything currently being typed BEFORE rebuilding, so a click elsewhere
        // (e.g. the team-swap toggle) doesn't erase whatever the user was in the middle of
        // entering. On a fresh map open the boxes are seeded from the loaded config instead.
        EditBoxSnapshot gamemodeSnap = EditBoxSnapshot.of(mapGamemodeBox);
        EditBoxSnapshot killLimitSnap = EditBoxSnapshot.of(mapKillLimitBox);
        EditBoxSnapshot timerSnap = EditBoxSnapshot.of(mapTimerBox);
        EditBoxSnapshot minPlayersSnap = EditBoxSnapshot.of(mapMinPlayersBox);
        EditBoxSnapshot maxPlayersSnap = EditBoxSnapshot.of(mapMaxPlayersBox);
        EditBoxSnapshot roundsToWinSnap = EditBoxSnapshot.of(mapRoundsToWinBox);
        EditBoxSnapshot maxRoundsSnap = EditBoxSnapshot.of(mapMaxRoundsBox);
        EditBoxSnapshot plantSecondsSnap = EditBoxSnapshot.of(mapPlantSecondsBox);
        EditBoxSnapshot defuseSecondsSnap = EditBoxSnapshot.of(mapDefuseSecondsBox);
        EditBoxSnapshot bombFuseSecondsSnap = EditBoxSnapshot.of(mapBombFuseSecondsBox);
        EditBoxSnapshot captureSecondsSnap = EditBoxSnapshot.of(mapCaptureSecondsBox);
        EditBoxSnapshot hardpointRotationSnap = EditBoxSnapshot.of(mapHardpointRotationBox);

        // "Gamemode" box is the first field in row 1.
        mapGamemodeBox = new EditBox(this.f_96547_, guiLeft + 2, panelY, 50, 14, Component.m_237113_("Gamemode"));
        mapGamemodeBox.m_94199_(24);
        if (freshMapOpen) mapGamemodeBox.m_94144_(map.gamemode);
        else restoreEditBox(mapGamemodeBox, gamemodeSnap);
        this.m_142416_(mapGamemodeBox);

        mapKillLimitBox = new EditBox(this.f_96547_, guiLeft + 54, panelY, 30, 14, Component.m_237113_("Kills"));
        mapKillLimitBox.m_94199_(4);
        if (freshMapOpen) mapKillLimitBox.m_94144_(Integer.toString(map.killLimit));
        else restoreEditBox(mapKillLimitBox, killLimitSnap);
        this.m_142416_(mapKillLimitBox);

        mapTimerBox = new EditBox(this.f_96547_, guiLeft + 86, panelY, 34, 14, Component.m_237113_("Seconds"));
        mapTimerBox.m_94199_(4);
        if (freshMapOpen) mapTimerBox.m_94144_(Integer.toString(map.timerSeconds));
        else restoreEditBox(mapTimerBox, timerSnap);
        this.m_142416_(mapTimerBox);

        // Player count limits: min/max number of players for this map.
        int row2Y = panelY + 26;
        mapMinPlayersBox = new EditBox(this.f_96547_, guiLeft + 2, row2Y, 24, 14, Component.m_237113_("Min"));
        mapMinPlayersBox.m_94199_(2);
        if (freshMapOpen) mapMinPlayersBox.m_94144_(Integer.toString(map.minPlayers));
        else restoreEditBox(mapMinPlayersBox, minPlayersSnap);
        this.m_142416_(mapMinPlayersBox);

        mapMaxPlayersBox = new EditBox(this.f_96547_, guiLeft + 28, row2Y, 24, 14, Component.m_237113_("Max"));
        mapMaxPlayersBox.m_94199_(2);
        if (freshMapOpen) mapMaxPlayersBox.m_94144_(Integer.toString(map.maxPlayers));
        else restoreEditBox(mapMaxPlayersBox, maxPlayersSnap);
        this.m_142416_(mapMaxPlayersBox);

        // The toggles are seeded only on a fresh open, so clicking a toggle and then rebuilding
        // does not reset it. mapConfigSeededFor is set here, after all boxes have been seeded.
        if (freshMapOpen) {
            pendingTeamSwapValue = map.allowTeamSwap;
            pendingParcoolValue = map.parcoolEnabled;
            mapConfigSeededFor = configuringMapName;
        }

        // "Swap mid-match" toggle button: reflects the current pending value.
        Button teamSwapButton = ThemedButton.themedBuilder(
                Component.m_237113_("Swap mid-match: " + (pendingTeamSwapValue ? "ON" : "OFF")),
                b -> onToggleTeamSwapPressed()
        ).bounds(guiLeft + 56, row2Y, 90, 14).build();
        mapConfigTeamButtons.add(teamSwapButton);
        this.m_142416_(teamSwapButton);

        // Save spans both field rows: its height is row2Y + 14 - panelY = 26 + 14 = 40 px.
        saveMapConfigButton = ThemedButton.themedBuilder(Component.m_237113_("Save"), b -> onSaveMapConfigPressed())
                .bounds(guiLeft + this.f_97726_ - 30, panelY, 28, row2Y + 14 - panelY)
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .build();
        mapConfigTeamButtons.add(saveMapConfigButton);
        this.m_142416_(saveMapConfigButton);

        // Mode-specific controls start below the Min/Max player count row.
        boolean isSnd = "snd".equalsIgnoreCase(map.gamemode);
        boolean isDom = "dom".equalsIgnoreCase(map.gamemode);
        boolean isHp = "hp".equalsIgnoreCase(map.gamemode);
        int extraY = row2Y + 20;

        // SnD-specific rounds-to-win, max-rounds, and timing fields -- only added to the
        // screen when this map is actually a Search & Destroy map.
        mapRoundsToWinBox = new EditBox(this.f_96547_, guiLeft + 2, extraY, 26, 14, Component.m_237113_("Rounds to win"));
        mapRoundsToWinBox.m_94199_(2);
        if (freshMapOpen) mapRoundsToWinBox.m_94144_(Integer.toString(map.roundsToWin));
        else restoreEditBox(mapRoundsToWinBox, roundsToWinSnap);
        mapMaxRoundsBox = new EditBox(this.f_96547_, guiLeft + 30, extraY, 26, 14, Component.m_237113_("Max rounds"));
        mapMaxRoundsBox.m_94199_(2);
        if (freshMapOpen) mapMaxRoundsBox.m_94144_(Integer.toString(map.maxRounds));
        else restoreEditBox(mapMaxRoundsBox, maxRoundsSnap);
        mapPlantSecondsBox = new EditBox(this.f_96547_, guiLeft + 58, extraY, 26, 14, Component.m_237113_("Plant sec"));
        mapPlantSecondsBox.m_94199_(2);
        if (freshMapOpen) mapPlantSecondsBox.m_94144_(Integer.toString(map.plantSeconds));
        else restoreEditBox(mapPlantSecondsBox, plantSecondsSnap);
        mapDefuseSecondsBox = new EditBox(this.f_96547_, guiLeft + 86, extraY, 26, 14, Component.m_237113_("Defuse sec"));
        mapDefuseSecondsBox.m_94199_(2);
        if (freshMapOpen) mapDefuseSecondsBox.m_94144_(Integer.toString(map.defuseSeconds));
        else restoreEditBox(mapDefuseSecondsBox, defuseSecondsSnap);
        mapBombFuseSecondsBox = new EditBox(this.f_96547_, guiLeft + 114, extraY, 30, 14, Component.m_237113_("Fuse sec"));
        mapBombFuseSecondsBox.m_94199_(3);
        if (freshMapOpen) mapBombFuseSecondsBox.m_94144_(Integer.toString(map.bombFuseSeconds));
        else restoreEditBox(mapBombFuseSecondsBox, bombFuseSecondsSnap);

        // Domination-only capture timing field.
        mapCaptureSecondsBox = new EditBox(this.f_96547_, guiLeft + 2, extraY, 26, 14, Component.m_237113_("Capture sec"));
        mapCaptureSecondsBox.m_94199_(2);
        if (freshMapOpen) mapCaptureSecondsBox.m_94144_(Integer.toString(map.captureSeconds));
        else restoreEditBox(mapCaptureSecondsBox, captureSecondsSnap);

        // Hardpoint-only rotation timing field, in the same spot as Domination's
        // capture-seconds field above.
        mapHardpointRotationBox = new EditBox(this.f_96547_, guiLeft + 2, extraY, 34, 14, Component.m_237113_("Rotation sec"));
        mapHardpointRotationBox.m_94199_(3);
        if (freshMapOpen) mapHardpointRotationBox.m_94144_(Integer.toString(map.hardpointRotationSeconds));
        else restoreEditBox(mapHardpointRotationBox, hardpointRotationSnap);

        // Number of 16px rows below extraY taken by the mode-specific controls.
        int extraRows = 0;
        // Search and Destroy needs two extra rows: the five timing boxes, then the Clear Bomb
        // Sites button at extraY + 16.
        if (isSnd) {
            extraRows = 2;
            this.m_142416_(mapRoundsToWinBox);
            this.m_142416_(mapMaxRoundsBox);
            this.m_142416_(mapPlantSecondsBox);
            this.m_142416_(mapDefuseSecondsBox);
            this.m_142416_(mapBombFuseSecondsBox);

            // Clear Bomb Sites button, on the second extra row.
            Button clearSites = ThemedButton.themedBuilder(
                    Component.m_237113_("Clear Bomb Sites (" + map.bombSiteCount + ")"),
                    b -> onClearBombSitesPressed()
            ).bounds(guiLeft + 2, extraY + 16, 130, 14)
             .style(ThemedButton.ButtonStyle.DANGER)
             .build();
            mapConfigTeamButtons.add(clearSites);
            this.m_142416_(clearSites);
        } else if (isDom || isHp) {
            extraRows = 1;
            if (isDom) this.m_142416_(mapCaptureSecondsBox);
            else this.m_142416_(mapHardpointRotationBox);

            // Clear Points button for objective points, on the same extra row.
            Button clearPoints = ThemedButton.themedBuilder(
                    Component.m_237113_("Clear Points (" + map.objectivePointCount + ")"),
                    b -> onClearObjectivePointsPressed()
            ).bounds(guiLeft + (isDom ? 32 : 40), extraY, 110, 14)
             .style(ThemedButton.ButtonStyle.DANGER)
             .build();
            mapConfigTeamButtons.add(clearPoints);
            this.m_142416_(clearPoints);
        }

        // Per-map parkour toggle (only shown when parkour is available at all), placed in
        // its own row below the mode-specific controls.
        if (com.example.enderchestclone.client.ClientGlobalTogglesState.isParcoolAvailable()) {
            // Parkour takes the next free row and only appears when the feature is available;
            // extraRows grows so later rows move down.
            int parcoolY = extraY + extraRows * 16;
            Button parcoolButton = ThemedButton.themedBuilder(
                    Component.m_237113_("Parkour: " + (pendingParcoolValue ? "ON" : "OFF")),
                    b -> onToggleParcoolPressed()
            ).bounds(guiLeft + 2, parcoolY, 85, 14).build();
            mapConfigTeamButtons.add(parcoolButton);
            this.m_142416_(parcoolButton);
            extraRows++;
        }

        // Entry point into the Ammo Settings view (infinite-ammo toggle + per-weapon
        // ammo allocation), shown in its own row below any SnD/parcool controls so it
        // doesn't collide with them.
        int ammoButtonY = extraY + extraRows * 16;
        Button ammoSettingsButton = ThemedButton.themedBuilder(
                Component.m_237113_("Ammo Settings"),
                b -> onOpenMapAmmoSettingsPressed()
        ).bounds(guiLeft + 2, ammoButtonY, 130, 14).build();
        mapConfigTeamButtons.add(ammoSettingsButton);
        this.m_142416_(ammoSettingsButton);
        extraRows++;

        // The team list starts 2 px below the last extra row, and each team takes 14 px.
        int teamsY = extraY + extraRows * 16 + 2;
        mapConfigTeamsY = teamsY;
        int row = 0;
        for (com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket.TeamEntry team : map.teams) {
            int rowY = teamsY + row * 14;
            Button removeButton = ThemedButton.themedBuilder(Component.m_237113_("X"), b -> onRemoveTeamPressed(team.name))
                    .bounds(guiLeft + this.f_97726_ - 20, rowY, 16, 12)
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .build();
            mapConfigTeamButtons.add(removeButton);
            this.m_142416_(removeButton);
            row++;
        }

        // "Add team" row.
        int addTeamY = teamsY + row * 14 + 4;
        EditBoxSnapshot newTeamNameSnap = EditBoxSnapshot.of(newTeamNameBox);
        newTeamNameBox = new EditBox(this.f_96547_, guiLeft + 2, addTeamY, 100, 14, Component.m_237113_("Team name"));
        newTeamNameBox.m_94199_(32);
        newTeamNameBox.m_257771_(Component.m_237113_("Team name"));
        restoreEditBox(newTeamNameBox, newTeamNameSnap);
        this.m_142416_(newTeamNameBox);
        addTeamButton = ThemedButton.themedBuilder(Component.m_237113_("+ Add Team"), b -> onAddTeamPressed())
                .bounds(guiLeft + 106, addTeamY, 66, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .build();
        mapConfigTeamButtons.add(addTeamButton);
        this.m_142416_(addTeamButton);
    }

    /**
     * Per-map Ammo Settings view: an infinite-ammo toggle plus +/- steppers for the ammo
     * allocation (Primary stacks, Secondary stacks, Explosive count).
     * Primary and secondary ammo display in stacks of 64 but are committed to the server
     * as raw counts.
     */
    private void buildMapAmmoSettingsPanel() {
        // Clear and rebuild with every visit.
        mapConfigTeamButtons.clear();
        // With no map being configured the ammo page cannot save, so it falls back to the options
        // main page.
        if (configuringMapName == null) { onBackToOptionsMain(); return; }

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop  = (this.f_96544_ - this.f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onBackToMapConfig())
                .bounds(guiLeft, guiTop - 2, 50, 14).build();
        mapConfigTeamButtons.add(backButton);
        this.m_142416_(backButton);

        // Seed the pending values from the loaded MapEntry until the user has edited them,
        // so in-progress edits aren't lost on rebuild.
        com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket.MapEntry config = null;
        for (var entry : com.example.enderchestclone.client.ClientMapConfigState.getMaps()) {
            if (entry.name.equals(configuringMapName)) { config = entry; break; }
        }
        // Until the user edits something, the page mirrors the config: stored counts become
        // stacks, rounded and clamped. A primary of 200 gives round(3.125) = 3. A secondary of 10
        // gives round(0.156) = 0, clamped up to 1.
        if (!ammoBoxesEdited && config != null) {
            pendingInfiniteAmmo = config.infiniteAmmoEnabled;
            pendingPrimaryStacks = Mth.m_14045_(Math.round(config.ammoCountPrimary / (float) AMMO_STACK_SIZE), 1, 5);
            pendingSecondaryStacks = Mth.m_14045_(Math.round(config.ammoCountSecondary / (float) AMMO_STACK_SIZE), 1, 3);
            pendingExplosiveCount = Mth.m_14045_(config.ammoCountExplosive, 1, 5);
        }

        // Infinite Ammo toggle: flips the pending value, marks the view as edited and
        // rebuilds so the label updates.
        Button infiniteAmmoButton = ThemedButton.themedBuilder(
                Component.m_237113_("Infinite Ammo: " + (pendingInfiniteAmmo ? "ON" : "OFF")),
                b -> {
                    pendingInfiniteAmmo = !pendingInfiniteAmmo;
                    ammoBoxesEdited = true;
                    rebuildAll();
                }
        ).bounds(guiLeft + 2, guiTop + 16, f_97726_ - 4, 16).build();
        mapConfigTeamButtons.add(infiniteAmmoButton);
        this.m_142416_(infiniteAmmoButton);

        // Primary, secondary and explosive steppers are placed 18 px apart. The renderer draws
        // their captions at top + 39, 57 and 75 to match.
        int rowY = guiTop + 36;
        addAmmoStepperRow(guiLeft, rowY, pendingPrimaryStacks, 1, 5, v -> pendingPrimaryStacks = v);
        rowY += 18;
        addAmmoStepperRow(guiLeft, rowY, pendingSecondaryStacks, 1, 3, v -> pendingSecondaryStacks = v);
        rowY += 18;
        addAmmoStepperRow(guiLeft, rowY, pendingExplosiveCount, 1, 5, v -> pendingExplosiveCount = v);

        rowY += 22;
        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"), b -> onSaveMapAmmoSettingsPressed())
                .bounds(guiLeft + 2, rowY, f_97726_ - 4, 16)
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .build();
        mapConfigTeamButtons.add(saveButton);
        this.m_142416_(saveButton);
    }

    /**
     * Adds one "- value +" stepper row for the ammo panel, committing a new in-memory
     * value (and triggering a visual rebuild) on each click without sending anything to
     * the server until Save.
     */
    private void addAmmoStepperRow(int guiLeft, int rowY, int value, int min, int max, java.util.function.IntConsumer setter) {
        // The lambda captures the value shown at build time. Because each click rebuilds, that is
        // always the current value. At the limit the clamp keeps it unchanged: + on 5 with max 5
        // stays 5.
        Button decButton = ThemedButton.themedBuilder(Component.m_237113_("-"), b -> {
            int next = Mth.m_14045_(value - 1, min, max);
            setter.accept(next);
            ammoBoxesEdited = true;
            rebuildAll();
        }).bounds(guiLeft + 82, rowY, 16, 14).build();
        mapConfigTeamButtons.add(decButton);
        this.m_142416_(decButton);

        // A display-only button showing the value; its f_93623_ is false.
        Button valueButton = ThemedButton.themedBuilder(Component.m_237113_(Integer.toString(value)), b -> {})
                .bounds(guiLeft + 100, rowY, 30, 14).build();
        valueButton.f_93623_ = false;
        mapConfigTeamButtons.add(valueButton);
        this.m_142416_(valueButton);

        Button incButton = ThemedButton.themedBuilder(Component.m_237113_("+"), b -> {
            int next = Mth.m_14045_(value + 1, min, max);
            setter.accept(next);
            ammoBoxesEdited = true;
            rebuildAll();
        }).bounds(guiLeft + 132, rowY, 16, 14).build();
        mapConfigTeamButtons.add(incButton);
        this.m_142416_(incButton);
    }

    /**
     * Primary and secondary stacks become raw counts here: 3 stacks are sent as 192. The explosive
     * count is sent as it is. Then the configs are re-requested.
     */
    private void onSaveMapAmmoSettingsPressed() {
        if (configuringMapName == null) return;
        com.example.enderchestclone.network.ModNetworking.CHANNEL.sendToServer(
                new com.example.enderchestclone.network.packets.C2SWandSetAmmoConfigPacket(
                        configuringMapName,
                        pendingInfiniteAmmo,
                        pendingPrimaryStacks * AMMO_STACK_SIZE,
                        pendingSecondaryStacks * AMMO_STACK_SIZE,
                        pendingExplosiveCount
                ));
        com.example.enderchestclone.network.ModNetworking.CHANNEL.sendToServer(
                new com.example.enderchestclone.network.packets.C2SRequestMapConfigsPacket());
    }

    // ----------------------------------------------------------------------------------
    //  Warp Tab Config mode
    // ----------------------------------------------------------------------------------

    private void onScrollWarpTabConfig(int direction) {
        // Clamps scroll against the warp count of the tab being configured; nothing happens if
        // that index is no longer valid.
        java.util.List<com.example.enderchestclone.data.CustomTab> tabs = ClientCustomTabsState.getTabs();
        if (configuringWarpTabIndex < 0 || configuringWarpTabIndex >= tabs.size()) return;
        int count = tabs.get(configuringWarpTabIndex).warps.size();
        int maxScroll = Math.max(0, count - WARP_TAB_CONFIG_VISIBLE_ROWS);
        warpTabConfigScroll = Math.max(0, Math.min(maxScroll, warpTabConfigScroll + direction));
        rebuildAll();
    }

    /**
     * A blank command becomes "warp " followed by the name. A blank name sends nothing. Both boxes
     * are emptied after sending.
     */
    private void onAddWarpPressed() {
        if (newWarpNameBox == null || newWarpCommandBox == null || configuringWarpTabIndex < 0) return;
        String name = newWarpNameBox.m_94155_().trim();
        if (name.isEmpty()) return;
        String command = newWarpCommandBox.m_94155_().trim();
        if (command.isEmpty()) command = "warp " + name;
        ModNetworking.CHANNEL.sendToServer(new C2SAddWarpPacket(configuringWarpTabIndex, name, command));
        newWarpNameBox.m_94144_("");
        newWarpCommandBox.m_94144_("");
        ModNetworking.CHANNEL.sendToServer(new C2SRequestCustomTabsPacket());
        rebuildAll();
    }

    /**
     * Removal is by warp name within the configured tab. The tab list is re-requested so the rows
     * update once synced.
     */
    private void onRemoveWarpPressed(String warpName) {
        if (configuringWarpTabIndex < 0) return;
        ModNetworking.CHANNEL.sendToServer(new C2SRemoveWarpPacket(configuringWarpTabIndex, warpName));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestCustomTabsPacket());
        rebuildAll();
    }

    /**
     * Warp tab editor. It falls back to the options main page unless the index still points at a
     * WARP tab. It lists the visible window of warps with X buttons and keeps an add form at a
     * fixed y below the 56 px list.
     */
    private void buildWarpTabConfigPanel() {
        warpTabConfigButtons.clear();
        List<CustomTab> tabs = ClientCustomTabsState.getTabs();
        if (configuringWarpTabIndex < 0 || configuringWarpTabIndex >= tabs.size() || tabs.get(configuringWarpTabIndex).type != CustomTab.Type.WARP) {
            onBackToOptionsMain(); return;
        }
        CustomTab tab = tabs.get(configuringWarpTabIndex);
        int guiLeft = (f_96543_ - f_97726_) / 2, guiTop = (f_96544_ - f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backBtn = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onBackToOptionsMain())
                .bounds(guiLeft, guiTop - 2, 50, 14).build();
        warpTabConfigButtons.add(backBtn); m_142416_(backBtn);

        // Four rows are shown from warpTabConfigScroll, which is clamped first so removals never
        // leave it past the end.
        int totalRows = tab.warps.size();
        int maxScroll = Math.max(0, totalRows - WARP_TAB_CONFIG_VISIBLE_ROWS);
        warpTabConfigScroll = Math.min(warpTabConfigScroll, maxScroll);
        int visible = Math.min(WARP_TAB_CONFIG_VISIBLE_ROWS, totalRows - warpTabConfigScroll);
        for (int i = 0; i < visible; i++) {
            WarpEntry warp = tab.warps.get(warpTabConfigScroll + i);
            // Rows are 14 px apart, matching the "+ 56 - 12" down-arrow position and the
            // renderer's name labels.
            int rowY = panelY + i * 14;
            Button removeBtn = ThemedButton.themedBuilder(Component.m_237113_("X"), b -> onRemoveWarpPressed(warp.name))
                    .bounds(guiLeft + f_97726_ - 20, rowY, 16, 12).style(ThemedButton.ButtonStyle.DANGER).build();
            warpTabConfigButtons.add(removeBtn); m_142416_(removeBtn);
        }
        if (maxScroll > 0) {
            Button upBtn = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> onScrollWarpTabConfig(-1))
                    .bounds(guiLeft + f_97726_ - 36, panelY, 12, 12).build();
            upBtn.f_93623_ = warpTabConfigScroll > 0; warpTabConfigButtons.add(upBtn); m_142416_(upBtn);
            Button downBtn = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> onScrollWarpTabConfig(1))
                    .bounds(guiLeft + f_97726_ - 36, panelY + 56 - 12, 12, 12).build();
            downBtn.f_93623_ = warpTabConfigScroll < maxScroll; warpTabConfigButtons.add(downBtn); m_142416_(downBtn);
        }

        // Inline Add-Warp form at the bottom of the list area.
        int addY = panelY + 56 + 6;
        // A hand-written snapshot of both boxes. Only one cursor is kept, taken from whichever box
        // has focus.
        String prevNameText    = newWarpNameBox    != null ? newWarpNameBox.m_94155_()    : "";
        String prevCommandText = newWarpCommandBox != null ? newWarpCommandBox.m_94155_() : "";
        boolean warpNameFocused = newWarpNameBox    != null && newWarpNameBox.m_93696_();
        boolean warpCmdFocused  = newWarpCommandBox != null && newWarpCommandBox.m_93696_();
        int prevCursor = warpNameFocused ? newWarpNameBox.m_94207_()
                       : warpCmdFocused  ? newWarpCommandBox.m_94207_() : 0;
        newWarpNameBox = new EditBox(this.f_96547_, guiLeft + 2, addY, 70, 14, Component.m_237113_("Warp name"));
        newWarpNameBox.m_94199_(64); newWarpNameBox.m_257771_(Component.m_237113_("Warp name"));
        newWarpNameBox.m_94144_(prevNameText); m_142416_(newWarpNameBox);
        newWarpCommandBox = new EditBox(this.f_96547_, guiLeft + 76, addY, 80, 14, Component.m_237113_("Command"));
        newWarpCommandBox.m_94199_(256); newWarpCommandBox.m_257771_(Component.m_237113_("default: warp <name>"));
        newWarpCommandBox.m_94144_(prevCommandText); m_142416_(newWarpCommandBox);
        if (warpNameFocused) {
            newWarpNameBox.m_93692_(true);
            this.m_7522_(newWarpNameBox);
            newWarpNameBox.m_94196_(Math.min(prevCursor, newWarpNameBox.m_94155_().length()));
        } else if (warpCmdFocused) {
            newWarpCommandBox.m_93692_(true);
            this.m_7522_(newWarpCommandBox);
            newWarpCommandBox.m_94196_(Math.min(prevCursor, newWarpCommandBox.m_94155_().length()));
        }
        addWarpButton = ThemedButton.themedBuilder(Component.m_237113_("+ Add Warp"), b -> onAddWarpPressed())
                .bounds(guiLeft + 2, addY + 18, 100, 14).style(ThemedButton.ButtonStyle.PRIMARY).build();
        warpTabConfigButtons.add(addWarpButton); m_142416_(addWarpButton);
    }

    /**
     * Closes options first. Picking the tab already shown does nothing unless options were open,
     * in which case it only rebuilds. Picking another tab resets that tab's view state if needed
     * and sends the menu button id; the actual switch comes back through the menu, and the tick
     * then rebuilds.
     */
    private void onContentTabSelected(int tab) {
        boolean wasShowingOptions = showingOptions;
        showingOptions = false;
        if (tab == f_97732_.getActiveTab() && !wasShowingOptions) {
            return;
        }

        // CS Matchmaking: reset list-view state every time the tab is entered.
        if (tab == LoadoutChestMenu.TAB_CS_MATCHMAKING && tab != f_97732_.getActiveTab()) {
            selectedMapForTeams = null;
            ModNetworking.CHANNEL.sendToServer(new C2SRequestCsMatchmakingPacket());
        }

        if (tab == LoadoutChestMenu.TAB_GLOBAL_MAP && tab != f_97732_.getActiveTab()) {
            selectedGlobalMapId = null;
            globalMapPanX = 0; globalMapPanY = 0; globalMapZoom = 1f;
            globalMapCurrentId = "";
            globalMapStack.clear();
            ModNetworking.CHANNEL.sendToServer(new C2SRequestGlobalMapListPacket(globalMapCurrentId));
        }

        // When the click only closed options on the same tab there is no menu change for the tick
        // to see, so the rebuild is done here.
        if (tab != f_97732_.getActiveTab() && this.f_96541_ != null) {
            this.f_96541_.f_91072_.m_105208_(
                    f_97732_.f_38840_, LoadoutChestMenu.buttonIdForContentTab(tab));
        } else {
            rebuildAll();
        }
    }

    /**
     * In the Classic CS view a number click first sends the toggle that leaves the view. If the
     * number is already the selected preset the method stops there, so clicking the current preset
     * while in the CS view just returns to the normal loadout.
     */
    private void onPresetSelected(int index) {
        if (this.f_96541_ == null) return;
        if (f_97732_.isShowingClassicCsLoadout()) {
            this.f_96541_.f_91072_.m_105208_(
                    f_97732_.f_38840_, LoadoutChestMenu.buttonIdForClassicCsLoadoutToggle());
        }
        if (index == f_97732_.getSelectedPresetIndex()) return;

        this.f_96541_.f_91072_.m_105208_(
                f_97732_.f_38840_, LoadoutChestMenu.buttonIdForPresetSelect(index));
    }

    /**
     * Sends the toggle button id; the screen picks up the change through the tick's
     * isShowingClassicCsLoadout check.
     */
    private void onClassicCsLoadoutTogglePressed() {
        if (this.f_96541_ == null) return;
        this.f_96541_.f_91072_.m_105208_(
                f_97732_.f_38840_, LoadoutChestMenu.buttonIdForClassicCsLoadoutToggle());
    }

    /** Opens the options main view with a fresh command-tab draft. */
    private void onAddTabShortcutPressed() {
        // Opens the options main page in Add mode with a Command draft, whatever sub-page or edit
        // was open before.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        showingOptions = true;
        optionsView = OptionsView.MAIN;
        editingIndex = -1;
        pendingTabType = PendingTabType.COMMAND;
        rebuildAll();
    }

    /** Command tabs run their command; warp, canvas and RPG loadout tabs open the warp list. */
    private void onCustomTabClicked(CustomTab tab) {
        // Command tabs send their command through the player's f_108617_ and change nothing on
        // screen. Every other type opens the warp list view for that tab.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        if (tab.type != CustomTab.Type.WARP && tab.type != CustomTab.Type.CANVAS && tab.type != CustomTab.Type.RPG_LOADOUT) {
            this.f_96541_.f_91074_.f_108617_.m_246623_(tab.command);
            return;
        }
        showingOptions = false;
        // Looked up by position in the current list. A tab that is no longer present gives -1, and
        // buildWarpListPanel then closes the view.
        viewingWarpTabIndex = ClientCustomTabsState.getTabs().indexOf(tab);
        showingWarpList = true;
        warpListScroll = 0;
        rebuildAll();
    }

    /** Runs the warp's command. */
    private void onWarpEntryClicked(WarpEntry warp) {
        // Each warp row runs its stored command the same way command tabs do.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        this.f_96541_.f_91074_.f_108617_.m_246623_(warp.command);
    }

    private void onWarpListBack() {
        showingWarpList = false; viewingWarpTabIndex = -1; rebuildAll();
    }

    /**
     * Clamps against the viewed tab's warp count, so scroll stays in 0..size-4.
     */
    private void onScrollWarpList(int delta) {
        List<CustomTab> tabs = ClientCustomTabsState.getTabs();
        if (viewingWarpTabIndex < 0 || viewingWarpTabIndex >= tabs.size()) return;
        CustomTab tab = tabs.get(viewingWarpTabIndex);
        int maxScroll = Math.max(0, tab.warps.size() - WARP_LIST_VISIBLE_ROWS);
        warpListScroll = Math.max(0, Math.min(maxScroll, warpListScroll + delta));
        rebuildAll();
    }

    /**
     * Lists the item ids registered for one loadout slot. Clicking an id sends a selection packet
     * and closes the picker. An ordinal outside LoadoutPreset.Slot closes the picker before
     * anything is built.
     */
    private void buildSlotPickerPanel() {
        slotPickerButtons.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2, guiTop = (f_96544_ - f_97727_) / 2;
        if (pickerSlotOrdinal < 0 || pickerSlotOrdinal >= LoadoutPreset.Slot.values().length) { onSlotPickerBack(); return; }
        LoadoutPreset.Slot slot = LoadoutPreset.Slot.values()[pickerSlotOrdinal];
        Button backBtn = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onSlotPickerBack()).bounds(guiLeft, guiTop - 2, 50, 14).build();
        slotPickerButtons.add(backBtn); m_142416_(backBtn);
        // Pools are keyed by the slot's enum name, for example "PRIMARY".
        List<String> ids = ClientSlotPoolsState.idsFor(slot.name());
        int maxScroll = Math.max(0, ids.size() - SLOT_PICKER_VISIBLE_ROWS);
        slotPickerScroll = Math.min(slotPickerScroll, maxScroll);
        int rowStartY = guiTop + 20;
        int visible = Math.min(SLOT_PICKER_VISIBLE_ROWS, ids.size() - slotPickerScroll);
        for (int i = 0; i < visible; i++) {
            String itemId = ids.get(slotPickerScroll + i);
            int rowY = rowStartY + i * SLOT_PICKER_ROW_HEIGHT;
            Button itemBtn = ThemedButton.themedBuilder(itemLabel(itemId), b -> onSlotPickerItemSelected(itemId))
                    .bounds(guiLeft + 2, rowY, f_97726_ - 24, 14).build();
            slotPickerButtons.add(itemBtn); m_142416_(itemBtn);
        }
        if (maxScroll > 0) {
            Button upBtn = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> onScrollSlotPicker(-1)).bounds(guiLeft + f_97726_ - 20, rowStartY, 16, 14).build();
            upBtn.f_93623_ = slotPickerScroll > 0; slotPickerButtons.add(upBtn); m_142416_(upBtn);
            // The down arrow sits on the sixth row: rowStartY + 6 * 16 - 14.
            Button downBtn = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> onScrollSlotPicker(1)).bounds(guiLeft + f_97726_ - 20, rowStartY + 96 - 14, 16, 14).build();
            downBtn.f_93623_ = slotPickerScroll < maxScroll; slotPickerButtons.add(downBtn); m_142416_(downBtn);
        }
    }

    /**
     * Re-reads the loadout slot on every build. If the gun has been removed, the picker closes
     * instead of listing attachments for an empty slot.
     */
    private void buildAttachmentPickerPanel() {
        attachmentPickerButtons.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2, guiTop = (f_96544_ - f_97727_) / 2;
        // The picker only applies to a gun in the selected loadout slot.
        ItemStack gunStack = f_97732_.getLoadoutSlotItem(attachmentPickerSlotOrdinal);
        if (gunStack.m_41619_() || !TaczCompat.isGun(gunStack)) {
            onAttachmentPickerBack(); return;
        }
        if (attachmentPickerCategory == null) {
            buildAttachmentCategoryPanel(gunStack, guiLeft, guiTop);
        } else {
            buildAttachmentItemPanel(gunStack, guiLeft, guiTop);
        }
    }

    /**
     * Collects the types of synced attachments that the gun accepts. The LinkedHashSet removes
     * duplicates and keeps first-seen order, so category rows stay in a stable order.
     */
    private List<String> compatibleAttachmentCategories(ItemStack gunStack) {
        LinkedHashSet<String> cats = new LinkedHashSet<>();
        for (S2CSyncAttachmentsPacket.Entry e : ClientAttachmentsState.getAll()) {
            if (TaczCompat.allowsAttachmentType(gunStack, e.type)) cats.add(e.type);
        }
        return new ArrayList<>(cats);
    }

    /**
     * Attachments of one category that the gun accepts, in the synced order.
     */
    private List<S2CSyncAttachmentsPacket.Entry> compatibleAttachmentsInCategory(ItemStack gunStack, String category) {
        List<S2CSyncAttachmentsPacket.Entry> result = new ArrayList<>();
        for (S2CSyncAttachmentsPacket.Entry e : ClientAttachmentsState.getAll()) {
            if (!e.type.equals(category)) continue;
            if (TaczCompat.allowsAttachmentType(gunStack, e.type)) result.add(e);
        }
        return result;
    }

    private void buildAttachmentCategoryPanel(ItemStack gunStack, int guiLeft, int guiTop) {
        Button backBtn = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onAttachmentPickerBack()).bounds(guiLeft, guiTop - 2, 50, 14).build();
        attachmentPickerButtons.add(backBtn); m_142416_(backBtn);
        List<String> cats = compatibleAttachmentCategories(gunStack);
        int maxScroll = Math.max(0, cats.size() - ATTACHMENT_PICKER_VISIBLE_ROWS);
        attachmentPickerScroll = Math.min(attachmentPickerScroll, maxScroll);
        int rowStartY = guiTop + 20;
        // The back button is built before this early return, so an empty list still has a way out;
        // the renderer counts that single button as empty.
        if (cats.isEmpty()) return;
        int visible = Math.min(ATTACHMENT_PICKER_VISIBLE_ROWS, cats.size() - attachmentPickerScroll);
        for (int i = 0; i < visible; i++) {
            String cat = cats.get(attachmentPickerScroll + i);
            int rowY = rowStartY + i * ATTACHMENT_PICKER_ROW_HEIGHT;
            Button catBtn = ThemedButton.themedBuilder(Component.m_237113_(cat), b -> onAttachmentCategorySelected(cat))
                    .bounds(guiLeft + 2, rowY, f_97726_ - 24, 14).build();
            attachmentPickerButtons.add(catBtn); m_142416_(catBtn);
        }
        addAttachmentPickerScrollButtons(guiLeft, rowStartY, maxScroll);
    }

    private void buildAttachmentItemPanel(ItemStack gunStack, int guiLeft, int guiTop) {
        Button backBtn = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onAttachmentCategoryBack()).bounds(guiLeft, guiTop - 2, 50, 14).build();
        attachmentPickerButtons.add(backBtn); m_142416_(backBtn);
        List<S2CSyncAttachmentsPacket.Entry> available = compatibleAttachmentsInCategory(gunStack, attachmentPickerCategory);
        int maxScroll = Math.max(0, available.size() - ATTACHMENT_PICKER_VISIBLE_ROWS);
        attachmentPickerScroll = Math.min(attachmentPickerScroll, maxScroll);
        int rowStartY = guiTop + 20;
        if (available.isEmpty()) return;
        int visible = Math.min(ATTACHMENT_PICKER_VISIBLE_ROWS, available.size() - attachmentPickerScroll);
        for (int i = 0; i < visible; i++) {
            var entry = available.get(attachmentPickerScroll + i);
            int rowY = rowStartY + i * ATTACHMENT_PICKER_ROW_HEIGHT;
            Button itemBtn = ThemedButton.themedBuilder(Component.m_237113_(entry.name), b -> onAttachmentSelected(entry.id))
                    .bounds(guiLeft + 2, rowY, f_97726_ - 24, 14).build();
            attachmentPickerButtons.add(itemBtn); m_142416_(itemBtn);
        }
        addAttachmentPickerScrollButtons(guiLeft, rowStartY, maxScroll);
    }

    /**
     * Arrows appear only when there are more than six rows. Category and item lists share them.
     */
    private void addAttachmentPickerScrollButtons(int guiLeft, int rowStartY, int maxScroll) {
        if (maxScroll <= 0) return;
        Button upBtn = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> onScrollAttachmentPicker(-1)).bounds(guiLeft + f_97726_ - 20, rowStartY, 16, 14).build();
        upBtn.f_93623_ = attachmentPickerScroll > 0; attachmentPickerButtons.add(upBtn); m_142416_(upBtn);
        Button downBtn = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> onScrollAttachmentPicker(1)).bounds(guiLeft + f_97726_ - 20, rowStartY + 96 - 14, 16, 14).build();
        downBtn.f_93623_ = attachmentPickerScroll < maxScroll; attachmentPickerButtons.add(downBtn); m_142416_(downBtn);
    }

    private void onAttachmentCategorySelected(String category) {
        attachmentPickerCategory = category; attachmentPickerScroll = 0; rebuildAll();
    }

    /**
     * Recounts from whichever level is shown, categories or items, so the clamp matches the
     * visible list.
     */
    private void onScrollAttachmentPicker(int delta) {
        ItemStack gunStack = f_97732_.getLoadoutSlotItem(attachmentPickerSlotOrdinal);
        int count = attachmentPickerCategory == null ? compatibleAttachmentCategories(gunStack).size() : compatibleAttachmentsInCategory(gunStack, attachmentPickerCategory).size();
        int maxScroll = Math.max(0, count - ATTACHMENT_PICKER_VISIBLE_ROWS);
        attachmentPickerScroll = Math.max(0, Math.min(maxScroll, attachmentPickerScroll + delta));
        rebuildAll();
    }

    /**
     * After installing, the picker goes back to the category list rather than closing, so several
     * attachments can be added in a row.
     */
    private void onAttachmentSelected(String attachmentId) {
        ModNetworking.CHANNEL.sendToServer(new C2SInstallAttachmentPacket(attachmentPickerSlotOrdinal, attachmentId));
        onAttachmentCategoryBack();
    }

    private void onAttachmentCategoryBack() {
        attachmentPickerCategory = null;
        attachmentPickerScroll = 0;
        rebuildAll();
    }

    /**
     * Closes the picker and resets all of its state, so the next opening starts at the category
     * list.
     */
    private void onAttachmentPickerBack() {
        showingAttachmentPicker = false;
        attachmentPickerSlotOrdinal = -1;
        attachmentPickerScroll = 0;
        attachmentPickerCategory = null;
        rebuildAll();
    }

    /**
     * ME cell browser for the storage (0) or favorites (1) cell. It shows either the withdraw
     * prompt for a chosen entry, or deposit and eject buttons, a search box and the filtered entry
     * list. Entry rows live in their own list so typing can refresh them without rebuilding the
     * screen.
     */
    private void buildMeStoragePanel() {
        meStorageButtons.clear();
        for (Button b : meStorageEntryButtons) {
            m_169411_(b);
        }
        meStorageEntryButtons.clear();
        meStorageSearchBox = null;
        meStorageAmountBox = null;

        int left = (f_96543_ - f_97726_) / 2;
        int top = (f_96544_ - f_97727_) / 2;

        if (meStorageTabIndex != 0 && meStorageTabIndex != 1) {
            onMeStorageBack();
            return;
        }

        // If amount prompt is showing, build that instead
        if (meStorageWithdrawEntry != null) {
            buildMeStorageAmountPrompt(left, top);
            return;
        }

        // Back button
        Button back = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onMeStorageBack())
            .bounds(left, top - 2, 50, 14).build();
        meStorageButtons.add(back);
        m_142416_(back);

        // Deposit Held Item button
        Button deposit = ThemedButton.themedBuilder(Component.m_237113_("Deposit Held Item"), b -> onDepositToCell())
            .bounds(left, top + 14, f_97726_ - 60, 14).build();
        meStorageButtons.add(deposit);
        m_142416_(deposit);

        // Eject Cell button
        Button eject = ThemedButton.themedBuilder(Component.m_237113_("Eject Cell"), b -> onEjectCellPressed())
            .bounds(left + f_97726_ - 58, top + 14, 58, 14).build();
        meStorageButtons.add(eject);
        m_142416_(eject);

        // Search box
        meStorageSearchBox = new EditBox(f_96547_, left, top + 30, f_97726_, 14, Component.m_237113_("Search"));
        meStorageSearchBox.m_94199_(64);
        meStorageSearchBox.m_94144_(meStorageSearch);
        // Typing resets scroll and refreshes only the rows, so the search box keeps focus.
        meStorageSearchBox.m_94151_(v -> {
            meStorageSearch = v;
            meStorageScroll = 0;
            refreshMeStorageEntries();
        });
        m_142416_(meStorageSearchBox);
        m_264313_(meStorageSearchBox);

        // Entry rows
        refreshMeStorageEntries();
    }

    /**
     * Shows the synced cell contents only if they belong to this view's cell; otherwise the list
     * is treated as empty. Entries are filtered by a case-insensitive substring of the display
     * name and shown six at a time.
     */
    private void refreshMeStorageEntries() {
        for (Button b : meStorageEntryButtons) {
            m_169411_(b);
        }
        meStorageEntryButtons.clear();

        int left = (f_96543_ - f_97726_) / 2;
        int top = (f_96544_ - f_97727_) / 2;

        List<S2CSyncCellContentsPacket.Entry> entries = ClientCellContentsState.getTabIndex() == meStorageTabIndex
            ? ClientCellContentsState.getEntries() : Collections.emptyList();
        String query = meStorageSearch.trim().toLowerCase(Locale.ROOT);

        List<S2CSyncCellContentsPacket.Entry> filtered = new ArrayList<>();
        for (S2CSyncCellContentsPacket.Entry entry : entries) {
            if (query.isEmpty() || entry.displayName.toLowerCase(Locale.ROOT).contains(query)) {
                filtered.add(entry);
            }
        }
        meStorageListEmpty = filtered.isEmpty();

        int maxScroll = Math.max(0, filtered.size() - ME_STORAGE_VISIBLE_ROWS);
        meStorageScroll = Math.min(meStorageScroll, maxScroll);

        // Rows start at top + 48. The renderer places its empty message at the same y.
        int startY = top + 48;
        if (filtered.isEmpty()) {
            return;
        }

        int shown = Math.min(ME_STORAGE_VISIBLE_ROWS, filtered.size() - meStorageScroll);
        for (int i = 0; i < shown; i++) {
            S2CSyncCellContentsPacket.Entry entry = filtered.get(meStorageScroll + i);
            int y = startY + i * ME_STORAGE_ROW_HEIGHT;
            Component label = Component.m_237113_(entry.displayName + " x" + entry.count);
            Button row = ThemedButton.themedBuilder(label, b -> onEntryClicked(entry))
                .bounds(left + 2, y, f_97726_ - 24, 14).build();
            meStorageEntryButtons.add(row);
            m_142416_(row);
        }

        // Scroll buttons
        if (maxScroll > 0) {
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> onScrollMeStorage(-1))
                .bounds(left + f_97726_ - 20, startY, 16, 14).build();
            up.f_93623_ = meStorageScroll > 0;
            meStorageEntryButtons.add(up);
            m_142416_(up);

            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> onScrollMeStorage(1))
                .bounds(left + f_97726_ - 20, startY + ME_STORAGE_VISIBLE_ROWS * ME_STORAGE_ROW_HEIGHT - 14, 16, 14).build();
            down.f_93623_ = meStorageScroll < maxScroll;
            meStorageEntryButtons.add(down);
            m_142416_(down);
        }
    }

    /**
     * The withdraw prompt. The amount box accepts digits only, up to 15 of them, which fits a
     * long, and starts at the entry's full count.
     */
    private void buildMeStorageAmountPrompt(int left, int top) {
        S2CSyncCellContentsPacket.Entry entry = meStorageWithdrawEntry;

        // Cancel button
        Button cancel = ThemedButton.themedBuilder(Component.m_237113_("< Cancel"), b -> onCancelWithdrawPrompt())
            .bounds(left, top - 2, 60, 14).build();
        meStorageButtons.add(cancel);
        m_142416_(cancel);

        int amountY = top + 30;
        // Amount editbox
        meStorageAmountBox = new EditBox(f_96547_, left, amountY, 70, 14, Component.m_237113_("Amount"));
        meStorageAmountBox.m_94199_(15);
        meStorageAmountBox.m_94153_(s -> s.isEmpty() || s.matches("[0-9]+"));
        meStorageAmountBox.m_94144_(String.valueOf(entry.count));
        m_142416_(meStorageAmountBox);
        m_264313_(meStorageAmountBox);

        // Max button
        Button max = ThemedButton.themedBuilder(Component.m_237113_("Max"),
            b -> meStorageAmountBox.m_94144_(String.valueOf(entry.count)))
            .bounds(left + 74, amountY, 34, 14).build();
        meStorageButtons.add(max);
        m_142416_(max);

        // Withdraw button
        Button withdraw = ThemedButton.themedBuilder(Component.m_237113_("Withdraw"),
            b -> onConfirmWithdraw())
            .bounds(left + 112, amountY, f_97726_ - 112, 14).build();
        meStorageButtons.add(withdraw);
        m_142416_(withdraw);
    }

    /**
     * Recounts the filtered matches the same way refreshMeStorageEntries does, so both clamp
     * against the same number.
     */
    private void onScrollMeStorage(int direction) {
        List<S2CSyncCellContentsPacket.Entry> entries = ClientCellContentsState.getTabIndex() == meStorageTabIndex
            ? ClientCellContentsState.getEntries() : Collections.emptyList();
        String query = meStorageSearch.trim().toLowerCase(Locale.ROOT);
        int count = 0;
        for (S2CSyncCellContentsPacket.Entry entry : entries) {
            if (query.isEmpty() || entry.displayName.toLowerCase(Locale.ROOT).contains(query)) {
                count++;
            }
        }
        int maxScroll = Math.max(0, count - ME_STORAGE_VISIBLE_ROWS);
        meStorageScroll = Math.max(0, Math.min(maxScroll, meStorageScroll + direction));
        refreshMeStorageEntries();
    }

    /**
     * Deposits into the cell whose view is open; the contents update when the server syncs them
     * back.
     */
    private void onDepositToCell() {
        ModNetworking.CHANNEL.sendToServer(new C2SDepositToCellPacket(meStorageTabIndex));
    }

    private void onEntryClicked(S2CSyncCellContentsPacket.Entry entry) {
        meStorageWithdrawEntry = entry;
        rebuildAll();
    }

    private void onCancelWithdrawPrompt() {
        meStorageWithdrawEntry = null;
        rebuildAll();
    }

    /**
     * Reads the amount, treats blank or unparsable text as 0, and clamps to 1..count. Typing 0
     * sends 1, and 999 against a count of 40 sends 40. Item id and NBT travel with the amount so
     * the server can match the entry.
     */
    private void onConfirmWithdraw() {
        S2CSyncCellContentsPacket.Entry entry = meStorageWithdrawEntry;
        if (entry == null) return;
        long amount;
        try {
            amount = meStorageAmountBox != null ? Long.parseLong(meStorageAmountBox.m_94155_().trim()) : 0;
        } catch (NumberFormatException ignored) {
            amount = 0;
        }
        amount = Math.max(1, Math.min(amount, entry.count));
        ModNetworking.CHANNEL.sendToServer(new C2SWithdrawFromCellPacket(meStorageTabIndex, entry.itemId, entry.nbt, amount));
        meStorageWithdrawEntry = null;
        rebuildAll();
    }

    /**
     * Closing the ME view clears tab index, scroll, search and any pending withdrawal, so the next
     * opening starts fresh.
     */
    private void onMeStorageBack() {
        showingMeStorage = false;
        meStorageTabIndex = -1;
        meStorageScroll = 0;
        meStorageSearch = "";
        meStorageWithdrawEntry = null;
        rebuildAll();
    }

    /**
     * Once the cell is ejected the view has nothing to show, so it closes straight after sending.
     */
    private void onEjectCellPressed() {
        if (meStorageTabIndex != 0 && meStorageTabIndex != 1) return;
        ModNetworking.CHANNEL.sendToServer(new C2SEjectCellPacket(meStorageTabIndex));
        // Go back since the cell was ejected
        onMeStorageBack();
    }

    /**
     * Classic CS buy list. It is built only while the shop is active, six rows of 16 px from top +
     * 32, below the status line drawn by renderClassicCsInfo.
     */
    private void buildClassicCsPanel() {
        classicCsButtons.clear();
        if (!ClientShopState.isActive()) return;

        int left = (f_96543_ - f_97726_) / 2;
        int top = (f_96544_ - f_97727_) / 2;

        List<S2CSyncShopPacket.Entry> catalog = ClientShopState.getCatalog();
        int maxScroll = Math.max(0, catalog.size() - CLASSIC_CS_VISIBLE_ROWS);
        classicCsScroll = Math.min(classicCsScroll, maxScroll);

        int startY = top + 32;
        int shown = Math.min(CLASSIC_CS_VISIBLE_ROWS, catalog.size() - classicCsScroll);
        boolean buyOpen = ClientShopState.isBuyWindowOpen();
        for (int i = 0; i < shown; i++) {
            S2CSyncShopPacket.Entry entry = catalog.get(classicCsScroll + i);
            int y = startY + i * CLASSIC_CS_ROW_HEIGHT;
            Component label = Component.m_237113_(entry.name + " - $" + entry.price);
            Button buy = ThemedButton.themedBuilder(label, b -> onBuyItemPressed(entry.id))
                .bounds(left + 2, y, f_97726_ - 24, 14).build();
            // A buy button has f_93623_ = true only while the buy window is open and the player's
            // money covers the price.
            buy.f_93623_ = buyOpen && ClientShopState.getMoney() >= entry.price;
            classicCsButtons.add(buy);
            m_142416_(buy);
        }

        if (maxScroll > 0) {
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> onScrollClassicCs(-1))
                .bounds(left + f_97726_ - 20, startY, 16, 14).build();
            up.f_93623_ = classicCsScroll > 0;
            classicCsButtons.add(up);
            m_142416_(up);
            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> onScrollClassicCs(1))
                .bounds(left + f_97726_ - 20, startY + CLASSIC_CS_VISIBLE_ROWS * CLASSIC_CS_ROW_HEIGHT - 14, 16, 14).build();
            down.f_93623_ = classicCsScroll < maxScroll;
            classicCsButtons.add(down);
            m_142416_(down);
        }
    }

    private void onScrollClassicCs(int direction) {
        int count = ClientShopState.getCatalog().size();
        int maxScroll = Math.max(0, count - CLASSIC_CS_VISIBLE_ROWS);
        classicCsScroll = Math.max(0, Math.min(maxScroll, classicCsScroll + direction));
        rebuildAll();
    }

    /**
     * Only sends the purchase; money and buy-window changes arrive through ClientShopState.
     */
    private void onBuyItemPressed(String id) {
        ModNetworking.CHANNEL.sendToServer(new C2SBuyItemPacket(id));
    }

    /**
     * Global map overlay buttons: Reset in the top-right, Back when nested, and Start and Enter in
     * the bottom bar once a point is selected. The canvas itself is drawn by
     * renderGlobalMapPlaceholder and clicked through tryHandleGlobalMapClick.
     */
    private void buildGlobalMapPanel() {
        globalMapButtons.clear();
        int left = (f_96543_ - f_97726_) / 2;
        int top = (f_96544_ - f_97727_) / 2;

        // Reset view to default pan/zoom.
        Button reset = ThemedButton.themedBuilder(Component.m_237113_("Reset"), b -> {
            globalMapPanX = 0f;
            globalMapPanY = 0f;
            globalMapZoom = 1f;
        }).bounds(left + f_97726_ - 40, top + 14, 38, 10).build();
        globalMapButtons.add(reset);
        m_142416_(reset);

        // Back button, only shown when we're viewing a nested map.
        if (!globalMapStack.isEmpty()) {
            Button back = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onBackGlobalMapPressed())
                .bounds(left + f_97726_ - 40, top + 14 + 12, 38, 10).build();
            globalMapButtons.add(back);
            m_142416_(back);
        }

        List<ClientGlobalMapListState.Entry> entries = ClientGlobalMapListState.getEntries();
        // If the selected id is no longer in the synced list, nothing counts as selected and the
        // bottom bar is not built.
        Optional<ClientGlobalMapListState.Entry> selected = selectedGlobalMapId == null
            ? Optional.empty()
            : entries.stream().filter(e -> e.id() == selectedGlobalMapId).findFirst();

        // Bottom bar buttons, only shown when something is selected.
        if (selected.isPresent()) {
            int barY = top + f_97727_ - GLOBAL_MAP_BOTTOM_BAR;
            boolean hasNested = !selected.get().nestedMapId().isEmpty();
            // * "Start" button, sends C2SStartGlobalMapButtonPacket. Sits at the rightmost
            //   position when no nested map exists, otherwise left of Enter.
            Button start = ThemedButton.themedBuilder(Component.m_237113_("Start"), b -> onStartGlobalMapPressed())
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(left + f_97726_ - (hasNested ? 94 : 46), barY + 4, 44, 16).build();
            globalMapButtons.add(start);
            m_142416_(start);

            if (hasNested) {
                // * "Enter" button, descends into the selected point's nested map.
                Button enter = ThemedButton.themedBuilder(Component.m_237113_("Enter"), b -> onEnterNestedGlobalMapPressed())
                    .bounds(left + f_97726_ - 46, barY + 4, 44, 16).build();
                globalMapButtons.add(enter);
                m_142416_(enter);
            }
        }
    }

    /**
     * Clicking the point that is already selected clears the selection; any other point replaces
     * it. The rebuild adds or removes the bottom bar.
     */
    private void onGlobalMapRowSelected(int id) {
        // * Clicking the already-selected icon deselects it (hides bottom bar).
        selectedGlobalMapId = (selectedGlobalMapId != null && selectedGlobalMapId == id) ? null : id;
        rebuildAll();
    }

    /**
     * Sends the current map id together with the selected point's id.
     */
    private void onStartGlobalMapPressed() {
        if (selectedGlobalMapId == null) return;
        ModNetworking.CHANNEL.sendToServer(new C2SStartGlobalMapButtonPacket(globalMapCurrentId, selectedGlobalMapId));
    }

    /**
     * Descends into the selected point's nested map: the current id goes on the stack, selection,
     * pan and zoom are reset, and the nested map's points are requested. A point without a nested
     * map does nothing.
     */
    private void onEnterNestedGlobalMapPressed() {
        List<ClientGlobalMapListState.Entry> entries = ClientGlobalMapListState.getEntries();
        if (selectedGlobalMapId == null) return;
        entries.stream().filter(e -> e.id() == selectedGlobalMapId).findFirst().ifPresent(entry -> {
            if (entry.nestedMapId().isEmpty()) return;
            globalMapStack.push(globalMapCurrentId);
            globalMapCurrentId = entry.nestedMapId();
            selectedGlobalMapId = null;
            globalMapPanX = 0f;
            globalMapPanY = 0f;
            globalMapZoom = 1f;
            // * Ask the server for the nested map's points.
            ModNetworking.CHANNEL.sendToServer(new C2SRequestGlobalMapListPacket(globalMapCurrentId));
        });
    }

    /**
     * Returns to the parent map from the stack with a fresh view and requests its points. Neither
     * this nor Enter rebuilds the widgets here.
     */
    private void onBackGlobalMapPressed() {
        if (globalMapStack.isEmpty()) return;
        globalMapCurrentId = globalMapStack.pop();
        selectedGlobalMapId = null;
        globalMapPanX = 0f;
        globalMapPanY = 0f;
        globalMapZoom = 1f;
        ModNetworking.CHANNEL.sendToServer(new C2SRequestGlobalMapListPacket(globalMapCurrentId));
    }

    /**
     * Canvas geometry: it starts GLOBAL_MAP_TOP_MARGIN below guiTop and is as wide as the panel.
     * With a point selected its height is 168 - 14 - 26 = 128, otherwise 154, so icons never draw
     * under the bottom bar.
     */
    private int globalMapCanvasX() { return (f_96543_ - f_97726_) / 2; }
    private int globalMapCanvasY() { return (f_96544_ - f_97727_) / 2 + GLOBAL_MAP_TOP_MARGIN; }
    private int globalMapCanvasWidth() { return f_97726_; }
    private int globalMapCanvasHeight() {
        boolean hasSelection = selectedGlobalMapId != null
            && ClientGlobalMapListState.getEntries().stream()
                .anyMatch(e -> e.id() == selectedGlobalMapId);
        return f_97727_ - GLOBAL_MAP_TOP_MARGIN - (hasSelection ? GLOBAL_MAP_BOTTOM_BAR : 0);
    }

    /**
     * Handles a press inside the canvas. Icons are hit-tested from last to first, so the icon
     * drawn on top wins, using each icon's half-size times the zoom. A miss starts a pan drag.
     * Either way the click is consumed, so clicking empty canvas does not clear the selection.
     */
    private boolean tryHandleGlobalMapClick(double mx, double my) {
        int cx = globalMapCanvasX();
        int cy = globalMapCanvasY();
        int cw = globalMapCanvasWidth();
        int ch = globalMapCanvasHeight();
        if (mx < cx || mx > cx + cw || my < cy || my > cy + ch) return false;

        // * Hit-test icons first (topmost = drawn last = iterate in reverse).
        List<ClientGlobalMapListState.Entry> entries = ClientGlobalMapListState.getEntries();
        for (int i = entries.size() - 1; i >= 0; i--) {
            ClientGlobalMapListState.Entry entry = entries.get(i);
            int sx = GlobalMapCanvas.screenX(cx, cw, globalMapPanX, globalMapZoom, entry.x());
            int sy = GlobalMapCanvas.screenY(cy, ch, globalMapPanY, globalMapZoom, entry.y());
            int hw = Math.round(GlobalMapCanvas.iconHalfWidth(entry.iconSource(), entry.iconIndex()) * globalMapZoom);
            int hh = Math.round(GlobalMapCanvas.iconHalfHeight(entry.iconSource(), entry.iconIndex()) * globalMapZoom);
            if (mx >= sx - hw && mx <= sx + hw && my >= sy - hh && my <= sy + hh) {
                onGlobalMapRowSelected(entry.id());
                return true;
            }
        }

        // * Empty canvas, start a pan drag.
        globalMapPanning = true;
        globalMapDragStartMouseX = mx;
        globalMapDragStartMouseY = my;
        globalMapDragStartPanX = globalMapPanX;
        globalMapDragStartPanY = globalMapPanY;
        globalMapDragMoved = false;
        return true;
    }

    /**
     * True only on the Global Map tab with every overlay closed. Wheel zoom and canvas clicks are
     * gated on this.
     */
    private boolean isGlobalMapTabShowing() {
        return f_97732_.getActiveTab() == LoadoutChestMenu.TAB_GLOBAL_MAP
            && !showingOptions
            && !showingPlayList
            && !showingWarpList
            && !showingSlotPicker
            && !showingAttachmentPicker
            && !showingMeStorage;
    }

    /**
     * Label for an item id: a name from the slot pools first, then the registry item's default
     * stack name, then the raw id if neither is found.
     */
    private static Component itemLabel(String itemId) {
        String custom = ClientSlotPoolsState.nameFor(itemId);
        if (custom != null) return Component.m_237113_(custom);
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(itemId));
        return item != null ? item.m_7968_().m_41786_() : Component.m_237113_(itemId);
    }

    /**
     * Reads the pool for the open picker's slot and clamps scroll to size - 6.
     */
    private void onScrollSlotPicker(int delta) {
        List<String> pool = ClientSlotPoolsState.idsFor(LoadoutPreset.Slot.values()[pickerSlotOrdinal].name());
        int maxScroll = Math.max(0, pool.size() - SLOT_PICKER_VISIBLE_ROWS);
        this.slotPickerScroll = Math.max(0, Math.min(maxScroll, this.slotPickerScroll + delta));
        rebuildAll();
    }

    /**
     * Sends the chosen item for the slot and closes the picker; the slot's new item arrives
     * through the menu.
     */
    private void onSlotPickerItemSelected(String itemId) {
        ModNetworking.CHANNEL.sendToServer(new C2SSelectLoadoutSlotItemPacket(pickerSlotOrdinal, itemId));
        onSlotPickerBack();
    }

    private void onSlotPickerBack() {
        showingSlotPicker = false;
        pickerSlotOrdinal = -1;
        slotPickerScroll = 0;
        rebuildAll();
    }

    /**
     * In layout edit mode a left press on a tracked button is taken over: the gear corner of a
     * custom tab opens its settings, otherwise a drag begins from the saved offset. The button is
     * not pressed now; m_6348_ presses it on release if the mouse did not move.
     */
    private boolean tryStartLayoutDrag(double mouseX, double mouseY, int button) {
        if (button != 0 || !ClientLayoutEditState.isActive()) return false;

        for (Map.Entry<Button, String> entry : layoutButtonIds.entrySet()) {
            Button btn = entry.getKey();
            if (btn.m_5953_(mouseX, mouseY)) {
                if (isOverLayoutGearIcon(btn, mouseX, mouseY) && onLayoutGearIconClicked(entry.getValue())) {
                    return true;
                }
                activeDragId = entry.getValue();
                int[] base = layoutButtonBasePos.get(btn);
                // Buttons without a recorded base fall back to their current position.
                dragBaseX = base != null ? base[0] : btn.m_252754_();
                dragBaseY = base != null ? base[1] : btn.m_252907_();
                liveDragOffsetX = ClientButtonLayoutState.getOffsetX(activeDragId);
                liveDragOffsetY = ClientButtonLayoutState.getOffsetY(activeDragId);
                dragAccumX = 0;
                dragAccumY = 0;
                layoutDragMoved = false;
                return true;
            }
        }
        return false;
    }

    // 8x8 gear icon in the top-right corner of the button
    private boolean isOverLayoutGearIcon(Button btn, double mouseX, double mouseY) {
        int gearX = btn.m_252754_() + btn.m_5711_() - 9;
        int gearY = btn.m_252907_() + 1;
        return mouseX >= gearX && mouseX < gearX + 8 && mouseY >= gearY && mouseY < gearY + 8;
    }

    /**
     * Only "customtab:" ids respond. The tab is found by name, first match. Warp tabs open their
     * warp editor; command tabs open the main page already editing that tab; canvas tabs open the
     * main page in Add mode. Returning false lets the press become a drag.
     */
    private boolean onLayoutGearIconClicked(String dragId) {
        if (!dragId.startsWith("customtab:")) return false;
        String name = dragId.substring("customtab:".length());
        List<CustomTab> tabs = ClientCustomTabsState.getTabs();
        int index = -1;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).name.equals(name)) { index = i; break; }
        }
        if (index < 0) return false;

        CustomTab tab = tabs.get(index);
        this.showingOptions = true;
        if (tab.type == CustomTab.Type.WARP) {
            onManageWarpTabPressed(index);
        } else {
            this.optionsView = OptionsView.MAIN;
            this.editingIndex = (tab.type == CustomTab.Type.COMMAND) ? index : -1;
            rebuildAll();
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // On the Morph All page the wheel scrolls the block list by one row against the wheel
        // direction, then refreshes the rows only. refreshMorphBlockEntries clamps the upper end.
        if (showingOptions && optionsView == OptionsView.MORPH_CORE && morphCoreView == MorphCoreView.ALL) {
            morphBlockScroll = Math.max(0, morphBlockScroll - (int) Math.signum(delta));
            refreshMorphBlockEntries();
            return true;
        }
        if (isGlobalMapTabShowing()) {
            // Each notch multiplies zoom by 1.1 or by about 1/1.1, so one notch up and one down
            // cancel out. GlobalMapCanvas.clampZoom bounds the result.
            this.globalMapZoom = GlobalMapCanvas.clampZoom(
                    this.globalMapZoom * (delta > 0 ? 1.1F : 0.9090909F));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Drags go to the first active gesture: a HUD module move or resize, then a map pan, then a
     * layout drag; otherwise the base class handles them.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (activeHudModuleId != null) {
            GuiModule module = findHudModuleById(activeHudModuleId);
            if (activeHudModuleResizing) {
                int minWidth = module != null ? module.getMinWidth() : 30;
                int minHeight = module != null ? module.getMinHeight() : 20;
                // Resizing pins the top-left corner and follows the mouse, never below the
                // module's minimum. Without a module it uses 30 x 20.
                hudModuleLiveWidth = Math.max(minWidth, (int) mouseX - hudModuleDragBaseX);
                hudModuleLiveHeight = Math.max(minHeight, (int) mouseY - hudModuleDragBaseY);
            } else {
                hudModuleLiveX = hudModuleDragBaseX + (int) (mouseX - hudModuleDragStartMouseX);
                hudModuleLiveY = hudModuleDragBaseY + (int) (mouseY - hudModuleDragStartMouseY);
            }
            if (module != null) {
                module.setPosition(hudModuleLiveX, hudModuleLiveY);
                module.setSize(hudModuleLiveWidth, hudModuleLiveHeight);
            }
            return true;
        }
        if (globalMapPanning) {
            if (Math.abs(mouseX - globalMapDragStartMouseX) > 2 || Math.abs(mouseY - globalMapDragStartMouseY) > 2) {
                this.globalMapDragMoved = true;
            }
            // Pan moves opposite to the mouse and is divided by zoom, so the content follows the
            // cursor. At zoom 2, a 20 px drag changes pan by 10.
            this.globalMapPanX = globalMapDragStartPanX - (float) ((mouseX - globalMapDragStartMouseX) / globalMapZoom);
            this.globalMapPanY = globalMapDragStartPanY - (float) ((mouseY - globalMapDragStartMouseY) / globalMapZoom);
            return true;
        }
        if (activeDragId == null) {
            return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
        // Accumulate fractional drag deltas and move the button by whole pixels only
        dragAccumX += dragX;
        dragAccumY += dragY;
        int dx = (int) dragAccumX;
        int dy = (int) dragAccumY;
        if (dx != 0 || dy != 0) {
            liveDragOffsetX += dx;
            liveDragOffsetY += dy;
            dragAccumX -= dx;
            dragAccumY -= dy;
            layoutDragMoved = true;
            Button current = findLayoutButtonById(activeDragId);
            if (current != null) {
                current.m_252865_(dragBaseX + liveDragOffsetX);
                current.m_253211_(dragBaseY + liveDragOffsetY);
            }
        }
        return true;
    }

    /**
     * Release ends whichever gesture is active. HUD module bounds are stored only now. A pan just
     * ends. A layout drag saves its offset if it moved, otherwise it presses the button, so clicks
     * still work in edit mode.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (activeHudModuleId != null) {
            String id = activeHudModuleId;
            activeHudModuleId = null;
            ClientHudModuleState.setBounds(id, hudModuleLiveX, hudModuleLiveY, hudModuleLiveWidth, hudModuleLiveHeight);
            return true;
        }
        if (globalMapPanning) {
            globalMapPanning = false;
            globalMapDragMoved = false;
            return true;
        }
        if (activeDragId != null) {
            String id = activeDragId;
            activeDragId = null;
            if (layoutDragMoved) {
                ClientButtonLayoutState.setOffset(id, liveDragOffsetX, liveDragOffsetY);
            } else {
                // Click without movement: treat as a normal button press
                Button current = findLayoutButtonById(id);
                if (current != null) {
                    current.m_5691_();
                }
            }
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Click order: HUD modules in edit mode, topmost first; then layout drags; then loadout-slot
     * shortcuts; then the global-map canvas; then the base screen. Whichever claims the click
     * first wins, so this order decides what is reachable under overlapping elements.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (ClientLayoutEditState.isActive() && !hudModules.isEmpty()) {
            for (int i = hudModules.size() - 1; i >= 0; i--) {
                GuiModule module = hudModules.get(i);
                if (!module.m_5953_(mouseX, mouseY)) continue;
                // In edit mode a right-click on a module deletes it at once.
                if (button == 1) {
                    ClientHudModuleState.remove(hudModuleIds.get(module));
                    rebuildAll();
                    return true;
                }
                // A left-click on the module's extra toggle is passed to the module. A text box's
                // background flag is then stored, and no drag starts.
                if (button == 0 && module.isOverExtraToggle(mouseX, mouseY)) {
                    module.m_6375_(mouseX, mouseY, button);
                    if (module instanceof TextBoxModule textBox) {
                        ClientHudModuleState.setTransparentBackground(
                                hudModuleIds.get(module), textBox.isTransparentBackground());
                    }
                    return true;
                }
                // A left-click elsewhere on a module focuses it, clears focus on every other
                // module, and starts a move, or a resize if the press was on the resize handle.
                if (button == 0) {
                    module.m_6375_(mouseX, mouseY, button);
                    for (GuiModule other : hudModules) {
                        if (other != module) other.m_93692_(false);
                    }
                    this.activeHudModuleId = hudModuleIds.get(module);
                    this.activeHudModuleResizing = module.isOverResizeHandle(mouseX, mouseY);
                    this.hudModuleDragBaseX = module.getX();
                    this.hudModuleDragBaseY = module.getY();
                    this.hudModuleDragBaseWidth = module.getWidth();
                    this.hudModuleDragBaseHeight = module.getHeight();
                    this.hudModuleDragStartMouseX = mouseX;
                    this.hudModuleDragStartMouseY = mouseY;
                    this.hudModuleLiveX = hudModuleDragBaseX;
                    this.hudModuleLiveY = hudModuleDragBaseY;
                    this.hudModuleLiveWidth = hudModuleDragBaseWidth;
                    this.hudModuleLiveHeight = hudModuleDragBaseHeight;
                    return true;
                }
            }
        }
        if (tryStartLayoutDrag(mouseX, mouseY, button)) {
            return true;
        }
        // Slot shortcuts run only with no overlay open, and only when the hovered slot is a
        // TabWindowSlot whose m_6659_() is true and the carried stack from f_97732_.m_142621_() is
        // empty.
        if (!showingSlotPicker && !showingAttachmentPicker && !showingMeStorage && !showingOptions && !showingPlayList && !showingWarpList) {
            if (this.f_97734_ instanceof TabWindowSlot tws && tws.m_6659_()
                    && this.f_97732_.m_142621_().m_41619_()) {
                ItemStack slotStack = this.f_97734_.m_7993_();
                // A storage cell in either tab's cell slot opens the ME view, unless m_96638_() is
                // true, in which case the click goes to normal slot handling.
                if (!slotStack.m_41619_() && !m_96638_() && Ae2Compat.isStorageCell(slotStack)
                        && (this.f_97734_ == this.f_97732_.getStorageCellSlot()
                        || this.f_97734_ == this.f_97732_.getFavoritesCellSlot())) {
                    this.showingMeStorage = true;
                    this.meStorageTabIndex = (this.f_97734_ == this.f_97732_.getStorageCellSlot()) ? 0 : 1;
                    this.meStorageScroll = 0;
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestCellContentsPacket(this.meStorageTabIndex));
                    rebuildAll();
                    return true;
                }
                // An empty loadout slot opens the item picker for that slot. A gun opens the
                // attachment picker unless m_96638_() is true. Any other item falls through to
                // normal slot clicking.
                int loadoutSlotIndex = this.f_97732_.getLoadoutSlots().indexOf(this.f_97734_);
                if (loadoutSlotIndex >= 0 && slotStack.m_41619_()) {
                    this.showingSlotPicker = true;
                    this.pickerSlotOrdinal = loadoutSlotIndex;
                    this.slotPickerScroll = 0;
                    rebuildAll();
                    return true;
                }
                if (loadoutSlotIndex >= 0 && !m_96638_() && TaczCompat.isGun(slotStack)) {
                    this.showingAttachmentPicker = true;
                    this.attachmentPickerSlotOrdinal = loadoutSlotIndex;
                    this.attachmentPickerScroll = 0;
                    this.attachmentPickerCategory = null;
                    rebuildAll();
                    return true;
                }
            }
        }
        // The canvas is tried only when no widget is under the cursor, so map buttons drawn over
        // the canvas still receive their clicks.
        if (button == 0 && isGlobalMapTabShowing()) {
            boolean widgetHovered = false;
            for (GuiEventListener child : this.m_6702_()) {
                if (child.m_5953_(mouseX, mouseY)) { widgetHovered = true; break; }
            }
            if (!widgetHovered && tryHandleGlobalMapClick(mouseX, mouseY)) {
                return true;
            }
        }
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        return false;
    }

    /**
     * A HUD text box can hold key focus only in layout edit mode.
     */
    @Nullable
    private TextBoxModule focusedHudTextBox() {
        if (!ClientLayoutEditState.isActive()) return null;
        for (GuiModule module : hudModules) {
            if (module instanceof TextBoxModule textBox && textBox.m_93696_()) return textBox;
        }
        return null;
    }

    /**
     * Keys go to a focused HUD text box first. Each accepted key writes the new text to
     * ClientHudModuleState straight away, so it survives the next rebuild.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        TextBoxModule focused = focusedHudTextBox();
        if (focused != null && focused.m_7933_(keyCode, scanCode, modifiers)) {
            ClientHudModuleState.setText(hudModuleIds.get(focused), focused.getValue());
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters follow the same path as keys: the focused HUD text box gets them first, and
     * its text is stored after each one.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        TextBoxModule focused = focusedHudTextBox();
        if (focused != null && focused.m_5534_(codePoint, modifiers)) {
            ClientHudModuleState.setText(hudModuleIds.get(focused), focused.getValue());
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Lists the viewed tab's warps, four rows of 16 px from top + 16. The back button is built
     * before the index check, and an invalid index closes the view.
     */
    private void buildWarpListPanel() {
        warpListButtons.clear();
        int left = (this.f_96543_ - this.f_97726_) / 2;
        int top = (this.f_96544_ - this.f_97727_) / 2;

        Button back = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onWarpListBack()).bounds(left, top - 2, 50, 14).build();
        warpListButtons.add(back);
        this.m_142416_(back);

        List<CustomTab> tabs = ClientCustomTabsState.getTabs();
        if (viewingWarpTabIndex < 0 || viewingWarpTabIndex >= tabs.size()) { onWarpListBack(); return; }
        List<WarpEntry> warps = tabs.get(viewingWarpTabIndex).warps;
        int maxScroll = Math.max(0, warps.size() - WARP_LIST_VISIBLE_ROWS);
        warpListScroll = Math.min(warpListScroll, maxScroll);

        int y = top + 16;
        int shown = Math.min(WARP_LIST_VISIBLE_ROWS, warps.size() - warpListScroll);
        for (int i = 0; i < shown; i++) {
            WarpEntry warp = warps.get(warpListScroll + i);
            // Rows are narrowed from width - 8 to width - 24 when scroll arrows are needed.
            Button btn = ThemedButton.themedBuilder(Component.m_237113_(warp.name), b -> onWarpEntryClicked(warp)).bounds(left + 4, y, f_97726_ - (maxScroll > 0 ? 24 : 8), 14).build();
            warpListButtons.add(btn);
            this.m_142416_(btn);
            y += WARP_ROW_HEIGHT;
        }
        if (warps.isEmpty()) return;

        if (maxScroll > 0) {
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> onScrollWarpList(-1)).bounds(left + f_97726_ - 16, top + 16, 12, 12).build();
            up.f_93623_ = warpListScroll > 0;
            warpListButtons.add(up);
            this.m_142416_(up);

            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> onScrollWarpList(1)).bounds(left + f_97726_ - 16, top + 16 + (WARP_LIST_VISIBLE_ROWS * WARP_ROW_HEIGHT) - 12, 12, 12).build();
            down.f_93623_ = warpListScroll < maxScroll;
            warpListButtons.add(down);
            this.m_142416_(down);
        }
    }

    /**
     * Sends the Equip button id through the menu-button path.
     */
    private void onEquipPressed() {
        if (this.f_96541_ == null) return;
        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, LoadoutChestMenu.buttonIdForEquip());
    }

    /**
     * Opens the Play overlay with a fresh request and a 20-tick timer; closing options first keeps
     * the overlay precedence predictable.
     */
    private void onPlayPressed() {
        showingOptions = false;
        showingPlayList = true;
        selectedMapForTeams = null;
        ModNetworking.CHANNEL.sendToServer(new C2SRequestPlayListPacket());
        playListTicksUntilRefresh = 20;
        rebuildAll();
    }

    private void onPlayListBack() {
        showingPlayList = false;
        selectedMapForTeams = null;
        rebuildAll();
    }

    /**
     * Used by both the Play list and the CS Matchmaking list. Choosing a map requests its teams,
     * and the next build shows team selection.
     */
    private void onMapEntryClicked(String mapId) {
        selectedMapForTeams = mapId;
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapTeamsPacket(mapId));
        rebuildAll();
    }

    private void onTeamSelectBack() {
        selectedMapForTeams = null;
        rebuildAll();
    }

    /**
     * Auto-Balance joins with only the map name, without a team.
     */
    private void onAutoBalancePressed() {
        if (selectedMapForTeams == null) return;
        ModNetworking.CHANNEL.sendToServer(new C2SJoinMatchPacket(selectedMapForTeams));
    }

    /** A team was clicked on the team-select overlay. If the player is already in this
     *  match send the switch packet; otherwise join. */
    private void onTeamPicked(String teamName) {
        // A player already in a match on this same map gets a team switch; anyone else joins the
        // map on the chosen team.
        if (selectedMapForTeams == null) return;
        boolean alreadyInThisMatch = ClientMatchStatusState.isInMatch()
                && ClientMatchStatusState.getMapName().equals(selectedMapForTeams);
        if (alreadyInThisMatch) {
            ModNetworking.CHANNEL.sendToServer(new C2SSwitchTeamPacket(selectedMapForTeams, teamName));
        } else {
            ModNetworking.CHANNEL.sendToServer(new C2SJoinMatchPacket(selectedMapForTeams, teamName));
        }
    }

    /**
     * Team selection: Back and Auto-Balance on the title row, then one button per synced team, 16
     * px apart and not scrolled.
     */
    private void buildTeamSelect() {
        teamSelectButtons.clear();
        if (selectedMapForTeams == null) return;

        int guiLeft = (f_96543_ - f_97726_) / 2;
        int guiTop = (f_96544_ - f_97727_) / 2;

        // Back arrow
        var back = ThemedButton.themedBuilder(Component.m_237113_("< Back"),
                btn -> onTeamSelectBack()).bounds(guiLeft, guiTop - 2, 50, 14).build();
        teamSelectButtons.add(back);
        this.m_142416_(back);

        // Auto-Balance
        var autoBal = ThemedButton.themedBuilder(Component.m_237113_("Auto-Balance"),
                btn -> onAutoBalancePressed()).bounds(guiLeft + f_97726_ - 80, guiTop - 2, 80, 14).build();
        teamSelectButtons.add(autoBal);
        this.m_142416_(autoBal);

        List<S2CSyncMapTeamsPacket.TeamEntry> teams = ClientMapTeamsState.getTeams();

        int rowY = guiTop + 16;
        for (S2CSyncMapTeamsPacket.TeamEntry t : teams) {
            final String tName = t.name;
            var btn = ThemedButton.themedBuilder(
                    Component.m_237113_(t.name + "  (" + t.playerCount + ")"),
                    b -> onTeamPicked(tName)
            ).bounds(guiLeft + 4, rowY, f_97726_ - 8, 14).build();
            teamSelectButtons.add(btn);
            this.m_142416_(btn);
            rowY += 16;
        }
    }

    /**
     * Clamps the play list scroll to size - 3 using the current entries.
     */
    private void onScrollPlayList(int dir) {
        var entries = ClientPlayListState.getEntries();
        int maxScroll = Math.max(0, entries.size() - PLAY_LIST_VISIBLE_ROWS);
        playListScroll = Math.max(0, Math.min(maxScroll, playListScroll + dir));
        rebuildAll();
    }

    /**
     * The open-play map list: three rows of 16 px, each showing the map's player count and leading
     * to team selection.
     */
    private void buildPlayList() {
        playListButtons.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2;
        int guiTop = (f_96544_ - f_97727_) / 2;

        // Back arrow
        playListBackButton = ThemedButton.themedBuilder(
                Component.m_237113_("< Back"), btn -> onPlayListBack()
        ).bounds(guiLeft, guiTop - 2, 50, 14).build();
        this.m_142416_(playListBackButton);

        List<S2CSyncPlayListPacket.Entry> entries = ClientPlayListState.getEntries();
        int maxScroll = Math.max(0, entries.size() - PLAY_LIST_VISIBLE_ROWS);
        playListScroll = Math.min(playListScroll, maxScroll);

        int rowY = guiTop + 16;
        int shown = Math.min(PLAY_LIST_VISIBLE_ROWS, entries.size() - playListScroll);
        for (int i = 0; i < shown; i++) {
            S2CSyncPlayListPacket.Entry e = entries.get(playListScroll + i);
            final String mapName = e.mapName;
            var btn = ThemedButton.themedBuilder(
                    Component.m_237113_(e.mapName + "  (" + e.playerCount + " playing)"),
                    b -> onMapEntryClicked(mapName)
            ).bounds(guiLeft + 4, rowY, f_97726_ - (maxScroll > 0 ? 24 : 8), 14).build();
            playListButtons.add(btn);
            this.m_142416_(btn);
            rowY += PLAY_LIST_ROW_HEIGHT;
        }

        // Scroll arrows only when the list overflows.
        if (entries.isEmpty()) return;
        if (maxScroll > 0) {
            var up = ThemedButton.themedBuilder(Component.m_237113_("^"),
                    b -> onScrollPlayList(-1)).bounds(guiLeft + f_97726_ - 16, guiTop + 16, 12, 12).build();
            up.f_93623_ = playListScroll > 0;
            playListButtons.add(up);
            this.m_142416_(up);
            var down = ThemedButton.themedBuilder(Component.m_237113_("v"),
                    b -> onScrollPlayList(1)).bounds(guiLeft + f_97726_ - 16, guiTop + 16 + 48 - 12, 12, 12).build();
            down.f_93623_ = playListScroll < maxScroll;
            playListButtons.add(down);
            this.m_142416_(down);
        }
    }

    // ============ CS Matchmaking tab — same scrolling map list as the open-play
    // overlay, but its buttons live in their own per-render list. ============

    private void onScrollCsMatchmaking(int dir) {
        var entries = ClientCsMatchmakingState.getEntries();
        int maxScroll = Math.max(0, entries.size() - 3);
        csMatchmakingScroll = Math.max(0, Math.min(maxScroll, csMatchmakingScroll + dir));
        rebuildAll();
    }

    /**
     * The CS Matchmaking list, built from ClientCsMatchmakingState. Its rows go to the same
     * onMapEntryClicked as the Play list.
     */
    private void buildCsMatchmakingList() {
        csMatchmakingButtons.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2;
        int guiTop = (f_96544_ - f_97727_) / 2;

        var back = ThemedButton.themedBuilder(
                Component.m_237113_("< Back"), btn -> onCsMatchmakingBack()
        ).bounds(guiLeft, guiTop - 2, 50, 14).build();
        csMatchmakingButtons.add(back);
        this.m_142416_(back);

        List<S2CSyncCsMatchmakingPacket.Entry> entries = ClientCsMatchmakingState.getEntries();
        int maxScroll = Math.max(0, entries.size() - 3);
        csMatchmakingScroll = Math.min(csMatchmakingScroll, maxScroll);

        int rowY = guiTop + 16;
        int shown = Math.min(3, entries.size() - csMatchmakingScroll);
        for (int i = 0; i < shown; i++) {
            S2CSyncCsMatchmakingPacket.Entry e = entries.get(csMatchmakingScroll + i);
            final String mapName = e.mapName;
            var btn = ThemedButton.themedBuilder(
                    Component.m_237113_(e.mapName + "  (" + e.playerCount + " playing)"),
                    b -> onMapEntryClicked(mapName)
            ).bounds(guiLeft + 4, rowY, f_97726_ - (maxScroll > 0 ? 24 : 8), 14).build();
            csMatchmakingButtons.add(btn);
            this.m_142416_(btn);
            rowY += 16;
        }

        if (entries.isEmpty()) return;
        if (maxScroll > 0) {
            var up = ThemedButton.themedBuilder(Component.m_237113_("^"),
                    b -> onScrollCsMatchmaking(-1)).bounds(guiLeft + f_97726_ - 16, guiTop + 16, 12, 12).build();
            up.f_93623_ = csMatchmakingScroll > 0;
            csMatchmakingButtons.add(up);
            this.m_142416_(up);
            var down = ThemedButton.themedBuilder(Component.m_237113_("v"),
                    b -> onScrollCsMatchmaking(1)).bounds(guiLeft + f_97726_ - 16, guiTop + 16 + 48 - 12, 12, 12).build();
            down.f_93623_ = csMatchmakingScroll < maxScroll;
            csMatchmakingButtons.add(down);
            this.m_142416_(down);
        }
    }

    /** Back arrow on the CS Matchmaking map list: clears the selected map and rebuilds. */
    private void onCsMatchmakingBack() {
        selectedMapForTeams = null;
        rebuildAll();
    }

    /**
     * The HUD scope is read before the flag flips, because once showingOptions is true
     * currentHudScope returns "options". Opening or closing both reset options to a clean main
     * page.
     */
    private void onOptionsToggled() {
        boolean opening = !showingOptions;
        if (opening) hudScopeBeforeOptions = currentHudScope(); // remember where we were
        showingOptions = !showingOptions;
        editingIndex = -1;
        pendingTabType = PendingTabType.COMMAND;
        optionsView = OptionsView.MAIN;          // re-enter on the main Options page
        configuringMapName = null;
        configuringWarpTabIndex = -1;
        rebuildAll();
    }

    /**
     * Switching to an edit makes the next build fresh, which seeds the form from this tab.
     */
    private void onEditCustomTab(int index) {
        editingIndex = index;
        rebuildAll();
    }

    private void onCancelEditCustomTab() {
        editingIndex = -1;
        rebuildAll();
    }

    /** Creates a new custom/warp/canvas tab, or saves edits to the one being edited. */
    private void onAddOrSaveCustomTab() {
        if (newTabNameBox == null) return;
        String name = newTabNameBox.m_94155_().trim();
        if (name.isEmpty()) return;
        if (editingIndex >= 0) {
            if (newTabCommandBox == null) return;
            String cmd = newTabCommandBox.m_94155_().trim();
            if (cmd.isEmpty()) return;
            ModNetworking.CHANNEL.sendToServer(
                    new C2SUpdateCustomTabPacket(editingIndex, name, cmd));
        } else if (pendingTabType == PendingTabType.WARP) {
            ModNetworking.CHANNEL.sendToServer(new C2SAddWarpTabPacket(name));
        } else if (pendingTabType == PendingTabType.CANVAS) {
            ModNetworking.CHANNEL.sendToServer(new C2SAddCanvasTabPacket(name));
        } else {
            if (newTabCommandBox == null) return;
            String command = newTabCommandBox.m_94155_().trim();
            if (command.isEmpty()) return;
            ModNetworking.CHANNEL.sendToServer(
                    new C2SAddCustomTabPacket(name, command));
        }
        editingIndex = -1;
        pendingTabType = PendingTabType.COMMAND;
        newTabNameBox.m_94144_("");
        if (newTabCommandBox != null) newTabCommandBox.m_94144_("");
        ModNetworking.CHANNEL.sendToServer(new C2SRequestCustomTabsPacket());
    }

    /** Remove the player-added tab at this index. */
    private void onRemoveCustomTab(int index) {
        // Removing the tab being edited ends the edit so the form does not seed from a shifted
        // index.
        if (editingIndex == index) editingIndex = -1;
        ModNetworking.CHANNEL.sendToServer(new C2SRemoveCustomTabPacket(index));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestCustomTabsPacket());
    }

    /** If a LoadoutChestScreen is currently open, force its rebuild. No-op otherwise. */
    public static void refreshIfOpen() {
        // Rebuilds only when the client's current screen is a LoadoutChestScreen; otherwise it
        // does nothing.
        if (Minecraft.m_91087_().f_91080_ instanceof LoadoutChestScreen s) {
            s.rebuildAll();
        }
    }

    /**
     * Always copies the text. Focus and cursor are restored only if the old box had focus, and the
     * cursor is clamped to the new text length.
     */
    private void restoreEditBox(EditBox newBox, EditBoxSnapshot snap) {
        newBox.m_94144_(snap.value());
        if (snap.focused()) {
            newBox.m_93692_(true);
            this.m_7522_(newBox); // also makes it the screen's focused element
            newBox.m_94196_(Math.min(snap.cursor(), newBox.m_94155_().length()));
        }
    }

    /**
     * Removes every widget through m_169413_, clears all widget lists and tracking maps, and
     * rebuilds with the same precedence as the init method, minus its one-shot requests and
     * snapshots. Any new view must be added to both this chain and the init method's.
     */
    private void rebuildAll() {
        this.m_169413_();
        topBarButtons.clear();
        presetButtons.clear();
        equipButton = null;
        playListButtons.clear();
        playListBackButton = null;
        optionsRemoveButtons.clear();
        optionsEditButtons.clear();
        mapsListButtons.clear();
        addMapButton = null;
        mapConfigTeamButtons.clear();
        saveMapConfigButton = null;
        addTeamButton = null;
        teamSelectButtons.clear();
        warpTabConfigButtons.clear();
        addWarpButton = null;
        warpListButtons.clear();
        slotPickerButtons.clear();
        attachmentPickerButtons.clear();
        meStorageButtons.clear();
        classicCsButtons.clear();
        csMatchmakingButtons.clear();
        globalMapButtons.clear();
        layoutButtonIds.clear();
        layoutButtonBasePos.clear();

        // Sync slot visibility to the currently-active tab before building the widgets.
        updateChestSlotVisibility();

        // Picker overlays each take over the panel area while open (only one at a time);
        // when one is open the main panel buttons are skipped.
        if (showingSlotPicker) {
            buildSlotPickerPanel();
        } else if (showingAttachmentPicker) {
            buildAttachmentPickerPanel();
        } else if (showingMeStorage) {
            buildMeStoragePanel();
        } else if (showingWarpList) {
            buildWarpListPanel();
        } else if (showingPlayList) {
            buildPlayScreen();
        } else {
            buildTopBar();
            buildPresetRow();
            // Tab 0: Loadout
            if (f_97732_.getActiveTab() == LoadoutChestMenu.TAB_LOADOUT && !showingOptions) {
                buildLoadoutAttachmentButtons();
            }
            // Tabs: 6 Classic CS, 8 CS Matchmaking, 5 Hub, 9 Quests, 10 Global Map
            if (showingOptions) {
                buildOptionsPanel();
            } else if (f_97732_.getActiveTab() == LoadoutChestMenu.TAB_CLASSIC_CS) {
                buildClassicCsPanel();
            } else if (f_97732_.getActiveTab() == LoadoutChestMenu.TAB_CS_MATCHMAKING) {
                buildCsMatchmakingScreen();
            } else if (f_97732_.getActiveTab() == LoadoutChestMenu.TAB_HUB) {
                buildHubPanel();
            } else if (f_97732_.getActiveTab() == LoadoutChestMenu.TAB_QUESTS) {
                // Ask the server for the quest list.
                ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            } else if (f_97732_.getActiveTab() == LoadoutChestMenu.TAB_GLOBAL_MAP) {
                buildGlobalMapPanel();
            }
        }

        // Layout-edit controls are added after the panel buttons.
        buildLayoutEditControls();
        // And the player preview controls after that.
        buildPlayerPreviewControls();
    }

    /**
     * Draws title labels. The content tab's name is used as the title except when an overlay, the
     * preset row or the CS Matchmaking title takes that space.
     */
    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        boolean overlayShowing = showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage;
        int activeTab = f_97732_.getActiveTab();
        // Tabs 0 Loadout, 3 Class, 4 RPG Loadout show the preset row; 8 CS Matchmaking has its own title.
        boolean presetRowShowing = activeTab == LoadoutChestMenu.TAB_LOADOUT || activeTab == LoadoutChestMenu.TAB_CLASS || activeTab == LoadoutChestMenu.TAB_RPG_LOADOUT;
        boolean customTitleShowing = activeTab == LoadoutChestMenu.TAB_CS_MATCHMAKING;

        // Draw the tab's name as the title unless an overlay, the preset row or a custom title is showing.
        if (!overlayShowing && !presetRowShowing && !customTitleShowing) {
            // An active tab index outside CONTENT_TAB_NAMES falls back to the screen's own
            // f_96539_ title.
            Component displayTitle = (activeTab >= 0 && activeTab < CONTENT_TAB_NAMES.length)
                    ? Component.m_237113_(CONTENT_TAB_NAMES[activeTab])
                    : f_96539_;
            GuiText.drawString(gfx, this.f_96547_, displayTitle, this.f_97728_, this.f_97729_, 0xE0E0E0, false);
        }

        // Hide default "Inventory" title whenever any custom panel is showing
        // (tabs 5 Hub, 6 Classic CS, 7 Skill Tree, 9 Quests, 8 CS Matchmaking, 10 Global Map).
        boolean customShown = showingOptions || showingPlayList || showingWarpList
                || showingSlotPicker || showingAttachmentPicker || showingMeStorage
                || activeTab == LoadoutChestMenu.TAB_HUB
                || activeTab == LoadoutChestMenu.TAB_CLASSIC_CS
                || activeTab == LoadoutChestMenu.TAB_SKILL_TREE
                || activeTab == LoadoutChestMenu.TAB_QUESTS
                || activeTab == LoadoutChestMenu.TAB_CS_MATCHMAKING
                || activeTab == LoadoutChestMenu.TAB_GLOBAL_MAP;
        // The inventory label is drawn only when the inventory slots are, using the same tab list
        // as updateChestSlotVisibility.
        if (!customShown) {
            GuiText.drawString(gfx, this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xE0E0E0, false);
        }
    }

/**
 * Draws the local player in a 100 px box ending 10 px left of the panel, on the Storage,
 * Favorites, Loadout, RPG Loadout and Hub tabs. The player's rotation fields are set to the
 * preview yaw for the draw and restored in finally, so an exception cannot leave the real player
 * turned.
 */
private void renderPlayerPreview(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) {
        return;
    }
    if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
    int tab = this.f_97732_.getActiveTab();
    if (tab != LoadoutChestMenu.TAB_STORAGE && tab != LoadoutChestMenu.TAB_FAVORITES && tab != LoadoutChestMenu.TAB_LOADOUT && tab != LoadoutChestMenu.TAB_RPG_LOADOUT && tab != LoadoutChestMenu.TAB_HUB) return;

    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top = (this.f_96544_ - this.f_97727_) / 2;
    int previewRight = left - 10;
    int previewLeft = previewRight - 100;
    guiGraphics.m_280509_(previewLeft, top, previewRight, top + this.f_97727_, currentPanelColor());

    if (tab != LoadoutChestMenu.TAB_RPG_LOADOUT && ClientGlobalTogglesState.isRankEnabled()) {
        var rank = ClientPlayerStatsState.getRank();
        if (rank != null) {
            int iconSize = 40;
            // The 40 px rank icon is centred in the 100 px box: (100 - 40) / 2 = 30 px in, 6 px
            // below the top.
            int iconLeft = previewLeft + ((previewRight - previewLeft) - iconSize) / 2;
            int iconTop = top + 6;
            guiGraphics.m_280411_(rank.texture(), iconLeft, iconTop, iconSize, iconSize, 0, 0, 64, 64, 64, 64);
        }
    }

    int playerX = previewLeft + (previewRight - previewLeft) / 2;
    // The model's anchor is 15 px above the panel bottom plus the pan offset; Cam Up lowers the
    // offset by 8, down to -40.
    int playerY = top + this.f_97727_ - 15 + this.previewPanOffsetY;

    LocalPlayer player = this.f_96541_.f_91074_;
    float prevYBodyRot = player.f_20883_;
    float prevYRot = player.m_146908_();
    float prevXRot = player.m_146909_();
    float prevHeadRotHead = player.f_20885_;
    float prevHeadRotHeadO = player.f_20886_;

    player.f_20883_ = previewYawDegrees;
    player.m_146922_(previewYawDegrees);
    player.m_146926_(0.0f);
    player.f_20885_ = previewYawDegrees;
    player.f_20886_ = previewYawDegrees;

    try {
        InventoryScreen.renderEntityInInventoryFollowsAngle(
            guiGraphics,
            playerX,
            playerY,
            this.previewZoomScale,
            this.previewYawDegrees,
            0.0f,
            player
        );
    } finally {
        player.f_20883_ = prevYBodyRot;
        player.m_146922_(prevYRot);
        player.m_146926_(prevXRot);
        player.f_20885_ = prevHeadRotHead;
        player.f_20886_ = prevHeadRotHeadO;
    }
}

/**
 * Adds the preview buttons under the preview box on the same tabs that draw it, with the same
 * bounds: left - 110 to left - 10. The toggle button always appears; the others only while
 * previewControlsVisible is true.
 */
private void buildPlayerPreviewControls() {
    this.playerPreviewControlButtons.clear();
    this.previewControlsToggleButton = null;
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) {
        return;
    }
    int tab = this.f_97732_.getActiveTab();
    if (tab != LoadoutChestMenu.TAB_STORAGE && tab != LoadoutChestMenu.TAB_FAVORITES && tab != LoadoutChestMenu.TAB_LOADOUT && tab != LoadoutChestMenu.TAB_RPG_LOADOUT && tab != LoadoutChestMenu.TAB_HUB) return;

    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top = (this.f_96544_ - this.f_97727_) / 2;
    int previewLeft = left - 110;
    int previewRight = left - 10;
    int previewTop = top;
    int previewBottom = top + this.f_97727_;

    this.previewControlsToggleButton = ThemedButton.themedBuilder(Component.m_237113_(""), btn -> {
        this.previewControlsVisible = !this.previewControlsVisible;
        this.rebuildAll();
    }).style(this.previewControlsVisible ? ThemedButton.ButtonStyle.PRIMARY : ThemedButton.ButtonStyle.DANGER).bounds(previewRight - 18, previewTop + 4, 16, 14).build();
    this.m_142416_(this.previewControlsToggleButton);

    if (!this.previewControlsVisible) return;

    // Two 47 px columns with a 2 px gap, starting 2 px in, fill 96 of the 100 px box; Reset View
    // spans both (47 * 2 + 2 = 96).
    int bw = 47;
    int leftCol = previewLeft + 2;
    int rightCol = leftCol + bw + 2;

    // These lambdas change only the preview fields, which the renderer reads each frame, so no
    // rebuild is needed.
    addPreviewControlButton(Component.m_237113_("<"), leftCol, previewBottom + 4, bw, btn -> this.previewYawDegrees = wrapDegrees(this.previewYawDegrees - PREVIEW_ROTATE_STEP));
    addPreviewControlButton(Component.m_237113_(">"), rightCol, previewBottom + 4, bw, btn -> this.previewYawDegrees = wrapDegrees(this.previewYawDegrees + PREVIEW_ROTATE_STEP));
    addPreviewControlButton(Component.m_237113_("Cam Up"), leftCol, previewBottom + 20, bw, btn -> this.previewPanOffsetY = Math.max(PREVIEW_PAN_MIN, this.previewPanOffsetY - PREVIEW_PAN_STEP));
    addPreviewControlButton(Component.m_237113_("Cam Down"), rightCol, previewBottom + 20, bw, btn -> this.previewPanOffsetY = Math.min(PREVIEW_PAN_MAX, this.previewPanOffsetY + PREVIEW_PAN_STEP));
    addPreviewControlButton(Component.m_237113_("Zoom +"), leftCol, previewBottom + 36, bw, btn -> this.previewZoomScale = Math.min(PREVIEW_ZOOM_MAX, this.previewZoomScale + PREVIEW_ZOOM_STEP));
    addPreviewControlButton(Component.m_237113_("Zoom -"), rightCol, previewBottom + 36, bw, btn -> this.previewZoomScale = Math.max(PREVIEW_ZOOM_MIN, this.previewZoomScale - PREVIEW_ZOOM_STEP));
    addPreviewControlButton(Component.m_237113_("Reset View"), leftCol, previewBottom + 52, bw * 2 + 2, btn -> {
        this.previewYawDegrees = PREVIEW_YAW_DEFAULT;
        this.previewPanOffsetY = 0;
        this.previewZoomScale = PREVIEW_ZOOM_DEFAULT;
    });
}

/**
 * Maps any float into [0, 360): -20 gives 340, and 380 gives 20.
 */
private static float wrapDegrees(float degrees) {
    float wrapped = degrees % 360.0f;
    return wrapped < 0.0f ? wrapped + 360.0f : wrapped;
}

/**
 * Fixed 14 px height; each button is kept in playerPreviewControlButtons as well as added to the
 * screen.
 */
private void addPreviewControlButton(Component label, int x, int y, int width, Button.OnPress onPress) {
    Button button = ThemedButton.themedBuilder(label, onPress).bounds(x, y, width, 14).build();
    this.playerPreviewControlButtons.add(button);
    this.m_142416_(button);
}

// ── Hub OPTIONS panel ───────

private void buildHubPanel() {
    // The Hub tab shows a Hub Options button over the stats; the flag switches it to the options
    // sub-panel, and the tick clears it when the tab changes.
    if (showingHubOptions) {
        buildHubOptionsPanel();
        return;
    }
    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top  = (this.f_96544_ - this.f_97727_) / 2;
    Button options = ThemedButton.themedBuilder(Component.m_237113_("Hub Options"), btn -> {
        showingHubOptions = true; rebuildAll();
    }).bounds(left + this.f_97726_ - 84, top + 22, 80, 14).build();
    this.m_142416_(options);
}

/**
 * Hub display options are client-side: each toggle writes ClientHubOptionsState at once and
 * rebuilds for the label, with no packet and no Save.
 */
private void buildHubOptionsPanel() {
    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top  = (this.f_96544_ - this.f_97727_) / 2;
    int y = top + 22;
    Button back = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
        showingHubOptions = false; rebuildAll();
    }).bounds(left, y, 50, 14).build();
    this.m_142416_(back);
    y += 20;
    Button fpsToggle = ThemedButton.themedBuilder(
        Component.m_237113_("FPS Level & Stats: " + (ClientHubOptionsState.isShowFpsStats() ? "ON" : "OFF")),
        btn -> { ClientHubOptionsState.setShowFpsStats(!ClientHubOptionsState.isShowFpsStats()); rebuildAll(); }
    ).bounds(left + 8, y, this.f_97726_ - 16, 16).build();
    this.m_142416_(fpsToggle);
    y += 20;
    Button rpgToggle = ThemedButton.themedBuilder(
        Component.m_237113_("RPG Level & Stats: " + (ClientHubOptionsState.isShowRpgStats() ? "ON" : "OFF")),
        btn -> { ClientHubOptionsState.setShowRpgStats(!ClientHubOptionsState.isShowRpgStats()); rebuildAll(); }
    ).bounds(left + 8, y, this.f_97726_ - 16, 16).build();
    this.m_142416_(rpgToggle);
}

/**
 * Draws FPS stats in the left column and RPG stats in the right, each only if its hub option is
 * on. The RPG block passes -1 headshots, no rank and 0 Elo, which hides those lines.
 */
private void renderHubStats(GuiGraphics g) {
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) return;
    if (this.f_97732_.getActiveTab() != LoadoutChestMenu.TAB_HUB || showingHubOptions) return;
    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top  = (this.f_96544_ - this.f_97727_) / 2;
    // Two columns: FPS on the left, RPG on the right.
    int y = top + 40;
    if (ClientHubOptionsState.isShowFpsStats()) {
        drawProgressionBlock(g, left + 8, y, "FPS",
            ClientPlayerStatsState.getLevel(),
            ClientPlayerStatsState.getXpIntoLevel(),
            ClientPlayerStatsState.getXpNeededForNextLevel(),
            ClientPlayerStatsState.getKills(),
            ClientPlayerStatsState.getDeaths(),
            ClientPlayerStatsState.getHeadshots(),
            ClientPlayerStatsState.getRank(),
            ClientPlayerStatsState.getElo());
    }
    if (ClientHubOptionsState.isShowRpgStats()) {
        drawProgressionBlock(g, left + this.f_97726_ / 2 + 4, y, "RPG",
            ClientRpgStatsState.getLevel(),
            ClientRpgStatsState.getXpIntoLevel(),
            ClientRpgStatsState.getXpNeededForNextLevel(),
            ClientRpgStatsState.getKills(),
            ClientRpgStatsState.getDeaths(),
            -1, null, 0);
    }
}

/**
 * Draws one stats column: level, then rank and Elo if given and enabled, then an XP bar and text
 * unless at MAX_LEVEL, then kills, deaths, K/D and headshots. Each block adds to y, so later lines
 * move up when a block is skipped.
 */
private void drawProgressionBlock(GuiGraphics g, int x, int y, String label,
                                  int level, int xpInto, int xpNeeded,
                                  int kills, int deaths, int headshots,
                                  @Nullable CoreRank rank, int elo) {
    final int rowH = 12;
    final int barW = 76;
    GuiText.drawString(g, this.f_96547_, label + " Level " + level + (level >= ProgressionUtil.MAX_LEVEL ? " (MAX)" : ""),
        x, y, 0xFFFFFF, false);
    y += rowH;
    if (rank != null && ClientGlobalTogglesState.isRankEnabled()) {
        g.m_280411_(rank.texture(), x, y, RANK_ICON_SIZE, RANK_ICON_SIZE, 0, 0, 64, 64, 64, 64);
        GuiText.drawString(g, this.f_96547_, rank.displayName, x + RANK_ICON_SIZE + 4, y + 2, 0xFFD700, false);
        GuiText.drawString(g, this.f_96547_, elo + " ELO", x + RANK_ICON_SIZE + 4, y + 2 + this.f_96547_.f_92710_, 0xA0A0A0, false);
        y += RANK_ICON_SIZE + 3;
    }
    if (level < ProgressionUtil.MAX_LEVEL) {
        int barH = 6;
        g.m_280509_(x, y, x + barW, y + barH, 0xFF404040);
        // Fill width is barW times the progress ratio: 30 of 120 XP fills 76 * 0.25 = 19 px. A
        // non-positive xpNeeded gives an empty bar, and the clamp keeps overflow inside 76 px.
        int filled = xpNeeded <= 0 ? 0 : (int) (barW * ((double) xpInto / (double) xpNeeded));
        g.m_280509_(x, y, x + Math.max(0, Math.min(barW, filled)), y + barH, 0xFF55FF55);
        y += barH + 3;
        GuiText.drawString(g, this.f_96547_, xpInto + " / " + xpNeeded + " XP", x, y, 0xA0A0A0, false);
        y += rowH;
    }
    GuiText.drawString(g, this.f_96547_, "Kills: " + kills,   x, y, 0xE0E0E0, false); y += rowH;
    GuiText.drawString(g, this.f_96547_, "Deaths: " + deaths, x, y, 0xE0E0E0, false); y += rowH;
    // With zero deaths K/D is shown as the kill count rather than dividing by zero.
    double kd = deaths == 0 ? kills : (double) kills / (double) deaths;
    GuiText.drawString(g, this.f_96547_, "K/D: " + String.format("%.2f", kd), x, y, 0xE0E0E0, false); y += rowH;
    // A negative headshot count means the line is not drawn.
    if (headshots >= 0) {
        GuiText.drawString(g, this.f_96547_, "Headshots: " + headshots, x, y, 0xE0E0E0, false);
    }
}

/**
 * The Skill Tree tab draws only a fixed text line, under the same overlay gating as the other tab
 * renderers.
 */
private void renderSkillTreePlaceholder(GuiGraphics g) {
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) return;
    if (this.f_97732_.getActiveTab() != LoadoutChestMenu.TAB_SKILL_TREE) return;
    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top  = (this.f_96544_ - this.f_97727_) / 2;
    GuiText.drawString(g, this.f_96547_, "Skill Tree - coming soon.", left + 8, top + 20, 0xE0E0E0, false);
}

// ── Global Map canvas ───────────────────────────────────────

private void renderGlobalMapPlaceholder(GuiGraphics g) {
    // Draws the global map: grid, icons, the selection outline and labels, clipped to the canvas,
    // then the bottom info bar for the selected point. Screen positions come from GlobalMapCanvas
    // with the same pan and zoom that tryHandleGlobalMapClick uses, so what is drawn matches what
    // is hit-tested.
    if (!isGlobalMapTabShowing()) return;
    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top  = (this.f_96544_ - this.f_97727_) / 2;

    java.util.List<com.example.enderchestclone.client.ClientGlobalMapListState.Entry> entries =
        com.example.enderchestclone.client.ClientGlobalMapListState.getEntries();

    if (entries.isEmpty()) {
        GuiText.drawString(g, this.f_96547_, "Global Map - no icons placed yet.", left + 8, top + 20, 0xE0E0E0, false);
        return;
    }

    int cx = globalMapCanvasX();
    int cy = globalMapCanvasY();
    int cw = globalMapCanvasWidth();
    int ch = globalMapCanvasHeight();

    // Clip to the canvas so pan/zoom never draws outside the tab area.
    g.m_280588_(cx, cy, cx + cw, cy + ch);

    GlobalMapCanvas.drawGrid(g, cx, cy, cw, ch, globalMapPanX, globalMapPanY, globalMapZoom,
        com.example.enderchestclone.client.ClientGlobalMapListState.isShowGrid(),
        com.example.enderchestclone.client.ClientGlobalMapListState.getBackgroundColor());

    java.util.Optional<com.example.enderchestclone.client.ClientGlobalMapListState.Entry> selected =
        selectedGlobalMapId == null ? java.util.Optional.empty()
            : entries.stream().filter(e -> e.id() == selectedGlobalMapId.intValue()).findFirst();

    for (com.example.enderchestclone.client.ClientGlobalMapListState.Entry entry : entries) {
        int sx = GlobalMapCanvas.screenX(cx, cw, globalMapPanX, globalMapZoom, entry.x());
        int sy = GlobalMapCanvas.screenY(cy, ch, globalMapPanY, globalMapZoom, entry.y());
        GlobalMapCanvas.drawIcon(g, entry.iconSource(), entry.iconIndex(), sx, sy, globalMapZoom);

        // The selected icon gets an outline 2 px larger than its scaled half-size on each side.
        if (selected.isPresent() && selected.get().id() == entry.id()) {
            int hw = Math.round(GlobalMapCanvas.iconHalfWidth(entry.iconSource(), entry.iconIndex()) * globalMapZoom) + 2;
            int hh = Math.round(GlobalMapCanvas.iconHalfHeight(entry.iconSource(), entry.iconIndex()) * globalMapZoom) + 2;
            g.m_280637_(sx - hw, sy - hh, hw * 2, hh * 2, 0xFFFFD447);
        }
        String label = entry.name().isBlank() ? "(unnamed)" : entry.name();
        int hh = Math.round(GlobalMapCanvas.iconHalfHeight(entry.iconSource(), entry.iconIndex()) * globalMapZoom);
        GuiText.drawCenteredString(g, this.f_96547_, label, sx, sy + hh + 2, 0xFFFFFF);
    }

    // Ends the clip started above, so the info bar and later drawing are not clipped.
    g.m_280618_();

    if (selected.isPresent()) {
        com.example.enderchestclone.client.ClientGlobalMapListState.Entry entry = selected.get();
        // The bar fills the 26 px reserved by globalMapCanvasHeight; the Start and Enter buttons
        // lie over it.
        int barY = top + this.f_97727_ - GLOBAL_MAP_BOTTOM_BAR;
        g.m_280509_(left, barY, left + this.f_97726_, top + this.f_97727_, 0xE0141618);
        String nameLine = entry.name().isBlank() ? "(unnamed)" : entry.name();
        String descLine = entry.description().isBlank() ? "(no description)" : entry.description();
        GuiText.drawString(g, this.f_96547_, nameLine, left + 4, barY + 3, 0xFFD447, false);
        GuiText.drawString(g, this.f_96547_, descLine, left + 4, barY + 13, 0xE0E0E0, false);
    }
}

// ── QUESTS panel ────────────────────────────────────────────

private void renderQuestsPanel(GuiGraphics g) {
    // Draws each quest's name with its status, then a description line if there is one. The list
    // has no scrolling, so long quest lists run past the panel.
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) return;
    if (this.f_97732_.getActiveTab() != LoadoutChestMenu.TAB_QUESTS) return;
    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top  = (this.f_96544_ - this.f_97727_) / 2;
    int x = left + 8;
    int y = top + 20;
    final int lineHeight = 10;
    java.util.List<S2CSyncQuestsPacket.Entry> quests = ClientQuestState.getEntries();
    if (quests.isEmpty()) {
        GuiText.drawString(g, this.f_96547_, "No quests registered yet.", x, y, 0xE0E0E0, false);
        return;
    }
    for (S2CSyncQuestsPacket.Entry quest : quests) {
        // Status strings other than "COMPLETED" and "IN_PROGRESS" fall to the grey "Not Started"
        // style.
        int statusColor = switch (quest.status) {
            case "COMPLETED" -> 0x55FF55;
            case "IN_PROGRESS" -> 0xFFD480;
            default -> 0xA0A0A0;
        };
        String statusLabel = switch (quest.status) {
            case "COMPLETED" -> "Completed";
            case "IN_PROGRESS" -> "In Progress";
            default -> "Not Started";
        };
        GuiText.drawString(g, this.f_96547_, quest.name + "  [" + statusLabel + "]", x, y, statusColor, false);
        y += lineHeight;
        if (!quest.description.isEmpty()) {
            GuiText.drawString(g, this.f_96547_, quest.description, x + 4, y, 0x808080, false);
            y += lineHeight;
        }
        y += 2;
    }
}

/**
 * The Classic CS status line (side, money, buy time), drawn above the buy buttons at top + 20;
 * only while the shop is active.
 */
private void renderClassicCsInfo(GuiGraphics g) {
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) return;
    if (this.f_97732_.getActiveTab() != LoadoutChestMenu.TAB_CLASSIC_CS) return;
    if (!ClientShopState.isActive()) return;
    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top  = (this.f_96544_ - this.f_97727_) / 2;
    String side = ClientShopState.getSideLabel();
    int money = ClientShopState.getMoney();
    boolean open = ClientShopState.isBuyWindowOpen();
    int secondsLeft = ClientShopState.getSecondsLeft();
    String line = side + "  |  $" + money + "  |  " + (open ? ("Buy time: " + secondsLeft + "s") : "Buy window closed");
    GuiText.drawString(g, this.f_96547_, line, left + 2, top + 20, 0xE0E0E0, false);
    if (ClientShopState.getCatalog().isEmpty()) {
        GuiText.drawString(g, this.f_96547_, "No items registered for your side yet.", left + 2, top + 34, 0xE0E0E0, false);
    }
}

    /**
     * Background: the upper panel (71 px), then the lower panel, then slot tiles that match the
     * slots updateChestSlotVisibility leaves visible. The Classic CS settings page draws its two
     * pistol tiles; other overlays draw no tiles.
     */
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        int chestPartHeight = 71;

        boolean CLASSIC_CS_OVERLAY = showingOptions
                && optionsView == OptionsView.CLASSIC_CS_SETTINGS;

        // Classic CS settings view: top panel plus two slot tiles.
        if (CLASSIC_CS_OVERLAY) {
            g.m_280509_(x, y, x + this.f_97726_, y + chestPartHeight, currentPanelColor());
            drawSlotTile(g, x + 8, y + 18);
            drawSlotTile(g, x + 8 + 36, y + 18);
        } else if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker
                   || showingAttachmentPicker || showingMeStorage) {
            // Any other overlay: plain top panel without slot tiles.
            g.m_280509_(x, y, x + this.f_97726_, y + chestPartHeight, currentPanelColor());
        } else {
            // No overlay: top panel plus only the active tab's slot tiles.
            g.m_280509_(x, y, x + this.f_97726_, y + chestPartHeight, currentPanelColor());
            drawActiveTabSlotTiles(g, x, y);
        }
        // Bottom panel behind the player inventory.
        g.m_280509_(x, y + chestPartHeight, x + this.f_97726_, y + this.f_97727_, currentPanelColor());

        // Player inventory and hotbar tiles are drawn only when no overlay is open and
        // the active tab is not one of tabs 5..10.
        boolean hideInventoryForCurrentTab = showingOptions || showingPlayList
                || showingWarpList || showingSlotPicker || showingAttachmentPicker
                || showingMeStorage
                || (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_HUB)
                || (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_CLASSIC_CS)
                || (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_SKILL_TREE)
                || (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_CS_MATCHMAKING)
                || (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_QUESTS)
                || (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_GLOBAL_MAP);
        if (!hideInventoryForCurrentTab) {
            // Inventory tiles start at y + 85 (18 + 54 + 13) in 18 px rows; the hotbar row is at y
            // + 143, 4 px below the last inventory row.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    drawSlotTile(g, x + 8 + col * 18, y + 18 + 54 + 13 + row * 18);
                }
            }
            for (int col = 0; col < 9; col++) {
                drawSlotTile(g, x + 8 + col * 18, y + 18 + 54 + 13 + 54 + 4);
            }
        }
    }

    /** Draws only the active tab's slot tiles, so each tab shows exactly the layout it uses.
     *  Tabs 1 and 2 get the 3×9 grid plus one extra slot. */
    private void drawActiveTabSlotTiles(GuiGraphics g, int guiLeft, int guiTop) {
        // Draws tiles only for the active tab. The Loadout tab repeats updateChestSlotVisibility's
        // perk and utility switch so hidden slots get no tile. The Class tab has a single tile;
        // RPG Loadout adds ghost icons; Storage and Favorites use the grid.
        int activeTab = this.f_97732_.getActiveTab();
        if (activeTab != LoadoutChestMenu.TAB_STORAGE && activeTab != LoadoutChestMenu.TAB_FAVORITES) {
            if (activeTab == LoadoutChestMenu.TAB_LOADOUT && this.f_97732_.isShowingClassicCsLoadout()) {
                for (ClassicCsLoadout.Slot slot : ClassicCsLoadout.Slot.values()) {
                    int[] colRow = LoadoutChestMenu.classicCsLoadoutSlotPosition(slot);
                    drawSlotTile(g, guiLeft + 8 + colRow[0] * 18, guiTop + 18 + colRow[1] * 18);
                }
            } else if (activeTab == LoadoutChestMenu.TAB_LOADOUT) {
                boolean perksEnabled = ClientGlobalTogglesState.isPerksEnabled();
                int utilitySlotCount = ClientGlobalTogglesState.getUtilitySlotCount();
                for (LoadoutPreset.Slot slot : LoadoutPreset.Slot.values()) {
                    // Perk slots follow the perks toggle; extra utility slots follow the utility slot count.
                    boolean individuallyHidden = switch (slot) {
                        case PERK_1, PERK_2, PERK_3 -> !perksEnabled;
                        case UTILITY_4 -> utilitySlotCount < 4;
                        case UTILITY_5 -> utilitySlotCount < 5;
                        case UTILITY_6 -> utilitySlotCount < 6;
                        default -> false;
                    };
                    if (!individuallyHidden) {
                        int[] colRow = LoadoutChestMenu.loadoutSlotPosition(slot);
                        drawSlotTile(g, guiLeft + 8 + colRow[0] * 18, guiTop + 18 + colRow[1] * 18);
                    }
                }
            } else if (activeTab == LoadoutChestMenu.TAB_CLASS) {
                // The single class slot tile sits at column 4, row 1 of the 18 px grid.
                drawSlotTile(g, guiLeft + 8 + 72, guiTop + 18 + 18);
            } else if (activeTab == LoadoutChestMenu.TAB_RPG_LOADOUT) {
                RpgLoadoutInventory.Slot[] rpgSlotValues = RpgLoadoutInventory.Slot.values();
                List<Slot> realSlots = this.f_97732_.getRpgLoadoutSlots();
                for (int i = 0; i < rpgSlotValues.length; i++) {
                    RpgLoadoutInventory.Slot slot = rpgSlotValues[i];
                    int[] colRow = LoadoutChestMenu.rpgLoadoutSlotPosition(slot);
                    int slotX = guiLeft + 8 + colRow[0] * 18;
                    int slotY = guiTop + 18 + colRow[1] * 18;
                    drawSlotTile(g, slotX, slotY);
                    ResourceLocation curioIcon = curioGhostIconFor(slot);
                    // A ghost icon is drawn only where the matching menu slot's m_6657_() is
                    // false, and only when that slot index exists.
                    if (curioIcon != null && i < realSlots.size() && !realSlots.get(i).m_6657_()) {
                        drawGhostIcon(g, curioIcon, slotX, slotY);
                    }
                }
            }
        } else {
            // Storage and Favorites share a 3 x 9 grid plus one tile at guiLeft + 190, guiTop +
            // 40, which is outside the 176 px panel, for the cell slot.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    drawSlotTile(g, guiLeft + 8 + col * 18, guiTop + 18 + row * 18);
                }
            }
            drawSlotTile(g, guiLeft + 190, guiTop + 40);
        }
    }

    private static int currentPanelColor() {
        return ClientGuiThemeState.get() == ClientGuiThemeState.Theme.BORDERLANDS
                ? PANEL_COLOR_BORDERLANDS : PANEL_COLOR_DARK;
    }

    /** Borderlands theme draws a bordered tile; otherwise the slot texture is used. */
    private void drawSlotTile(GuiGraphics g, int slotX, int slotY) {
        // The Borderlands tile is an 18 px border square with a 14 px fill inset by 2 px, leaving
        // a 2 px ring. The dark theme scales a 24 px texture into the same 18 px square.
        if (ClientGuiThemeState.get() == ClientGuiThemeState.Theme.BORDERLANDS) {
            g.m_280509_(slotX - 1, slotY - 1, slotX + 17, slotY + 17, SLOT_BORDER_BORDERLANDS);
            g.m_280509_(slotX + 1, slotY + 1, slotX + 15, slotY + 15, SLOT_FILL_BORDERLANDS);
        } else {
            g.m_280411_(SLOT_TEXTURE, slotX - 1, slotY - 1, 18, 18, 0.0F, 0.0F, 24, 24, 24, 24);
        }
    }

    /**
     * Both trinket slots share one icon; slots not listed return null and get no ghost icon.
     */
    @Nullable private static ResourceLocation curioGhostIconFor(RpgLoadoutInventory.Slot slot) {
        return switch (slot) {
            case ARTIFACT    -> CURIO_ICON_ARTIFACT;
            case RELIC       -> CURIO_ICON_RELIC;
            case TRINKET_1, TRINKET_2 -> CURIO_ICON_TRINKET;
            case ACCESSORY   -> CURIO_ICON_ACCESSORY;
            case BELT        -> CURIO_ICON_BELT;
            case RING        -> CURIO_ICON_RING;
            case CLASSMOD    -> CURIO_ICON_CLASSMOD;
            case SHIELD      -> CURIO_ICON_SHIELD;
            default          -> null;
        };
    }

    /** Draws the icon at 40% alpha, then resets the shader color so later rendering
     *  isn't tinted. */
    private void drawGhostIcon(GuiGraphics g, ResourceLocation tex, int sx, int sy) {
        // The shader colour is global render state, so it is reset at once to keep the 40% alpha
        // from tinting later draws.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 0.4f);
        g.m_280411_(tex, sx, sy, 16, 16, 0, 0, 16, 16, 16, 16);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Draw order: the preview first so the container draws over it, then tab panels, edit handles,
     * HUD modules and overlay text, with tooltips (m_280072_) last so they sit above everything.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderPlayerPreview(guiGraphics, mouseX, mouseY);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        renderHubStats(guiGraphics);
        renderSkillTreePlaceholder(guiGraphics);
        renderGlobalMapPlaceholder(guiGraphics);
        renderQuestsPanel(guiGraphics);
        renderClassicCsInfo(guiGraphics);
        renderLayoutEditHandles(guiGraphics);
        // Active overlays (HUD modules) render ON TOP of editor handles.
        for (GuiModule m : hudModules) {
            m.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }

        // Options main panel - list of custom tabs with their bound command.
        if (showingOptions && optionsView == OptionsView.MAIN) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            int y = top + 20;
            List<CustomTab> tabs = ClientCustomTabsState.getTabs();
            for (int i = 0; i < tabs.size(); i++) {
                CustomTab t = tabs.get(i);
                int ty = y + i * OPTIONS_PANEL_ROW_HEIGHT + 2;
                // Warp tabs show how many warps they list instead of a command.
                String label;
                if (t.type == CustomTab.Type.WARP) {
                    int warpCount = t.warps.size();
                    label = t.name + "  [Warp tab, " + warpCount + " warp"
                            + (warpCount == 1 ? "" : "s") + "]";
                } else {
                    label = t.name + "  ->  " + t.command;
                }
                GuiText.drawString(guiGraphics, this.f_96547_, label, left + 2, ty, 0xE0E0E0, false);
            }

        } else if (showingOptions && optionsView == OptionsView.WARP_TAB_CONFIG) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            int y = top + 20;
            List<CustomTab> allTabs = ClientCustomTabsState.getTabs();
            if (configuringWarpTabIndex >= 0 && configuringWarpTabIndex < allTabs.size()) {
                CustomTab t = allTabs.get(configuringWarpTabIndex);
                // The warp editor's text repeats its builder's geometry: rows 14 px apart from top
                // + 20 and the same scroll window, so each name sits beside its X button.
                GuiText.drawString(guiGraphics, this.f_96547_, t.name + " (warps)", left + 40, top, 0xE0E0E0, false);
                List<WarpEntry> warps = t.warps;
                if (warps.isEmpty()) {
                    GuiText.drawString(guiGraphics, this.f_96547_, "No warps yet - add one below.", left + 2, y + 2, 0xE0E0E0, false);
                }
                int shown = Math.min(WARP_TAB_CONFIG_VISIBLE_ROWS, warps.size() - warpTabConfigScroll);
                for (int i = 0; i < shown; i++) {
                    WarpEntry w = warps.get(warpTabConfigScroll + i);
                    int ty = y + i * 14 + 2;
                    GuiText.drawString(guiGraphics, this.f_96547_, w.name + "  ->  /" + w.command, left + 2, ty, 0xE0E0E0, false);
                }
            }

        } else if (showingWarpList) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            List<CustomTab> allTabs = ClientCustomTabsState.getTabs();
            if (viewingWarpTabIndex >= 0 && viewingWarpTabIndex < allTabs.size()) {
                CustomTab t = allTabs.get(viewingWarpTabIndex);
                GuiText.drawString(guiGraphics, this.f_96547_, t.name, left + 56, top, 0xE0E0E0, false);
                // Canvas tab - show a hint while layout editing instead of the warp list.
                if (t.type == CustomTab.Type.CANVAS) {
                    if (ClientLayoutEditState.isActive()) {
                        GuiText.drawString(guiGraphics, this.f_96547_,
                                "Blank canvas - use + Add Shape/+ Add Text above.",
                                left + 4, top + 20, 0xE0E0E0, false);
                    }
                } else if (t.warps.isEmpty()) {
                    GuiText.drawString(guiGraphics, this.f_96547_, "No warps here yet.", left + 4, top + 20, 0xE0E0E0, false);
                }
            }
        } else if (showingSlotPicker) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            if (pickerSlotOrdinal >= 0 && pickerSlotOrdinal < LoadoutPreset.Slot.values().length) {
                LoadoutPreset.Slot slot = LoadoutPreset.Slot.values()[pickerSlotOrdinal];
                GuiText.drawString(guiGraphics, this.f_96547_, slot.name(), left + 56, top, 0xE0E0E0, false);
                var entries = ClientSlotPoolsState.idsFor(slot.name());
                if (entries.isEmpty()) {
                    GuiText.drawString(guiGraphics, this.f_96547_, "Nothing registered for this slot yet.", left + 4, top + 20, 0xE0E0E0, false);
                }
            }
        } else if (showingAttachmentPicker) {
            // A single remaining button means there is nothing to pick from.
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            if (attachmentPickerCategory == null) {
                GuiText.drawString(guiGraphics, this.f_96547_, "Attachment Category", left + 56, top, 0xE0E0E0, false);
                if (attachmentPickerButtons.size() <= 1) {
                    GuiText.drawString(guiGraphics, this.f_96547_, "No compatible attachments registered.", left + 4, top + 20, 0xE0E0E0, false);
                }
            } else {
                GuiText.drawString(guiGraphics, this.f_96547_, attachmentPickerCategory, left + 56, top, 0xE0E0E0, false);
                if (attachmentPickerButtons.size() <= 1) {
                    GuiText.drawString(guiGraphics, this.f_96547_, "Nothing registered for this category.", left + 4, top + 20, 0xE0E0E0, false);
                }
            }
        } else if (showingMeStorage && meStorageWithdrawEntry != null) {
            // Withdraw popup
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            S2CSyncCellContentsPacket.Entry e = meStorageWithdrawEntry;
            // The prompt title includes the count synced when the entry was chosen; it is not read
            // again while the prompt is open.
            GuiText.drawString(guiGraphics, this.f_96547_, "Withdraw " + e.displayName + " (" + e.count + " available)", left + 62, top, 0xE0E0E0, false);
        } else if (showingMeStorage) {
            // Cell contents list
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "ME Storage", left + 56, top, 0xE0E0E0, false);
            if (meStorageListEmpty) {
                GuiText.drawString(guiGraphics, this.f_96547_, meStorageSearch.isEmpty() ? "Cell is empty." : "No matches.", left + 4, top + 48, 0xE0E0E0, false);
            }
        } else if (showingOptions && optionsView == OptionsView.MAPS_LIST) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            int y = top + 20;
            GuiText.drawString(guiGraphics, this.f_96547_, "MAPS", left + 60, top, 0xE0E0E0, false);
            List<S2CSyncMapConfigsPacket.MapEntry> maps = ClientMapConfigState.getMaps();
            for (int i = 0; i < maps.size(); i++) {
                int ty = y + i * 14 + 2;
                GuiText.drawString(guiGraphics, this.f_96547_, maps.get(i).name, left + 76, ty, 0xE0E0E0, false);
            }
            if (maps.isEmpty()) {
                GuiText.drawString(guiGraphics, this.f_96547_, "No maps yet - add one below.", left + 2, y + 2, 0xE0E0E0, false);
            }
        } else if (showingOptions && optionsView == OptionsView.MAP_CONFIG && configuringMapName != null) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            // The headings "Mode Kills Secs" and "Min Max" sit 10 px above the two field rows at
            // top + 26 and top + 52. The team labels use mapConfigTeamsY from the last build so
            // they follow the mode-specific rows.
            int modeY = top + 26;
            int teamsY = modeY + 26;
            GuiText.drawString(guiGraphics, this.f_96547_, configuringMapName, left + 60, top, 0xE0E0E0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "Mode  Kills Secs", left + 2, modeY - 10, 0xE0E0E0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "Min Max", left + 2, teamsY - 10, 0xE0E0E0, false);
            S2CSyncMapConfigsPacket.MapEntry cfg = null;
            for (S2CSyncMapConfigsPacket.MapEntry m : ClientMapConfigState.getMaps()) {
                if (m.name.equals(configuringMapName)) { cfg = m; break; }
            }
            if (cfg != null) {
                int ty = mapConfigTeamsY;
                if (cfg.teams.isEmpty()) {
                    GuiText.drawString(guiGraphics, this.f_96547_, "No teams yet - add one below.", left + 2, ty + 2, 0xE0E0E0, false);
                }
                for (int i = 0; i < cfg.teams.size(); i++) {
                    S2CSyncMapConfigsPacket.TeamEntry t = cfg.teams.get(i);
                    int ty2 = ty + i * 14 + 2;
                    GuiText.drawString(guiGraphics, this.f_96547_, t.name + "  (" + t.spawnCount + " spawns)", left + 2, ty2, 0xE0E0E0, false);
                }
            }
        } else if (showingOptions && optionsView == OptionsView.AMMO_SETTINGS && configuringMapName != null) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "Ammo Settings", left + 56, top, 0xE0E0E0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "Primary", left + 2, top + 39, 0xE0E0E0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "Secondary", left + 2, top + 57, 0xE0E0E0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "Launcher", left + 2, top + 75, 0xE0E0E0, false);
            // The notes restate the stepper ranges clamped in buildMapAmmoSettingsPanel: 1-5, 1-3
            // and 1-5.
            GuiText.drawString(guiGraphics, this.f_96547_, "Primary/Secondary: stacks", left + 2, top + 114, 0xA0A0A0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "(1-5 / 1-3). Launcher: 1-5.", left + 2, top + 124, 0xA0A0A0, false);
        } else if (showingOptions && optionsView == OptionsView.SERVER_SETTINGS) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "Server Settings", left + 56, top, 0xE0E0E0, false);

        } else if (showingOptions && optionsView == OptionsView.RANK_OPTIONS) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "CS Rank Options", left + 56, top, 0xE0E0E0, false);

        } else if (showingOptions && optionsView == OptionsView.CCS_OPTIONS) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "CCS Options", left + 56, top, 0xE0E0E0, false);

        } else if (showingOptions && optionsView == OptionsView.RPG_OPTIONS) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "RPG Options", left + 56, top, 0xE0E0E0, false);

        } else if (showingOptions && optionsView == OptionsView.FPS_OPTIONS) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "FPS Options", left + 56, top, 0xE0E0E0, false);

        } else if (showingOptions && optionsView == OptionsView.MORPH_CORE) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            switch (morphCoreView) {
                case CHOICE -> GuiText.drawString(guiGraphics, this.f_96547_, "Morph Core", left + 56, top, 0xE0E0E0, false);
                case ALL -> {
                    GuiText.drawString(guiGraphics, this.f_96547_, "Morph All", left + 56, top, 0xE0E0E0, false);
                    String cur = (pendingMorphBlockId == null) ? "None (default)" : pendingMorphBlockId;
                    GuiText.drawString(guiGraphics, this.f_96547_, "Current: " + cur, left, top + 16, 0xA0A0A0, false);
                }
                case SINGULAR -> {
                    GuiText.drawString(guiGraphics, this.f_96547_, "Singular Morph", left + 56, top, 0xE0E0E0, false);
                    GuiText.drawString(guiGraphics, this.f_96547_, "Use the Morph Tool item -", left + 2, top + 20, 0xE0E0E0, false);
                    GuiText.drawString(guiGraphics, this.f_96547_, "right-click any placed chest", left + 2, top + 32, 0xA0A0A0, false);
                    GuiText.drawString(guiGraphics, this.f_96547_, "with it to reskin/rotate just", left + 2, top + 44, 0xA0A0A0, false);
                    GuiText.drawString(guiGraphics, this.f_96547_, "that one chest.", left + 2, top + 56, 0xA0A0A0, false);
                }
                default -> {}
            }

        } else if (showingOptions && optionsView == OptionsView.TEXT_FONT) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "Text Font", left + 56, top, 0xE0E0E0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "Applies to every menu this mod draws.", left, top + 58, 0xA0A0A0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "Or type any font ResourceLocation below:", left, top + 68, 0xA0A0A0, false);

        } else if (showingOptions && optionsView == OptionsView.ADVANCED_MAP) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "Advanced Map", left + 56, top, 0xE0E0E0, false);

        } else if (showingOptions && optionsView == OptionsView.CLASSIC_CS_SETTINGS) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "Classic CS Starting Pistols", left + 56, top, 0xE0E0E0, false);
            // Captions for the T and CT pistol boxes.
            GuiText.drawString(guiGraphics, this.f_96547_, "T", left + 8, top + 38, 0xE0E0E0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "CT", left + 8 + 36, top + 38, 0xE0E0E0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "Drag a weapon into each box - given to every player on that", left + 2, top + 60, 0xE0E0E0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "side at the start of each round, alongside their map kit.", left + 2, top + 70, 0xE0E0E0, false);

        } else if (showingOptions && optionsView == OptionsView.SHOP_PRICES) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            List<S2CSyncShopCatalogPacket.Entry> catalog = ClientShopCatalogState.getEntries();
            if (catalog.isEmpty()) {
                GuiText.drawString(guiGraphics, this.f_96547_, "No shop items registered yet.", left + 2, top + 20, 0xE0E0E0, false);
            } else {
                int y = top + 16;
                // Price rows use the same scroll window and 16 px pitch as the boxes, 3 px lower,
                // so each name sits beside its box.
                int shown = Math.min(SHOP_PRICES_VISIBLE_ROWS, catalog.size() - shopPricesScroll);
                for (int i = 0; i < shown; i++) {
                    S2CSyncShopCatalogPacket.Entry e = catalog.get(shopPricesScroll + i);
                    int ty = y + i * SHOP_PRICES_ROW_HEIGHT + 3;
                    GuiText.drawString(guiGraphics, this.f_96547_, e.name + "  [" + e.side + "]", left + 2, ty, 0xE0E0E0, false);
                }
            }

        } else if (showingPlayList && selectedMapForTeams != null) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, selectedMapForTeams, left + 56, top, 0xE0E0E0, false);
            if (ClientMapTeamsState.getTeams().isEmpty()) {
                GuiText.drawString(guiGraphics, this.f_96547_, "No teams set up for this map yet.", left + 4, top + 20, 0xE0E0E0, false);
            }

        } else if (showingPlayList) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "PLAY", left + 56, top, 0xE0E0E0, false);
            if (ClientPlayListState.getEntries().isEmpty()) {
                GuiText.drawString(guiGraphics, this.f_96547_, "No maps have been created yet.", left + 4, top + 20, 0xE0E0E0, false);
            }

        } else if (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_CS_MATCHMAKING && selectedMapForTeams != null) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, selectedMapForTeams, left + 56, top, 0xE0E0E0, false);
            if (ClientMapTeamsState.getTeams().isEmpty()) {
                GuiText.drawString(guiGraphics, this.f_96547_, "No teams set up for this map yet.", left + 4, top + 20, 0xE0E0E0, false);
            }

        } else if (this.f_97732_.getActiveTab() == LoadoutChestMenu.TAB_CS_MATCHMAKING) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "CS MATCHMAKING", left + 56, top, 0xE0E0E0, false);
            if (ClientCsMatchmakingState.getEntries().isEmpty()) {
                GuiText.drawString(guiGraphics, this.f_96547_, "No Classic CS maps have been created yet.", left + 4, top + 20, 0xE0E0E0, false);
            }
        }
        // Tooltips are drawn last, after every label above.
        m_280072_(guiGraphics, mouseX, mouseY);
    }
}
