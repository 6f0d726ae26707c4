/*
 * Shows and edits a spawner's list of mob egg entries, using a fixed set of five widget rows that
 * are rebound to whichever entries are scrolled into view. Each row's click handler adds the slot
 * to rowScroll at click time, so one set of buttons can act on any stored entry. Entry data is
 * read from ClientMobEggsState. The periodic update method asks the server for a fresh copy every
 * POLL_INTERVAL_TICKS calls and runs refreshRows on every call, which re-syncs visibility, enabled
 * state, Boss labels and name boxes. Row actions go out as menu button ids built by MobEggsMenu,
 * while names go out as their own packet. Text is drawn over the widgets after the super render
 * call.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientMobEggsState;
import com.example.enderchestclone.menu.MobEggsMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SRequestMobEggsPacket;
import com.example.enderchestclone.network.packets.C2SSetMobEntryNamePacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client screen for the Mob Eggs spawner. Each row is one entry; button clicks
 * are sent to the server through {@link MobEggsMenu}. The screen polls the
 * server every POLL_INTERVAL_TICKS ticks to keep the display in sync, skipping
 * any name box that is currently being typed into.
 *
 * The list is a fixed number of rows tall (VISIBLE_ROWS) with up/down scroll
 * buttons, so the panel keeps the same size however many entries exist.
 */
public class MobEggsScreen extends AbstractContainerScreen<MobEggsMenu> {
    /**
     * Vertical pitch shared by every row: rowY(top, row) is top + 20 + row * 18, so the first list
     * row (row 2) sits 56 px below the panel top.
     */
    private static final int ROW_HEIGHT = 18;
    /**
     * Reset value for the poll countdown; a request goes out every 20 update calls.
     */
    private static final int POLL_INTERVAL_TICKS = 20;
    /**
     * Row 0 holds the mode label and Cycle Mode button, and row 1 holds the add button, so list
     * slot i is drawn at row HEADER_ROWS + i.
     */
    private static final int HEADER_ROWS = 2;
    private static final int MAX_ROWS = 12;
    /**
     * Size of every per-row widget array and the number of entries shown at once; scrolling is
     * clamped so that the last page is a full 5 rows when there are at least 5 entries.
     */
    private static final int VISIBLE_ROWS = 5;
    private static final int PANEL_WIDTH = 540;
    // Layout constants: row layout goes left to right, with a gap between the
    // display-only columns and the text/buttons so nothing visually overlaps.
    private static final int TEXT_X = 4;
    /**
     * Pixel budget passed to fitText for the "n. type id" label, so it ends before the up button
     * at UP_X.
     */
    private static final int NAME_MAX_WIDTH = 96;
    /**
     * Worked through the chain, the columns land at 104 (up), 122 (down), 142/172 (weight -/+),
     * 192/232 (duration -/+), 250 (remove), 270 (loot label), 322/340 (clear/apply), 360 (boss),
     * 408 (name box) and 484 (set), and the set button ends at 504.
     */
    private static final int UP_X = TEXT_X + NAME_MAX_WIDTH + 4;
    private static final int DOWN_X = UP_X + 18;
    private static final int WT_DEC_X = DOWN_X + 20;
    /**
     * With the weight buttons at 142..158 and 172, the number is centered at 163, in the gap
     * between them.
     */
    private static final int WT_VALUE_CENTER_X = WT_DEC_X + 21;
    private static final int WT_INC_X = WT_DEC_X + 30;
    private static final int DUR_DEC_X = WT_INC_X + 20;
    /**
     * The duration text is centered at 217, between the minus button ending at 208 and the plus
     * button at 232; its gap is wider than the weight gap because of the "s" suffix.
     */
    private static final int DUR_VALUE_CENTER_X = DUR_DEC_X + 25;
    private static final int DUR_INC_X = DUR_DEC_X + 40;
    private static final int REMOVE_X = DUR_INC_X + 18;
    /**
     * The loot label starts at 270 and has 52 px before the clear button at 322, which is room for
     * "Default" or "Custom".
     */
    private static final int LOOT_LABEL_X = REMOVE_X + 20;
    private static final int LOOT_CLEAR_X = LOOT_LABEL_X + 52;
    private static final int LOOT_APPLY_X = LOOT_CLEAR_X + 18;
    private static final int BOSS_X = LOOT_APPLY_X + 20;
    private static final int BOSS_BUTTON_WIDTH = 44;
    private static final int NAME_BOX_X = BOSS_X + BOSS_BUTTON_WIDTH + 4;
    private static final int NAME_BOX_WIDTH = 72;
    private static final int NAME_SET_X = NAME_BOX_X + NAME_BOX_WIDTH + 4;
    private static final int NAME_SET_WIDTH = 20;
    private static final int SMALL_BUTTON_WIDTH = 16;
    private static final int SCROLL_BUTTON_WIDTH = 12;
    /**
     * The scroll column starts at 526 (540 - 12 - 2), to the right of the last row control, which
     * ends at 504.
     */
    private static final int SCROLL_X = PANEL_WIDTH - SCROLL_BUTTON_WIDTH - 2;

    /**
     * Starts at 0, so the first update call after opening sends a request straight away, on top of
     * the one sent at the end of m_7856_.
     */
    private int ticksUntilPoll = 0;
    /**
     * Index of the entry shown in slot 0. onScroll and refreshRows both clamp it to 0..max(0, size
     * - VISIBLE_ROWS).
     */
    private int rowScroll = 0;

    /**
     * These arrays are indexed by screen slot, not by entry index; the entry a slot targets is
     * always rowScroll + slot.
     */
    private final Button[] upButtons = new Button[VISIBLE_ROWS];
    private final Button[] downButtons = new Button[VISIBLE_ROWS];
    private final Button[] removeButtons = new Button[VISIBLE_ROWS];
    private final Button[] weightDecButtons = new Button[VISIBLE_ROWS];
    private final Button[] weightIncButtons = new Button[VISIBLE_ROWS];
    private final Button[] durationDecButtons = new Button[VISIBLE_ROWS];
    private final Button[] durationIncButtons = new Button[VISIBLE_ROWS];
    private final Button[] lootApplyButtons = new Button[VISIBLE_ROWS];
    private final Button[] lootClearButtons = new Button[VISIBLE_ROWS];
    private final Button[] bossButtons = new Button[VISIBLE_ROWS];
    private final EditBox[] nameBoxes = new EditBox[VISIBLE_ROWS];
    private final Button[] nameSetButtons = new Button[VISIBLE_ROWS];
    // Which entry each row's name box was last loaded from (index shifts as
    // entries are removed/reordered) — remember it so we don't clobber in-
    // progress typing when only polling changed.
    private final String[] nameBoxLastEntryId = new String[VISIBLE_ROWS];

    private Button scrollUpButton;
    private Button scrollDownButton;

    public MobEggsScreen(MobEggsMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The width set here and the height set below are what guiLeft and guiTop center on; the
        // height works out to 20 + 7 * 18 + 56 = 202 px.
        f_97726_ = PANEL_WIDTH;
        // Total rows drawn = HEADER_ROWS (mode + add) + VISIBLE_ROWS (list) +
        // 4 info lines, plus some padding. Constant size regardless of how
        // many entries actually exist — the list scrolls instead of growing.
        f_97727_ = 20 + (HEADER_ROWS + VISIBLE_ROWS) * ROW_HEIGHT + 56;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The panel origin is computed once here, and every widget below is placed at an absolute
        // offset from it.
        int x = guiLeft();
        int y = guiTop();

        // Mode toggle sits at the right end of the top row.
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Cycle Mode"),
                btn -> click(MobEggsMenu.buttonIdForCycleMode()))
                .bounds(x + PANEL_WIDTH - 80, rowY(y, 0), 76, SMALL_BUTTON_WIDTH)
                .build());

        // Add-from-hand button on its own full-width row.
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("+ Add Egg (Offhand)"),
                btn -> click(MobEggsMenu.buttonIdForAddHeldEgg()))
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + TEXT_X, rowY(y, 1), PANEL_WIDTH - TEXT_X * 2, SMALL_BUTTON_WIDTH)
                .build());

        // One row per visible entry — covers whichever entry is currently
        // scrolled into view, so clicks always target the right stored index.
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            // For example, slot 0 gets rowY(y, 2) = y + 56 and slot 4 gets y + 128.
            int rowY = rowY(y, HEADER_ROWS + i);
            // Captured per slot because the lambdas read rowScroll when clicked, not when built:
            // with rowScroll 3, slot 1 acts on entry 4.
            final int slot = i;

            upButtons[i] = ThemedButton.themedBuilder(Component.m_237113_("^"),
                    btn -> click(MobEggsMenu.buttonIdFor(MobEggsMenu.ACTION_MOVE_UP, rowScroll + slot)))
                    .bounds(x + UP_X, rowY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                    .build();
            m_142416_(upButtons[i]);

            downButtons[i] = ThemedButton.themedBuilder(Component.m_237113_("v"),
                    btn -> click(MobEggsMenu.buttonIdFor(MobEggsMenu.ACTION_MOVE_DOWN, rowScroll + slot)))
                    .bounds(x + DOWN_X, rowY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                    .build();
            m_142416_(downButtons[i]);

            weightDecButtons[i] = ThemedButton.themedBuilder(Component.m_237113_("-"),
                    btn -> click(MobEggsMenu.buttonIdFor(MobEggsMenu.ACTION_WEIGHT_DEC, rowScroll + slot)))
                    .bounds(x + WT_DEC_X, rowY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                    .build();
            m_142416_(weightDecButtons[i]);

            weightIncButtons[i] = ThemedButton.themedBuilder(Component.m_237113_("+"),
                    btn -> click(MobEggsMenu.buttonIdFor(MobEggsMenu.ACTION_WEIGHT_INC, rowScroll + slot)))
                    .bounds(x + WT_INC_X, rowY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                    .build();
            m_142416_(weightIncButtons[i]);

            durationDecButtons[i] = ThemedButton.themedBuilder(Component.m_237113_("-"),
                    btn -> click(MobEggsMenu.buttonIdFor(MobEggsMenu.ACTION_DURATION_DEC, rowScroll + slot)))
                    .bounds(x + DUR_DEC_X, rowY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                    .build();
            m_142416_(durationDecButtons[i]);

            durationIncButtons[i] = ThemedButton.themedBuilder(Component.m_237113_("+"),
                    btn -> click(MobEggsMenu.buttonIdFor(MobEggsMenu.ACTION_DURATION_INC, rowScroll + slot)))
                    .bounds(x + DUR_INC_X, rowY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                    .build();
            m_142416_(durationIncButtons[i]);

            removeButtons[i] = ThemedButton.themedBuilder(Component.m_237113_("X"),
                    btn -> click(MobEggsMenu.buttonIdFor(MobEggsMenu.ACTION_REMOVE, rowScroll + slot)))
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .bounds(x + REMOVE_X, rowY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                    .build();
            m_142416_(removeButtons[i]);

            lootClearButtons[i] = ThemedButton.themedBuilder(Component.m_237113_("C"),
                    btn -> click(MobEggsMenu.buttonIdFor(MobEggsMenu.ACTION_CLEAR_LOOT_PAPER, rowScroll + slot)))
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .bounds(x + LOOT_CLEAR_X, rowY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                    .build();
            m_142416_(lootClearButtons[i]);

            lootApplyButtons[i] = ThemedButton.themedBuilder(Component.m_237113_("A"),
                    btn -> click(MobEggsMenu.buttonIdFor(MobEggsMenu.ACTION_APPLY_LOOT_PAPER, rowScroll + slot)))
                    .style(ThemedButton.ButtonStyle.PRIMARY)
                    .bounds(x + LOOT_APPLY_X, rowY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                    .build();
            m_142416_(lootApplyButtons[i]);

            // The initial label is only a placeholder; refreshRows rewrites it from each entry's
            // boss flag.
            bossButtons[i] = ThemedButton.themedBuilder(Component.m_237113_("Boss:OFF"),
                    btn -> click(MobEggsMenu.buttonIdFor(MobEggsMenu.ACTION_TOGGLE_BOSS, rowScroll + slot)))
                    .bounds(x + BOSS_X, rowY, BOSS_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                    .build();
            m_142416_(bossButtons[i]);

            nameBoxes[i] = new EditBox(f_96547_, x + NAME_BOX_X, rowY, NAME_BOX_WIDTH, SMALL_BUTTON_WIDTH,
                    Component.m_237113_("Name"));
            nameBoxes[i].m_94199_(32);
            nameBoxes[i].m_257771_(Component.m_237113_("Name"));
            m_142416_(nameBoxes[i]);

            // Reads the same slot's box when pressed, so whatever text is in the box at that
            // moment is what gets sent.
            nameSetButtons[i] = ThemedButton.themedBuilder(Component.m_237113_("S"),
                    btn -> onSetNamePressed(rowScroll + slot, nameBoxes[slot]))
                    .style(ThemedButton.ButtonStyle.PRIMARY)
                    .bounds(x + NAME_SET_X, rowY, NAME_SET_WIDTH, SMALL_BUTTON_WIDTH)
                    .build();
            m_142416_(nameSetButtons[i]);
        }

        // Scroll buttons sit in a fixed column at the list's right edge.
        scrollUpButton = ThemedButton.themedBuilder(Component.m_237113_("^"),
                btn -> onScroll(-1))
                .bounds(x + SCROLL_X, rowY(y, HEADER_ROWS), SCROLL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                .build();
        m_142416_(scrollUpButton);

        scrollDownButton = ThemedButton.themedBuilder(Component.m_237113_("v"),
                btn -> onScroll(1))
                .bounds(x + SCROLL_X, rowY(y, HEADER_ROWS + VISIBLE_ROWS - 1), SCROLL_BUTTON_WIDTH, SMALL_BUTTON_WIDTH)
                .build();
        m_142416_(scrollDownButton);

        // Binds the rows to whatever the client mirror already holds before the server reply
        // arrives; the update loop refreshes again once the data changes.
        refreshRows();
        requestConfig();
    }

    /**
     * The direction is added, then the result is clamped. With 8 entries, maxScroll is 3, so
     * scrolling down from 3 stays at 3; with 5 or fewer entries, rowScroll is pinned at 0.
     */
    private void onScroll(int direction) {
        List<ClientMobEggsState.Entry> entries = ClientMobEggsState.getEntries();
        int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
        rowScroll = Math.max(0, Math.min(maxScroll, rowScroll + direction));
        refreshRows();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling anywhere over the panel moves the list, not just over the
        // scroll buttons — wheel up (delta > 0) moves back toward earlier
        // entries, wheel down advances to later ones.
        List<ClientMobEggsState.Entry> entries = ClientMobEggsState.getEntries();
        int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
        // When all entries fit, the wheel event is passed to the superclass instead of being
        // consumed.
        if (maxScroll <= 0) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        // signum makes any wheel delta move exactly one row; a zero delta gives direction 0, which
        // only re-runs refreshRows.
        onScroll((int) -Math.signum(delta));
        return true;
    }

    /** Syncs button visibility/enabled state, the visible slice of entries,
     *  the Boss toggle's label, and each row's name box contents against the
     *  client mirror (minus whichever box is currently focused, so in-progress
     *  typing isn't clobbered by a poll tick). */
    private void refreshRows() {
        List<ClientMobEggsState.Entry> entries = ClientMobEggsState.getEntries();
        int count = entries.size();
        int maxScroll = Math.max(0, count - VISIBLE_ROWS);
        // Clamped again here because the entry list can shrink between polls: with rowScroll 4 and
        // a list that drops to 6 entries, maxScroll becomes 1 and rowScroll snaps to 1.
        rowScroll = Math.max(0, Math.min(maxScroll, rowScroll));

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int entryIndex = rowScroll + i;
            boolean visible = entryIndex < count;

            upButtons[i].f_93624_ = visible;
            // Up is disabled for the first entry and down for the last, so a move past either end
            // is never sent from here.
            upButtons[i].f_93623_ = visible && entryIndex > 0;
            downButtons[i].f_93624_ = visible;
            downButtons[i].f_93623_ = visible && entryIndex < count - 1;
            weightDecButtons[i].f_93624_ = visible;
            weightDecButtons[i].f_93623_ = visible;
            weightIncButtons[i].f_93624_ = visible;
            weightIncButtons[i].f_93623_ = visible;
            durationDecButtons[i].f_93624_ = visible;
            durationDecButtons[i].f_93623_ = visible;
            durationIncButtons[i].f_93624_ = visible;
            durationIncButtons[i].f_93623_ = visible;
            removeButtons[i].f_93624_ = visible;
            removeButtons[i].f_93623_ = visible;
            lootClearButtons[i].f_93624_ = visible;
            lootClearButtons[i].f_93623_ = visible;
            lootApplyButtons[i].f_93624_ = visible;
            lootApplyButtons[i].f_93623_ = visible;
            bossButtons[i].f_93624_ = visible;
            bossButtons[i].f_93623_ = visible;
            nameBoxes[i].f_93624_ = visible;
            // The box becomes editable only while its slot shows an entry, so hidden boxes cannot
            // hold typed text.
            nameBoxes[i].m_94186_(visible);
            nameSetButtons[i].f_93624_ = visible;
            nameSetButtons[i].f_93623_ = visible;

            if (visible) {
                bossButtons[i].m_93666_(Component.m_237113_(entries.get(entryIndex).boss() ? "Boss:ON" : "Boss:OFF"));
                // Key the name box's sync to the entry actually shown in this
                // slot (index + type + name) rather than just the slot index, so it
                // reloads when a different entry scrolls into this row.
                String entryKey = entryIndex + ":" + entries.get(entryIndex).entityTypeId() + ":"
                        + entries.get(entryIndex).customName();
                // The box reloads only when the index:type:name key changes.
                if (!nameBoxes[i].m_93696_() && !entryKey.equals(nameBoxLastEntryId[i])) {
                    // Typed text that was never sent stays in an unfocused box until the key
                    // changes, for example when the name is set on the server or a different entry
                    // scrolls in.
                    nameBoxes[i].m_94144_(entries.get(entryIndex).customName());
                    nameBoxLastEntryId[i] = entryKey;
                }
            }
        }

        // Both scroll arrows are hidden when everything fits, and each is disabled at its end of
        // the range.
        scrollUpButton.f_93624_ = maxScroll > 0;
        scrollUpButton.f_93623_ = rowScroll > 0;
        scrollDownButton.f_93624_ = maxScroll > 0;
        scrollDownButton.f_93623_ = rowScroll < maxScroll;
    }

    @Override
    protected void m_181908_() {
        // Polls the server every POLL_INTERVAL_TICKS calls, but refreshes rows on every call so
        // scroll clamping and focus changes show without waiting for a poll.
        super.m_181908_();
        ticksUntilPoll--;
        if (ticksUntilPoll <= 0) {
            requestConfig();
            ticksUntilPoll = POLL_INTERVAL_TICKS;
        }
        refreshRows();
    }

    private void onSetNamePressed(int entryIndex, EditBox nameBox) {
        // With no position, nothing is sent and the typed text is left in the box.
        BlockPos pos = f_97732_.getPos();
        if (pos == null) {
            return;
        }
        // The name is trimmed before sending, so "  Bob " goes out as "Bob"; an all-space name
        // goes out as an empty string.
        ModNetworking.CHANNEL.sendToServer(new C2SSetMobEntryNamePacket(pos, entryIndex, nameBox.m_94155_().trim()));
    }

    private void requestConfig() {
        BlockPos pos = f_97732_.getPos();
        if (pos != null) {
            ModNetworking.CHANNEL.sendToServer(new C2SRequestMobEggsPacket(pos));
        }
    }

    /**
     * Forwards an id from MobEggsMenu, which combines action and entry index, together with
     * f_97732_.f_38840_; nothing is sent while f_96541_ is null.
     */
    private void click(int buttonId) {
        if (f_96541_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, buttonId);
        }
    }

    private int guiLeft() {
        // Centers the panel: a width of 854 minus 540 leaves 314, which gives a left edge of 157.
        return (f_96543_ - f_97726_) / 2;
    }

    private int guiTop() {
        return (f_96544_ - f_97727_) / 2;
    }

    private int rowY(int guiTop, int row) {
        return guiTop + 20 + row * ROW_HEIGHT;
    }

    /**
     * Truncate text so it fits in maxWidthPx pixels, appending "..." if cut —
     * keeps long mod entity ids/names from drawing over whatever column is
     * adjacent to them.
     */
    private String fitText(String text, int maxWidthPx) {
        // Returns the text unchanged when it fits; otherwise it keeps adding characters while
        // prefix plus "..." still fits, stopping at the first character that would overflow.
        if (f_96547_.m_92895_(text) <= maxWidthPx) {
            return text;
        }
        String ellipsis = "...";
        int ellipsisWidth = f_96547_.m_92895_(ellipsis);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (f_96547_.m_92895_(sb.toString() + text.charAt(i)) + ellipsisWidth > maxWidthPx) {
                break;
            }
            sb.append(text.charAt(i));
        }
        // If not even one character fits next to the ellipsis, the result is "..." on its own.
        return sb + ellipsis;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = guiLeft();
        int y = guiTop();
        // Fills the whole panel rectangle with one solid colour, behind every widget and label.
        guiGraphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF23262B);
    }

    /**
     * Left empty; all labels are drawn in m_88315_ instead.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The text drawn below comes after this call, so it lands on top of the panel fill.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        int x = guiLeft();
        int y = guiTop();

        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Mob Eggs", x + f_97726_ / 2, y - 12, 0xFFFFFF);

        // Mode label in the mode row.
        int mode = ClientMobEggsState.getMobSpawnMode();
        // Only value 1 shows the random label; every other value is labelled sequential.
        String modeText = mode == 1 ? "Mode: Random (weighted %)" : "Mode: Sequential (timed cycle)";
        GuiText.drawString(guiGraphics, this.f_96547_, modeText, x + TEXT_X, rowY(y, 0) + 4, 0xE0E0E0, false);

        List<ClientMobEggsState.Entry> entries = ClientMobEggsState.getEntries();

        if (entries.isEmpty()) {
            GuiText.drawString(guiGraphics, this.f_96547_, "No mob eggs added yet - hold a spawn egg in your", x + TEXT_X,
                    rowY(y, HEADER_ROWS) + 4, 0xA0A0A0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "OFFHAND and press the button above, or just right-click",
                    x + TEXT_X, rowY(y, HEADER_ROWS) + 4 + f_96547_.f_92710_, 0xA0A0A0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "the spawner directly with an egg in either hand.", x + TEXT_X,
                    rowY(y, HEADER_ROWS) + 4 + f_96547_.f_92710_ * 2, 0xA0A0A0, false);
        }

        // For example, 7 entries with rowScroll 2 gives min(5, 5) = 5 rows; 3 entries gives 3
        // rows. It never goes below 0, even if rowScroll is briefly stale.
        int visibleCount = Math.min(VISIBLE_ROWS, Math.max(0, entries.size() - rowScroll));
        for (int i = 0; i < visibleCount; i++) {
            int entryIndex = rowScroll + i;
            ClientMobEggsState.Entry entry = entries.get(entryIndex);
            int textY = rowY(y, HEADER_ROWS + i) + 4;

            // The active entry is highlighted only in mode 0, since random mode has no current
            // entry in a cycle.
            boolean isActive = ClientMobEggsState.getActiveMobIndex() == entryIndex && mode == 0;
            int nameColor = isActive ? 0x55FF55 : 0xE0E0E0;
            // Entries are numbered from 1 for display: entry index 0 shows as "1. <type id>", then
            // fitText trims it to 96 px.
            GuiText.drawString(guiGraphics, this.f_96547_, fitText((entryIndex + 1) + ". " + entry.entityTypeId(), NAME_MAX_WIDTH),
                    x + TEXT_X, textY, nameColor, false);

            GuiText.drawCenteredString(guiGraphics, this.f_96547_, Integer.toString(entry.weight()), x + WT_VALUE_CENTER_X,
                    textY, 0xFFFFFF);
            // Integer division floors the value, so 30 ticks shows "1s" and 10 ticks shows "0s".
            GuiText.drawCenteredString(guiGraphics, this.f_96547_, (entry.durationTicks() / 20) + "s",
                    x + DUR_VALUE_CENTER_X, textY, 0xFFFFFF);

            String lootLabel = entry.hasLootTable() ? "Custom" : "Default";
            GuiText.drawString(guiGraphics, this.f_96547_, lootLabel, x + LOOT_LABEL_X, textY,
                    entry.hasLootTable() ? 0x55FF55 : 0xA0A0A0, false);
        }

        // Scroll hint + key/status lines below the list.
        int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
        // The info block starts 2 px below the slot after the last list row, rowY(y, 7).
        int infoY = rowY(y, HEADER_ROWS + VISIBLE_ROWS) + 2;
        if (maxScroll > 0) {
            // For example, 8 entries with rowScroll 3 shows "Scroll for more (4-8/8)".
            GuiText.drawString(guiGraphics, this.f_96547_, "Scroll for more (" + (rowScroll + 1) + "-"
                    + Math.min(entries.size(), rowScroll + VISIBLE_ROWS) + "/" + entries.size() + ")", x + TEXT_X, infoY, 0x808080, false);
        }
        // The key lines keep the same position whether or not the scroll hint is drawn.
        infoY += 10;
        GuiText.drawString(guiGraphics, this.f_96547_, "Weight = Random mode pick chance. Timer = Sequential", x + TEXT_X, infoY, 0xA0A0A0, false);
        GuiText.drawString(guiGraphics, this.f_96547_, "mode's active duration before switching to the next egg.", x + TEXT_X, infoY + f_96547_.f_92710_, 0xA0A0A0, false);
        GuiText.drawString(guiGraphics, this.f_96547_, "Loot: hold a Loot Table Paper in your OFFHAND and press A", x + TEXT_X, infoY + f_96547_.f_92710_ * 2, 0xA0A0A0, false);
        GuiText.drawString(guiGraphics, this.f_96547_, "to apply it to that row, or C to clear it back to default.", x + TEXT_X, infoY + f_96547_.f_92710_ * 3, 0xA0A0A0, false);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
