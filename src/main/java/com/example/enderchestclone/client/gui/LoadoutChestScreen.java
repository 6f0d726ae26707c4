package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.packets.C2SRequestQuestsPacket;
import com.example.enderchestclone.network.packets.S2CSyncCellContentsPacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    // Layout edit mode: button id and base position per button.
    private final java.util.Map<Button, String> layoutButtonIds = new java.util.HashMap<>();
    private final java.util.Map<Button, int[]> layoutButtonBasePos = new java.util.HashMap<>();

    // Dark slot texture
    private static final ResourceLocation SLOT_TEXTURE =
            new ResourceLocation("enderchestclone", "textures/gui/slot_dark.png");

    // Curio slot icons
    private static final ResourceLocation CURIO_ICON_ARTIFACT =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/artifact.png");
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
    private static final int PANEL_COLOR_BORDERLANDS = 0xFF23262B;
    private static final int SLOT_BORDER_BORDERLANDS = 0xFFDCAA1E;
    private static final int SLOT_FILL_BORDERLANDS   = 0xFF3A3E42;

    // Content tab names (11 tabs)
    private static final String[] CONTENT_TAB_NAMES = {
        "Loadout", "Storage", "Favorites", "Class", "RPG Loadout", "Hub", "Classic CS", "Skill Tree", "CS Matchmaking", "Quests", "Global Map"
    };

    // Sizing constants
    private static final int TAB_BAR_HEIGHT    = 20;  // px each tab button occupies
    private static final int TAB_BUTTON_WIDTH  = 70;  // px each content tab button
    private static final int BUTTON_GAP        = 3;   // px between consecutive buttons
    private static final int CHEST_ROWS        = 3;   // ender-chest row count

    // Options / category panel row height
    private static final int OPTIONS_PANEL_ROW_HEIGHT = 14;

    // Preset row sizing
    private static final int PRESET_ROW_HEIGHT = 16;
    private static final int PRESET_BUTTON_WIDTH = 22;
    private static final int PRESET_BUTTON_GAP = 2;

    // Play button width.
    private static final int PLAY_BUTTON_WIDTH = 60;

    // ── In-Q panel state ─────────────────────────────────────────────────────────────────

    /** True while the options panel is shown. */
    private boolean showingOptions = false;
    /** True while the Hub tab's options sub-panel is shown; reset on tab change. */
    private boolean showingHubOptions = false;

    private boolean showingPlayList = false;
    @Nullable private String selectedMapForTeams = null;
    private final List<Button> teamSelectButtons = new ArrayList<>();
    /**
     * 0 makes the first tick with the play list open send a request immediately.
     */
    private int playListTicksUntilRefresh = 0;
    private final List<Button> playListButtons = new ArrayList<>();
    private Button playListBackButton;
    private int playListScroll = 0;
    private static final int PLAY_LIST_ROW_HEIGHT = 16;
    private static final int PLAY_LIST_VISIBLE_ROWS = 3;
    private final List<Button> csMatchmakingButtons = new ArrayList<>();
    private int csMatchmakingScroll = 0;
    private boolean hasRequestedCustomTabs = false;
    private boolean lastKnownInMatch = false;
    /**
     * Starts at the full interval, not 0, because the first build already requests match status.
     */
    private int matchStatusTicksUntilRefresh = 40; // refresh every 2 s
    /**
     * Both are overwritten during every build before any tick compares them, so -1 only matters
     * before the first build.
     */
    private int lastKnownActiveTab  = -1;
    private int lastKnownPreset     = -1;
    private boolean lastKnownShowingClassicCsLoadout = false;

    // Tab navigation buttons
    private final List<Button> topBarButtons = new ArrayList<>();
    // Preset navigation buttons.
    private final List<Button> presetButtons = new ArrayList<>();
    private Button playButton;

    // Class-preset sub-row buttons
    private final List<Button> classPresetButtons = new ArrayList<>();

    // RPG loadout sub-row buttons
    private final List<Button> rpgPresetButtons = new ArrayList<>();
    private Button rpgEquipButton;

    // Options panel state
    private final List<Button> optionsRemoveButtons = new ArrayList<>();
    private final List<Button> optionsEditButtons = new ArrayList<>();
    private net.minecraft.client.gui.components.EditBox newTabNameBox;
    private net.minecraft.client.gui.components.EditBox newTabCommandBox;
    private net.minecraft.client.gui.components.EditBox rpgLoadoutTabNameBox;
    private Button addOrSaveButton;
    private Button cancelEditButton;

    // Edit-mode state: -1 = Add mode, ≥ 0 = editing that index
    private int editingIndex = -1;

    // Tracks which editingIndex the bottom-row boxes were last seeded for.
    private int tabEditSeededFor = -2;

    // Options panel sub-views.
    private enum OptionsView { MAIN, MAPS_LIST, MAP_CONFIG, AMMO_SETTINGS, WARP_TAB_CONFIG, SERVER_SETTINGS, CLASSIC_CS_SETTINGS, SHOP_PRICES, RANK_OPTIONS, CCS_OPTIONS, RPG_OPTIONS, FPS_OPTIONS, MORPH_CORE, TEXT_FONT, ADVANCED_MAP, TEMPLATES }
    private OptionsView optionsView = OptionsView.MAIN;

    // Maps Settings — currently-configuring map name.
    @Nullable private String configuringMapName = null;
    // Maps Settings MAPS_LIST view
    private final List<Button> mapsListButtons = new ArrayList<>();
    private net.minecraft.client.gui.components.EditBox newMapNameBox;
    private Button addMapButton;
    // Maps Settings MAP_CONFIG view
    private final List<Button> mapConfigTeamButtons = new ArrayList<>();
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
    private int pendingSecondaryStacks = 1;
    private int pendingExplosiveCount = 2;
    private boolean pendingInfiniteAmmo = false;
    private boolean ammoBoxesEdited = false;
    private static final int AMMO_STACK_SIZE    = 64;

    // Server Settings tab buttons.
    private final List<Button> serverSettingsButtons = new ArrayList<>();
    // Pending server-settings values.
    private boolean pendingGlobalClassesEnabled   = false;
    private boolean pendingGlobalRpgLoadoutEnabled = false;
    private boolean pendingGlobalPerksEnabled = false;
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
    private static final int MORPH_VISIBLE_ROWS = 6;
    private static final int MORPH_ROW_HEIGHT = 14;
    // Buttons built by the block-grid renderer.
    private final List<Button> morphBlockEntryButtons = new ArrayList<>();

    // MorphCore submenu: which picker is active (choice / all / singular).
    private enum MorphCoreView { CHOICE, ALL, SINGULAR }
    private MorphCoreView morphCoreView = MorphCoreView.CHOICE;
    private int pendingFlaskTabValue = 1;
    private boolean pendingGlobalRpgMapEnabled = false;

    // Player preview rotation, pan and zoom.
    private static final float PREVIEW_ROTATE_STEP = 20.0F;
    private static final float PREVIEW_YAW_DEFAULT = 180.0F;
    /**
     * From 0 with steps of 8, the range -40..40 allows five steps each way.
     */
    private static final int PREVIEW_PAN_STEP = 8;
    private static final int PREVIEW_PAN_MIN = -40;
    private static final int PREVIEW_PAN_MAX = 40;
    private static final int PREVIEW_ZOOM_STEP = 8;
    /**
     * From the default of 50 with steps of 8, the values are 50, 42, 34, 26 and then 18, which is
     * below this minimum.
     */
    private static final int PREVIEW_ZOOM_MIN = 20;
    /**
     * From the default of 50 with steps of 8, the values are 58, 66, 74, 82 and then 90, which
     * lands exactly on this maximum.
     */
    private static final int PREVIEW_ZOOM_MAX = 90;
    private static final int PREVIEW_ZOOM_DEFAULT = 50;
    /**
     * Starts at the same value as PREVIEW_YAW_DEFAULT; keep the two equal if either changes.
     */
    private float previewYawDegrees = 180.0F;
    private int previewPanOffsetY = 0;
    /**
     * Starts at the same value as PREVIEW_ZOOM_DEFAULT; keep the two equal if either changes.
     */
    private int previewZoomScale = 50;
    private final List<Button> playerPreviewControlButtons = new ArrayList<>();
    private boolean previewControlsVisible = true;
    @Nullable private Button previewControlsToggleButton;

    // Classic CS settings and shop prices views.
    private final List<Button> classicCsSettingsButtons = new ArrayList<>();
    private final List<Button> shopPricesButtons = new ArrayList<>();
    private final List<EditBox> shopPricesBoxes = new ArrayList<>();
    private int shopPricesScroll = 0;
    private final Map<String, String> shopPricesEdits = new HashMap<>();

    private enum PendingTabType { COMMAND, WARP, CANVAS }
    private PendingTabType pendingTabType = PendingTabType.COMMAND;

    // Warp Tab Config view: -1 = not configuring; ≥ 0 = the tab index being configured.
    private int configuringWarpTabIndex = -1;
    private final List<Button> warpTabConfigButtons = new ArrayList<>();
    private EditBox newWarpNameBox;
    private EditBox newWarpCommandBox;
    private Button addWarpButton;
    private int warpTabConfigScroll = 0;
    private static final int WARP_TAB_CONFIG_VISIBLE_ROWS = 4;

    // Warp List view
    private boolean showingWarpList = false;
    private int viewingWarpTabIndex = -1;
    private final List<Button> warpListButtons = new ArrayList<>();
    private int warpListScroll = 0;
    private static final int WARP_LIST_VISIBLE_ROWS = 4;
    private static final int WARP_ROW_HEIGHT = 16;

    // Slot picker view.
    private boolean showingSlotPicker = false;
    private int pickerSlotOrdinal = -1;
    private final List<Button> slotPickerButtons = new ArrayList<>();
    private int slotPickerScroll = 0;
    private static final int SLOT_PICKER_VISIBLE_ROWS = 6;
    private static final int SLOT_PICKER_ROW_HEIGHT = 16;

    // Attachment picker view.
    private boolean showingAttachmentPicker = false;
    private int attachmentPickerSlotOrdinal = -1;
    private final List<Button> attachmentPickerButtons = new ArrayList<>();
    private int attachmentPickerScroll = 0;
    @Nullable private String attachmentPickerCategory = null; // pretty category name
    private static final int ATTACHMENT_PICKER_VISIBLE_ROWS = 6;
    private static final int ATTACHMENT_PICKER_ROW_HEIGHT = 16;

    // ME Storage browse view: a search-filtered, scrollable list of cell contents.
    private boolean showingMeStorage = false;
    private int meStorageTabIndex = -1;
    private final List<Button> meStorageButtons = new ArrayList<>();
    private int meStorageScroll = 0;
    private static final int ME_STORAGE_VISIBLE_ROWS = 6;
    private static final int ME_STORAGE_ROW_HEIGHT = 16;
    private String meStorageSearch = "";
    private net.minecraft.client.gui.components.EditBox meStorageSearchBox;
    private final List<Button> meStorageEntryButtons = new ArrayList<>();
    private boolean meStorageListEmpty = true;
    // Entry selected for withdrawal, and the amount to take.
    @Nullable private S2CSyncCellContentsPacket.Entry meStorageWithdrawEntry = null;
    private EditBox meStorageAmountBox;

    // ── Classic CS view ──────────────────────────────────────────────────────────────────
    private final List<Button> classicCsButtons = new ArrayList<>();
    private int classicCsScroll = 0;
    private static final int CLASSIC_CS_VISIBLE_ROWS = 6;
    private static final int CLASSIC_CS_ROW_HEIGHT = 16;

    // ── Global Map state ─────────────────────────────────────────────────────────────────
    // Pan + zoom are kept across rebuilds so the view isn't reset.
    private final List<Button> globalMapButtons = new ArrayList<>();
    @Nullable private Integer selectedGlobalMapId = null;
    private float globalMapPanX = 0.0F;
    private float globalMapPanY = 0.0F;
    private float globalMapZoom = 1.0F;
    private boolean globalMapPanning = false;
    private boolean globalMapDragMoved = false;
    private double globalMapDragStartMouseX;
    private double globalMapDragStartMouseY;
    private float globalMapDragStartPanX;
    private float globalMapDragStartPanY;
    // Margin at the top and bar height at the bottom of the map area.
    private static final int GLOBAL_MAP_TOP_MARGIN = 14;
    private static final int GLOBAL_MAP_BOTTOM_BAR = 26;
    private String globalMapCurrentId = "";
    private final Deque<String> globalMapStack = new ArrayDeque<>();

    public LoadoutChestScreen(LoadoutChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 168;
        // Reads f_97727_ after it is set on the line above, so the two assignments must stay in
        // this order; with 168 the result is 168 - 94 = 74.
        this.f_97731_ = this.f_97727_ - 94;
    }

    /**
     * Called once per screen (re)creation. Builds the widgets for the current view.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // One-shot: request custom tab list, match status, toggles and pools from the server.
        if (!hasRequestedCustomTabs) {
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
            // Set only after every request above has gone out, so each request goes out once per
            // screen instance.
            hasRequestedCustomTabs = true;
        }

        // These values are recorded before any widgets are built, so the next tick does not see a
        // change and rebuild a second time.
        lastKnownActiveTab  = this.f_97732_.getActiveTab();
        lastKnownPreset     = this.f_97732_.getSelectedPresetIndex();
        lastKnownShowingClassicCsLoadout = this.f_97732_.isShowingClassicCsLoadout();

        // Recompute chest row visibility for the current active tab.
        updateChestSlotVisibility();

        // Clear layout edit state from the previous rebuild.
        layoutButtonIds.clear();
        layoutButtonBasePos.clear();

        // Only one of these full views is built, in this priority order: slot picker, attachment
        // picker, ME storage, warp list, then play list. None of them gets the top bar or preset
        // row.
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
            // The tab numbers checked here sit at these positions of CONTENT_TAB_NAMES: 0 Loadout,
            // 5 Hub, 6 Classic CS, 8 CS Matchmaking, 9 Quests, 10 Global Map.
            if (this.f_97732_.getActiveTab() == 0 && !showingOptions) buildLoadoutAttachmentButtons();
            // The options panel takes precedence over every tab-specific panel below, whatever the
            // active tab is.
            if (showingOptions) {
                buildOptionsPanel();
            } else if (this.f_97732_.getActiveTab() == 6) {
                buildClassicCsPanel();
            } else if (this.f_97732_.getActiveTab() == 8) {
                buildCsMatchmakingScreen();
            } else if (this.f_97732_.getActiveTab() == 5) {
                buildHubPanel();
            } else if (this.f_97732_.getActiveTab() == 9) {
                // Tab 9 builds no widgets here; it only sends a request. Every rebuild while tab 9
                // is active therefore asks for quests again.
                com.example.enderchestclone.network.ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            } else if (this.f_97732_.getActiveTab() == 10) {
                buildGlobalMapPanel();
            }
        }
        // These run after every branch above, including the full views, so both controls appear in
        // every view.
        buildLayoutEditControls();
        buildPlayerPreviewControls();
    }

    /** Shows team selection for the chosen map, otherwise the play list. */
    private void buildPlayScreen() {
        // selectedMapForTeams is shared with buildCsMatchmakingScreen. While it is non-null, both
        // the Play view and the CS Matchmaking tab show team selection.
        if (selectedMapForTeams != null) {
            buildTeamSelect();
        } else {
            buildPlayList();
        }
    }

    /** Shows team selection for the chosen map, otherwise the CS matchmaking list. */
    private void buildCsMatchmakingScreen() {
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
        super.m_181908_();
        // The three changes are computed before any stored value is updated. Either a tab change,
        // a preset change or a Classic CS loadout change alone is enough to rebuild.
        boolean tabChanged     = this.f_97732_.getActiveTab()          != lastKnownActiveTab;
        boolean presetChanged  = this.f_97732_.getSelectedPresetIndex() != lastKnownPreset;
        boolean ccsLoadoutChanged = this.f_97732_.isShowingClassicCsLoadout() != lastKnownShowingClassicCsLoadout;
        if (tabChanged || presetChanged || ccsLoadoutChanged) {
            // The stored values are updated before rebuildAll, so a single change causes one
            // rebuild and not one on every tick.
            lastKnownActiveTab     = this.f_97732_.getActiveTab();
            lastKnownPreset        = this.f_97732_.getSelectedPresetIndex();
            lastKnownShowingClassicCsLoadout = this.f_97732_.isShowingClassicCsLoadout();
            // Reset the Hub options sub-panel whenever the tab changes.
            if (tabChanged) showingHubOptions = false;
            rebuildAll();
        }
        // While Play is open, re-request the team list or play list every 20 ticks.
        if (showingPlayList) {
            // The counter is decremented before the check, so any value of 0 or less fires on this
            // tick. The field starts at 0, so the first tick with Play open sends a request at
            // once, and then one every 20 ticks.
            playListTicksUntilRefresh--;
            if (playListTicksUntilRefresh <= 0) {
                // Asks for the team list of the chosen map while team selection is open, otherwise
                // for the play list.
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
        // The field starts at 40, so the first periodic request goes out 40 ticks after the one
        // sent during the first build.
        if (matchStatusTicksUntilRefresh <= 0) {
            com.example.enderchestclone.network.ModNetworking.CHANNEL.sendToServer(
                    new com.example.enderchestclone.network.packets.C2SRequestMatchStatusPacket());
            matchStatusTicksUntilRefresh = 40;
        }
        // lastKnownInMatch starts false, so if the client state already reports a match on the
        // first tick, one rebuild follows.
        if (com.example.enderchestclone.client.ClientMatchStatusState.isInMatch()
                != lastKnownInMatch) {
            // The stored flag is updated even while the play list is open. A change seen then
            // never triggers a rebuild later, once the play list closes.
            lastKnownInMatch = com.example.enderchestclone.client.ClientMatchStatusState.isInMatch();
            // rebuildAll is skipped while the play list is open. The play list keeps its widgets
            // and its own 20-tick refresh.
            if (!showingPlayList) {
                rebuildAll();
            }
        }
    }
}
