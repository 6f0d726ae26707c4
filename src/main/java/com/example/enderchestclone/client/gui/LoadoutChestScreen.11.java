package com.example.enderchestclone.client.gui;
import com.example.enderchestclone.client.ClientCsMatchmakingState;
import com.example.enderchestclone.client.ClientMapTeamsState;
import com.example.enderchestclone.client.ClientMatchStatusState;
import com.example.enderchestclone.client.ClientPlayListState;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SAddCanvasTabPacket;
import com.example.enderchestclone.network.packets.C2SAddCustomTabPacket;
import com.example.enderchestclone.network.packets.C2SAddWarpTabPacket;
import com.example.enderchestclone.network.packets.C2SJoinMatchPacket;
import com.example.enderchestclone.network.packets.C2SRemoveCustomTabPacket;
import com.example.enderchestclone.network.packets.C2SRequestCustomTabsPacket;
import com.example.enderchestclone.network.packets.C2SRequestQuestsPacket;
import com.example.enderchestclone.network.packets.C2SSwitchTeamPacket;
import com.example.enderchestclone.network.packets.C2SUpdateCustomTabPacket;
import com.example.enderchestclone.network.packets.S2CSyncCsMatchmakingPacket;
import com.example.enderchestclone.network.packets.S2CSyncMapTeamsPacket;
import com.example.enderchestclone.network.packets.S2CSyncPlayListPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    /**
     * Array indices are the tab numbers used throughout this screen (0 to 10), so the order must
     * match those numbers.
     */
    private static final String[] CONTENT_TAB_NAMES = {"Loadout", "Storage", "Favorites", "Class", "RPG Loadout", "Hub", "Classic CS", "Skill Tree", "CS Matchmaking", "Quests", "Global Map"};

    private boolean showingOptions = false;
    private boolean showingPlayList = false;
    @Nullable private String selectedMapForTeams = null;
    /** Per-render team-select-overlay button registry. */
    private final List<Button> teamSelectButtons = new ArrayList<>();
    /** Per-render play-list-overlay button registry. */
    private final List<Button> playListButtons = new ArrayList<>();
    private Button playListBackButton;
    /** First visible row in the open-play map list (a 3-row scroll window). */
    private int playListScroll = 0;

    /** Per-render CS-match-making map-list buttons. */
    private final List<Button> csMatchmakingButtons = new ArrayList<>();
    /** First visible row in the CS-match-making map list (a 3-row scroll window). */
    private int csMatchmakingScroll = 0;
    /** Per-render registries. */
    private final List<Button> topBarButtons = new ArrayList<>();
    private final List<Button> presetButtons = new ArrayList<>();
    private Button playButton;
    private final List<Button> optionsRemoveButtons = new ArrayList<>();
    private final List<Button> optionsEditButtons = new ArrayList<>();
    private EditBox newTabNameBox;
    private EditBox newTabCommandBox;
    /** Index of the player tab currently being edited, or -1 when adding a new tab. */
    private int editingIndex = -1;

    /** Which page of the Options panel is showing. */
    private enum OptionsView { MAIN, MAPS_LIST, MAP_CONFIG, AMMO_SETTINGS, WARP_TAB_CONFIG,
        SERVER_SETTINGS, CLASSIC_CS_SETTINGS, SHOP_PRICES, RANK_OPTIONS,
        CCS_OPTIONS, RPG_OPTIONS, FPS_OPTIONS, MORPH_CORE, TEXT_FONT, ADVANCED_MAP, TEMPLATES }
    private OptionsView optionsView = OptionsView.MAIN;
    /** Map currently being configured on the MAP_CONFIG page. */
    @Nullable private String configuringMapName = null;
    /** Per-render buttons on the maps list page. */
    private final List<Button> mapsListButtons = new ArrayList<>();
    private Button addMapButton;
    /** Per-render buttons on the MAP_CONFIG page. */
    private final List<Button> mapConfigTeamButtons = new ArrayList<>();
    private Button saveMapConfigButton;
    private Button addTeamButton;

    /** The HUD/layout scope the player was on before opening Options. Captured in onOptionsToggled. */
    private String hudScopeBeforeOptions = "tab:0";

    /** What the custom-tab add row in the options panel creates next. */
    private enum PendingTabType { COMMAND, WARP, CANVAS }

    private PendingTabType pendingTabType = PendingTabType.COMMAND;
    /** Warp tab being configured, or -1. */
    private int configuringWarpTabIndex = -1;
    private final List<Button> warpTabConfigButtons = new ArrayList<>();
    private Button addWarpButton;

    /** In-GUI warp list panel. */
    private boolean showingWarpList = false;
    private final List<Button> warpListButtons = new ArrayList<>();

    /** In-GUI slot-picker overlay. */
    private boolean showingSlotPicker = false;
    private final List<Button> slotPickerButtons = new ArrayList<>();

    /** Attachment-picker sub-menu. */
    private boolean showingAttachmentPicker = false;
    private final List<Button> attachmentPickerButtons = new ArrayList<>();

    /** ME ammo-storage panel. */
    private boolean showingMeStorage = false;
    private final List<Button> meStorageButtons = new ArrayList<>();

    /** Per-render Classic CS tab buttons. */
    private final List<Button> classicCsButtons = new ArrayList<>();
    /** Global Map tab buttons. */
    private final List<Button> globalMapButtons = new ArrayList<>();

    /** Per-screen mapping from built Button → layout-control id. */
    private final Map<Button, String> layoutButtonIds = new HashMap<>();
    /** Each controlled button's base position, so offsets apply relative to it. */
    private final Map<Button, int[]> layoutButtonBasePos = new HashMap<>();

    /** A team was clicked on the team-select overlay. If the player is already in this
     *  match send the switch packet; otherwise join. */
    private void onTeamPicked(String teamName) {
        // With no map selected there is no match to join or switch to.
        if (selectedMapForTeams == null) return;
        // The map name is compared only when in a match, because && skips the second call
        // otherwise.
        boolean alreadyInThisMatch = ClientMatchStatusState.isInMatch()
                && ClientMatchStatusState.getMapName().equals(selectedMapForTeams);
        if (alreadyInThisMatch) {
            ModNetworking.CHANNEL.sendToServer(new C2SSwitchTeamPacket(selectedMapForTeams, teamName));
        } else {
            ModNetworking.CHANNEL.sendToServer(new C2SJoinMatchPacket(selectedMapForTeams, teamName));
        }
    }

    private void buildTeamSelect() {
        teamSelectButtons.clear();
        // The list is cleared first, so no map selected means the overlay has no buttons at all.
        if (selectedMapForTeams == null) return;

        // Half the difference of the two sizes, e.g. (400 - 176) / 2 = 112.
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
            // The name is copied to a final local so each button's lambda picks its own team.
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

    private void onScrollPlayList(int dir) {
        var entries = ClientPlayListState.getEntries();
        // The same bound is used in buildPlayList, so a scroll and the following rebuild agree on
        // the maximum.
        int maxScroll = Math.max(0, entries.size() - 3);
        // Keep the offset within 0..size-3 so the window always shows full rows. With 5 entries
        // the maximum is 2, so a further +1 from 2 stays at 2. With 3 or fewer entries the offset
        // stays 0.
        playListScroll = Math.max(0, Math.min(maxScroll, playListScroll + dir));
        rebuildAll();
    }

    private void buildPlayList() {
        playListButtons.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2;
        int guiTop = (f_96544_ - f_97727_) / 2;

        // Back arrow
        playListBackButton = ThemedButton.themedBuilder(
                Component.m_237113_("< Back"), btn -> onPlayListBack()
        ).bounds(guiLeft, guiTop - 2, 50, 14).build();
        // The back button is kept in its own field rather than in playListButtons; rebuildAll
        // resets it separately.
        this.m_142416_(playListBackButton);

        List<S2CSyncPlayListPacket.Entry> entries = ClientPlayListState.getEntries();
        int maxScroll = Math.max(0, entries.size() - 3);
        // The list may have shrunk since the last scroll, so the offset is pulled back to the new
        // maximum. This keeps size minus offset at zero or more on the next line, and an empty
        // list shows no rows.
        playListScroll = Math.min(playListScroll, maxScroll);

        int rowY = guiTop + 16;
        int shown = Math.min(3, entries.size() - playListScroll);
        for (int i = 0; i < shown; i++) {
            S2CSyncPlayListPacket.Entry e = entries.get(playListScroll + i);
            final String mapName = e.mapName;
            var btn = ThemedButton.themedBuilder(
                    Component.m_237113_(e.mapName + "  (" + e.playerCount + " playing)"),
                    b -> onMapEntryClicked(mapName)
            ).bounds(guiLeft + 4, rowY, f_97726_ - 8, 14).build();
            playListButtons.add(btn);
            this.m_142416_(btn);
            rowY += 16;
        }

        // Scroll arrows only when the list overflows.
        if (entries.isEmpty()) return;
        if (maxScroll > 0) {
            var up = ThemedButton.themedBuilder(Component.m_237113_("^"),
                    b -> onScrollPlayList(-1)).bounds(guiLeft + f_97726_ - 16, guiTop + 16, 12, 12).build();
            // The up arrow is enabled only once scrolled past the first row. The down arrow is
            // enabled only while more rows lie below.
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
        // Same 0..size-3 clamp as the play list, applied to the matchmaking entries.
        csMatchmakingScroll = Math.max(0, Math.min(maxScroll, csMatchmakingScroll + dir));
        rebuildAll();
    }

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
        // Same clamping as the play list: the offset is cut to the current maximum so the row
        // count below is never negative.
        csMatchmakingScroll = Math.min(csMatchmakingScroll, maxScroll);

        int rowY = guiTop + 16;
        // At most three rows, fewer when the list is shorter than three.
        int shown = Math.min(3, entries.size() - csMatchmakingScroll);
        for (int i = 0; i < shown; i++) {
            S2CSyncCsMatchmakingPacket.Entry e = entries.get(csMatchmakingScroll + i);
            final String mapName = e.mapName;
            var btn = ThemedButton.themedBuilder(
                    Component.m_237113_(e.mapName + "  (" + e.playerCount + " playing)"),
                    b -> onMapEntryClicked(mapName)
            ).bounds(guiLeft + 4, rowY, f_97726_ - 8, 14).build();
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

    private void onOptionsToggled() {
        // The scope is captured only when opening, and before the flag flips. Closing therefore
        // leaves the saved scope as it was.
        boolean opening = !showingOptions;
        if (opening) hudScopeBeforeOptions = currentHudScope(); // remember where we were
        showingOptions = !showingOptions;
        // Every toggle, open or close, drops edit mode and the pending tab type and returns to the
        // main page. A later open never resumes a half-finished edit.
        editingIndex = -1;
        pendingTabType = PendingTabType.COMMAND;
        optionsView = OptionsView.MAIN;          // re-enter on the main Options page
        configuringMapName = null;
        configuringWarpTabIndex = -1;
        rebuildAll();
    }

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
        // An empty name returns before anything is sent or cleared, so the typed input stays in
        // the boxes.
        if (name.isEmpty()) return;
        // Edit mode wins over the pending tab type. An edit always needs a non-empty command, even
        // when WARP or CANVAS was picked.
        if (editingIndex >= 0) {
            if (newTabCommandBox == null) return;
            String cmd = newTabCommandBox.m_94155_().trim();
            if (cmd.isEmpty()) return;
            ModNetworking.CHANNEL.sendToServer(
                    new C2SUpdateCustomTabPacket(editingIndex, name, cmd));
        } else if (pendingTabType == PendingTabType.WARP) {
            // Warp and canvas tabs take only the name; the command box is ignored for them.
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
        // These resets run only after a packet was sent. The list is then requested again so the
        // panel reflects the server's result.
        editingIndex = -1;
        pendingTabType = PendingTabType.COMMAND;
        newTabNameBox.m_94144_("");
        if (newTabCommandBox != null) newTabCommandBox.m_94144_("");
        // The refreshed list comes back from the server; no rebuild happens here.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestCustomTabsPacket());
    }

    /** Remove the player-added tab at this index. */
    private void onRemoveCustomTab(int index) {
        // Removing the tab under edit also leaves edit mode, so the edit row no longer targets
        // that index.
        if (editingIndex == index) editingIndex = -1;
        ModNetworking.CHANNEL.sendToServer(new C2SRemoveCustomTabPacket(index));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestCustomTabsPacket());
    }

    /** If a LoadoutChestScreen is currently open, force its rebuild. No-op otherwise. */
    public static void refreshIfOpen() {
        // The rebuild runs only when the current screen is this class; any other screen, or none,
        // is left alone.
        if (Minecraft.m_91087_().f_91080_ instanceof LoadoutChestScreen s) {
            s.rebuildAll();
        }
    }

    /** Captured text, focus and cursor state of an edit box, so it can be restored
     *  onto the new instance after a rebuild. */
    private record EditBoxSnapshot(String value, boolean focused, int cursor) {
        static EditBoxSnapshot of(@Nullable EditBox box) {
            // A missing box is recorded as empty and unfocused, so restoring it clears the new
            // box's text.
            if (box == null) return new EditBoxSnapshot("", false, 0);
            return new EditBoxSnapshot(box.m_94155_(), box.m_93696_(), box.m_94207_());
        }
    }

    private void restoreEditBox(EditBox newBox, EditBoxSnapshot snap) {
        newBox.m_94144_(snap.value());
        if (snap.focused()) {
            newBox.m_93692_(true);
            this.m_7522_(newBox); // also makes it the screen's focused element
            // Clamp after setting the value so the limit uses the restored text's length: a saved
            // cursor of 10 on a 4-character value lands at 4. The cursor is only restored for a
            // box that was focused.
            newBox.m_94196_(Math.min(snap.cursor(), newBox.m_94155_().length()));
        }
    }

    private void rebuildAll() {
        // Every registry and the two layout maps are emptied before any builder runs. Each list
        // then holds only this pass's buttons, and the maps are keyed by Button instances that are
        // about to be replaced.
        this.m_169413_();
        topBarButtons.clear();
        presetButtons.clear();
        playButton = null;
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
            if (((LoadoutChestMenu) f_97732_).getActiveTab() == 0 && !showingOptions) {
                buildLoadoutAttachmentButtons();
            }
            // Tabs: 6 Classic CS, 8 CS Matchmaking, 5 Hub, 9 Quests, 10 Global Map
            if (showingOptions) {
                buildOptionsPanel();
            } else if (((LoadoutChestMenu) f_97732_).getActiveTab() == 6) {
                buildClassicCsPanel();
            } else if (((LoadoutChestMenu) f_97732_).getActiveTab() == 8) {
                buildCsMatchmakingScreen();
            } else if (((LoadoutChestMenu) f_97732_).getActiveTab() == 5) {
                buildHubPanel();
            } else if (((LoadoutChestMenu) f_97732_).getActiveTab() == 9) {
                // Ask the server for the quest list.
                ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            } else if (((LoadoutChestMenu) f_97732_).getActiveTab() == 10) {
                buildGlobalMapPanel();
            }
        }

        // Layout-edit controls are added after the panel buttons.
        buildLayoutEditControls();
        // And the player preview controls after that.
        buildPlayerPreviewControls();
    }

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        boolean overlayShowing = showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage;
        int activeTab = ((LoadoutChestMenu) f_97732_).getActiveTab();
        // Tabs 0 Loadout, 3 Class, 4 RPG Loadout show the preset row; 8 CS Matchmaking has its own title.
        boolean presetRowShowing = activeTab == 0 || activeTab == 3 || activeTab == 4;
        boolean customTitleShowing = activeTab == 8;

        // Draw the tab's name as the title unless an overlay, the preset row or a custom title is showing.
        if (!overlayShowing && !presetRowShowing && !customTitleShowing) {
            // A tab number outside the array falls back to the screen's own title field rather
            // than throwing.
            Component displayTitle = (activeTab >= 0 && activeTab < CONTENT_TAB_NAMES.length)
                    ? Component.m_237113_(CONTENT_TAB_NAMES[activeTab])
                    : f_96539_;
            GuiText.drawString(gfx, this.f_96547_, displayTitle, this.f_97728_, this.f_97729_, 0xE0E0E0, false);
        }

        // Hide default "Inventory" title whenever any custom panel is showing
        // (tabs 5 Hub, 6 Classic CS, 7 Skill Tree, 9 Quests, 8 CS Matchmaking, 10 Global Map).
        boolean customShown = showingOptions || showingPlayList || showingWarpList
                || showingSlotPicker || showingAttachmentPicker || showingMeStorage
                || activeTab == 5
                || activeTab == 6
                || activeTab == 7
                || activeTab == 9
                || activeTab == 8
                || activeTab == 10;
        // This second label is drawn only on tabs 0 to 4 with no overlay open.
        if (!customShown) {
            GuiText.drawString(gfx, this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xE0E0E0, false);
        }
    }

}
