/*
 * Client-side container screen for the Rank Wand, with two tabs: a ranks view that edits the
 * current target's rank and ELO and the server-wide bronze and match-ELO settings, and an empty
 * custom view. rebuild() recreates all widgets whenever the tab, the scroll offset or the cached
 * client state changes. The render override draws the text labels each frame with the same
 * row-height constants, so both methods must step through the rows in the same order. Target,
 * rank, ELO and toggle buttons send packets to the server; only Clear Target also changes local
 * state. Target and toggle values are read from ClientRankWandTargetState and
 * ClientGlobalTogglesState.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientGlobalTogglesState;
import com.example.enderchestclone.client.ClientRankWandTargetState;
import com.example.enderchestclone.core.CoreRank;
import com.example.enderchestclone.core.LoadoutSlotConfigSavedData;
import com.example.enderchestclone.menu.RankWandMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SAdjustEloOnTargetPacket;
import com.example.enderchestclone.network.packets.C2SApplyRankToTargetPacket;
import com.example.enderchestclone.network.packets.C2SClearRankWandTargetPacket;
import com.example.enderchestclone.network.packets.C2SRankWandTargetSelfPacket;
import com.example.enderchestclone.network.packets.C2SRequestGlobalTogglesPacket;
import com.example.enderchestclone.network.packets.C2SSetGlobalTogglesPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/**
 * Rank Wand screen.
 *
 * <p>Tabbed GUI: {@code "All Ranks"} (global toggles + a scrollable rank
 * list to pick a rank for a targeted player) and a reserved {@code "Custom Ranks"}
 * tab (coming soon).
 *
 * <p>State is held on the client: which tab is showing, the rank-list scroll
 * offset, and the snapshot of the admin's current target from
 * {@link ClientRankWandTargetState}.
 */
public class RankWandScreen extends AbstractContainerScreen<RankWandMenu> {

    /**
     * Each rank row takes 18 px, and its apply button is ROW_HEIGHT - 1 = 17 px tall, which leaves
     * a 1 px gap between rows.
     */
    private static final int ROW_HEIGHT = 18;
    /**
     * Six visible rows make the list 6 * 18 = 108 px tall, and the down arrow sits at listTop +
     * 108 - 12. With a target, the list starts 180 px below the top, so it ends at 288 and fits
     * inside DEFAULT_HEIGHT.
     */
    private static final int VISIBLE_ROWS = 6;
    private static final int ICON_SIZE = 16;
    /**
     * The status line at y + 18 sits between the tab buttons (y - 2 to y + 12) and the first
     * content row at y + 34.
     */
    private static final int STATUS_Y = 18;
    /** Y offset of the first content row (Target Self) under the title. */
    private static final int CONTENT_TOP = 34;
    /** Height of the "Target Self" button row. */
    private static final int TARGET_SELF_ROW_HEIGHT = 18;
    /** Height of the "Clear Target" button row (only present while a target exists). */
    private static final int CLEAR_TARGET_ROW_HEIGHT = 18;
    /**
     * These heights are added in both buildRanksView and the render override, so changing one
     * moves buttons and labels together only if both methods still add it at the same step.
     */
    private static final int ELO_LABEL_HEIGHT = 12;
    private static final int ELO_BUTTONS_ROW_HEIGHT = 18;
    private static final int BRONZE_ROW_HEIGHT = 18;
    private static final int MATCH_ELO_LABEL_HEIGHT = 12;
    private static final int MATCH_ELO_BUTTONS_ROW_HEIGHT = 18;
    private static final int LIST_GAP = 2;
    private static final int DEFAULT_HEIGHT = 300;

    /**
     * Selects which body rebuild() builds and which text the render override draws.
     */
    private enum View { RANKS, CUSTOM }

    private View view = View.RANKS;
    /**
     * Index of the first rank shown in the list, from 0 to CoreRank.values().length -
     * VISIBLE_ROWS. goTo resets it to 0, and buildRanksView pulls it back into that range.
     */
    private int listScroll = 0;

    /**
     * Holds every button added through addButton during the current build and is emptied at the
     * start of each rebuild.
     */
    private final List<Button> viewButtons = new ArrayList<>();

    public RankWandScreen(RankWandMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // guiLeft, guiTop, the background fill and the button widths all read these two values, so
        // the 176 by 300 panel is centred on screen.
        this.f_97726_ = 176;
        this.f_97727_ = DEFAULT_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Widgets are built first from whatever toggle values are cached, and the request that
        // follows lets the server send fresh ones.
        rebuild();
        // The bronze and win/loss settings shown come from the server's global toggles.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestGlobalTogglesPacket());
    }

    private void rebuild() {
        // Each rebuild calls m_169413_ and empties viewButtons before re-adding both tabs and the
        // current view's widgets, so repeated rebuilds do not pile up entries in viewButtons.
        m_169413_();
        viewButtons.clear();

        int x = guiLeft();
        int y = guiTop();

        Button allRanksTab = addButton(ThemedButton.themedBuilder(Component.m_237113_("All Ranks"), b -> goTo(View.RANKS))
                .bounds(x, y - 2, 84, 14).build());
        // The tab for the view already showing gets f_93623_ false and the other tab true. The two
        // 84 px tabs start at x and x + 88 and end at x + 172.
        allRanksTab.f_93623_ = view != View.RANKS;
        Button customRanksTab = addButton(ThemedButton.themedBuilder(Component.m_237113_("Custom Ranks"),
                b -> goTo(View.CUSTOM)).bounds(x + 88, y - 2, 84, 14).build());
        customRanksTab.f_93623_ = view != View.CUSTOM;

        switch (view) {
            case RANKS -> buildRanksView();
            case CUSTOM -> buildCustomView();
            default -> { }
        }
    }

    /** Rebuilds the currently open Rank Wand screen, if any. */
    public static void refreshIfOpen() {
        if (Minecraft.m_91087_().f_91080_ instanceof RankWandScreen screen) {
            screen.rebuild();
        }
    }

    private int guiLeft() {
        return (this.f_96543_ - this.f_97726_) / 2;
    }

    private int guiTop() {
        return (this.f_96544_ - this.f_97727_) / 2;
    }

    private Button addButton(Button button) {
        viewButtons.add(button);
        return m_142416_(button);
    }

    private void goTo(View newView) {
        // The scroll offset resets so the new view opens at the top of its list.
        view = newView;
        listScroll = 0;
        rebuild();
    }

    private void buildRanksView() {
        int x = guiLeft();
        int y = guiTop();
        boolean hasTarget = ClientRankWandTargetState.hasTarget();

        int rowY = y + CONTENT_TOP;

        // Target-yourself button.
        Button targetSelfButton = ThemedButton.themedBuilder(Component.m_237113_("Target Self"),
                b -> onTargetSelfPressed())
                .bounds(x + 2, rowY, this.f_97726_ - 4, 14).build();
        addButton(targetSelfButton);
        rowY += TARGET_SELF_ROW_HEIGHT;

        // Without a target, the Bronze row moves up to y + 52. With a target, the Clear Target row
        // sits at 52, the ELO label at 70, the ELO buttons at 82, and Bronze moves to 100.
        if (hasTarget) {
            // Clear-target button (danger tone - it unsets who's being edited).
            Button clearTargetButton = ThemedButton.themedBuilder(Component.m_237113_("Clear Target"),
                            b -> onClearTargetPressed())
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .bounds(x + 2, rowY, this.f_97726_ - 4, 14).build();
            addButton(clearTargetButton);
            rowY += CLEAR_TARGET_ROW_HEIGHT;

            // ELO controls (-100 / -10 / +10 / +100). The ELO label row above them is drawn in render().
            int buttonWidth = (this.f_97726_ - 4 - 6) / 4;
            rowY += ELO_LABEL_HEIGHT;
            int[] eloDeltas = {-100, -10, 10, 100};
            for (int i = 0; i < eloDeltas.length; i++) {
                final int delta = eloDeltas[i];
                Button b = ThemedButton.themedBuilder(Component.m_237113_((delta > 0 ? "+" : "") + delta),
                                button -> onAdjustEloPressed(delta))
                        .bounds(x + 2 + i * (buttonWidth + 2), rowY, buttonWidth, 14).build();
                addButton(b);
            }
            rowY += ELO_BUTTONS_ROW_HEIGHT;
        }

        // Global Bronze Ranks toggle.
        boolean bronzeEnabled = ClientGlobalTogglesState.isBronzeRankEnabled();
        // The label shows the cached value at build time. Pressing it sends a packet but leaves
        // the cached state untouched, so the ON/OFF text changes only after that state is updated
        // and the screen is rebuilt.
        Button bronzeToggle = ThemedButton.themedBuilder(
                        Component.m_237113_("Bronze Ranks: " + (bronzeEnabled ? "ON" : "OFF")),
                        b -> onToggleBronzePressed())
                .bounds(x + 2, rowY, this.f_97726_ - 4, 14).build();
        addButton(bronzeToggle);
        rowY += BRONZE_ROW_HEIGHT;

        // Match-outcome ELO deltas (always visible - the global +Win/-Loss a match
        // applies). A non-clickable value display plus -10/+10 for each.
        rowY += MATCH_ELO_LABEL_HEIGHT;
        int winElo = ClientGlobalTogglesState.getWinEloDelta();
        // (176 - 8) / 3 = 56 px, so the value display and the two step buttons start at x + 2, x +
        // 60 and x + 118.
        int eloStepWidth = (this.f_97726_ - 4 - 4) / 3;
        Button winDisplay = ThemedButton.themedBuilder(Component.m_237113_("Win: +" + winElo), b -> { })
                .bounds(x + 2, rowY, eloStepWidth, 14).build();
        // The value display has a no-op handler and f_93623_ false; it only shows the number.
        winDisplay.f_93623_ = false;
        addButton(winDisplay);
        addButton(ThemedButton.themedBuilder(Component.m_237113_("-10"), b -> onAdjustWinEloPressed(-10))
                .bounds(x + 2 + eloStepWidth + 2, rowY, eloStepWidth, 14).build());
        addButton(ThemedButton.themedBuilder(Component.m_237113_("+10"), b -> onAdjustWinEloPressed(10))
                .bounds(x + 2 + (eloStepWidth + 2) * 2, rowY, eloStepWidth, 14).build());
        rowY += MATCH_ELO_BUTTONS_ROW_HEIGHT;

        rowY += MATCH_ELO_LABEL_HEIGHT;
        int lossElo = ClientGlobalTogglesState.getLossEloDelta();
        Button lossDisplay = ThemedButton.themedBuilder(Component.m_237113_("Loss: " + lossElo), b -> { })
                .bounds(x + 2, rowY, eloStepWidth, 14).build();
        lossDisplay.f_93623_ = false;
        addButton(lossDisplay);
        addButton(ThemedButton.themedBuilder(Component.m_237113_("-10"), b -> onAdjustLossEloPressed(-10))
                .bounds(x + 2 + eloStepWidth + 2, rowY, eloStepWidth, 14).build());
        addButton(ThemedButton.themedBuilder(Component.m_237113_("+10"), b -> onAdjustLossEloPressed(10))
                .bounds(x + 2 + (eloStepWidth + 2) * 2, rowY, eloStepWidth, 14).build());
        rowY += MATCH_ELO_BUTTONS_ROW_HEIGHT;

        // Scrollable rank rows, pinned below the content above. Clickable (apply) only
        // while a target exists; label-only rows otherwise.
        rowY += LIST_GAP;
        // The list shows every CoreRank in declaration order. With 10 ranks, for example,
        // maxScroll is 4 and rows 4 to 9 are the last window.
        CoreRank[] ranks = CoreRank.values();
        int maxScroll = Math.max(0, ranks.length - VISIBLE_ROWS);
        // This keeps ranks[listScroll + i] inside the array even if listScroll was set higher
        // before the list got shorter.
        this.listScroll = Math.min(this.listScroll, maxScroll);
        int listTop = rowY;

        if (hasTarget) {
            // This covers lists shorter than six, where maxScroll is 0 and fewer rows are built.
            int rowsShown = Math.min(VISIBLE_ROWS, ranks.length - this.listScroll);
            for (int i = 0; i < rowsShown; i++) {
                final CoreRank rank = ranks[this.listScroll + i];
                int applyRowY = listTop + i * ROW_HEIGHT;
                // Apply buttons have an empty label because the render override draws the icon and
                // text over them. Their width of f_97726_ - 20 stops at x + 158, which leaves room
                // for the arrows at x + 160.
                Button applyButton = ThemedButton.themedBuilder(Component.m_237113_(""),
                                b -> onApplyRankPressed(rank))
                        .bounds(x + 2, applyRowY, this.f_97726_ - 20, ROW_HEIGHT - 1).build();
                addButton(applyButton);
            }
        }

        // Arrows appear only when the list overflows. Each arrow gets f_93623_ false at its end of
        // the range, and each click moves the list one row and rebuilds.
        if (maxScroll > 0) {
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> {
                        this.listScroll = Math.max(0, this.listScroll - 1);
                        rebuild();
                    })
                    .bounds(x + this.f_97726_ - 16, listTop, 12, 12).build();
            up.f_93623_ = this.listScroll > 0;
            addButton(up);

            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> {
                        this.listScroll = Math.min(maxScroll, this.listScroll + 1);
                        rebuild();
                    })
                    .bounds(x + this.f_97726_ - 16, listTop + (VISIBLE_ROWS * ROW_HEIGHT) - 12, 12, 12).build();
            down.f_93623_ = this.listScroll < maxScroll;
            addButton(down);
        }
    }

    private void onClearTargetPressed() {
        ModNetworking.CHANNEL.sendToServer(new C2SClearRankWandTargetPacket());
        // Clear the target locally right away.
        ClientRankWandTargetState.update(false, "", 0);
        rebuild();
    }

    private void onApplyRankPressed(CoreRank rank) {
        // Only the rank id is sent; the server applies it to the target it holds for this player.
        ModNetworking.CHANNEL.sendToServer(new C2SApplyRankToTargetPacket(rank.id));
    }

    private void onAdjustEloPressed(int delta) {
        ModNetworking.CHANNEL.sendToServer(new C2SAdjustEloOnTargetPacket(delta));
    }

    private void onTargetSelfPressed() {
        ModNetworking.CHANNEL.sendToServer(new C2SRankWandTargetSelfPacket());
    }

    private void onToggleBronzePressed() {
        boolean newValue = !ClientGlobalTogglesState.isBronzeRankEnabled();
        sendGlobalToggles(newValue,
                ClientGlobalTogglesState.getWinEloDelta(),
                ClientGlobalTogglesState.getLossEloDelta());
    }

    private void onAdjustWinEloPressed(int delta) {
        // The current win delta plus the step is passed to Mth.m_14045_ together with the MIN and
        // MAX bounds from LoadoutSlotConfigSavedData, and the result is sent as the new value.
        // Local state is not changed here.
        int newValue = Mth.m_14045_(
                ClientGlobalTogglesState.getWinEloDelta() + delta, LoadoutSlotConfigSavedData.MIN_WIN_ELO_DELTA, LoadoutSlotConfigSavedData.MAX_WIN_ELO_DELTA);
        sendGlobalToggles(ClientGlobalTogglesState.isBronzeRankEnabled(),
                newValue,
                ClientGlobalTogglesState.getLossEloDelta());
    }

    private void onAdjustLossEloPressed(int delta) {
        int newValue = Mth.m_14045_(
                ClientGlobalTogglesState.getLossEloDelta() + delta, LoadoutSlotConfigSavedData.MIN_LOSS_ELO_DELTA, LoadoutSlotConfigSavedData.MAX_LOSS_ELO_DELTA);
        sendGlobalToggles(ClientGlobalTogglesState.isBronzeRankEnabled(),
                ClientGlobalTogglesState.getWinEloDelta(),
                newValue);
    }

    /**
     * Sends a global-toggle update, filling every untouched field from the current
     * {@link ClientGlobalTogglesState} so a single-button change (Bronze Ranks,
     * Win/Loss ELO) never wipes the other toggles.
     */
    private void sendGlobalToggles(boolean bronzeRankEnabled, int winEloDelta, int lossEloDelta) {
        // The packet's argument order must match the C2SSetGlobalTogglesPacket constructor.
        // Passing the bronze, win and loss values in the wrong position would silently change a
        // different setting.
        ModNetworking.CHANNEL.sendToServer(new C2SSetGlobalTogglesPacket(
                ClientGlobalTogglesState.isClassesEnabled(),
                ClientGlobalTogglesState.isRpgLoadoutEnabled(),
                ClientGlobalTogglesState.isPerksEnabled(),
                ClientGlobalTogglesState.getUtilitySlotCount(),
                ClientGlobalTogglesState.isHubEnabled(),
                ClientGlobalTogglesState.isSkillTreeEnabled(),
                ClientGlobalTogglesState.isClassicCsEnabled(),
                ClientGlobalTogglesState.isFpsEnabled(),
                ClientGlobalTogglesState.isQuestsEnabled(),
                bronzeRankEnabled,
                ClientGlobalTogglesState.isRankEnabled(),
                ClientGlobalTogglesState.getMorphBlockId(),
                ClientGlobalTogglesState.getTextFont(),
                ClientGlobalTogglesState.getTextScalePercent(),
                ClientGlobalTogglesState.isRpgMapEnabled(),
                winEloDelta,
                lossEloDelta));
    }

    /** Custom-rank tab body; it has no widgets yet. */
    private void buildCustomView() {
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = guiLeft();
        int y = guiTop();
        // Fills the whole 176 by 300 panel with one opaque colour (alpha FF) behind the widgets.
        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Labels are drawn in render(); the default title/inventory labels would
        // otherwise overlap the content rows.
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The super call draws the widgets first, so all text below is drawn on top of the
        // buttons, including the blank apply buttons.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        int x = guiLeft();
        int y = guiTop();

        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Rank Wand",
                x + this.f_97726_ / 2, y - 12, 0xFFFFFF);

        if (view == View.RANKS) {
            boolean hasTarget = ClientRankWandTargetState.hasTarget();
            // Green status text when a target exists, grey otherwise.
            int statusColor = hasTarget ? 0x55FF55 : 0xA0A0A0;
            String statusText = hasTarget
                    ? "Editing: " + ClientRankWandTargetState.getTargetName() + " - click a rank to apply it"
                    : "No target - right-click a player with the wand";
            GuiText.drawCenteredString(guiGraphics, this.f_96547_, statusText,
                    x + this.f_97726_ / 2, y + STATUS_Y, statusColor);

            // Label rows line up with the ELO / Bronze button rows, which shift down
            // when a target is active (Clear Target button and ELO controls).
            int rowY = y + CONTENT_TOP + TARGET_SELF_ROW_HEIGHT;
            if (hasTarget) {
                rowY += CLEAR_TARGET_ROW_HEIGHT;
                int elo = ClientRankWandTargetState.getTargetElo();
                // The displayed rank depends on the bronze toggle as well as the ELO, so the same
                // ELO can show a different rank name when bronze ranks are switched off.
                CoreRank currentRank = CoreRank.forElo(elo, ClientGlobalTogglesState.isBronzeRankEnabled());
                GuiText.drawCenteredString(guiGraphics, this.f_96547_, "ELO: " + elo + " (" + currentRank.displayName + ")",
                        x + this.f_97726_ / 2, rowY, 0xE0E0E0);
                rowY += ELO_LABEL_HEIGHT + ELO_BUTTONS_ROW_HEIGHT;
            }
            // Skipping the Bronze button row puts the "Match Win ELO" label in the 12 px label gap
            // that buildRanksView leaves above the win buttons.
            rowY += BRONZE_ROW_HEIGHT;
            GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Match Win ELO", x + this.f_97726_ / 2, rowY, 0xA0A0A0);
            rowY += MATCH_ELO_LABEL_HEIGHT + MATCH_ELO_BUTTONS_ROW_HEIGHT;
            GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Match Loss ELO", x + this.f_97726_ / 2, rowY, 0xA0A0A0);
            // This lands on the same listTop as buildRanksView: y + 180 with a target and y + 132
            // without one.
            rowY += MATCH_ELO_LABEL_HEIGHT + MATCH_ELO_BUTTONS_ROW_HEIGHT + LIST_GAP;
            CoreRank[] ranks = CoreRank.values();
            int rowsShown = Math.min(VISIBLE_ROWS, ranks.length - this.listScroll);
            // Rank labels are drawn with or without a target, while apply buttons exist only with
            // a target, so without one the list is read-only.
            for (int i = 0; i < rowsShown; i++) {
                CoreRank rank = ranks[this.listScroll + i];
                int labelX = x + 4;
                // The 16 px icon sits 1 px below the row top, and the name and minimum-ELO lines
                // start ICON_SIZE + 4 px to its right.
                guiGraphics.m_280411_(rank.texture(), labelX, rowY + 1, ICON_SIZE, ICON_SIZE, 0.0F, 0.0F, 64, 64, 64, 64);
                // Greyed bronze name when bronze ranks are toggled OFF.
                int bronzeNameColor = (rank.bronze && !ClientGlobalTogglesState.isBronzeRankEnabled())
                        ? 0x808080 : 0xFFFFFF;
                GuiText.drawString(guiGraphics, this.f_96547_,
                        rank.displayName, labelX + ICON_SIZE + 4, rowY + 1, bronzeNameColor, false);
                // The second line is placed one f_92710_ of f_96547_ below the name.
                GuiText.drawString(guiGraphics, this.f_96547_,
                        rank.minElo + "+ ELO", labelX + ICON_SIZE + 4, rowY + 1 + this.f_96547_.f_92710_, 0xA0A0A0, false);
                rowY += ROW_HEIGHT;
            }
        } else {
            GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Custom ranks - coming soon.",
                    x + this.f_97726_ / 2, y + this.f_97727_ / 2 - 4, 0xA0A0A0);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Other views get the default behaviour; the ranks view always consumes the scroll event.
        if (view != View.RANKS) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        int maxScroll = Math.max(0, CoreRank.values().length - VISIBLE_ROWS);
        // A positive delta lowers listScroll by one row, and a negative one raises it, within 0 to
        // maxScroll. The widgets are rebuilt even when the offset is already at a limit.
        this.listScroll = Math.max(0, Math.min(maxScroll, this.listScroll - (int) Math.signum(delta)));
        rebuild();
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
