package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.client.ClientButtonLayoutState;
import com.example.enderchestclone.client.ClientCustomTabsState;
import com.example.enderchestclone.client.ClientGlobalTogglesState;
import com.example.enderchestclone.client.ClientGuiThemeState;
import com.example.enderchestclone.client.ClientHudModuleState;
import com.example.enderchestclone.client.ClientLayoutEditState;
import com.example.enderchestclone.client.ClientMatchStatusState;
import com.example.enderchestclone.client.ClientShopState;
import com.example.enderchestclone.data.CustomTab;
import com.example.enderchestclone.menu.HideableSlot;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.menu.TabWindowSlot;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    private static final String[] CONTENT_TAB_NAMES = {
        "Loadout", "Storage", "Favorites", "Class", "RPG Loadout", "Hub", "Classic CS",
        "Skill Tree", "CS Matchmaking", "Quests", "Global Map"
    };

    private boolean showingOptions = false;
    private boolean showingPlayList = false;
    private final List<Button> topBarButtons = new ArrayList<>();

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

    private OptionsView optionsView = OptionsView.MAIN;
    private boolean showingWarpList = false;
    private int viewingWarpTabIndex = -1;
    private boolean showingSlotPicker = false;
    private boolean showingAttachmentPicker = false;
    private boolean showingMeStorage = false;

    private void updateChestSlotVisibility() {
        boolean optionsOpen = showingOptions;
        boolean playListOpen = showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage;
        int activeTab = f_97732_.getActiveTab();

        boolean storageHidden = optionsOpen || playListOpen || activeTab != 1;
        for (Slot s : f_97732_.getStorageSlots()) if (s instanceof TabWindowSlot t) t.setHidden(storageHidden);

        boolean favoritesHidden = optionsOpen || playListOpen || activeTab != 2;
        for (Slot s : f_97732_.getFavoritesSlots()) if (s instanceof TabWindowSlot t) t.setHidden(favoritesHidden);

        if (f_97732_.getStorageCellSlot() instanceof TabWindowSlot sc) sc.setHidden(storageHidden);
        if (f_97732_.getFavoritesCellSlot() instanceof TabWindowSlot fc) fc.setHidden(favoritesHidden);

        // While the Classic CS loadout is showing, it takes the place of the normal loadout on tab
        // 0. The two groups are never visible together.
        boolean loadoutTabHidden = optionsOpen || playListOpen || activeTab != 0 || f_97732_.isShowingClassicCsLoadout();
        boolean perksOn = ClientGlobalTogglesState.isPerksEnabled();
        int utilitySlots = ClientGlobalTogglesState.getUtilitySlotCount();
        LoadoutPreset.Slot[] presetSlotOrder = LoadoutPreset.Slot.values();
        int activePreset = f_97732_.getSelectedPresetIndex();
        // All five presets keep their own slots, but only the selected preset's are visible. Each
        // slot is also hidden when its type is switched off by the global toggles.
        for (int p = 0; p < 5; p++) {
            boolean presetHidden = loadoutTabHidden || p != activePreset;
            List<Slot> slots = f_97732_.getLoadoutSlotsForPreset(p);
            for (int i = 0; i < slots.size(); i++) {
                if (!(slots.get(i) instanceof TabWindowSlot ts)) continue;
                // Preset slot lists must follow LoadoutPreset.Slot declaration order, because
                // position i is read as the i-th enum constant. A list longer than the enum would
                // throw ArrayIndexOutOfBoundsException.
                LoadoutPreset.Slot perPresetSlot = presetSlotOrder[i];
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

        boolean classicCsLoadoutHidden = optionsOpen || playListOpen || activeTab != 0 || !f_97732_.isShowingClassicCsLoadout();
        for (Slot s : f_97732_.getClassicCsLoadoutSlots()) if (s instanceof TabWindowSlot t) t.setHidden(classicCsLoadoutHidden);

        // This runs opposite to the other groups: the pistol slots show only while options are
        // open on the Classic CS settings page.
        boolean pistolSlotsHidden = !optionsOpen || optionsView != OptionsView.CLASSIC_CS_SETTINGS;
        if (f_97732_.getTPistolSlot() instanceof TabWindowSlot tp) tp.setHidden(pistolSlotsHidden);
        if (f_97732_.getCtPistolSlot() instanceof TabWindowSlot cp) cp.setHidden(pistolSlotsHidden);

        boolean classHidden = optionsOpen || playListOpen || activeTab != 3;
        for (Slot s : f_97732_.getClassSlots()) if (s instanceof TabWindowSlot t) t.setHidden(classHidden);

        boolean rpgLoadoutHidden = optionsOpen || playListOpen || activeTab != 4;
        for (Slot s : f_97732_.getRpgLoadoutSlots()) if (s instanceof TabWindowSlot t) t.setHidden(rpgLoadoutHidden);

        // The player inventory is hidden on content tabs 5 to 10 (Hub through Global Map) and
        // stays visible on tabs 0 to 4.
        boolean inventoryHidden = optionsOpen || playListOpen || f_97732_.getActiveTab() == 5 || f_97732_.getActiveTab() == 6 || f_97732_.getActiveTab() == 7 || f_97732_.getActiveTab() == 9 || f_97732_.getActiveTab() == 8 || f_97732_.getActiveTab() == 10;
        for (Slot s : f_97732_.getPlayerInventorySlots()) if (s instanceof HideableSlot h) h.setHidden(inventoryHidden);
    }

    private record TopBarEntry(String id, String label, Button.OnPress onPress, boolean active) {}

    private final Map<Button, String> layoutButtonIds = new HashMap<>();
    private final Map<Button, int[]> layoutButtonBasePos = new HashMap<>();
    @Nullable private String activeDragId;
    private int dragBaseX;
    private int dragBaseY;
    private double dragAccumX = 0;
    private double dragAccumY = 0;
    private int liveDragOffsetX;
    private int liveDragOffsetY;
    private boolean layoutDragMoved = false;
    @Nullable private Button exitLayoutEditButton;
    @Nullable private Button resetLayoutButton;

    private final List<GuiModule> hudModules = new ArrayList<>();
    /**
     * Identity keys are used so that each module instance maps to its entry id regardless of how
     * modules define equality.
     */
    private final Map<GuiModule, String> hudModuleIds = new IdentityHashMap<>();
    @Nullable private String activeHudModuleId;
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

    private void buildTopBar() {
        topBarButtons.clear();
        layoutButtonIds.clear();
        layoutButtonBasePos.clear();
        int guiTop = (f_96544_ - f_97727_) / 2;

        List<CustomTab> customTabs = ClientCustomTabsState.getTabs();
        boolean isOp = ClientCustomTabsState.isOp();
        boolean inMatch = ClientMatchStatusState.isInMatch();

        List<Integer> availableContentTabs = new ArrayList<>();
        for (int i = 0; i < CONTENT_TAB_NAMES.length; i++) {
            // Tab 0 is offered if either FPS or Classic CS is enabled. Tabs 1 and 2 are always
            // offered, and tab 6 depends on the shop state rather than a global toggle.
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
            // The button for the current tab is disabled, unless options are showing, in which
            // case every tab can be clicked to leave options.
            boolean active = showingOptions || tabIndex != f_97732_.getActiveTab();
            // Layout offsets are saved under this id, so renaming a tab orphans its saved
            // position. Custom tabs are keyed by name, so two tabs with the same name share one
            // offset.
            entries.add(new TopBarEntry("tab:" + CONTENT_TAB_NAMES[tabIndex], CONTENT_TAB_NAMES[tabIndex], b -> onContentTabSelected(tabIndex), active));
        }
        for (CustomTab tab : customTabs) {
            entries.add(new TopBarEntry("customtab:" + tab.name, tab.name, b -> onCustomTabClicked(tab), true));
        }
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

        int maxRowWidth = Math.max(70, f_96543_ - 20);
        // Each button is 70 wide with a 3 pixel gap, so a row holds (maxRowWidth + 3) / 73
        // buttons. For example, a width of 400 gives maxRowWidth 380 and 383 / 73 = 5 per row.
        // There is always at least one per row.
        int perRow = Math.max(1, (maxRowWidth + 3) / (70 + 3));
        List<List<TopBarEntry>> rows = new ArrayList<>();
        for (int i = 0; i < entries.size(); i += perRow) {
            rows.add(entries.subList(i, Math.min(i + perRow, entries.size())));
        }

        for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
            List<TopBarEntry> row = rows.get(rowIdx);
            // Rows stack upward, with row 0 just above guiTop and each further row 22 pixels
            // higher.
            int rowY = guiTop - 20 - 2 - rowIdx * (20 + 2);
            int rowWidth = row.size() * 70 + (row.size() - 1) * 3;
            int x = (f_96543_ - rowWidth) / 2;
            for (TopBarEntry e : row) {
                int[] adjusted = layoutPos(e.id(), x, rowY);
                Button btn = ThemedButton.themedBuilder(Component.m_237113_(e.label()), e.onPress())
                    .bounds(adjusted[0], adjusted[1], 70, 20)
                    .build();
                btn.f_93623_ = e.active();
                topBarButtons.add(btn);
                // The unadjusted base position is stored so that drag offsets are measured from
                // where the button would sit with no offset.
                trackLayoutButton(e.id(), btn, x, rowY);
                this.m_142416_(btn);
                x += 70 + 3;
            }
        }
    }

    private int[] layoutPos(String id, int baseX, int baseY) {
        // During a drag the live offset is used instead of the saved one, so a rebuild mid-drag
        // keeps the button under the cursor.
        if (id.equals(activeDragId)) return new int[] { baseX + liveDragOffsetX, baseY + liveDragOffsetY };
        return new int[] { baseX + ClientButtonLayoutState.getOffsetX(id), baseY + ClientButtonLayoutState.getOffsetY(id) };
    }

    @Nullable
    private Button findLayoutButtonById(String id) {
        // This is a linear scan over a HashMap. If ids are duplicated, the button returned is
        // whichever the map yields first.
        for (Map.Entry<Button, String> e : layoutButtonIds.entrySet()) {
            if (id.equals(e.getValue())) return e.getKey();
        }
        return null;
    }

    private void trackLayoutButton(String id, Button btn, int baseX, int baseY) {
        layoutButtonIds.put(btn, id);
        layoutButtonBasePos.put(btn, new int[] { baseX, baseY });
    }

    private void buildLayoutEditControls() {
        exitLayoutEditButton = null;
        resetLayoutButton = null;
        // HUD modules are rebuilt before the edit-mode check, so they exist and render outside
        // edit mode too. Only the editing controls below depend on it.
        hudModules.clear();
        hudModuleIds.clear();
        rebuildHudModules();
        if (!ClientLayoutEditState.isActive()) return;

        int topBarTop = f_96544_;
        // This reads the top bar's actual positions, layout offsets included, so buildTopBar must
        // run first. The fallback is the position of row 0 when the bar is empty.
        for (Button tb : topBarButtons) topBarTop = Math.min(topBarTop, tb.m_252907_());
        if (topBarButtons.isEmpty()) topBarTop = (f_96544_ - f_97727_) / 2 - 20 - 2;

        // The second row sits 4 pixels above the highest top-bar button, and the first row sits 20
        // pixels above that.
        int row2Y = topBarTop - 4 - 16;
        int row1Y = row2Y - 20;

        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("+ Add Shape"), b -> {
                // The offsets of 40 and 30 are half of the 80 by 60 shape, so the first shape is
                // centred on screen.
                int[] pos = cascadedHudSpawnPosition(f_96543_ / 2 - 40, f_96544_ / 2 - 30);
                ClientHudModuleState.addShape(currentHudScope(), pos[0], pos[1], 80, 60, 0x80FFFFFF, false);
                rebuildAll();
            })
            .style(ThemedButton.ButtonStyle.PRIMARY)
            .bounds(6, row1Y, 100, 16)
            .build());
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("+ Add Text"), b -> {
                // The offset of 60 centres the 120-wide text box horizontally. Its top edge sits
                // at the vertical centre.
                int[] pos = cascadedHudSpawnPosition(f_96543_ / 2 - 60, f_96544_ / 2);
                ClientHudModuleState.addText(currentHudScope(), pos[0], pos[1], 120, 20);
                rebuildAll();
            })
            .style(ThemedButton.ButtonStyle.PRIMARY)
            .bounds(110, row1Y, 100, 16)
            .build());
        exitLayoutEditButton = this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Exit Edit Mode"), b -> {
                ClientLayoutEditState.setActive(false);
                rebuildAll();
            })
            .bounds(214, row1Y, 100, 16)
            .style(ThemedButton.ButtonStyle.PRIMARY)
            .build());

        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Save"), b -> onLayoutSavePressed())
            .bounds(6, row2Y, 65, 16)
            .build());
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Export"), b -> onLayoutExportPressed())
            .bounds(6 + 65 + 2, row2Y, 65, 16)
            .build());
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Import"), b -> onLayoutImportPressed())
            .bounds(6 + 65 + 2 + 65 + 2, row2Y, 65, 16)
            .build());

        // Reset clears both the saved button offsets and every HUD module, not only those in the
        // current scope.
        resetLayoutButton = this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Reset Layout"), b -> {
                ClientButtonLayoutState.resetAll();
                ClientHudModuleState.clearAll();
                rebuildAll();
            })
            .bounds(6 + 65 + 2 + 65 + 2 + 65 + 4, row2Y, 100, 16)
            .style(ThemedButton.ButtonStyle.DANGER)
            .build());
    }

    private void onLayoutSavePressed() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        f_96541_.f_91074_.m_5661_(Component.m_237113_("Layout saved."), false);
    }

    private void onLayoutExportPressed() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        String encoded = ClientHudModuleState.exportScope(currentHudScope());
        f_96541_.f_91068_.m_90911_(encoded);
        int count = ClientHudModuleState.getModules(currentHudScope()).size();
        f_96541_.f_91074_.m_5661_(Component.m_237113_("Exported " + count + " element(s) to clipboard."), false);
    }

    private void onLayoutImportPressed() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        String clipboard = f_96541_.f_91068_.m_90876_();
        int imported = ClientHudModuleState.importScope(currentHudScope(), clipboard);
        // A negative count means the clipboard could not be parsed. In that case nothing is
        // rebuilt.
        if (imported < 0) {
            f_96541_.f_91074_.m_5661_(Component.m_237113_("Clipboard doesn't contain a valid layout template."), false);
            return;
        }
        f_96541_.f_91074_.m_5661_(Component.m_237113_("Imported " + imported + " element(s)."), false);
        rebuildAll();
    }

    private String currentHudScope() {
        // The checks run in priority order, because several flags can be set at once and the first
        // match decides the scope.
        if (showingOptions) return "options";
        if (showingPlayList) return "playlist";
        if (showingWarpList) {
            List<CustomTab> tabs = ClientCustomTabsState.getTabs();
            // The index is bounds-checked because the tab list can change while it is held. Only
            // canvas tabs get a scope of their own, keyed by name. Other warp tabs share
            // "warplist".
            if (viewingWarpTabIndex >= 0 && viewingWarpTabIndex < tabs.size()
                    && tabs.get(viewingWarpTabIndex).type == CustomTab.Type.CANVAS) {
                return "canvastab:" + tabs.get(viewingWarpTabIndex).name;
            }
            return "warplist";
        }
        if (showingSlotPicker) return "slotpicker";
        if (showingAttachmentPicker) return "attachmentpicker";
        if (showingMeStorage) return "mestorage";
        // This scope uses the numeric tab index, while top-bar ids use tab names.
        return "tab:" + f_97732_.getActiveTab();
    }

    private int[] cascadedHudSpawnPosition(int baseX, int baseY) {
        int existing = ClientHudModuleState.getModules(currentHudScope()).size();
        // Spawns cascade in 12 pixel steps and wrap after 8. For example, with 10 existing modules
        // the offset is (10 % 8) * 12 = 24.
        int offset = (existing % 8) * 12;
        return new int[] { baseX + offset, baseY + offset };
    }

    private void rebuildHudModules() {
        for (ClientHudModuleState.ModuleEntry entry : ClientHudModuleState.getModules(currentHudScope())) {
            boolean isActive = entry.id.equals(activeHudModuleId);
            // The module being dragged or resized takes its live values, so a rebuild mid-gesture
            // does not snap it back to its stored position.
            int x = isActive ? hudModuleLiveX : entry.x;
            int y = isActive ? hudModuleLiveY : entry.y;
            int width = isActive ? hudModuleLiveWidth : entry.width;
            int height = isActive ? hudModuleLiveHeight : entry.height;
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

    @Nullable
    private GuiModule findHudModuleById(String id) {
        for (GuiModule m : hudModules) {
            if (id.equals(hudModuleIds.get(m))) return m;
        }
        return null;
    }

    private void renderLayoutEditHandles(GuiGraphics gfx) {
        if (!ClientLayoutEditState.isActive()) return;
        for (Button btn : layoutButtonIds.keySet()) {
            int size = 8;
            // The 8-pixel handle sits inside the button's top-right corner, with a 1 pixel inset.
            int x = btn.m_252754_() + btn.m_5711_() - size - 1;
            int y = btn.m_252907_() + 1;
            gfx.m_280509_(x, y, x + size, y + size, 0xAA000000);
            GuiText.drawString(gfx, this.f_96547_, "\u2699", x, y, 0xFFFFFF, false);
        }
    }

    private static String themeLabel(ClientGuiThemeState.Theme theme) {
        // Every theme other than BORDERLANDS is labelled "Dark".
        return theme == ClientGuiThemeState.Theme.BORDERLANDS ? "Borderlands" : "Dark";
    }

    private void onThemeTogglePressed() {
        ClientGuiThemeState.cycle();
        rebuildAll();
    }

}
