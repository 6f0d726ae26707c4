package com.example.enderchestclone.client.gui;
import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.client.ClientCsMatchmakingState;
import com.example.enderchestclone.client.ClientCustomTabsState;
import com.example.enderchestclone.client.ClientLayoutEditState;
import com.example.enderchestclone.client.ClientMapConfigState;
import com.example.enderchestclone.client.ClientMapTeamsState;
import com.example.enderchestclone.client.ClientPlayListState;
import com.example.enderchestclone.client.ClientShopCatalogState;
import com.example.enderchestclone.client.ClientSlotPoolsState;
import com.example.enderchestclone.data.CustomTab;
import com.example.enderchestclone.data.WarpEntry;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.packets.S2CSyncCellContentsPacket;
import com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket;
import com.example.enderchestclone.network.packets.S2CSyncShopCatalogPacket;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/**
 * Client-side screen for the loadout chest.
 */
public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    private boolean showingOptions = false;
    private boolean showingPlayList = false;
    /**
     * Read by both the play list and the tab 8 branches of the render method. Null means their
     * list is shown instead of a team view.
     */
    @Nullable private String selectedMapForTeams = null;

    // Options sub-views.
    private enum OptionsView {
        MAIN,
        MAPS_LIST,
        MAP_CONFIG,
        AMMO_SETTINGS,
        WARP_TAB_CONFIG,
        SERVER_SETTINGS,
        CLASSIC_CS_SETTINGS,
        SHOP_PRICES,
        RANK_OPTIONS,
        CCS_OPTIONS,
        RPG_OPTIONS,
        FPS_OPTIONS,
        MORPH_CORE,
        TEXT_FONT,
        ADVANCED_MAP,
        TEMPLATES
    }

    /**
     * Only read while showingOptions is true. It picks which options panel the render method
     * draws.
     */
    private OptionsView optionsView = OptionsView.MAIN;
    @Nullable private String configuringMapName = null;   // set when OptionsView == MAP_CONFIG or AMMO_SETTINGS
    @Nullable private String pendingMorphBlockId = null;   // shown as the current block in the Morph All view
    private MorphCoreView morphCoreView = MorphCoreView.CHOICE;
    private int shopPricesScroll = 0;   // first visible catalog entry on the Prices panel
    // Warp Tab Config sub-view state - which tab is being configured, and
    // the index of the first visible warp row.
    private int configuringWarpTabIndex = -1;
    /**
     * Index of the first warp row shown. It is used as a start index, so it must stay zero or
     * above.
     */
    private int warpTabConfigScroll = 0;

    // Warp-list view for one custom tab.
    private boolean showingWarpList = false;
    private int viewingWarpTabIndex = -1;

    // Slot picker modal - which slot was clicked.
    private boolean showingSlotPicker = false;
    /**
     * -1 means no slot; otherwise this is an ordinal of LoadoutPreset.Slot.
     */
    private int pickerSlotOrdinal = -1;
    // Attachment-category modal.
    private boolean showingAttachmentPicker = false;
    private final List<net.minecraft.client.gui.components.Button> attachmentPickerButtons = new ArrayList<>();
    // non-null once a category has been picked.
    @Nullable private String attachmentPickerCategory = null;
    // ME Storage modal.
    private boolean showingMeStorage = false;
    private String meStorageSearch = "";
    private boolean meStorageListEmpty = true;
    /**
     * While this is non-null, the withdraw popup replaces the cell list in the render method.
     */
    @Nullable private com.example.enderchestclone.network.packets.S2CSyncCellContentsPacket.Entry meStorageWithdrawEntry = null;
    // HUD modules drawn on top of the screen each frame.
    private final List<GuiModule> hudModules = new ArrayList<>();

    // y of the registered-teams list on the map config panel.
    private int mapConfigTeamsY = 0;

    /**
     * Draws the screen, then exactly one panel chosen by the if/else chain below. The first
     * matching condition wins, so the order of the branches is part of the behaviour. Modal and
     * list flags can be set together, and moving a branch up changes which panel shows.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Call order here is draw order. The preview goes before the super call, the stat and
        // placeholder panels after it, and m_280072_ runs last, after every panel.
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
            // The panel is offset by half the difference of the two sizes. With 400 and 176 that
            // is (400 - 176) / 2 = 112. Every branch repeats this calculation for left and top.
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            int y = top + 20;
            List<CustomTab> tabs = ClientCustomTabsState.getTabs();
            for (int i = 0; i < tabs.size(); i++) {
                CustomTab t = tabs.get(i);
                // Rows are 14 pixels apart with a 2 pixel inset, so row 0 is at top + 22 and row 2
                // at top + 50.
                int ty = y + i * 14 + 2;
                // Warp tabs show how many warps they list instead of a command.
                String label;
                if (t.type == CustomTab.Type.WARP) {
                    int warpCount = t.warps.size();
                    // Pluralises the count: 1 gives "1 warp", while 0 and 3 give "0 warps" and "3
                    // warps".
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
            // -1 means no tab is chosen. The range check also covers an index left over after the
            // tab list shrank, in which case nothing is drawn.
            if (configuringWarpTabIndex >= 0 && configuringWarpTabIndex < allTabs.size()) {
                CustomTab t = allTabs.get(configuringWarpTabIndex);
                GuiText.drawString(guiGraphics, this.f_96547_, t.name + " (warps)", left + 40, top, 0xE0E0E0, false);
                List<WarpEntry> warps = t.warps;
                if (warps.isEmpty()) {
                    GuiText.drawString(guiGraphics, this.f_96547_, "No warps yet - add one below.", left + 2, y + 2, 0xE0E0E0, false);
                }
                // Up to four warps are shown, starting at warpTabConfigScroll. With 6 warps and
                // scroll 3 this is min(4, 3) = 3 rows, indices 3 to 5. A scroll at or past the
                // list size gives zero or less, so no row is drawn. The scroll must not be
                // negative, since it is used directly as a list index.
                int shown = Math.min(4, warps.size() - warpTabConfigScroll);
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
            // Same range check as the config view: -1 or an index past the current tab list draws
            // nothing.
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
            // The ordinal is checked against Slot.values() before indexing, so -1 or an
            // out-of-range value draws nothing.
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
            // Null means no category has been picked yet, so the generic heading is drawn.
            // Otherwise the picked category name is the heading. Both steps use the same
            // button-count test for their empty message.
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
            // This branch comes before the plain ME storage branch, so a pending withdraw entry
            // hides the cell list until it is cleared.
            S2CSyncCellContentsPacket.Entry e = meStorageWithdrawEntry;
            GuiText.drawString(guiGraphics, this.f_96547_, "Withdraw " + e.displayName + " (" + e.count + " available)", left + 62, top, 0xE0E0E0, false);
        } else if (showingMeStorage) {
            // Cell contents list
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "ME Storage", left + 56, top, 0xE0E0E0, false);
            if (meStorageListEmpty) {
                // meStorageListEmpty is only read here. The search text decides which message
                // explains it: with no search the cell itself is empty, and with any search text
                // the filter matched nothing.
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
            // modeY is top + 26 and teamsY is top + 52. Each caption sits 10 pixels above its
            // value.
            int modeY = top + 26;
            int teamsY = modeY + 26;
            GuiText.drawString(guiGraphics, this.f_96547_, configuringMapName, left + 60, top, 0xE0E0E0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "Mode  Kills Secs", left + 2, modeY - 10, 0xE0E0E0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "Min Max", left + 2, teamsY - 10, 0xE0E0E0, false);
            S2CSyncMapConfigsPacket.MapEntry cfg = null;
            // Takes the first map whose name equals configuringMapName. If the synced list no
            // longer holds that name, cfg stays null and only the header and captions are drawn.
            for (S2CSyncMapConfigsPacket.MapEntry m : ClientMapConfigState.getMaps()) {
                if (m.name.equals(configuringMapName)) { cfg = m; break; }
            }
            if (cfg != null) {
                // Team rows are placed from mapConfigTeamsY, not from the local teamsY, which only
                // positions the "Min Max" caption. The two move independently.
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
                    // A null id is shown as the default rather than as an empty name.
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
                // Any other morphCoreView value draws no header.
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
            // The CT caption sits 36 pixels right of the T caption.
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
                // Same windowing as the warp list, but with five rows 16 pixels apart. With 12
                // entries and scroll 10, two rows are drawn, at top + 19 and top + 35. A scroll
                // past the end draws nothing. The empty message only shows when the catalog itself
                // is empty, not when the window is.
                int shown = Math.min(5, catalog.size() - shopPricesScroll);
                for (int i = 0; i < shown; i++) {
                    S2CSyncShopCatalogPacket.Entry e = catalog.get(shopPricesScroll + i);
                    int ty = y + i * 16 + 3;
                    GuiText.drawString(guiGraphics, this.f_96547_, e.name + "  [" + e.side + "]", left + 2, ty, 0xE0E0E0, false);
                }
            }

        } else if (showingPlayList && selectedMapForTeams != null) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            // Checked before the plain play list branch, so picking a map swaps the PLAY list for
            // that map's teams until selectedMapForTeams is cleared.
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

        } else if (this.f_97732_.getActiveTab() == 8 && selectedMapForTeams != null) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, selectedMapForTeams, left + 56, top, 0xE0E0E0, false);
            if (ClientMapTeamsState.getTeams().isEmpty()) {
                GuiText.drawString(guiGraphics, this.f_96547_, "No teams set up for this map yet.", left + 4, top + 20, 0xE0E0E0, false);
            }

        } else if (this.f_97732_.getActiveTab() == 8) {
            int left = (this.f_96543_ - this.f_97726_) / 2;
            int top = (this.f_96544_ - this.f_97727_) / 2;
            GuiText.drawString(guiGraphics, this.f_96547_, "CS MATCHMAKING", left + 56, top, 0xE0E0E0, false);
            if (ClientCsMatchmakingState.getEntries().isEmpty()) {
                GuiText.drawString(guiGraphics, this.f_96547_, "No Classic CS maps have been created yet.", left + 4, top + 20, 0xE0E0E0, false);
            }
        }
        m_280072_(guiGraphics, mouseX, mouseY);
    }

}
