/*
 * Builds the NPC tool panel from values held in ClientNpcToolState and turns each widget click
 * into a numbered menu action sent through click. rebuild defines thirteen row builders but runs
 * only the six inside the scroll window. It is re-run on each scroll step and from refreshIfOpen,
 * so labels built from the state at that moment show current values. m_7856_ builds the first
 * layout and asks the server for the target's state, and m_181908_ repeats that request every
 * POLL_INTERVAL_TICKS calls. m_88315_ draws the title, scroll indicator and hint text around the
 * widgets.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientNpcToolState;
import com.example.enderchestclone.menu.NpcToolMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SRequestNpcToolPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client UI for the NPC Tool. Render-only: displays live NPC state and sends a menu button click
 * (via {@link #click(int)}) for every behavior toggle, which the menu handles server-side. A periodic
 * C2S request refreshes {@link ClientNpcToolState} so the labels update live.
 */
public class NpcToolScreen extends AbstractContainerScreen<NpcToolMenu> {
    /**
     * Full-width rows span x+2 to x+208 (PANEL_WIDTH - 4 = 206 px), and the scroll buttons sit
     * just outside the panel at x+212.
     */
    private static final int PANEL_WIDTH = 210;

    private static final int ROW_Y0 = 4;
    private static final int ROW_HEIGHT = 20;
    /**
     * Must equal the number of rows.add calls in rebuild: a smaller value leaves the last rows
     * unreachable, and a larger one makes rows.get throw once the window reaches past the list.
     */
    private static final int ROW_COUNT = 13;
    private static final int VISIBLE_ROWS = 6;
    private static final int VIEWPORT_HEIGHT = VISIBLE_ROWS * ROW_HEIGHT;
    /**
     * 4 + 120 + 4 = 128, the first line below the viewport, which the scroll indicator in m_88315_
     * also uses.
     */
    private static final int HINT_Y = ROW_Y0 + VIEWPORT_HEIGHT + 4;
    private static final int RANGED_LABEL_LINE1_Y = HINT_Y + 30;
    private static final int RANGED_LABEL_LINE2_Y = RANGED_LABEL_LINE1_Y + 10;
    private static final int PANEL_HEIGHT = 296;

    private static final int POLL_INTERVAL_TICKS = 20;
    private static final int SMALL_BUTTON_WIDTH = 16;
    private static final int SCROLL_BUTTON_WIDTH = 12;
    /**
     * Starts at 0, so the first m_181908_ call after opening sends a request on top of the one
     * from m_7856_, and later requests follow every 20 calls.
     */
    private int ticksUntilPoll = 0;
    /**
     * Index of the first visible row in the full list, kept in 0..7 by the clamps in rebuild and
     * onScroll, and kept across rebuilds.
     */
    private int rowScroll = 0;

    public NpcToolScreen(NpcToolMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // These sizes drive guiLeft and guiTop, which centre the 210x296 panel; for example, an
        // f_96543_ of 400 gives a left edge of 95.
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = PANEL_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The first layout shows whatever ClientNpcToolState already holds, until a sync arrives
        // and the screen is rebuilt.
        rebuild();
        requestSync();
    }

    /**
     * Fill the screen with a viewport over the full row list, starting at {@link #rowScroll}. When the list
     * is longer than {@link #VISIBLE_ROWS}, Up/Down scroll buttons are shown; the mouse wheel also scrolls.
     * Row index {@code i} in the visible window maps to {@code rows.get(rowScroll + i)}.
     */
    private void rebuild() {
        // Runs before any widget is added, because rebuild is called again for every scroll step
        // and refresh.
        m_169413_();
        int x = guiLeft();
        int y = guiTop();

        // Full list of row emitters in their natural order.
        List<IntConsumer> rows = new ArrayList<>(ROW_COUNT);

        // 0: aggro (full width)
        rows.add(rowY -> m_142416_(ThemedButton.themedBuilder(
                Component.m_237113_("Aggro Player: " + (ClientNpcToolState.isAggro() ? "ON" : "OFF")),
                btn -> click(NpcToolMenu.ACTION_TOGGLE_AGGRO)
        ).style(ClientNpcToolState.isAggro() ? ThemedButton.ButtonStyle.PRIMARY : ThemedButton.ButtonStyle.DEFAULT)
                .bounds(x + 2, rowY, PANEL_WIDTH - 4, SMALL_BUTTON_WIDTH).build()));

        // 1: fake melee toggle (full width)
        rows.add(rowY -> m_142416_(ThemedButton.themedBuilder(
                Component.m_237113_("Fake Melee Attack: " + (ClientNpcToolState.isFakeMelee() ? "ON" : "OFF")),
                btn -> click(NpcToolMenu.ACTION_TOGGLE_FAKE_MELEE)
        ).style(ClientNpcToolState.isFakeMelee() ? ThemedButton.ButtonStyle.PRIMARY : ThemedButton.ButtonStyle.DEFAULT)
                .bounds(x + 2, rowY, PANEL_WIDTH - 4, SMALL_BUTTON_WIDTH).build()));

        // 2: ranged attack toggle (full width)
        rows.add(rowY -> m_142416_(ThemedButton.themedBuilder(
                Component.m_237113_("Ranged Attack: " + (ClientNpcToolState.isRangedAttack() ? "ON" : "OFF")),
                btn -> click(NpcToolMenu.ACTION_TOGGLE_RANGED_ATTACK)
        ).style(ClientNpcToolState.isRangedAttack() ? ThemedButton.ButtonStyle.PRIMARY : ThemedButton.ButtonStyle.DEFAULT)
                .bounds(x + 2, rowY, PANEL_WIDTH - 4, SMALL_BUTTON_WIDTH).build()));

        // 3: Max HP stepper
        rows.add(rowY -> buildStepperRow(x, rowY, "Max HP: " + (int) ClientNpcToolState.getMaxHealth(), NpcToolMenu.ACTION_HP_DEC, NpcToolMenu.ACTION_HP_INC));

        // 4: Damage stepper
        rows.add(rowY -> buildStepperRow(x, rowY,
                "Fake Melee Damage: " + fmt(ClientNpcToolState.getDamage()), NpcToolMenu.ACTION_DAMAGE_DEC, NpcToolMenu.ACTION_DAMAGE_INC));

        // 5: respawn point label + Clear button
        rows.add(rowY -> {
            boolean hasRespawn = ClientNpcToolState.hasRespawnPoint();
            // With a respawn point, the label shrinks to 210 - 4 - 48 - 2 = 156 px (x+2 to x+158),
            // leaving room for the 44 px Clear button at x+164 to x+208; without one, it takes the
            // full 206 px.
            int lblWidth = hasRespawn ? PANEL_WIDTH - 4 - SMALL_BUTTON_WIDTH * 3 - 2 : PANEL_WIDTH - 4;
            Button respawnLbl = ThemedButton.themedBuilder(
                    Component.m_237113_("Respawn: " + ClientNpcToolState.getRespawnPointText()),
                    btn -> {}
            ).bounds(x + 2, rowY, lblWidth, SMALL_BUTTON_WIDTH).build();
            // The Respawn, Anchor, Path and stepper labels are all buttons with a no-op action and
            // f_93623_ set to false; the scroll buttons set the same flag from the scroll
            // position.
            respawnLbl.f_93623_ = false;
            m_142416_(respawnLbl);
            if (hasRespawn) {
                m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Clear"), btn -> click(NpcToolMenu.ACTION_CLEAR_RESPAWN))
                        .style(ThemedButton.ButtonStyle.DANGER)
                        .bounds(x + PANEL_WIDTH - 46, rowY, 44, SMALL_BUTTON_WIDTH).build());
            }
        });

        // 6: Respawn Delay stepper (0 = instant respawn)
        rows.add(rowY -> buildStepperRow(x, rowY,
                "Respawn Delay: " + formatDelay(ClientNpcToolState.getRespawnDelayTicks()), NpcToolMenu.ACTION_RESPAWN_DELAY_DEC, NpcToolMenu.ACTION_RESPAWN_DELAY_INC));

        // 7: Passive (Never Hostile) full width
        rows.add(rowY -> m_142416_(ThemedButton.themedBuilder(
                Component.m_237113_("Passive (Never Hostile): " + (ClientNpcToolState.isPassive() ? "ON" : "OFF")),
                btn -> click(NpcToolMenu.ACTION_TOGGLE_PASSIVE)
        ).style(ClientNpcToolState.isPassive() ? ThemedButton.ButtonStyle.PRIMARY : ThemedButton.ButtonStyle.DEFAULT)
                .bounds(x + 2, rowY, PANEL_WIDTH - 4, SMALL_BUTTON_WIDTH).build()));

        // 8: Aggro On Hit full width
        rows.add(rowY -> m_142416_(ThemedButton.themedBuilder(
                Component.m_237113_("Aggro On Hit: " + (ClientNpcToolState.isAggroOnHit() ? "ON" : "OFF")),
                btn -> click(NpcToolMenu.ACTION_TOGGLE_AGGRO_ON_HIT)
        ).style(ClientNpcToolState.isAggroOnHit() ? ThemedButton.ButtonStyle.PRIMARY : ThemedButton.ButtonStyle.DEFAULT)
                .bounds(x + 2, rowY, PANEL_WIDTH - 4, SMALL_BUTTON_WIDTH).build()));

        // 9: Click Sets mode button, full width (a click cycles the mode)
        rows.add(rowY -> m_142416_(ThemedButton.themedBuilder(
                Component.m_237113_("Click Sets: " + ClientNpcToolState.getClickModeText() + " (click to cycle)"),
                btn -> click(NpcToolMenu.ACTION_CYCLE_CLICK_MODE)
        ).bounds(x + 2, rowY, PANEL_WIDTH - 4, SMALL_BUTTON_WIDTH).build()));

        // 10: Path waypoint count label + Undo and Clear buttons
        rows.add(rowY -> {
            // Undo and Clear are added even at zero waypoints; the fixed 110 px label ends at
            // x+112, clear of Undo at x+116 and Clear at x+164.
            int pathCount = ClientNpcToolState.getPathWaypointCount();
            Button pathLabel = ThemedButton.themedBuilder(
                    Component.m_237113_("Path: " + pathCount + " waypoint(s)"),
                    btn -> {}
            ).bounds(x + 2, rowY, 110, SMALL_BUTTON_WIDTH).build();
            pathLabel.f_93623_ = false;
            m_142416_(pathLabel);

            m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Undo"), btn -> click(NpcToolMenu.ACTION_UNDO_WAYPOINT))
                    .bounds(x + PANEL_WIDTH - 94, rowY, 44, SMALL_BUTTON_WIDTH).build());

            m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Clear"), btn -> click(NpcToolMenu.ACTION_CLEAR_PATH))
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .bounds(x + PANEL_WIDTH - 46, rowY, 44, SMALL_BUTTON_WIDTH).build());
        });

        // 11: Anchor label + Clear button
        rows.add(rowY -> {
            boolean hasAnchor = ClientNpcToolState.hasAnchor();
            // Same width arithmetic as the respawn row: 156 px with a Clear button, 206 px
            // without.
            int lblWidth = hasAnchor ? PANEL_WIDTH - 4 - SMALL_BUTTON_WIDTH * 3 - 2 : PANEL_WIDTH - 4;
            Button anchorLbl = ThemedButton.themedBuilder(
                    Component.m_237113_("Anchor: " + ClientNpcToolState.getAnchorText()),
                    btn -> {}
            ).bounds(x + 2, rowY, lblWidth, SMALL_BUTTON_WIDTH).build();
            anchorLbl.f_93623_ = false;
            m_142416_(anchorLbl);
            if (hasAnchor) {
                m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Clear"), btn -> click(NpcToolMenu.ACTION_CLEAR_ANCHOR))
                        .style(ThemedButton.ButtonStyle.DANGER)
                        .bounds(x + PANEL_WIDTH - 46, rowY, 44, SMALL_BUTTON_WIDTH).build());
            }
        });

        // 12: Edit Attributes button
        rows.add(rowY -> m_142416_(ThemedButton.themedBuilder(
                Component.m_237113_("Edit Attributes"),
                btn -> click(NpcToolMenu.ACTION_OPEN_ATTRIBUTES)
        ).bounds(x + 2, rowY, PANEL_WIDTH - 4, SMALL_BUTTON_WIDTH).build()));

        // Scroll viewport: only paint VISIBLE_ROWS rows starting at rowScroll; the rest are skipped.
        int maxScroll = Math.max(0, ROW_COUNT - VISIBLE_ROWS);
        // Clamps a stored position that is out of range; with 13 rows and 6 visible, maxScroll is
        // 7.
        rowScroll = Math.max(0, Math.min(maxScroll, rowScroll));
        // For example, rowScroll 7 shows list rows 7 to 12 at display rows 0 to 5. The second
        // condition stops at the end of the list.
        for (int i = 0; i < VISIBLE_ROWS && rowScroll + i < ROW_COUNT; i++) {
            rows.get(rowScroll + i).accept(rowY(y, i));
        }
        // Scroll buttons exist only when the list is longer than the viewport; up aligns with the
        // viewport top (y+4) and down with its bottom (y + 4 + 120 - 16 = y+108).
        if (maxScroll > 0) {
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), btn -> onScroll(-1))
                    .bounds(x + PANEL_WIDTH + 2, y + ROW_Y0, SCROLL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH).build();
            // Each flag shows whether a step that way would move: up needs rowScroll above 0, and
            // down needs it below maxScroll.
            up.f_93623_ = rowScroll > 0;
            m_142416_(up);
            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), btn -> onScroll(1))
                    .bounds(x + PANEL_WIDTH + 2, y + ROW_Y0 + VIEWPORT_HEIGHT - SMALL_BUTTON_WIDTH, SCROLL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH).build();
            down.f_93623_ = rowScroll < maxScroll;
            m_142416_(down);
        }
    }

    private void onScroll(int direction) {
        // Clamp against ROW_COUNT, then rebuild so the visible rows and the up/down active flags
        // reflect the new position.
        int maxScroll = Math.max(0, ROW_COUNT - VISIBLE_ROWS);
        // For example, rowScroll 7 with direction +1 stays at 7, but the screen is still rebuilt.
        rowScroll = Math.max(0, Math.min(maxScroll, rowScroll + direction));
        rebuild();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int maxScroll = Math.max(0, ROW_COUNT - VISIBLE_ROWS);
        // With nothing to scroll, the wheel event goes to the superclass handler unchanged.
        if (maxScroll <= 0) return super.m_6050_(mouseX, mouseY, delta);
        // One step per wheel tick; scrolling up (positive delta) moves toward the top.
        onScroll((int) -Math.signum(delta));
        // Consumes the event whenever scrolling is possible; a delta of 0 gives onScroll(0), which
        // only rebuilds.
        return true;
    }

    /** Human-friendly respawn delay (0 -> "Instant"). */
    private static String formatDelay(int ticks) {
        if (ticks <= 0) return "Instant";
        // Integer division drops partial seconds: 1300 ticks gives 65 s, shown as "1m 5s"; 30
        // ticks gives "1s"; 10 ticks gives "0s", although the delay is not instant.
        int totalSeconds = ticks / 20;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return minutes > 0 ? minutes + "m " + seconds + "s" : seconds + "s";
    }

    /** A full-width stepper row: a value label button flanked by a [-] and [+] stepper button. */
    private void buildStepperRow(int x, int rowY, String label, int decId, int incId) {
        // Label at x+2 to x+172 (170 px), "-" at x+174 to x+190, "+" at x+192 to x+208, with 2 px
        // gaps.
        Button valueBtn = ThemedButton.themedBuilder(
                Component.m_237113_(label),
                btn -> {}
        ).bounds(x + 2, rowY, 170, SMALL_BUTTON_WIDTH).build();
        valueBtn.f_93623_ = false;
        m_142416_(valueBtn);
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("-"), btn -> click(decId))
                .bounds(x + PANEL_WIDTH - 36, rowY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH).build());
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("+"), btn -> click(incId))
                .bounds(x + PANEL_WIDTH - 2 - SMALL_BUTTON_WIDTH, rowY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH).build());
    }

    /**
     * Rebuilds only when f_91080_ of m_91087_() holds an NpcToolScreen and does nothing otherwise,
     * so callers need not check whether the screen is open.
     */
    public static void refreshIfOpen() {
        if (Minecraft.m_91087_().f_91080_ instanceof NpcToolScreen screen) {
            screen.rebuild();
        }
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        ticksUntilPoll--;
        // Counts down once per call; at zero or below, a request is sent and the counter resets to
        // 20.
        if (ticksUntilPoll <= 0) {
            requestSync();
            ticksUntilPoll = POLL_INTERVAL_TICKS;
        }
    }

    private void requestSync() {
        // The request carries only the target id read from f_97732_.getTargetId().
        ModNetworking.CHANNEL.sendToServer(new C2SRequestNpcToolPacket(f_97732_.getTargetId()));
    }

    private void click(int buttonId) {
        // Passes the action id with the menu's f_38840_ to f_91072_.m_105208_ and skips silently
        // while f_96541_ is null; labels change only after a later rebuild reads new state.
        if (this.f_96541_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    private static String fmt(double value) {
        // Whole values print without decimals (3.0 gives "3"), and others print one decimal (1.5
        // gives "1.5"); String.format follows the default locale, so the separator may be a comma.
        return value == Math.floor(value) ? Integer.toString((int) value) : String.format("%.1f", value);
    }

    private int guiLeft() { return (this.f_96543_ - this.f_97726_) / 2; }
    private int guiTop()  { return (this.f_96544_ - this.f_97727_) / 2; }
    /**
     * Takes a display position, not a list index: display row 5 gives guiTop + 4 + 100 = guiTop +
     * 104.
     */
    private int rowY(int guiTop, int displayRow) { return guiTop + ROW_Y0 + displayRow * ROW_HEIGHT; }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = guiLeft(), y = guiTop();
        // Opaque fill over the whole 210x296 panel behind the widgets.
        g.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {}

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Widgets are drawn first, and the text below is drawn after them.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        int x = guiLeft(), y = guiTop();
        // The title is centred over the panel (x+105), 12 px above its top.
        GuiText.drawCenteredString(guiGraphics, this.f_96547_,
                ClientNpcToolState.getTargetName() + " Behavior", x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);
        // Scroll position indicator, drawn on the line under the viewport when the list can scroll.
        int maxScroll = Math.max(0, ROW_COUNT - VISIBLE_ROWS);
        if (maxScroll > 0) {
            // For example, rowScroll 0 gives "(1-6/13)" and rowScroll 7 gives "(8-13/13)", drawn
            // at y+128.
            GuiText.drawString(guiGraphics, this.f_96547_,
                    "Scroll for more (" + (rowScroll + 1) + "-" + Math.min(ROW_COUNT, rowScroll + VISIBLE_ROWS) + "/" + ROW_COUNT + ")",
                    x + 2, y + ROW_Y0 + VIEWPORT_HEIGHT + 4, 0x808080, false);
        }
        // Hints for the Click Sets mode. The scroll indicator sits at HINT_Y, so these lines are
        // offset by 10px when scrolling is active so nothing overlaps.
        int scrollOffset = maxScroll > 0 ? 10 : 0;
        // With these constants maxScroll is 7, so the offset is 10: hints land at y+138 and y+148,
        // just above the ranged text at y+158.
        GuiText.drawString(guiGraphics, this.f_96547_, "Close menu, walk there, plain right-click the ground to set", x + 2, y + HINT_Y + scrollOffset, 0xA0A0A0, false);
        GuiText.drawString(guiGraphics, this.f_96547_, "whatever \"Click Sets\" above is currently pointed at.", x + 2, y + HINT_Y + 10 + scrollOffset, 0xA0A0A0, false);
        // The ranged and Inventory labels use fixed offsets from x+24 and do not move with
        // scrollOffset.
        GuiText.drawString(guiGraphics, this.f_96547_,
                "Ranged Item Hotbar - rotates one slot per attack,",
                x + 24, y + RANGED_LABEL_LINE1_Y, 0xA0A0A0, false);
        GuiText.drawString(guiGraphics, this.f_96547_,
                "each on its own cooldown (spell scrolls cast for real):",
                x + 24, y + RANGED_LABEL_LINE2_Y, 0xE0E0E0, false);
        // Drawn at y + 214 - 10 = y+204.
        GuiText.drawString(guiGraphics, this.f_96547_,
                "Inventory", x + 24, y + 214 - 10, 0xA0A0A0, false);
    }

    @Override
    public boolean m_7043_() { return false; }
}
