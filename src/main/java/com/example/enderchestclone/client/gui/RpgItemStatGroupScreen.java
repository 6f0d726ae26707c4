/*
 * Separate screen that lists an RpgItemMenu's stats in a scrolling column, with a colored label, a
 * value and "-"/"+" buttons on each row. The constructor fixes the visible row count, viewport
 * height and scroll limit from the entry count. m_7856_ creates every button pair at y 0 and then
 * lets repositionScrollWidgets place and hide them by row and scrollOffset, which the scroll
 * handler changes. Each frame, values are read from menu.getStat, and the buttons send ids from
 * RpgItemMenu through f_96541_.f_91072_.m_105208_ with the menu's f_38840_. Back hands parent to
 * f_96541_.m_91152_.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.menu.RpgItemMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class RpgItemStatGroupScreen extends Screen {
    private static final int ROW_HEIGHT = 18;
    private static final int PANEL_WIDTH = 260;
    private static final int STEP_BUTTON_WIDTH = 14;
    private static final int VALUE_WIDTH = 40;
    private static final int SIDE_MARGIN = 8;
    private static final int BACK_ROW_HEIGHT = 22;
    private static final int MAX_VISIBLE_ROWS = 12;

    private final Screen parent;
    private final RpgItemMenu menu;
    private final Entry[] entries;

    private final int visibleRows;
    private final int viewportHeight;
    private final int maxScroll;

    /**
     * statIndex selects both the value read from the menu and the ids the row's buttons send. When
     * percent is true, "%" is appended to the shown value.
     */
    public record Entry(String label, int statIndex, boolean percent) {}

    // Element prefixes get a matching color; everything else stays white.
    private static int colorForLabel(String label) {
        if (label.startsWith("Fire")) return 0xFF5555;
        if (label.startsWith("Ice")) return 0x55FFFF;
        if (label.startsWith("Lightning")) return 0xFFFF55;
        if (label.startsWith("Holy")) return 0xFFD700;
        if (label.startsWith("Ender")) return 0xC13CE0;
        if (label.startsWith("Blood")) return 0xAA0000;
        if (label.startsWith("Evocation")) return 0xB380FF;
        if (label.startsWith("Nature")) return 0x55FF55;
        if (label.startsWith("Eldritch")) return 0x2E8B8B;
        return 0xFFFFFF;
    }

    // Tracks which stat row each [-]/[+] button belongs to, so scrolling
    // can reposition them by row index.
    private record ScrollEntry(AbstractWidget widget, int row) {
    }

    /**
     * A pixel offset into the list, kept within 0..maxScroll.
     */
    private int scrollOffset = 0;
    private final List<ScrollEntry> scrollWidgets = new ArrayList<>();

    public RpgItemStatGroupScreen(Screen parent, RpgItemMenu menu, String title, Entry[] entries) {
        super(Component.m_237113_(title));
        this.parent = parent;
        this.menu = menu;
        this.entries = entries;

        // For example, 20 entries give 12 visible rows, a 216px viewport and maxScroll = 360 - 216
        // = 144. Zero entries still give one row and an 18px viewport, with maxScroll 0.
        this.visibleRows = Math.min(MAX_VISIBLE_ROWS, Math.max(1, entries.length));
        this.viewportHeight = visibleRows * ROW_HEIGHT;
        this.maxScroll = Math.max(0, entries.length * ROW_HEIGHT - viewportHeight);
    }

    private int panelHeight() {
        // The back row, then the viewport, then 10px of bottom padding.
        return BACK_ROW_HEIGHT + viewportHeight + 10;
    }

    private int guiLeft() {
        return (this.f_96543_ - PANEL_WIDTH) / 2;
    }

    private int guiTop() {
        return (this.f_96544_ - panelHeight()) / 2;
    }

    private int viewportTop() {
        return guiTop() + BACK_ROW_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        // Clearing ensures the list holds only the buttons created in this call.
        scrollWidgets.clear();

        int guiLeft = guiLeft();
        int guiTop = guiTop();

        Button back = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> this.f_96541_.m_91152_(parent))
                .bounds(guiLeft, guiTop, 50, 14).build();
        m_142416_(back);

        // Buttons are created at y = 0; repositionScrollWidgets places them
        // by row and scroll offset.
        int decLeft = guiLeft + PANEL_WIDTH - SIDE_MARGIN - STEP_BUTTON_WIDTH * 2 - VALUE_WIDTH;
        int plusLeft = guiLeft + PANEL_WIDTH - SIDE_MARGIN - STEP_BUTTON_WIDTH;

        for (int i = 0; i < entries.length; i++) {
            Entry entry = entries[i];
            // Copied to a local so each button's lambda keeps its own row's stat index.
            int statIndex = entry.statIndex();

            Button dec = ThemedButton.themedBuilder(Component.m_237113_("-"),
                            btn -> click(RpgItemMenu.buttonIdForStatDec(statIndex)))
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .bounds(decLeft, 0, STEP_BUTTON_WIDTH, ROW_HEIGHT - 2).build();
            Button inc = ThemedButton.themedBuilder(Component.m_237113_("+"),
                            btn -> click(RpgItemMenu.buttonIdForStatInc(statIndex)))
                    .style(ThemedButton.ButtonStyle.PRIMARY)
                    .bounds(plusLeft, 0, STEP_BUTTON_WIDTH, ROW_HEIGHT - 2).build();
            m_142416_(dec);
            m_142416_(inc);
            scrollWidgets.add(new ScrollEntry(dec, i));
            scrollWidgets.add(new ScrollEntry(inc, i));
        }

        repositionScrollWidgets();
    }

    private void repositionScrollWidgets() {
        int viewportTop = viewportTop();
        int viewportBottom = viewportTop + viewportHeight;
        for (ScrollEntry entry : scrollWidgets) {
            // For example, row 13 with scrollOffset 144 lands at viewportTop + 234 - 144 =
            // viewportTop + 90.
            int y = viewportTop + entry.row() * ROW_HEIGHT - scrollOffset;
            entry.widget().m_253211_(y);
            // Buttons outside the viewport are hidden and disabled
            boolean visible = y >= viewportTop && y + entry.widget().m_93694_() <= viewportBottom;
            entry.widget().f_93624_ = visible;
            entry.widget().f_93623_ = visible;
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // When all rows fit, the event goes to the superclass and the offset never moves.
        if (maxScroll <= 0) return super.m_6050_(mouseX, mouseY, delta);
        // Each wheel unit moves one 18px row. A positive delta lowers the offset, moving toward
        // the top. From 36, a delta of 1 gives 18, and the clamp stops at 0 and maxScroll.
        scrollOffset = Mth.m_14045_(scrollOffset - (int) Math.round(delta * ROW_HEIGHT), 0, maxScroll);
        repositionScrollWidgets();
        return true;
    }

    private void click(int buttonId) {
        // Clicks are dropped rather than failing when f_96541_ is unset.
        if (this.f_96541_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.menu.f_38840_, buttonId);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int guiLeft = guiLeft();
        int guiTop = guiTop();
        int panelHeight = panelHeight();

        guiGraphics.m_280509_(guiLeft, guiTop - BACK_ROW_HEIGHT + BACK_ROW_HEIGHT - 14, guiLeft + PANEL_WIDTH,
                guiTop + panelHeight, -14473685);
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, this.f_96539_, this.f_96543_ / 2, guiTop - 12, 0xFFFFFF);

        // Widgets are drawn after the panel fill so they sit on it, and row text is drawn
        // afterwards on top.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        int viewportTop = viewportTop();
        int viewportBottom = viewportTop + viewportHeight;
        int valueLeft = guiLeft + PANEL_WIDTH - SIDE_MARGIN - STEP_BUTTON_WIDTH * 2 - VALUE_WIDTH;

        for (int i = 0; i < entries.length; i++) {
            int rowY = viewportTop + i * ROW_HEIGHT - scrollOffset;
            // Rows only partly inside the viewport are skipped, matching the buttons that
            // repositionScrollWidgets hides.
            if (rowY < viewportTop || rowY + ROW_HEIGHT > viewportBottom) continue;
            Entry entry = entries[i];
            int labelColor = colorForLabel(entry.label());
            GuiText.drawString(guiGraphics, this.f_96547_, entry.label(), guiLeft + SIDE_MARGIN, rowY + 4, labelColor, false);
            int value = menu.getStat(entry.statIndex());
            String suffix = entry.percent() ? "%" : "";
            // Positive values get a "+", while zero and negative values print as is. For example,
            // 5 with percent gives "+5%", and -3 gives "-3".
            String valueText = (value > 0 ? "+" + value : Integer.toString(value)) + suffix;
            // The center is valueLeft + 14 + 20, the middle of the 40px column between the two
            // buttons.
            GuiText.drawCenteredString(guiGraphics, this.f_96547_, valueText,
                    valueLeft + STEP_BUTTON_WIDTH + VALUE_WIDTH / 2, rowY + 4, labelColor);
        }

        renderScrollbar(guiGraphics, viewportTop, viewportBottom);
    }

    private void renderScrollbar(GuiGraphics guiGraphics, int viewportTop, int viewportBottom) {
        // No scrollbar is drawn when all rows fit.
        if (maxScroll <= 0) return;
        int trackLeft = guiLeft() + PANEL_WIDTH - 6;
        guiGraphics.m_280509_(trackLeft, viewportTop, trackLeft + 3, viewportBottom, -15395046);
        int contentHeight = entries.length * ROW_HEIGHT;
        // For example, 20 entries: 216 * 216 / 360 = 129px, with a 10px minimum for long lists.
        int knobHeight = Math.max(10, viewportHeight * viewportHeight / contentHeight);
        int knobTravel = viewportHeight - knobHeight;
        // The knob moves in proportion to the offset. At scrollOffset 144 of 144 its bottom meets
        // viewportBottom.
        int knobY = viewportTop + (maxScroll == 0 ? 0 : knobTravel * scrollOffset / maxScroll);
        guiGraphics.m_280509_(trackLeft, knobY, trackLeft + 3, knobY + knobHeight, -2315746);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
