package com.example.enderchestclone.client.gui;
import com.example.enderchestclone.client.ClientGlobalMapListState;
import com.example.enderchestclone.client.ClientGlobalTogglesState;
import com.example.enderchestclone.client.ClientHubOptionsState;
import com.example.enderchestclone.client.ClientPlayerStatsState;
import com.example.enderchestclone.client.ClientQuestState;
import com.example.enderchestclone.client.ClientRpgStatsState;
import com.example.enderchestclone.client.ClientShopState;
import com.example.enderchestclone.core.CoreRank;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.packets.S2CSyncQuestsPacket;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Client screen for {@link LoadoutChestMenu}.
 */
public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {
private boolean showingOptions = false;
private boolean showingHubOptions = false;
private boolean showingPlayList = false;
private float previewYawDegrees = 180.0F;
private int previewPanOffsetY = 0;
private int previewZoomScale = 50;
private final List<Button> playerPreviewControlButtons = new ArrayList<>();
private boolean previewControlsVisible = true;
@Nullable
private Button previewControlsToggleButton;
private boolean showingWarpList = false;
private boolean showingSlotPicker = false;
private boolean showingAttachmentPicker = false;
private boolean showingMeStorage = false;
@Nullable
private Integer selectedGlobalMapId = null;
private float globalMapPanX = 0.0F;
private float globalMapPanY = 0.0F;
private float globalMapZoom = 1.0F;

private void renderPlayerPreview(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    // This overlay list and the tab list below repeat buildPlayerPreviewControls. Both must change
    // together, or the controls will show without the model, or the model without the controls.
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) {
        return;
    }
    if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
    int tab = ((LoadoutChestMenu)this.f_97732_).getActiveTab();
    if (tab != 1 && tab != 2 && tab != 0 && tab != 4 && tab != 5) return;

    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top = (this.f_96544_ - this.f_97727_) / 2;
    int previewRight = left - 10;
    int previewLeft = previewRight - 100;
    guiGraphics.m_280509_(previewLeft, top, previewRight, top + this.f_97727_, currentPanelColor());

    // Tab 4 shows the model but never the rank icon.
    if (tab != 4 && ClientGlobalTogglesState.isRankEnabled()) {
        var rank = ClientPlayerStatsState.getRank();
        if (rank != null) {
            int iconSize = 40;
            int iconLeft = previewLeft + ((previewRight - previewLeft) - iconSize) / 2;
            int iconTop = top + 6;
            guiGraphics.m_280411_(rank.texture(), iconLeft, iconTop, iconSize, iconSize, 0, 0, 64, 64, 64, 64);
        }
    }

    int playerX = previewLeft + (previewRight - previewLeft) / 2;
    int playerY = top + this.f_97727_ - 15 + this.previewPanOffsetY;

    LocalPlayer player = this.f_96541_.f_91074_;
    // All five values are saved before any is overwritten below, and restored in the same set, so
    // the preview's pose changes do not outlast this call.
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

    // The finally block puts the saved values back even if rendering throws, so the player is
    // never left holding the preview angles after this frame.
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

private void buildPlayerPreviewControls() {
    // Clearing first keeps repeated rebuilds from piling up buttons. The toggle stays null
    // whenever the preview is hidden.
    this.playerPreviewControlButtons.clear();
    this.previewControlsToggleButton = null;
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) {
        return;
    }
    int tab = ((LoadoutChestMenu)this.f_97732_).getActiveTab();
    if (tab != 1 && tab != 2 && tab != 0 && tab != 4 && tab != 5) return;

    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top = (this.f_96544_ - this.f_97727_) / 2;
    // This must match renderPlayerPreview: a 100-wide panel ending 10 px left of the container, so
    // left - 110 equals previewRight - 100 there.
    int previewLeft = left - 110;
    int previewRight = left - 10;
    int previewTop = top;
    int previewBottom = top + this.f_97727_;

    // The style is chosen once at build time, so the toggle calls rebuildAll to redraw the button
    // with the new state's colour.
    this.previewControlsToggleButton = ThemedButton.themedBuilder(Component.m_237113_(""), btn -> {
        this.previewControlsVisible = !this.previewControlsVisible;
        this.rebuildAll();
    }).style(this.previewControlsVisible ? ThemedButton.ButtonStyle.PRIMARY : ThemedButton.ButtonStyle.DANGER).bounds(previewRight - 18, previewTop + 4, 16, 14).build();
    this.m_142416_(this.previewControlsToggleButton);

    // The toggle itself is added before this return, so hidden controls can always be shown again.
    if (!this.previewControlsVisible) return;

    // Two 47-wide columns with a 2 px gap span 96 px, starting 2 px inside the 100-wide panel.
    // Reset View uses bw * 2 + 2 to cover both.
    int bw = 47;
    int leftCol = previewLeft + 2;
    int rightCol = leftCol + bw + 2;

    addPreviewControlButton(Component.m_237113_("<"), leftCol, previewBottom + 4, bw, btn -> this.previewYawDegrees = wrapDegrees(this.previewYawDegrees - 20.0f));
    addPreviewControlButton(Component.m_237113_(">"), rightCol, previewBottom + 4, bw, btn -> this.previewYawDegrees = wrapDegrees(this.previewYawDegrees + 20.0f));
    // Pan moves in steps of 8 and is clamped to [-40, 40]: five presses from 0 reach the limit.
    // The offset is added to the model's Y in renderPlayerPreview.
    addPreviewControlButton(Component.m_237113_("Cam Up"), leftCol, previewBottom + 20, bw, btn -> this.previewPanOffsetY = Math.max(-40, this.previewPanOffsetY - 8));
    addPreviewControlButton(Component.m_237113_("Cam Down"), rightCol, previewBottom + 20, bw, btn -> this.previewPanOffsetY = Math.min(40, this.previewPanOffsetY + 8));
    // Zoom is clamped to [20, 90]. From 50, up goes 58, 66, 74, 82, 90, and down goes 42, 34, 26,
    // 20, where 18 is clamped.
    addPreviewControlButton(Component.m_237113_("Zoom +"), leftCol, previewBottom + 36, bw, btn -> this.previewZoomScale = Math.min(90, this.previewZoomScale + 8));
    addPreviewControlButton(Component.m_237113_("Zoom -"), rightCol, previewBottom + 36, bw, btn -> this.previewZoomScale = Math.max(20, this.previewZoomScale - 8));
    addPreviewControlButton(Component.m_237113_("Reset View"), leftCol, previewBottom + 52, bw * 2 + 2, btn -> {
        // These values match the field initialisers, so Reset View restores the state the screen
        // opened with.
        this.previewYawDegrees = 180.0f;
        this.previewPanOffsetY = 0;
        this.previewZoomScale = 50;
    });
}

/**
 * Java's % keeps the sign of the dividend, so a negative remainder is shifted up: -20 becomes 340,
 * and 380 becomes 20. Results stay in [0, 360).
 */
private static float wrapDegrees(float degrees) {
    float wrapped = degrees % 360.0f;
    return wrapped < 0.0f ? wrapped + 360.0f : wrapped;
}

private void addPreviewControlButton(Component label, int x, int y, int width, Button.OnPress onPress) {
    Button button = ThemedButton.themedBuilder(label, onPress).bounds(x, y, width, 14).build();
    this.playerPreviewControlButtons.add(button);
    this.m_142416_(button);
}

// ── Hub OPTIONS panel ───────

private void buildHubPanel() {
    // While hub options are showing, they replace the Hub Options button entirely.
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

private void buildHubOptionsPanel() {
    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top  = (this.f_96544_ - this.f_97727_) / 2;
    int y = top + 22;
    Button back = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
        showingHubOptions = false; rebuildAll();
    }).bounds(left, y, 50, 14).build();
    this.m_142416_(back);
    y += 20;
    // The label reflects the state at build time, so toggling rebuilds the screen to refresh it.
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

private void renderHubStats(GuiGraphics g) {
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) return;
    // Stats show only on tab 5, and not while the hub options sub-panel replaces them.
    if (((LoadoutChestMenu)this.f_97732_).getActiveTab() != 5 || showingHubOptions) return;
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

private void drawProgressionBlock(GuiGraphics g, int x, int y, String label,
                                  int level, int xpInto, int xpNeeded,
                                  int kills, int deaths, int headshots,
                                  @Nullable CoreRank rank, int elo) {
    final int rowH = 12;
    final int barW = 76;
    // Level 60 and above counts as max: "(MAX)" is appended and the XP bar and XP line are
    // skipped.
    GuiText.drawString(g, this.f_96547_, label + " Level " + level + (level >= 60 ? " (MAX)" : ""),
        x, y, 0xFFFFFF, false);
    y += rowH;
    if (rank != null && ClientGlobalTogglesState.isRankEnabled()) {
        g.m_280411_(rank.texture(), x, y, 16, 16, 0, 0, 64, 64, 64, 64);
        GuiText.drawString(g, this.f_96547_, rank.displayName, x + 16 + 4, y + 2, 0xFFD700, false);
        GuiText.drawString(g, this.f_96547_, elo + " ELO", x + 16 + 4, y + 2 + this.f_96547_.f_92710_, 0xA0A0A0, false);
        // This covers the 16 px rank icon plus a 3 px gap.
        y += 16 + 3;
    }
    if (level < 60) {
        int barH = 6;
        g.m_280509_(x, y, x + barW, y + barH, 0xFF404040);
        // A non-positive xpNeeded gives an empty bar instead of dividing by zero. For example, 30
        // / 120 XP fills 76 * 0.25 = 19 px.
        int filled = xpNeeded <= 0 ? 0 : (int) (barW * ((double) xpInto / (double) xpNeeded));
        // The clamp keeps xpInto above xpNeeded, or a negative value, inside the 0..76 px track.
        g.m_280509_(x, y, x + Math.max(0, Math.min(barW, filled)), y + barH, 0xFF55FF55);
        y += barH + 3;
        GuiText.drawString(g, this.f_96547_, xpInto + " / " + xpNeeded + " XP", x, y, 0xA0A0A0, false);
        y += rowH;
    }
    GuiText.drawString(g, this.f_96547_, "Kills: " + kills,   x, y, 0xE0E0E0, false); y += rowH;
    GuiText.drawString(g, this.f_96547_, "Deaths: " + deaths, x, y, 0xE0E0E0, false); y += rowH;
    // With zero deaths, K/D is just the kill count, so 7 kills and 0 deaths shows 7.00.
    // String.format uses the default locale, so the decimal separator can vary.
    double kd = deaths == 0 ? kills : (double) kills / (double) deaths;
    GuiText.drawString(g, this.f_96547_, "K/D: " + String.format("%.2f", kd), x, y, 0xE0E0E0, false); y += rowH;
    if (headshots >= 0) {
        GuiText.drawString(g, this.f_96547_, "Headshots: " + headshots, x, y, 0xE0E0E0, false);
    }
}

private void renderSkillTreePlaceholder(GuiGraphics g) {
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) return;
    if (((LoadoutChestMenu)this.f_97732_).getActiveTab() != 7) return;
    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top  = (this.f_96544_ - this.f_97727_) / 2;
    GuiText.drawString(g, this.f_96547_, "Skill Tree - coming soon.", left + 8, top + 20, 0xE0E0E0, false);
}

// ── Global Map canvas ───────────────────────────────────────

private void renderGlobalMapPlaceholder(GuiGraphics g) {
    if (!isGlobalMapTabShowing()) return;
    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top  = (this.f_96544_ - this.f_97727_) / 2;

    java.util.List<com.example.enderchestclone.client.ClientGlobalMapListState.Entry> entries =
        com.example.enderchestclone.client.ClientGlobalMapListState.getEntries();

    // With no entries, only the message is drawn: no grid and no canvas.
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

    // The id is looked up in the current entries. If that entry is gone, nothing is highlighted
    // and no info bar is drawn.
    java.util.Optional<com.example.enderchestclone.client.ClientGlobalMapListState.Entry> selected =
        selectedGlobalMapId == null ? java.util.Optional.empty()
            : entries.stream().filter(e -> e.id() == selectedGlobalMapId.intValue()).findFirst();

    for (com.example.enderchestclone.client.ClientGlobalMapListState.Entry entry : entries) {
        int sx = GlobalMapCanvas.screenX(cx, cw, globalMapPanX, globalMapZoom, entry.x());
        int sy = GlobalMapCanvas.screenY(cy, ch, globalMapPanY, globalMapZoom, entry.y());
        GlobalMapCanvas.drawIcon(g, entry.iconSource(), entry.iconIndex(), sx, sy, globalMapZoom);

        if (selected.isPresent() && selected.get().id() == entry.id()) {
            // The outline is the icon's half-extent scaled by zoom plus 2 px padding. A half-width
            // of 8 at zoom 1.5 gives 14, so the box is 28 px wide.
            int hw = Math.round(GlobalMapCanvas.iconHalfWidth(entry.iconSource(), entry.iconIndex()) * globalMapZoom) + 2;
            int hh = Math.round(GlobalMapCanvas.iconHalfHeight(entry.iconSource(), entry.iconIndex()) * globalMapZoom) + 2;
            g.m_280637_(sx - hw, sy - hh, hw * 2, hh * 2, 0xFFFFD447);
        }
        String label = entry.name().isBlank() ? "(unnamed)" : entry.name();
        // The label sits 2 px below the icon's scaled bottom edge.
        int hh = Math.round(GlobalMapCanvas.iconHalfHeight(entry.iconSource(), entry.iconIndex()) * globalMapZoom);
        GuiText.drawCenteredString(g, this.f_96547_, label, sx, sy + hh + 2, 0xFFFFFF);
    }

    g.m_280618_();

    if (selected.isPresent()) {
        com.example.enderchestclone.client.ClientGlobalMapListState.Entry entry = selected.get();
        // The info bar fills the bottom 26 px of the container, with the name and description
        // lines at +3 and +13.
        int barY = top + this.f_97727_ - 26;
        g.m_280509_(left, barY, left + this.f_97726_, top + this.f_97727_, 0xE0141618);
        String nameLine = entry.name().isBlank() ? "(unnamed)" : entry.name();
        String descLine = entry.description().isBlank() ? "(no description)" : entry.description();
        GuiText.drawString(g, this.f_96547_, nameLine, left + 4, barY + 3, 0xFFD447, false);
        GuiText.drawString(g, this.f_96547_, descLine, left + 4, barY + 13, 0xE0E0E0, false);
    }
}

// ── QUESTS panel ────────────────────────────────────────────

private void renderQuestsPanel(GuiGraphics g) {
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) return;
    if (((LoadoutChestMenu)this.f_97732_).getActiveTab() != 9) return;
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
        // Status strings are matched exactly. Any other value shows as grey "Not Started", and a
        // null status throws from a String switch.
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
        // An empty description takes no line. Each quest is followed by a 2 px gap.
        if (!quest.description.isEmpty()) {
            GuiText.drawString(g, this.f_96547_, quest.description, x + 4, y, 0x808080, false);
            y += lineHeight;
        }
        y += 2;
    }
}

private void renderClassicCsInfo(GuiGraphics g) {
    if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker || showingAttachmentPicker || showingMeStorage) return;
    if (((LoadoutChestMenu)this.f_97732_).getActiveTab() != 6) return;
    // Nothing on this tab is drawn unless the shop state is active.
    if (!ClientShopState.isActive()) return;
    int left = (this.f_96543_ - this.f_97726_) / 2;
    int top  = (this.f_96544_ - this.f_97727_) / 2;
    String side = ClientShopState.getSideLabel();
    int money = ClientShopState.getMoney();
    boolean open = ClientShopState.isBuyWindowOpen();
    int secondsLeft = ClientShopState.getSecondsLeft();
    // The countdown shows only while the buy window is open.
    String line = side + "  |  $" + money + "  |  " + (open ? ("Buy time: " + secondsLeft + "s") : "Buy window closed");
    GuiText.drawString(g, this.f_96547_, line, left + 2, top + 20, 0xE0E0E0, false);
    if (ClientShopState.getCatalog().isEmpty()) {
        GuiText.drawString(g, this.f_96547_, "No items registered for your side yet.", left + 2, top + 34, 0xE0E0E0, false);
    }
}
}
