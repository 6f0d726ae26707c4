package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.client.ClientAttachmentsState;
import com.example.enderchestclone.client.ClientCustomTabsState;
import com.example.enderchestclone.client.ClientSlotPoolsState;
import com.example.enderchestclone.core.TaczCompat;
import com.example.enderchestclone.data.CustomTab;
import com.example.enderchestclone.data.WarpEntry;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SInstallAttachmentPacket;
import com.example.enderchestclone.network.packets.C2SRemoveWarpPacket;
import com.example.enderchestclone.network.packets.C2SRequestCsMatchmakingPacket;
import com.example.enderchestclone.network.packets.C2SRequestCustomTabsPacket;
import com.example.enderchestclone.network.packets.C2SRequestGlobalMapListPacket;
import com.example.enderchestclone.network.packets.S2CSyncAttachmentsPacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The Loadout Chest screen.
 */
public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    private boolean showingOptions = false;
    @Nullable
    private String selectedMapForTeams = null;
    private int editingIndex = -1;

    private enum OptionsView {
        MAIN, MAPS_LIST, MAP_CONFIG, AMMO_SETTINGS, WARP_TAB_CONFIG, SERVER_SETTINGS,
        CLASSIC_CS_SETTINGS, SHOP_PRICES, RANK_OPTIONS, CCS_OPTIONS, RPG_OPTIONS, FPS_OPTIONS,
        MORPH_CORE, TEXT_FONT, ADVANCED_MAP, TEMPLATES
    }

    private OptionsView optionsView = OptionsView.MAIN;

    private enum PendingTabType { COMMAND, WARP, CANVAS }

    private PendingTabType pendingTabType = PendingTabType.COMMAND;
    private int configuringWarpTabIndex = -1;
    private final List<Button> warpTabConfigButtons = new ArrayList<>();
    private EditBox newWarpNameBox;
    private EditBox newWarpCommandBox;
    private Button addWarpButton;
    private int warpTabConfigScroll = 0;
    private boolean showingWarpList = false;
    private int viewingWarpTabIndex = -1;
    private int warpListScroll = 0;
    private int pickerSlotOrdinal = -1;
    private final List<Button> slotPickerButtons = new ArrayList<>();
    private int slotPickerScroll = 0;
    private int attachmentPickerSlotOrdinal = -1;
    private final List<Button> attachmentPickerButtons = new ArrayList<>();
    private int attachmentPickerScroll = 0;
    // null = category picker, otherwise the item picker for that category.
    @Nullable
    private String attachmentPickerCategory = null;
    @Nullable
    private Integer selectedGlobalMapId = null;
    private float  globalMapPanX = 0f, globalMapPanY = 0f;
    private float  globalMapZoom = 1f;
    private String globalMapCurrentId = "";
    private final Deque<String> globalMapStack = new ArrayDeque<>();

    private void onRemoveWarpPressed(String warpName) {
        // Does nothing unless a warp tab is being configured.
        if (configuringWarpTabIndex < 0) return;
        ModNetworking.CHANNEL.sendToServer(new C2SRemoveWarpPacket(configuringWarpTabIndex, warpName));
        // The tab list is requested again after the removal so the client copy can be refreshed.
        // The rebuild below uses whatever ClientCustomTabsState holds at this moment.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestCustomTabsPacket());
        rebuildAll();
    }

    private void buildWarpTabConfigPanel() {
        warpTabConfigButtons.clear();
        List<CustomTab> tabs = ClientCustomTabsState.getTabs();
        // A stale index or a tab that is no longer WARP sends the user back to the options main
        // view. This can happen after the client tab list changes.
        if (configuringWarpTabIndex < 0 || configuringWarpTabIndex >= tabs.size() || tabs.get(configuringWarpTabIndex).type != CustomTab.Type.WARP) {
            onBackToOptionsMain(); return;
        }
        CustomTab tab = tabs.get(configuringWarpTabIndex);
        int guiLeft = (f_96543_ - f_97726_) / 2, guiTop = (f_96544_ - f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backBtn = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onBackToOptionsMain())
                .bounds(guiLeft, guiTop - 2, 50, 14).build();
        warpTabConfigButtons.add(backBtn); m_142416_(backBtn);

        int totalRows = tab.warps.size();
        // Four rows are shown. For example, 6 warps give maxScroll 2. If the list shrinks to 3,
        // the kept scroll is clamped to 0 and visible becomes 3. An empty list shows no rows.
        int maxScroll = Math.max(0, totalRows - 4);
        warpTabConfigScroll = Math.min(warpTabConfigScroll, maxScroll);
        int visible = Math.min(4, totalRows - warpTabConfigScroll);
        for (int i = 0; i < visible; i++) {
            WarpEntry warp = tab.warps.get(warpTabConfigScroll + i);
            int rowY = panelY + i * 14;
            // The row captures the warp name, so removal targets that name rather than the row
            // position on screen.
            Button removeBtn = ThemedButton.themedBuilder(Component.m_237113_("X"), b -> onRemoveWarpPressed(warp.name))
                    .bounds(guiLeft + f_97726_ - 20, rowY, 16, 12).style(ThemedButton.ButtonStyle.DANGER).build();
            warpTabConfigButtons.add(removeBtn); m_142416_(removeBtn);
        }
        if (maxScroll > 0) {
            Button upBtn = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> onScrollWarpTabConfig(-1))
                    .bounds(guiLeft + f_97726_ - 36, panelY, 12, 12).build();
            // The scroll arrows are only enabled when the list can still move in that direction.
            upBtn.f_93623_ = warpTabConfigScroll > 0; warpTabConfigButtons.add(upBtn); m_142416_(upBtn);
            Button downBtn = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> onScrollWarpTabConfig(1))
                    .bounds(guiLeft + f_97726_ - 36, panelY + 56 - 12, 12, 12).build();
            downBtn.f_93623_ = warpTabConfigScroll < maxScroll; warpTabConfigButtons.add(downBtn); m_142416_(downBtn);
        }

        // Inline Add-Warp form at the bottom of the list area.
        int addY = panelY + 56 + 6;
        // The boxes are recreated on every rebuild, so their text, focus and cursor are read from
        // the old instances first. Otherwise typing in the add-warp form would be lost whenever
        // the panel is rebuilt.
        String prevNameText    = newWarpNameBox    != null ? newWarpNameBox.m_94155_()    : "";
        String prevCommandText = newWarpCommandBox != null ? newWarpCommandBox.m_94155_() : "";
        boolean warpNameFocused = newWarpNameBox    != null && newWarpNameBox.m_93696_();
        boolean warpCmdFocused  = newWarpCommandBox != null && newWarpCommandBox.m_93696_();
        // Only one cursor position is kept. It comes from the focused box, and the name box wins
        // if both report focus.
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
            // Clamped to the restored text length so the cursor can never point past the end of
            // the text.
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

    private void onContentTabSelected(int tab) {
        boolean wasShowingOptions = showingOptions;
        showingOptions = false;
        // Clicking the active tab while options are shown still closes the options and rebuilds.
        // Only a repeat click with options already hidden is ignored.
        if (tab == f_97732_.getActiveTab() && !wasShowingOptions) {
            return;
        }

        // CS Matchmaking: reset list-view state every time the tab is entered.
        if (tab == 8 && tab != f_97732_.getActiveTab()) {
            selectedMapForTeams = null;
            ModNetworking.CHANNEL.sendToServer(new C2SRequestCsMatchmakingPacket());
        }

        // Tab 10 clears the selection, pan, zoom and navigation stack, then requests the list for
        // the freshly reset id.
        if (tab == 10 && tab != f_97732_.getActiveTab()) {
            selectedGlobalMapId = null;
            globalMapPanX = 0; globalMapPanY = 0; globalMapZoom = 1f;
            globalMapCurrentId = "";
            globalMapStack.clear();
            ModNetworking.CHANNEL.sendToServer(new C2SRequestGlobalMapListPacket(globalMapCurrentId));
        }

        // A different tab is sent as a menu button id. When the tab is unchanged and only the
        // options were closed, the screen just rebuilds locally.
        if (tab != f_97732_.getActiveTab() && this.f_96541_ != null) {
            this.f_96541_.f_91072_.m_105208_(
                    f_97732_.f_38840_, LoadoutChestMenu.buttonIdForContentTab(tab));
        } else {
            rebuildAll();
        }
    }

    private void onPresetSelected(int index) {
        if (this.f_96541_ == null) return;
        // The classic CS loadout toggle is sent before the same-index check. This way, picking the
        // already selected preset still leaves the classic view.
        if (f_97732_.isShowingClassicCsLoadout()) {
            this.f_96541_.f_91072_.m_105208_(
                    f_97732_.f_38840_, LoadoutChestMenu.buttonIdForClassicCsLoadoutToggle());
        }
        if (index == f_97732_.getSelectedPresetIndex()) return;

        this.f_96541_.f_91072_.m_105208_(
                f_97732_.f_38840_, LoadoutChestMenu.buttonIdForPresetSelect(index));
    }

    private void onClassicCsLoadoutTogglePressed() {
        if (this.f_96541_ == null) return;
        this.f_96541_.f_91072_.m_105208_(
                f_97732_.f_38840_, LoadoutChestMenu.buttonIdForClassicCsLoadoutToggle());
    }

    /** Opens the options main view with a fresh command-tab draft. */
    private void onAddTabShortcutPressed() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        showingOptions = true;
        optionsView = OptionsView.MAIN;
        editingIndex = -1;
        pendingTabType = PendingTabType.COMMAND;
        rebuildAll();
    }

    /** Command tabs run their command; warp, canvas and RPG loadout tabs open the warp list. */
    private void onCustomTabClicked(CustomTab tab) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        // Every tab type other than WARP, CANVAS and RPG_LOADOUT runs its command directly.
        if (tab.type != CustomTab.Type.WARP && tab.type != CustomTab.Type.CANVAS && tab.type != CustomTab.Type.RPG_LOADOUT) {
            this.f_96541_.f_91074_.f_108617_.m_246623_(tab.command);
            return;
        }
        showingOptions = false;
        // indexOf yields -1 if the tab is no longer in the list. The warp list handlers check the
        // index range before using it.
        viewingWarpTabIndex = ClientCustomTabsState.getTabs().indexOf(tab);
        showingWarpList = true;
        warpListScroll = 0;
        rebuildAll();
    }

    /** Runs the warp's command. */
    private void onWarpEntryClicked(WarpEntry warp) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        this.f_96541_.f_91074_.f_108617_.m_246623_(warp.command);
    }

    private void onWarpListBack() {
        showingWarpList = false; viewingWarpTabIndex = -1; rebuildAll();
    }

    private void onScrollWarpList(int delta) {
        List<CustomTab> tabs = ClientCustomTabsState.getTabs();
        if (viewingWarpTabIndex < 0 || viewingWarpTabIndex >= tabs.size()) return;
        CustomTab tab = tabs.get(viewingWarpTabIndex);
        // For example, 7 warps give maxScroll 3, so scrolling keeps warpListScroll within 0 to 3.
        int maxScroll = Math.max(0, tab.warps.size() - 4);
        warpListScroll = Math.max(0, Math.min(maxScroll, warpListScroll + delta));
        rebuildAll();
    }

    private void buildSlotPickerPanel() {
        slotPickerButtons.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2, guiTop = (f_96544_ - f_97727_) / 2;
        // An ordinal outside the Slot enum closes the picker instead of indexing out of range.
        if (pickerSlotOrdinal < 0 || pickerSlotOrdinal >= LoadoutPreset.Slot.values().length) { onSlotPickerBack(); return; }
        LoadoutPreset.Slot slot = LoadoutPreset.Slot.values()[pickerSlotOrdinal];
        Button backBtn = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onSlotPickerBack()).bounds(guiLeft, guiTop - 2, 50, 14).build();
        slotPickerButtons.add(backBtn); m_142416_(backBtn);
        List<String> ids = ClientSlotPoolsState.idsFor(slot.name());
        // Six rows are shown. For example, 10 ids give maxScroll 4, and a kept scroll larger than
        // that is pulled back to it.
        int maxScroll = Math.max(0, ids.size() - 6);
        slotPickerScroll = Math.min(slotPickerScroll, maxScroll);
        int rowStartY = guiTop + 20;
        int visible = Math.min(6, ids.size() - slotPickerScroll);
        for (int i = 0; i < visible; i++) {
            String itemId = ids.get(slotPickerScroll + i);
            int rowY = rowStartY + i * 16;
            Button itemBtn = ThemedButton.themedBuilder(itemLabel(itemId), b -> onSlotPickerItemSelected(itemId))
                    .bounds(guiLeft + 2, rowY, f_97726_ - 24, 14).build();
            slotPickerButtons.add(itemBtn); m_142416_(itemBtn);
        }
        if (maxScroll > 0) {
            Button upBtn = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> onScrollSlotPicker(-1)).bounds(guiLeft + f_97726_ - 20, rowStartY, 16, 14).build();
            upBtn.f_93623_ = slotPickerScroll > 0; slotPickerButtons.add(upBtn); m_142416_(upBtn);
            // Six 16-pixel rows span 96 pixels, so the 14-pixel down arrow lines up with the
            // bottom row.
            Button downBtn = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> onScrollSlotPicker(1)).bounds(guiLeft + f_97726_ - 20, rowStartY + 96 - 14, 16, 14).build();
            downBtn.f_93623_ = slotPickerScroll < maxScroll; slotPickerButtons.add(downBtn); m_142416_(downBtn);
        }
    }

    private void buildAttachmentPickerPanel() {
        attachmentPickerButtons.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2, guiTop = (f_96544_ - f_97727_) / 2;
        // The picker only applies to a gun in the selected loadout slot.
        ItemStack gunStack = f_97732_.getLoadoutSlotItem(attachmentPickerSlotOrdinal);
        // An empty slot, or an item that is not a gun, closes the picker. This also covers the
        // slot being emptied while the picker is open.
        if (gunStack.m_41619_() || !TaczCompat.isGun(gunStack)) {
            onAttachmentPickerBack(); return;
        }
        if (attachmentPickerCategory == null) {
            buildAttachmentCategoryPanel(gunStack, guiLeft, guiTop);
        } else {
            buildAttachmentItemPanel(gunStack, guiLeft, guiTop);
        }
    }

    private List<String> compatibleAttachmentCategories(ItemStack gunStack) {
        // LinkedHashSet removes duplicate types and keeps the order in which each type first
        // appears.
        LinkedHashSet<String> cats = new LinkedHashSet<>();
        for (S2CSyncAttachmentsPacket.Entry e : ClientAttachmentsState.getAll()) {
            if (TaczCompat.allowsAttachmentType(gunStack, e.type)) cats.add(e.type);
        }
        return new ArrayList<>(cats);
    }

    private List<S2CSyncAttachmentsPacket.Entry> compatibleAttachmentsInCategory(ItemStack gunStack, String category) {
        List<S2CSyncAttachmentsPacket.Entry> result = new ArrayList<>();
        for (S2CSyncAttachmentsPacket.Entry e : ClientAttachmentsState.getAll()) {
            // Entries outside the chosen category are skipped before the gun compatibility check.
            if (!e.type.equals(category)) continue;
            if (TaczCompat.allowsAttachmentType(gunStack, e.type)) result.add(e);
        }
        return result;
    }

    private void buildAttachmentCategoryPanel(ItemStack gunStack, int guiLeft, int guiTop) {
        Button backBtn = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onAttachmentPickerBack()).bounds(guiLeft, guiTop - 2, 50, 14).build();
        attachmentPickerButtons.add(backBtn); m_142416_(backBtn);
        List<String> cats = compatibleAttachmentCategories(gunStack);
        int maxScroll = Math.max(0, cats.size() - 6);
        attachmentPickerScroll = Math.min(attachmentPickerScroll, maxScroll);
        int rowStartY = guiTop + 20;
        // With no compatible categories, only the back button is shown. The scroll has already
        // been clamped to 0 by this point.
        if (cats.isEmpty()) return;
        int visible = Math.min(6, cats.size() - attachmentPickerScroll);
        for (int i = 0; i < visible; i++) {
            String cat = cats.get(attachmentPickerScroll + i);
            int rowY = rowStartY + i * 16;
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
        int maxScroll = Math.max(0, available.size() - 6);
        attachmentPickerScroll = Math.min(attachmentPickerScroll, maxScroll);
        int rowStartY = guiTop + 20;
        // With no compatible attachments, only the back button is shown.
        if (available.isEmpty()) return;
        int visible = Math.min(6, available.size() - attachmentPickerScroll);
        for (int i = 0; i < visible; i++) {
            var entry = available.get(attachmentPickerScroll + i);
            int rowY = rowStartY + i * 16;
            Button itemBtn = ThemedButton.themedBuilder(Component.m_237113_(entry.name), b -> onAttachmentSelected(entry.id))
                    .bounds(guiLeft + 2, rowY, f_97726_ - 24, 14).build();
            attachmentPickerButtons.add(itemBtn); m_142416_(itemBtn);
        }
        addAttachmentPickerScrollButtons(guiLeft, rowStartY, maxScroll);
    }

    private void addAttachmentPickerScrollButtons(int guiLeft, int rowStartY, int maxScroll) {
        // No scroll arrows are added when everything fits in six rows.
        if (maxScroll <= 0) return;
        Button upBtn = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> onScrollAttachmentPicker(-1)).bounds(guiLeft + f_97726_ - 20, rowStartY, 16, 14).build();
        upBtn.f_93623_ = attachmentPickerScroll > 0; attachmentPickerButtons.add(upBtn); m_142416_(upBtn);
        Button downBtn = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> onScrollAttachmentPicker(1)).bounds(guiLeft + f_97726_ - 20, rowStartY + 96 - 14, 16, 14).build();
        downBtn.f_93623_ = attachmentPickerScroll < maxScroll; attachmentPickerButtons.add(downBtn); m_142416_(downBtn);
    }

    private void onAttachmentCategorySelected(String category) {
        // Scroll is reset because the item list is a different list from the category list.
        attachmentPickerCategory = category; attachmentPickerScroll = 0; rebuildAll();
    }

    private void onScrollAttachmentPicker(int delta) {
        ItemStack gunStack = f_97732_.getLoadoutSlotItem(attachmentPickerSlotOrdinal);
        // The count is computed exactly as the open panel computes it, so the clamp here matches
        // what the panel shows.
        int count = attachmentPickerCategory == null ? compatibleAttachmentCategories(gunStack).size() : compatibleAttachmentsInCategory(gunStack, attachmentPickerCategory).size();
        int maxScroll = Math.max(0, count - 6);
        attachmentPickerScroll = Math.max(0, Math.min(maxScroll, attachmentPickerScroll + delta));
        rebuildAll();
    }

    private void onAttachmentSelected(String attachmentId) {
        ModNetworking.CHANNEL.sendToServer(new C2SInstallAttachmentPacket(attachmentPickerSlotOrdinal, attachmentId));
        // After the install request is sent, the picker returns to the category list.
        onAttachmentCategoryBack();
    }
}
