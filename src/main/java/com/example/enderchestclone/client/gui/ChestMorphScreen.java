/*
 * Lets the player choose a block registry key from a searchable, scrolling list plus a
 * quarter-turn rotation, and sends both for the menu's block position in a C2SSetChestMorphPacket
 * from the Save button. The choices live in pendingMorphBlockId and pendingRotation, which
 * trySeedFromSync fills once from ClientChestMorphState, retrying from m_181908_ until an entry
 * for the position exists. rebuild recreates every widget from these fields, while refreshEntries
 * replaces only the list rows and scroll arrows kept in entryButtons, so typing does not recreate
 * the search box. Clear, Rotate and list picks only change the pending fields; nothing is sent
 * until Save.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientChestMorphState;
import com.example.enderchestclone.menu.ChestMorphMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SSetChestMorphPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.registries.ForgeRegistries;

/** Morph-chest screen: pick a block to mimic, a rotation step, and save. */
public class ChestMorphScreen extends AbstractContainerScreen<ChestMorphMenu> {
    private static final int PANEL_WIDTH = 240;
    private static final int VISIBLE_ROWS = 6;
    private static final int ROW_HEIGHT = 14;
    /**
     * These Y offsets are measured from the panel top that guiTop returns.
     */
    private static final int CLEAR_Y = 3;
    private static final int ROTATE_Y = 20;
    private static final int AT_Y = 38;
    private static final int SEARCH_Y = 52;
    private static final int LIST_TOP = 70;
    private static final int LIST_HEIGHT = VISIBLE_ROWS * ROW_HEIGHT;
    /**
     * SAVE_Y = 70 + 6 * 14 + 6 = 160, so f_97727_ becomes 160 + 16 + 6 = 182.
     */
    private static final int SAVE_Y = LIST_TOP + LIST_HEIGHT + 6;
    private static final int SAVE_HEIGHT = 16;

    /**
     * null means no morph block; onSavePressed sends it as an empty string and render shows it as
     * None (default).
     */
    private @Nullable String pendingMorphBlockId = null;
    /**
     * Stays in 0 to 3 because Rotate advances it modulo 4; the label multiplies it by 90 to show
     * 0, 90, 180 or 270 degrees.
     */
    private int pendingRotation = 0;
    /**
     * Kept apart from searchBox because rebuild discards and recreates the box, and the query has
     * to carry over into the new one.
     */
    private String search = "";
    private @Nullable EditBox searchBox;
    /**
     * Index of the first match shown; refreshEntries clamps it to the current match count.
     */
    private int scroll = 0;
    /**
     * Holds exactly the widgets refreshEntries added, so it can take them out again without
     * touching the other controls.
     */
    private final List<Button> entryButtons = new ArrayList<>();
    /**
     * Once true, trySeedFromSync does nothing, so later calls never overwrite choices the player
     * has made since.
     */
    private boolean seededFromSync = false;

    public ChestMorphScreen(ChestMorphMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = SAVE_Y + SAVE_HEIGHT + 6;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Seeding before the first build lets it show synced values when the cache entry is
        // already present.
        trySeedFromSync();
        rebuild();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        trySeedFromSync(); // pick up the synced data if it arrived late
    }

    /** One-time adoption of the synced morph state from the client cache. */
    private void trySeedFromSync() {
        if (seededFromSync) return;
        BlockPos pos = this.f_97732_.getBlockPos();
        // With no position or no cached entry yet, seededFromSync stays false and the next
        // m_181908_ call retries.
        if (pos == null) return;
        ClientChestMorphState.Entry e = ClientChestMorphState.get(pos);
        if (e == null) return;
        pendingMorphBlockId = e.morphBlockId();
        pendingRotation = e.rotation();
        seededFromSync = true;
        // Rebuilding refreshes the rotation label and which list row is marked as chosen.
        rebuild();
    }

    private void rebuild() {
        this.m_169413_();
        entryButtons.clear();
        this.searchBox = null;

        int x = guiLeft();
        int y = guiTop();

        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Clear"), b -> {
            // Only the pending id is reset here; nothing is sent until Save.
            pendingMorphBlockId = null; rebuild();
        }).style(ThemedButton.ButtonStyle.DANGER).bounds(x + PANEL_WIDTH - 50, y + CLEAR_Y, 50, 14).build());

        Button rotateValue = ThemedButton.themedBuilder(Component.m_237113_("Rotation: " + (pendingRotation * 90) + "°"), b -> {})
                .bounds(x, y + ROTATE_Y, 200, 14).build();
        // The rotation readout is a button with f_93623_ false and an empty handler, so it serves
        // only as a label.
        rotateValue.f_93623_ = false;
        this.m_142416_(rotateValue);
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Rotate"), b -> {
            // Example: at 3 (270°) one press wraps to 0.
            pendingRotation = (pendingRotation + 1) % 4; rebuild();
        }).bounds(x + PANEL_WIDTH - 38, y + ROTATE_Y, 38, 14).build());

        this.searchBox = new EditBox(this.f_96547_, x, y + SEARCH_Y, PANEL_WIDTH, 14, Component.m_237113_("Search blocks"));
        this.searchBox.m_94199_(64);
        this.searchBox.m_94144_(search);
        // The handler stores the text, returns to the first match and rebuilds only the list,
        // leaving the search box itself in place.
        this.searchBox.m_94151_(v -> {
            search = v;
            scroll = 0;
            refreshEntries();
        });
        this.m_142416_(this.searchBox);
        this.m_264313_(this.searchBox);

        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Save"), b -> onSavePressed())
                .style(ThemedButton.ButtonStyle.PRIMARY).bounds(x, y + SAVE_Y, PANEL_WIDTH, SAVE_HEIGHT).build());

        refreshEntries();
    }

    private void refreshEntries() {
        for (Button b : entryButtons) this.m_169411_(b);
        entryButtons.clear();

        int x = guiLeft();
        int listTop = guiTop() + LIST_TOP;
        // Matching is a case-insensitive substring test on the full namespace:path text; a blank
        // query keeps every block key.
        String q = search.trim().toLowerCase(Locale.ROOT);

        List<net.minecraft.resources.ResourceLocation> matches = new ArrayList<>();
        for (net.minecraft.resources.ResourceLocation key : ForgeRegistries.BLOCKS.getKeys()) {
            if (!q.isEmpty() && !key.toString().toLowerCase(Locale.ROOT).contains(q)) continue;
            matches.add(key);
        }
        // Sorting by the string form gives a stable order, so a scroll offset points at the same
        // rows between refreshes.
        matches.sort(java.util.Comparator.comparing(net.minecraft.resources.ResourceLocation::toString));

        int maxScroll = Math.max(0, matches.size() - VISIBLE_ROWS);
        // Example: 10 matches give maxScroll 4; a scroll of 7 left from a broader query is cut to
        // 4 and rows 4 to 9 are shown.
        scroll = Math.min(scroll, maxScroll);
        // With fewer matches than VISIBLE_ROWS only the matches present are shown, and zero
        // matches show no rows.
        int rowsShown = Math.min(VISIBLE_ROWS, matches.size() - scroll);
        for (int i = 0; i < rowsShown; i++) {
            net.minecraft.resources.ResourceLocation key = matches.get(scroll + i);
            String keyStr = key.toString();
            int rowY = listTop + i * ROW_HEIGHT;
            Button entry = ThemedButton.themedBuilder(Component.m_237113_(keyStr), b -> {
                pendingMorphBlockId = keyStr; rebuild();
            }).bounds(x, rowY, PANEL_WIDTH - 20, 13).build();
            // The row already chosen gets f_93623_ false, setting it apart from the others.
            entry.f_93623_ = !keyStr.equals(pendingMorphBlockId);
            entryButtons.add(entry);
            this.m_142416_(entry);
        }
        // Arrows appear only when the matches overflow six rows; up gets f_93623_ false at the top
        // and down at maxScroll.
        if (maxScroll > 0) {
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> {
                scroll = Math.max(0, scroll - 1); refreshEntries();
            }).bounds(x + PANEL_WIDTH - 18, listTop, 18, 14).build();
            up.f_93623_ = scroll > 0;
            entryButtons.add(up);
            this.m_142416_(up);
            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> {
                // maxScroll is captured from this refresh, and every scroll runs a new refresh, so
                // the cap stays current.
                scroll = Math.min(maxScroll, scroll + 1); refreshEntries();
            }).bounds(x + PANEL_WIDTH - 18, listTop + LIST_HEIGHT - 14, 18, 14).build();
            down.f_93623_ = scroll < maxScroll;
            entryButtons.add(down);
            this.m_142416_(down);
        }
    }

    private void onSavePressed() {
        BlockPos pos = this.f_97732_.getBlockPos();
        if (pos == null) return;
        // The packet carries the pending values, so an unseeded screen sends whatever was set here
        // rather than the cached state.
        C2SSetChestMorphPacket pkt = new C2SSetChestMorphPacket(
                pos, pendingMorphBlockId == null ? "" : pendingMorphBlockId, pendingRotation);
        ModNetworking.CHANNEL.sendToServer(pkt);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The wheel always scrolls the block list.
        scroll = Math.max(0, scroll - (int) Math.signum(delta));
        // Positive delta moves toward the top; only the lower bound is applied here, and
        // refreshEntries cuts the value down to maxScroll.
        refreshEntries();
        // Returns true wherever the pointer is, and super is never called.
        return true;
    }

    private int guiLeft() {
        return (this.f_96543_ - this.f_97726_) / 2;
    }

    private int guiTop() {
        return (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    protected void m_7286_(net.minecraft.client.gui.GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = guiLeft();
        int y = guiTop();
        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
    }

    // Default labels are skipped; the screen's own text is drawn in render below.
    @Override
    protected void m_280003_(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public void m_88315_(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        int x = guiLeft();
        int y = guiTop();
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Morph Chest",
                x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);

        BlockPos pos = this.f_97732_.getBlockPos();
        String current = pendingMorphBlockId == null ? "None (default)" : pendingMorphBlockId;
        // Shown in red until the synced state has been adopted.
        GuiText.drawString(guiGraphics, this.f_96547_, "Current: " + current, x, y + 4,
                seededFromSync ? 0xA0A0A0 : 0xFF5555, false);
        // The At line is skipped when the menu has no position.
        if (pos != null) {
            GuiText.drawString(guiGraphics, this.f_96547_, "At: " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_(),
                    x, y + AT_Y, 0xA0A0A0, false);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
