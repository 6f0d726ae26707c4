package com.example.enderchestclone.client.gui;
import com.example.enderchestclone.client.ClientCellContentsState;
import com.example.enderchestclone.client.ClientGlobalMapListState;
import com.example.enderchestclone.client.ClientShopState;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SBuyItemPacket;
import com.example.enderchestclone.network.packets.C2SDepositToCellPacket;
import com.example.enderchestclone.network.packets.C2SEjectCellPacket;
import com.example.enderchestclone.network.packets.C2SRequestGlobalMapListPacket;
import com.example.enderchestclone.network.packets.C2SStartGlobalMapButtonPacket;
import com.example.enderchestclone.network.packets.C2SWithdrawFromCellPacket;
import com.example.enderchestclone.network.packets.S2CSyncCellContentsPacket;
import com.example.enderchestclone.network.packets.S2CSyncShopPacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    private boolean showingOptions = false;
    private boolean showingPlayList = false;
    private boolean showingWarpList = false;
    private boolean showingSlotPicker = false;
    private boolean showingAttachmentPicker = false;
    /**
     * A value of -1 means no slot is being picked.
     */
    private int attachmentPickerSlotOrdinal = -1;
    private int attachmentPickerScroll = 0;
    @Nullable private String attachmentPickerCategory = null;

    private boolean showingMeStorage = false;
    /**
     * A value of -1 means no tab. Only 0 and 1 are built.
     */
    private int meStorageTabIndex = -1;
    private final List<Button> meStorageButtons = new ArrayList<>();
    private int meStorageScroll = 0;
    private String meStorageSearch = "";
    private EditBox meStorageSearchBox;
    private final List<Button> meStorageEntryButtons = new ArrayList<>();
    // Set by refreshMeStorageEntries when the filtered list is empty.
    private boolean meStorageListEmpty = true;
    @Nullable private S2CSyncCellContentsPacket.Entry meStorageWithdrawEntry = null;
    private EditBox meStorageAmountBox;
    private final List<Button> classicCsButtons = new ArrayList<>();
    private int classicCsScroll = 0;
    private final List<Button> globalMapButtons = new ArrayList<>();
    @Nullable private Integer selectedGlobalMapId = null;
    private float globalMapPanX = 0f;
    private float globalMapPanY = 0f;
    private float globalMapZoom = 1f;
    private boolean globalMapPanning = false;
    private boolean globalMapDragMoved = false;
    private double globalMapDragStartMouseX;
    private double globalMapDragStartMouseY;
    private float globalMapDragStartPanX;
    private float globalMapDragStartPanY;

    // Nested global map navigation. globalMapCurrentId is the map currently being viewed.
    // globalMapStack holds the ids of parent maps we entered, in push order, so Back can return
    // in LIFO order regardless of how deep the nesting goes.
    private String globalMapCurrentId = "";
    private final Deque<String> globalMapStack = new ArrayDeque<>();

    /**
     * This leaves the picker open and only returns to its category list.
     */
    private void onAttachmentCategoryBack() {
        attachmentPickerCategory = null;
        attachmentPickerScroll = 0;
        rebuildAll();
    }

    /**
     * This closes the picker entirely and resets its slot, scroll and category.
     */
    private void onAttachmentPickerBack() {
        showingAttachmentPicker = false;
        attachmentPickerSlotOrdinal = -1;
        attachmentPickerScroll = 0;
        attachmentPickerCategory = null;
        rebuildAll();
    }

    private void buildMeStoragePanel() {
        meStorageButtons.clear();
        // Entry rows are removed from the screen before the list is cleared, since
        // refreshMeStorageEntries adds them again.
        for (Button b : meStorageEntryButtons) {
            m_169411_(b);
        }
        meStorageEntryButtons.clear();
        // These are nulled so that a box from a previous build is never read while the other view
        // is showing.
        meStorageSearchBox = null;
        meStorageAmountBox = null;

        int left = (f_96543_ - f_97726_) / 2;
        int top = (f_96544_ - f_97727_) / 2;

        // Only tabs 0 and 1 are valid. Any other index leaves the panel instead of building it.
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
        // Typing resets the scroll to the top and rebuilds only the entry rows, so the search box
        // itself stays in place.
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

    private void refreshMeStorageEntries() {
        for (Button b : meStorageEntryButtons) {
            m_169411_(b);
        }
        meStorageEntryButtons.clear();

        int left = (f_96543_ - f_97726_) / 2;
        int top = (f_96544_ - f_97727_) / 2;

        // Synced entries are used only when they belong to the open tab. Until the sync for this
        // tab arrives, the list stays empty.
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

        int visibleRows = 6;
        int maxScroll = Math.max(0, filtered.size() - visibleRows);
        // The scroll is clamped when the filtered list shrinks. For example, 10 matches with 6
        // visible rows give a maxScroll of 4.
        meStorageScroll = Math.min(meStorageScroll, maxScroll);

        int startY = top + 48;
        // meStorageListEmpty is already set at this point. An empty list returns before any scroll
        // buttons are added.
        if (filtered.isEmpty()) {
            return;
        }

        int shown = Math.min(visibleRows, filtered.size() - meStorageScroll);
        for (int i = 0; i < shown; i++) {
            S2CSyncCellContentsPacket.Entry entry = filtered.get(meStorageScroll + i);
            int y = startY + i * 16;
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
            // The up button is disabled at the top and the down button at maxScroll.
            up.f_93623_ = meStorageScroll > 0;
            meStorageEntryButtons.add(up);
            m_142416_(up);

            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> onScrollMeStorage(1))
                .bounds(left + f_97726_ - 20, startY + visibleRows * 16 - 14, 16, 14).build();
            down.f_93623_ = meStorageScroll < maxScroll;
            meStorageEntryButtons.add(down);
            m_142416_(down);
        }
    }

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
        // Only digits or an empty string are accepted. Together with the 15 character limit this
        // keeps parseLong below Long.MAX_VALUE, so the catch in onConfirmWithdraw only sees the
        // empty case.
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
        // This count must use the same tab check, query and row count of 6 as
        // refreshMeStorageEntries, or the scroll bounds will disagree with the rows shown.
        int maxScroll = Math.max(0, count - 6);
        meStorageScroll = Math.max(0, Math.min(maxScroll, meStorageScroll + direction));
        refreshMeStorageEntries();
    }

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

    private void onConfirmWithdraw() {
        S2CSyncCellContentsPacket.Entry entry = meStorageWithdrawEntry;
        if (entry == null) return;
        long amount;
        try {
            amount = meStorageAmountBox != null ? Long.parseLong(meStorageAmountBox.m_94155_().trim()) : 0;
        } catch (NumberFormatException ignored) {
            amount = 0;
        }
        // The amount is clamped to the range 1 to entry.count. For example, with count 64, typing
        // 100 sends 64, and an empty box parses to 0 and sends 1.
        amount = Math.max(1, Math.min(amount, entry.count));
        ModNetworking.CHANNEL.sendToServer(new C2SWithdrawFromCellPacket(meStorageTabIndex, entry.itemId, entry.nbt, amount));
        // The prompt closes right after sending and does not wait for the server's reply.
        meStorageWithdrawEntry = null;
        rebuildAll();
    }

    /**
     * The search and scroll are cleared too, so reopening starts from an unfiltered top.
     */
    private void onMeStorageBack() {
        showingMeStorage = false;
        meStorageTabIndex = -1;
        meStorageScroll = 0;
        meStorageSearch = "";
        meStorageWithdrawEntry = null;
        rebuildAll();
    }

    private void onEjectCellPressed() {
        if (meStorageTabIndex != 0 && meStorageTabIndex != 1) return;
        // The packet must be sent before onMeStorageBack, because that call resets
        // meStorageTabIndex to -1 and the packet would otherwise carry the wrong tab.
        ModNetworking.CHANNEL.sendToServer(new C2SEjectCellPacket(meStorageTabIndex));
        // Go back since the cell was ejected
        onMeStorageBack();
    }

    private void buildClassicCsPanel() {
        classicCsButtons.clear();
        if (!ClientShopState.isActive()) return;

        int left = (f_96543_ - f_97726_) / 2;
        int top = (f_96544_ - f_97727_) / 2;

        List<S2CSyncShopPacket.Entry> catalog = ClientShopState.getCatalog();
        int visibleRows = 6;
        int maxScroll = Math.max(0, catalog.size() - visibleRows);
        // The scroll is clamped when the catalog shrinks. An empty catalog makes shown 0, so no
        // rows are built.
        classicCsScroll = Math.min(classicCsScroll, maxScroll);

        int startY = top + 32;
        int shown = Math.min(visibleRows, catalog.size() - classicCsScroll);
        boolean buyOpen = ClientShopState.isBuyWindowOpen();
        for (int i = 0; i < shown; i++) {
            S2CSyncShopPacket.Entry entry = catalog.get(classicCsScroll + i);
            int y = startY + i * 16;
            Component label = Component.m_237113_(entry.name + " - $" + entry.price);
            Button buy = ThemedButton.themedBuilder(label, b -> onBuyItemPressed(entry.id))
                .bounds(left + 2, y, f_97726_ - 24, 14).build();
            // A row is clickable only while the buy window is open and the money covers the price.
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
                .bounds(left + f_97726_ - 20, startY + visibleRows * 16 - 14, 16, 14).build();
            down.f_93623_ = classicCsScroll < maxScroll;
            classicCsButtons.add(down);
            m_142416_(down);
        }
    }

    private void onScrollClassicCs(int direction) {
        int count = ClientShopState.getCatalog().size();
        int maxScroll = Math.max(0, count - 6);
        // Unlike ME storage scrolling, this rebuilds the whole screen.
        classicCsScroll = Math.max(0, Math.min(maxScroll, classicCsScroll + direction));
        rebuildAll();
    }

    private void onBuyItemPressed(String id) {
        ModNetworking.CHANNEL.sendToServer(new C2SBuyItemPacket(id));
    }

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
        Optional<ClientGlobalMapListState.Entry> selected = selectedGlobalMapId == null
            ? Optional.empty()
            : entries.stream().filter(e -> e.id() == selectedGlobalMapId).findFirst();

        // Bottom bar buttons, only shown when something is selected.
        if (selected.isPresent()) {
            int barY = top + f_97727_ - 26;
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

    private void onGlobalMapRowSelected(int id) {
        // * Clicking the already-selected icon deselects it (hides bottom bar).
        selectedGlobalMapId = (selectedGlobalMapId != null && selectedGlobalMapId == id) ? null : id;
        rebuildAll();
    }

    private void onStartGlobalMapPressed() {
        if (selectedGlobalMapId == null) return;
        ModNetworking.CHANNEL.sendToServer(new C2SStartGlobalMapButtonPacket(globalMapCurrentId, selectedGlobalMapId));
    }

    private void onEnterNestedGlobalMapPressed() {
        List<ClientGlobalMapListState.Entry> entries = ClientGlobalMapListState.getEntries();
        if (selectedGlobalMapId == null) return;
        // Nothing happens if the selected id is no longer in the list or has no nested map.
        entries.stream().filter(e -> e.id() == selectedGlobalMapId).findFirst().ifPresent(entry -> {
            if (entry.nestedMapId().isEmpty()) return;
            // The current id is pushed before being replaced so Back can return to it. The
            // selection and view are reset because ids refer to the parent map's list.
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

    private void onBackGlobalMapPressed() {
        if (globalMapStack.isEmpty()) return;
        // pop returns the most recently entered parent, so Back unwinds nesting one level at a
        // time.
        globalMapCurrentId = globalMapStack.pop();
        selectedGlobalMapId = null;
        globalMapPanX = 0f;
        globalMapPanY = 0f;
        globalMapZoom = 1f;
        ModNetworking.CHANNEL.sendToServer(new C2SRequestGlobalMapListPacket(globalMapCurrentId));
    }

    private int globalMapCanvasX() { return (f_96543_ - f_97726_) / 2; }
    private int globalMapCanvasY() { return (f_96544_ - f_97727_) / 2 + 14; }
    private int globalMapCanvasWidth() { return f_97726_; }
    private int globalMapCanvasHeight() {
        boolean hasSelection = selectedGlobalMapId != null
            && ClientGlobalMapListState.getEntries().stream()
                .anyMatch(e -> e.id() == selectedGlobalMapId);
        // The canvas loses 26 px at the bottom while a selection exists, matching the bar placed
        // at top + f_97727_ - 26. A selected id that is not in the current list counts as no
        // selection.
        return f_97727_ - 14 - (hasSelection ? 26 : 0);
    }

    private boolean tryHandleGlobalMapClick(double mx, double my) {
        int cx = globalMapCanvasX();
        int cy = globalMapCanvasY();
        int cw = globalMapCanvasWidth();
        int ch = globalMapCanvasHeight();
        // Bounds are inclusive on both edges. A click outside is not handled here.
        if (mx < cx || mx > cx + cw || my < cy || my > cy + ch) return false;

        // * Hit-test icons first (topmost = drawn last = iterate in reverse).
        List<ClientGlobalMapListState.Entry> entries = ClientGlobalMapListState.getEntries();
        // Reverse order makes the icon drawn last win when icons overlap.
        for (int i = entries.size() - 1; i >= 0; i--) {
            ClientGlobalMapListState.Entry entry = entries.get(i);
            int sx = GlobalMapCanvas.screenX(cx, cw, globalMapPanX, globalMapZoom, entry.x());
            int sy = GlobalMapCanvas.screenY(cy, ch, globalMapPanY, globalMapZoom, entry.y());
            // Hit boxes scale with zoom. For example, a half width of 8 at zoom 1.5 becomes 12 px.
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

    private boolean isGlobalMapTabShowing() {
        // The map tab counts as showing only on active tab 10 with no overlay panel flag set.
        return f_97732_.getActiveTab() == 10
            && !showingOptions
            && !showingPlayList
            && !showingWarpList
            && !showingSlotPicker
            && !showingAttachmentPicker
            && !showingMeStorage;
    }
}
