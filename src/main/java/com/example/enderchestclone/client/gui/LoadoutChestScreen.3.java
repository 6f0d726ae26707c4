package com.example.enderchestclone.client.gui;
import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.client.ClientClassPoolState;
import com.example.enderchestclone.client.ClientCustomTabsState;
import com.example.enderchestclone.client.ClientGlobalTogglesState;
import com.example.enderchestclone.client.ClientRpgLoadoutPoolState;
import com.example.enderchestclone.core.TaczCompat;
import com.example.enderchestclone.data.CustomTab;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SLeaveMatchPacket;
import com.example.enderchestclone.network.packets.C2SRequestGlobalTogglesPacket;
import com.example.enderchestclone.network.packets.C2SRequestMapConfigsPacket;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Container screen for LoadoutChestMenu. Every view change goes through rebuildAll(), which
 * recreates the widgets, so the button and EditBox fields only point at the current build's
 * widgets.
 */
public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    private boolean showingOptions = false;
    private boolean showingPlayList = false;

    private final List<Button> presetButtons = new ArrayList<>(); // tab 0: preset selectors + CS toggle
    private Button playButton; // tab 0: top-right Equip button
    private final List<Button> classPresetButtons = new ArrayList<>(); // tab 3: class loadout selectors
    private final List<Button> rpgPresetButtons = new ArrayList<>();
    private Button rpgEquipButton;
    // Options-panel buttons, recreated on every rebuild.
    private final List<Button> optionsRemoveButtons = new ArrayList<>();
    private final List<Button> optionsEditButtons = new ArrayList<>();
    // Fields for editing an existing tab in place: the same name/command inputs
    // the Add form uses, repurposed as an edit form when editingIndex >= 0.
    private EditBox newTabNameBox;
    private EditBox newTabCommandBox;
    private Button addOrSaveButton;
    private Button cancelEditButton;
    // Index of the tab currently being edited, or -1 if the form is in "add" mode.
    private int editingIndex = -1;
    // The editingIndex newTabNameBox/newTabCommandBox were last seeded for; a change
    // means a fresh edit that seeds the boxes from the tab, while other rebuilds
    // restore whatever the user has typed. -2 so the first build always counts as fresh.
    private int tabEditSeededFor = -2;

    // Which view the options panel is showing.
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
    // Pending copies of the server-wide toggles shown on the Server Settings screen, loaded
    // fresh by onManageServerSettingsPressed().
    private boolean pendingGlobalClassesEnabled = false;
    private boolean pendingGlobalRpgLoadoutEnabled = false;
    private boolean pendingGlobalPerksEnabled = false;
    private int pendingUtilitySlotCount = 3;
    private boolean pendingGlobalHubEnabled = false;
    private boolean pendingGlobalSkillTreeEnabled = false;
    private boolean pendingGlobalClassicCsEnabled = false;
    private boolean pendingGlobalFpsEnabled = true;
    private boolean pendingGlobalQuestsEnabled = false;
    private boolean pendingGlobalBronzeRankEnabled = false;
    private boolean pendingGlobalRankEnabled = true;
    @Nullable
    private String pendingMorphBlockId = null;
    @Nullable
    private String pendingTextFont = null;
    // Text scale in percent (100 = default).
    private int pendingTextScalePercent = 100;
    // Which page of the morph-core panel is shown.
    private MorphCoreView morphCoreView = MorphCoreView.CHOICE;
    private boolean pendingGlobalRpgMapEnabled = false;

    // Type of the custom tab the add form creates.
    private enum PendingTabType {
        COMMAND,
        WARP,
        CANVAS
    }

    private PendingTabType pendingTabType = PendingTabType.COMMAND;
    // The warp tab the warp-tab config view edits (an index into the tab list). -1 = none selected.
    private int configuringWarpTabIndex = -1;
    // Scroll of the warp-tab config list.
    private int warpTabConfigScroll = 0;
    private boolean showingWarpList = false;
    // Attachment picker state: the loadout slot it edits, its scroll and its selected category.
    private boolean showingAttachmentPicker = false;
    private int attachmentPickerSlotOrdinal = -1;
    private int attachmentPickerScroll = 0;
    @Nullable
    private String attachmentPickerCategory = null;

    // Snapshot of an EditBox's content + focus + caret, carried across rebuildAll()'s
    // destroy/recreate of the boxes.
    private record EditBoxSnapshot(String value, boolean focused, int cursor) {

        /**
         * A null box gives an empty, unfocused snapshot with the caret at 0.
         */
        static EditBoxSnapshot of(@Nullable EditBox box) {
            return box == null ? new EditBoxSnapshot("", false, 0)
                    : new EditBoxSnapshot(box.m_94155_(), box.m_93696_(), box.m_94207_());
        }
    }

    private void onLeaveMapPressed() {
        ModNetworking.CHANNEL.sendToServer(new C2SLeaveMatchPacket());
    }

    /**
     * Builds the button row above the panel: presets 1-5, the CS toggle and Equip on tab 0, class
     * presets on tab 3, RPG presets and Equip on tab 4. Nothing while the options, play or warp list is shown.
     */
    private void buildPresetRow() {
        presetButtons.clear();
        playButton = null;
        classPresetButtons.clear();
        rpgPresetButtons.clear();
        rpgEquipButton = null;
        // The fields are cleared before this return, so in these views presetButtons and the
        // class/RPG lists are empty, and playButton and rpgEquipButton are null.
        if (showingOptions || showingPlayList || showingWarpList) {
            return;
        }
        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        // Just above the panel's top edge.
        int rowY = guiTop - 2;
        int activeTab = ((LoadoutChestMenu) this.f_97732_).getActiveTab();

        if (activeTab == 0) {
            final int presetCount = 5;
            // In the Classic CS view all preset buttons stay enabled and Equip is hidden.
            boolean showingCcs = ((LoadoutChestMenu) this.f_97732_).isShowingClassicCsLoadout();
            // With Classic CS on, a "CS" button joins the row to flip to/from the Classic CS
            // loadout; the active view's button is the one disabled.
            boolean ccsEnabled = ClientGlobalTogglesState.isClassicCsEnabled();
            int buttonWidth = 22;
            if (ccsEnabled && !showingCcs) {
                // Only ever shrink, never grow past 22px, so the extra CS button fits beside Equip.
                int totalButtons = presetCount + 1;
                int availableWidth = this.f_97726_ - 60 - 4;
                // Integer division floors the width, then it is capped at 22. For example, a 176px
                // panel leaves 176 - 60 - 4 = 112px, and (112 - 5 * 2) / 6 = 17, so six 17px
                // buttons with 2px gaps fill it. With the Classic CS view showing, Equip is hidden
                // and the width stays 22.
                buttonWidth = Math.min(22, (availableWidth - (totalButtons - 1) * 2) / totalButtons);
            }
            int x = guiLeft;
            for (int i = 0; i < presetCount; i++) {
                final int presetIndex = i;
                String id = "preset:" + (i + 1);
                // layoutPos gives the actual position for this id, starting from the default
                // x/rowY. trackLayoutButton is given the default, not pos.
                int[] pos = this.layoutPos(id, x, rowY);
                Button button = ThemedButton.themedBuilder(Component.m_237113_(Integer.toString(i + 1)),
                        btn -> onPresetSelected(presetIndex)).bounds(pos[0], pos[1], buttonWidth, 16).build();
                // The selected preset's button is disabled to mark it as the current one. In the
                // Classic CS view, all five stay clickable.
                button.f_93623_ = showingCcs || presetIndex != ((LoadoutChestMenu) this.f_97732_).getSelectedPresetIndex();
                this.presetButtons.add(button);
                this.trackLayoutButton(id, button, x, rowY);
                this.m_142416_(button);
                x += buttonWidth + 2;
            }
            if (ccsEnabled) {
                int[] ccsPos = this.layoutPos("preset:cs", x, rowY);
                Button ccsButton = ThemedButton.themedBuilder(Component.m_237113_("CS"),
                        btn -> onClassicCsLoadoutTogglePressed()).bounds(ccsPos[0], ccsPos[1], buttonWidth, 16).build();
                // The CS button is disabled while the Classic CS loadout is already showing.
                ccsButton.f_93623_ = !showingCcs;
                this.presetButtons.add(ccsButton);
                this.trackLayoutButton("preset:cs", ccsButton, x, rowY);
                this.m_142416_(ccsButton);
            }
            if (!showingCcs) {
                // Equip is 60px wide and flush with the panel's right edge. This is the 60
                // reserved in availableWidth above, plus a 4px gap.
                int equipX = guiLeft + this.f_97726_ - 60;
                int[] equipPos = this.layoutPos("preset:equip", equipX, rowY);
                this.playButton = ThemedButton.themedBuilder(Component.m_237113_("Equip"), btn -> onEquipPressed())
                        .bounds(equipPos[0], equipPos[1], 60, 16).build();
                this.trackLayoutButton("preset:equip", this.playButton, equipX, rowY);
                this.m_142416_(this.playButton);
            }
        } else if (activeTab == 3) {
            // Class presets: one button per pool entry, no Equip button.
            List<String> names = ClientClassPoolState.getNames();
            int x = guiLeft;
            // The class buttons have no count limit. Each is 44px wide at a 46px pitch, so the
            // third starts at guiLeft + 92.
            for (int i = 0; i < names.size(); i++) {
                final int poolIndex = i;
                String id = "classpreset:" + i;
                int[] pos = this.layoutPos(id, x, rowY);
                Button button = ThemedButton.themedBuilder(Component.m_237113_(names.get(i)),
                        btn -> onClassPresetSelected(poolIndex)).bounds(pos[0], pos[1], 44, 16).build();
                this.classPresetButtons.add(button);
                this.trackLayoutButton(id, button, x, rowY);
                this.m_142416_(button);
                x += 46;
            }
        } else if (activeTab == 4) {
            List<String> names = ClientRpgLoadoutPoolState.getNames();
            int x = guiLeft;
            for (int i = 0; i < names.size(); i++) {
                final int poolIndex = i;
                String id = "rpgpreset:" + i;
                int[] pos = this.layoutPos(id, x, rowY);
                Button button = ThemedButton.themedBuilder(Component.m_237113_(names.get(i)),
                        btn -> onRpgPresetSelected(poolIndex)).bounds(pos[0], pos[1], 44, 16).build();
                this.rpgPresetButtons.add(button);
                this.trackLayoutButton(id, button, x, rowY);
                this.m_142416_(button);
                x += 46;
            }
            // Equip is right-aligned the same way as on tab 0.
            int equipX = guiLeft + this.f_97726_ - 60;
            int[] rpgEquipPos = this.layoutPos("rpgequip", equipX, rowY);
            this.rpgEquipButton = ThemedButton.themedBuilder(Component.m_237113_("Equip"), btn -> onRpgEquipPressed())
                    .bounds(rpgEquipPos[0], rpgEquipPos[1], 60, 16).build();
            this.trackLayoutButton("rpgequip", this.rpgEquipButton, equipX, rowY);
            this.m_142416_(this.rpgEquipButton);
        }
    }

    /**
     * Two small "PA"/"SA" buttons that open the attachment picker for the gun in the primary or
     * secondary loadout slot; disabled when that slot holds no gun. None in the Classic CS view.
     */
    private void buildLoadoutAttachmentButtons() {
        // In the Classic CS view, no PA/SA buttons are added.
        if (((LoadoutChestMenu) this.f_97732_).isShowingClassicCsLoadout()) {
            return;
        }
        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        addLoadoutAttachmentButton(guiLeft, guiTop, LoadoutPreset.Slot.PRIMARY, "PA", 0);
        addLoadoutAttachmentButton(guiLeft, guiTop, LoadoutPreset.Slot.SECONDARY, "SA", 1);
    }

    private void addLoadoutAttachmentButton(int guiLeft, int guiTop, LoadoutPreset.Slot targetSlot, String label, int row) {
        java.util.List<Slot> loadoutSlots = ((LoadoutChestMenu) this.f_97732_).getLoadoutSlots();
        int ordinal = targetSlot.ordinal();
        // The bounds check means a loadout slot list shorter than the enum ordinal gives a
        // disabled button, not an exception.
        boolean isGun = ordinal >= 0 && ordinal < loadoutSlots.size()
                && TaczCompat.isGun(loadoutSlots.get(ordinal).m_7993_());
        // The buttons sit at guiLeft + 116. The primary button (row 0) is at guiTop + 18 and the
        // secondary (row 1) at guiTop + 36.
        Button button = ThemedButton.themedBuilder(Component.m_237113_(label),
                btn -> onEditLoadoutAttachmentsPressed(targetSlot))
                .bounds(guiLeft + 8 + 108, guiTop + 18 + row * 18, 18, 18)
                .build();
        button.f_93623_ = isGun;
        this.m_142416_(button);
    }

    private void onEditLoadoutAttachmentsPressed(LoadoutPreset.Slot targetSlot) {
        java.util.List<Slot> loadoutSlots = ((LoadoutChestMenu) this.f_97732_).getLoadoutSlots();
        int ordinal = targetSlot.ordinal();
        // An out-of-range ordinal or a non-gun stack leaves the picker closed, and no rebuild
        // happens.
        if (ordinal < 0 || ordinal >= loadoutSlots.size()) {
            return;
        }
        // Re-checked at click time, since the slot may have changed since the button was built.
        ItemStack stack = loadoutSlots.get(ordinal).m_7993_();
        if (!TaczCompat.isGun(stack)) {
            return;
        }
        this.showingAttachmentPicker = true;
        this.attachmentPickerSlotOrdinal = ordinal;
        // The picker always opens scrolled to the top with no category selected.
        this.attachmentPickerScroll = 0;
        this.attachmentPickerCategory = null;
        rebuildAll();
    }

    private void onClassPresetSelected(int poolIndex) {
        // This returns quietly when f_96541_ is null, so no click is sent.
        if (this.f_96541_ == null) {
            return;
        }
        // The action is sent as a numeric button id from LoadoutChestMenu's helper, so the menu's
        // own id mapping decides what the click means.
        this.f_96541_.f_91072_.m_105208_(((LoadoutChestMenu) this.f_97732_).f_38840_,
                LoadoutChestMenu.buttonIdForClassPresetSelect(poolIndex));
    }

    private void onRpgPresetSelected(int poolIndex) {
        if (this.f_96541_ == null) {
            return;
        }
        this.f_96541_.f_91072_.m_105208_(((LoadoutChestMenu) this.f_97732_).f_38840_,
                LoadoutChestMenu.buttonIdForRpgPresetSelect(poolIndex));
    }

    private void onRpgEquipPressed() {
        if (this.f_96541_ == null) {
            return;
        }
        this.f_96541_.f_91072_.m_105208_(((LoadoutChestMenu) this.f_97732_).f_38840_, LoadoutChestMenu.buttonIdForRpgEquip());
    }

    /**
     * Builds the options panel for the view selected by optionsView (and, for the morph core,
     * by morphCoreView).
     */
    private void buildOptionsPanel() {
        // This is a switch statement, not an expression, so an OptionsView constant with no case
        // here builds no panel and raises no compile error.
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
        for (int i = 0; i < customTabs.size(); i++) {
            final int tabIndex = i;
            CustomTab tab = customTabs.get(i);
            int rowY = y;
            if (tab.type == CustomTab.Type.WARP) {
                Button warpsButton = ThemedButton.themedBuilder(Component.m_237113_("Warps"),
                        btn -> onManageWarpTabPressed(tabIndex))
                    .bounds(panelX + this.f_97726_ - 56, rowY, 34, 12)
                    .build();
                // optionsEditButtons holds every option button except the Remove buttons. That
                // includes the Warps, type and manage buttons.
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
            // Each tab row takes 14px for its 12px buttons. For example, three tabs put y at
            // panelY + 42 and formY at panelY + 48.
            y += 14;
        }

        // Inline add-tab form below the tab rows.
        int formY = y + 6;

        // Seed the boxes from the tab only on a fresh edit; otherwise carry over what was
        // typed across the rebuild.
        boolean editing = this.editingIndex >= 0;
        // The order matters here. The snapshots must be taken from the old boxes before they are
        // replaced below, and tabEditSeededFor is updated only after the comparison. On the first
        // build -2 != -1, so the form counts as fresh and starts empty. Entering edit mode,
        // switching to another tab, or returning to add mode (-1) is also fresh and discards what
        // was typed.
        boolean freshEdit = this.tabEditSeededFor != this.editingIndex;
        EditBoxSnapshot nameSnapshot = freshEdit ? null : EditBoxSnapshot.of(this.newTabNameBox);
        EditBoxSnapshot commandSnapshot = freshEdit ? null : EditBoxSnapshot.of(this.newTabCommandBox);
        this.tabEditSeededFor = this.editingIndex;

        this.newTabNameBox = new EditBox(this.f_96547_, panelX + 2, formY, 70, 14, Component.m_237113_("Tab name"));
        // The name is capped at 64 characters and the command at 256.
        this.newTabNameBox.m_94199_(64);
        this.newTabNameBox.m_257771_(Component.m_237113_("Tab name"));
        this.m_142416_(this.newTabNameBox);
        // Only command tabs have a command box.
        if (this.pendingTabType == PendingTabType.COMMAND) {
            this.newTabCommandBox = new EditBox(this.f_96547_, panelX + 76, formY, 80, 14, Component.m_237113_("Command"));
            this.newTabCommandBox.m_94199_(256);
            this.newTabCommandBox.m_257771_(Component.m_237113_("command (no /)"));
            this.m_142416_(this.newTabCommandBox);
        } else {
            this.newTabCommandBox = null;
        }
        // A non-null snapshot means this is not a fresh edit, so the boxes get back whatever the
        // user had typed. If the previous build had no command box, its snapshot is empty, and the
        // new command box restores to "".
        if (nameSnapshot != null) {
            restoreEditBox(this.newTabNameBox, nameSnapshot);
            if (this.newTabCommandBox != null && commandSnapshot != null) {
                restoreEditBox(this.newTabCommandBox, commandSnapshot);
            }
        } else if (editing) {
            // Fresh edit: seed the form from the tab being edited.
            CustomTab beingEdited = customTabs.get(this.editingIndex);
            this.newTabNameBox.m_94144_(beingEdited.name);
            if (this.newTabCommandBox != null) {
                // The command is seeded only when pendingTabType is COMMAND, because the command
                // box exists only then.
                this.newTabCommandBox.m_94144_(beingEdited.command);
            }
        }

        int formBtnY = formY + 18;
        // The type toggle appears only in add mode. formBtnY still advances by 18 below, so
        // Add/Save sits at the same height in both modes.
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
        // Each press moves to the next type and wraps from Canvas back to Command.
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
        this.configuringWarpTabIndex = tabIndex;
        // The scroll restarts at the top each time a warp tab is opened.
        this.warpTabConfigScroll = 0;
        this.optionsView = OptionsView.WARP_TAB_CONFIG;
        rebuildAll();
    }

    /**
     * Switches to the map-list view and requests the map configs from the server.
     */
    private void onManageMapsPressed() {
        this.optionsView = OptionsView.MAPS_LIST;
        // The request goes out before the rebuild, and the rebuild does not wait for the server's
        // reply.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    /**
     * Opens the Server Settings page, seeding the pending values from the current client state and
     * requesting fresh global toggles from the server.
     */
    private void onManageServerSettingsPressed() {
        this.optionsView = OptionsView.SERVER_SETTINGS;
        // These copies are taken from the client state as it is now, before the request below has
        // been answered. The Server Settings page edits these pending values rather than the
        // client state.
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
        ModNetworking.CHANNEL.sendToServer(new C2SRequestGlobalTogglesPacket());
        rebuildAll();
    }

}
