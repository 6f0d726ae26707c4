package com.example.enderchestclone.client.gui;
import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.client.ClientButtonLayoutState;
import com.example.enderchestclone.client.ClientCustomTabsState;
import com.example.enderchestclone.client.ClientHudModuleState;
import com.example.enderchestclone.client.ClientLayoutEditState;
import com.example.enderchestclone.client.ClientSlotPoolsState;
import com.example.enderchestclone.core.Ae2Compat;
import com.example.enderchestclone.core.TaczCompat;
import com.example.enderchestclone.data.CustomTab;
import com.example.enderchestclone.data.WarpEntry;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.menu.TabWindowSlot;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SJoinMatchPacket;
import com.example.enderchestclone.network.packets.C2SRequestCellContentsPacket;
import com.example.enderchestclone.network.packets.C2SRequestMapTeamsPacket;
import com.example.enderchestclone.network.packets.C2SRequestPlayListPacket;
import com.example.enderchestclone.network.packets.C2SSelectLoadoutSlotItemPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {
    private boolean showingOptions = false;
    private boolean showingPlayList = false;
    @Nullable
    private String selectedMapForTeams = null;
    private int playListTicksUntilRefresh = 0;
    private int editingIndex = -1;

    private enum OptionsView { MAIN, MAPS_LIST, MAP_CONFIG, AMMO_SETTINGS, WARP_TAB_CONFIG, SERVER_SETTINGS, CLASSIC_CS_SETTINGS, SHOP_PRICES, RANK_OPTIONS, CCS_OPTIONS, RPG_OPTIONS, FPS_OPTIONS, MORPH_CORE, TEXT_FONT, ADVANCED_MAP, TEMPLATES }

    private OptionsView optionsView = OptionsView.MAIN;

    private int morphBlockScroll = 0;

    private enum MorphCoreView { CHOICE, ALL, SINGULAR }
    private MorphCoreView morphCoreView = MorphCoreView.CHOICE;

    private boolean showingWarpList = false;
    private int viewingWarpTabIndex = -1;
    private final List<Button> warpListButtons = new ArrayList<>();
    private int warpListScroll = 0;
    private boolean showingSlotPicker = false;
    private int pickerSlotOrdinal = -1;
    private int slotPickerScroll = 0;
    private boolean showingAttachmentPicker = false;
    private int attachmentPickerSlotOrdinal = -1;
    private int attachmentPickerScroll = 0;
    @Nullable
    private String attachmentPickerCategory = null;
    private boolean showingMeStorage = false;
    private int meStorageTabIndex = -1;
    private int meStorageScroll = 0;
    private float globalMapPanX = 0.0F;
    private float globalMapPanY = 0.0F;
    private float globalMapZoom = 1.0F;
    private boolean globalMapPanning = false;
    private boolean globalMapDragMoved = false;
    private double globalMapDragStartMouseX;
    private double globalMapDragStartMouseY;
    private float globalMapDragStartPanX;
    private float globalMapDragStartPanY;

    private final Map<Button, String> layoutButtonIds = new HashMap<>();
    private final Map<Button, int[]> layoutButtonBasePos = new HashMap<>();
    @Nullable
    private String activeDragId;
    private int dragBaseX;
    private int dragBaseY;
    private double dragAccumX = 0.0;
    private double dragAccumY = 0.0;
    private int liveDragOffsetX;
    private int liveDragOffsetY;
    private boolean layoutDragMoved = false;
    private final List<GuiModule> hudModules = new ArrayList<>();
    private final Map<GuiModule, String> hudModuleIds = new IdentityHashMap<>();
    @Nullable
    private String activeHudModuleId;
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
     * A custom pool name wins, then the registered item's name, and finally the raw id if no item
     * is found.
     */
    private static Component itemLabel(String itemId) {
        String custom = ClientSlotPoolsState.nameFor(itemId);
        if (custom != null) return Component.m_237113_(custom);
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(itemId));
        return item != null ? item.m_7968_().m_41786_() : Component.m_237113_(itemId);
    }

    private void onScrollSlotPicker(int delta) {
        // pickerSlotOrdinal is an index into the menu's loadout slot list, but here it is used as
        // an ordinal of LoadoutPreset.Slot. The two orders must match, and this must only run
        // while the picker is open, because -1 would throw.
        List<String> pool = ClientSlotPoolsState.idsFor(LoadoutPreset.Slot.values()[pickerSlotOrdinal].name());
        // Six rows are visible, so 10 items allow scroll 0 to 4; the result is clamped into that
        // range.
        int maxScroll = Math.max(0, pool.size() - 6);
        this.slotPickerScroll = Math.max(0, Math.min(maxScroll, this.slotPickerScroll + delta));
        rebuildAll();
    }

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

    private boolean tryStartLayoutDrag(double mouseX, double mouseY, int button) {
        // Dragging works only with the left button while layout edit mode is active.
        if (button != 0 || !ClientLayoutEditState.isActive()) return false;

        for (Map.Entry<Button, String> entry : layoutButtonIds.entrySet()) {
            Button btn = entry.getKey();
            if (btn.m_5953_(mouseX, mouseY)) {
                // The gear consumes the click only for a known custom tab; otherwise the click
                // starts a drag as usual.
                if (isOverLayoutGearIcon(btn, mouseX, mouseY) && onLayoutGearIconClicked(entry.getValue())) {
                    return true;
                }
                activeDragId = entry.getValue();
                int[] base = layoutButtonBasePos.get(btn);
                dragBaseX = base != null ? base[0] : btn.m_252754_();
                dragBaseY = base != null ? base[1] : btn.m_252907_();
                // The live offset starts from the saved offset, so a drag adds to earlier
                // placement instead of replacing it.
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
        // With the button at x 100 and width 60, the gear covers x 151 to 158 and the 8 rows
        // starting one pixel below the top edge.
        int gearX = btn.m_252754_() + btn.m_5711_() - 9;
        int gearY = btn.m_252907_() + 1;
        return mouseX >= gearX && mouseX < gearX + 8 && mouseY >= gearY && mouseY < gearY + 8;
    }

    private boolean onLayoutGearIconClicked(String dragId) {
        // The tab name is the text after the prefix and is matched against the first tab with an
        // equal name.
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
            // editingIndex is set only for command tabs and is -1 for every other type.
            this.editingIndex = (tab.type == CustomTab.Type.COMMAND) ? index : -1;
            rebuildAll();
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (showingOptions && optionsView == OptionsView.MORPH_CORE && morphCoreView == MorphCoreView.ALL) {
            // signum makes every wheel event move exactly one entry, whatever its magnitude. Wheel
            // up lowers the scroll, and only the lower bound of 0 is enforced here.
            morphBlockScroll = Math.max(0, morphBlockScroll - (int) Math.signum(delta));
            refreshMorphBlockEntries();
            return true;
        }
        if (isGlobalMapTabShowing()) {
            this.globalMapZoom = GlobalMapCanvas.clampZoom(
                    this.globalMapZoom * (delta > 0 ? 1.1F : 0.9090909F));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (activeHudModuleId != null) {
            GuiModule module = findHudModuleById(activeHudModuleId);
            if (activeHudModuleResizing) {
                // If the module is no longer found, fallback minimums are used, and the live
                // bounds are still tracked and saved on release.
                int minWidth = module != null ? module.getMinWidth() : 30;
                int minHeight = module != null ? module.getMinHeight() : 20;
                // Resizing keeps the top-left corner at the drag-start position and measures size
                // from it to the cursor, never below the minimum. A module at x 40 dragged to
                // mouse x 55 with minimum width 30 gets width 30.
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
            // Screen-pixel movement is divided by zoom to get map units, so the point under the
            // cursor stays under it. At zoom 2, a 10 px drag to the right lowers pan X by 5. Pan
            // is always computed from the drag-start values, so rounding errors do not build up.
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
        // (int) truncates toward zero, so leftover fractions carry over in both directions. Three
        // drags of 0.4 give 1.2, which moves 1 px and keeps 0.2.
        if (dx != 0 || dy != 0) {
            liveDragOffsetX += dx;
            liveDragOffsetY += dy;
            dragAccumX -= dx;
            dragAccumY -= dy;
            layoutDragMoved = true;
            Button current = findLayoutButtonById(activeDragId);
            if (current != null) {
                // Button position is base plus offset, so the base must be the position without
                // any saved offset. Otherwise the offset would be applied twice.
                current.m_252865_(dragBaseX + liveDragOffsetX);
                current.m_253211_(dragBaseY + liveDragOffsetY);
            }
        }
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (activeHudModuleId != null) {
            String id = activeHudModuleId;
            activeHudModuleId = null;
            // The id is cleared before saving, so the drag ends even if saving fails. Bounds are
            // persisted once on release, not on every drag step.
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

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (ClientLayoutEditState.isActive() && !hudModules.isEmpty()) {
            // Iterating from the end gives later modules in hudModules priority when modules
            // overlap.
            for (int i = hudModules.size() - 1; i >= 0; i--) {
                GuiModule module = hudModules.get(i);
                if (!module.m_5953_(mouseX, mouseY)) continue;
                // Right-click removes the module, and the screen is rebuilt so its widget goes
                // away.
                if (button == 1) {
                    ClientHudModuleState.remove(hudModuleIds.get(module));
                    rebuildAll();
                    return true;
                }
                // The extra toggle is checked before the drag branch, so clicking it never starts
                // a move.
                if (button == 0 && module.isOverExtraToggle(mouseX, mouseY)) {
                    module.m_6375_(mouseX, mouseY, button);
                    if (module instanceof TextBoxModule textBox) {
                        ClientHudModuleState.setTransparentBackground(
                                hudModuleIds.get(module), textBox.isTransparentBackground());
                    }
                    return true;
                }
                if (button == 0) {
                    module.m_6375_(mouseX, mouseY, button);
                    // Other modules lose focus so only one text box receives keys;
                    // focusedHudTextBox returns the first focused one it finds.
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
        // Layout buttons are tried only after HUD modules, so a module covering a button wins the
        // click.
        if (tryStartLayoutDrag(mouseX, mouseY, button)) {
            return true;
        }
        // Slot shortcuts apply only when no overlay panel is open.
        if (!showingSlotPicker && !showingAttachmentPicker && !showingMeStorage && !showingOptions && !showingPlayList && !showingWarpList) {
            if (this.f_97734_ instanceof TabWindowSlot tws && tws.m_6659_()
                    && this.f_97732_.m_142621_().m_41619_()) {
                ItemStack slotStack = this.f_97734_.m_7993_();
                if (!slotStack.m_41619_() && !m_96638_() && Ae2Compat.isStorageCell(slotStack)
                        && (this.f_97734_ == this.f_97732_.getStorageCellSlot()
                        || this.f_97734_ == this.f_97732_.getFavoritesCellSlot())) {
                    this.showingMeStorage = true;
                    // The storage cell slot maps to tab 0 and the favorites cell slot to tab 1;
                    // contents are then requested from the server for that tab.
                    this.meStorageTabIndex = (this.f_97734_ == this.f_97732_.getStorageCellSlot()) ? 0 : 1;
                    this.meStorageScroll = 0;
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestCellContentsPacket(this.meStorageTabIndex));
                    rebuildAll();
                    return true;
                }
                int loadoutSlotIndex = this.f_97732_.getLoadoutSlots().indexOf(this.f_97734_);
                // An empty loadout slot opens the item picker, and a filled one holding a gun
                // opens the attachment picker. With m_96638_() true the gun case falls through to
                // normal slot handling.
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
        // Map clicks are taken only when no child widget is under the cursor, so buttons drawn
        // over the map keep working.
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

    @Nullable
    private TextBoxModule focusedHudTextBox() {
        if (!ClientLayoutEditState.isActive()) return null;
        for (GuiModule module : hudModules) {
            if (module instanceof TextBoxModule textBox && textBox.m_93696_()) return textBox;
        }
        return null;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        TextBoxModule focused = focusedHudTextBox();
        // Text is saved after every key the focused text box consumes.
        if (focused != null && focused.m_7933_(keyCode, scanCode, modifiers)) {
            ClientHudModuleState.setText(hudModuleIds.get(focused), focused.getValue());
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        TextBoxModule focused = focusedHudTextBox();
        if (focused != null && focused.m_5534_(codePoint, modifiers)) {
            ClientHudModuleState.setText(hudModuleIds.get(focused), focused.getValue());
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    private void buildWarpListPanel() {
        warpListButtons.clear();
        // The panel is centered on the screen.
        int left = (this.f_96543_ - this.f_97726_) / 2;
        int top = (this.f_96544_ - this.f_97727_) / 2;

        Button back = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onWarpListBack()).bounds(left, top - 2, 50, 14).build();
        warpListButtons.add(back);
        this.m_142416_(back);

        List<CustomTab> tabs = ClientCustomTabsState.getTabs();
        // If the tab index is stale, the list is closed right after the Back button is added.
        if (viewingWarpTabIndex < 0 || viewingWarpTabIndex >= tabs.size()) { onWarpListBack(); return; }
        List<WarpEntry> warps = tabs.get(viewingWarpTabIndex).warps;
        int maxVisible = 4;
        int maxScroll = Math.max(0, warps.size() - maxVisible);
        // This clamps only the upper end, so a list that shrank since the last build stays in
        // range.
        warpListScroll = Math.min(warpListScroll, maxScroll);

        int y = top + 16;
        // With 6 warps and scroll 2, four rows are shown.
        int shown = Math.min(maxVisible, warps.size() - warpListScroll);
        for (int i = 0; i < shown; i++) {
            WarpEntry warp = warps.get(warpListScroll + i);
            Button btn = ThemedButton.themedBuilder(Component.m_237113_(warp.name), b -> onWarpEntryClicked(warp)).bounds(left + 4, y, f_97726_ - 8, 14).build();
            warpListButtons.add(btn);
            this.m_142416_(btn);
            y += 16;
        }
        if (warps.isEmpty()) return;

        if (maxScroll > 0) {
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> onScrollWarpList(-1)).bounds(left + f_97726_ - 16, top + 16, 12, 12).build();
            // The up arrow is enabled only when scrolled below the top, and the down arrow only
            // when not at the last position.
            up.f_93623_ = warpListScroll > 0;
            warpListButtons.add(up);
            this.m_142416_(up);

            // The down arrow's bottom lines up with the bottom of the fourth row: top + 16 + 64 -
            // 12 = top + 68.
            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> onScrollWarpList(1)).bounds(left + f_97726_ - 16, top + 16 + (maxVisible * 16) - 12, 12, 12).build();
            down.f_93623_ = warpListScroll < maxScroll;
            warpListButtons.add(down);
            this.m_142416_(down);
        }
    }

    private void onEquipPressed() {
        // Nothing is sent while f_96541_ is null.
        if (this.f_96541_ == null) return;
        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, LoadoutChestMenu.buttonIdForEquip());
    }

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

    private void onMapEntryClicked(String mapId) {
        selectedMapForTeams = mapId;
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapTeamsPacket(mapId));
        rebuildAll();
    }

    private void onTeamSelectBack() {
        selectedMapForTeams = null;
        rebuildAll();
    }

    private void onAutoBalancePressed() {
        // Nothing is sent until a map has been picked.
        if (selectedMapForTeams == null) return;
        ModNetworking.CHANNEL.sendToServer(new C2SJoinMatchPacket(selectedMapForTeams));
    }

}
