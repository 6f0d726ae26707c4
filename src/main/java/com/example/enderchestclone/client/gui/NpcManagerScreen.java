/*
 * Shows NPC entries from ClientNpcManagerState as a scrollable list of button rows inside a
 * container screen, with Refresh and scroll buttons. Buttons do no work on the client: each one
 * builds an id from NpcManagerMenu, from an action and the absolute entry index, and click passes
 * it with the menu's f_38840_ through f_91072_. rebuild recreates all widgets from the current
 * entries and listScroll; it runs from m_7856_, after every scroll step and from refreshIfOpen.
 * Row text is drawn separately in m_88315_ over blank buttons, using the same listScroll and row
 * layout.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientNpcManagerState;
import com.example.enderchestclone.menu.NpcManagerMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class NpcManagerScreen extends AbstractContainerScreen<NpcManagerMenu> {

    private static final int PANEL_WIDTH = 260;
    private static final int ROW_HEIGHT = 20;
    /**
     * Six rows of 20 px from LIST_TOP 30 end at 150; the down arrow then spans 150 to 160 inside
     * the 164 px panel.
     */
    private static final int VISIBLE_ROWS = 6;
    private static final int LIST_TOP = 30;
    private static final int PANEL_HEIGHT = 164;
    private static final int CLEAR_BUTTON_WIDTH = 44;

    /**
     * Index of the first entry shown; rebuild and the wheel handler clamp it to 0 through the
     * entry count minus VISIBLE_ROWS.
     */
    private int listScroll = 0;

    private final List<Button> rowButtons = new ArrayList<>();

    public NpcManagerScreen(NpcManagerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = PANEL_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        rebuild();
    }

    private void rebuild() {
        // Calls m_169413_ and empties rowButtons before any widget is added again.
        this.m_169413_();
        rowButtons.clear();

        int x = guiLeft();
        int y = guiTop();

        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Refresh"), btn ->
                click(NpcManagerMenu.buttonIdForRefresh())
        ).style(ThemedButton.ButtonStyle.PRIMARY).bounds(x + 2, y + 2, PANEL_WIDTH - 4, ROW_HEIGHT - 6).build());

        List<ClientNpcManagerState.Entry> entries = ClientNpcManagerState.getEntries();
        // With 10 entries maxScroll is 4; with 6 or fewer it is 0 and no arrows are added.
        int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
        // Pulls the scroll back when the list has shrunk: at scroll 4, a new list of 7 entries
        // gives 1.
        listScroll = Math.min(listScroll, maxScroll);

        int listTop = y + LIST_TOP;
        // With 10 entries at scroll 4 this shows 6 rows; with 3 entries it shows 3.
        int rowsShown = Math.min(VISIBLE_ROWS, entries.size() - listScroll);
        for (int i = 0; i < rowsShown; i++) {
            // The id carries the absolute entry index, already offset by the scroll.
            int entryIndex = listScroll + i;
            ClientNpcManagerState.Entry entry = entries.get(entryIndex);
            int rowY = listTop + i * ROW_HEIGHT;

            // The select button has no label, since m_88315_ draws the row text over it; when a
            // Clear button follows, it narrows from 256 to 210 px.
            Button selectButton = ThemedButton.themedBuilder(Component.m_237113_(""), btn ->
                    click(NpcManagerMenu.buttonIdFor(NpcManagerMenu.ACTION_SELECT, entryIndex))
            ).bounds(x + 2, rowY, PANEL_WIDTH - 4 - (entry.hasRespawn() ? CLEAR_BUTTON_WIDTH + 2 : 0), ROW_HEIGHT - 4).build();
            this.m_142416_(selectButton);
            rowButtons.add(selectButton);

            if (entry.hasRespawn()) {
                Button clearButton = ThemedButton.themedBuilder(Component.m_237113_("Clear"), btn ->
                        click(NpcManagerMenu.buttonIdFor(NpcManagerMenu.ACTION_CLEAR_RESPAWN, entryIndex))
                ).style(ThemedButton.ButtonStyle.DANGER)
                 .bounds(x + PANEL_WIDTH - 2 - CLEAR_BUTTON_WIDTH, rowY, CLEAR_BUTTON_WIDTH, ROW_HEIGHT - 4).build();
                this.m_142416_(clearButton);
                rowButtons.add(clearButton);
            }
        }

        // Arrows exist only when there are more entries than rows.
        if (maxScroll > 0) {
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), btn -> {
                listScroll = Math.max(0, listScroll - 1);
                rebuild();
            }).bounds(x + PANEL_WIDTH - 16, y + LIST_TOP - 12, 12, 10).build();
            // f_93623_ is false on the up arrow at the top and on the down arrow at the bottom.
            up.f_93623_ = listScroll > 0;
            this.m_142416_(up);

            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), btn -> {
                // maxScroll is captured from this rebuild; a new list causes another rebuild,
                // which captures it again.
                listScroll = Math.min(maxScroll, listScroll + 1);
                rebuild();
            }).bounds(x + PANEL_WIDTH - 16, listTop + VISIBLE_ROWS * ROW_HEIGHT, 12, 10).build();
            down.f_93623_ = listScroll < maxScroll;
            this.m_142416_(down);
        }
    }

    /** Rebuilds the open NPC Mob Manager, if any, so its rows follow the list that arrived. */
    public static void refreshIfOpen() {
        // Does nothing unless the current f_91080_ is an NpcManagerScreen.
        if (Minecraft.m_91087_().f_91080_ instanceof NpcManagerScreen screen) {
            screen.rebuild();
        }
    }

    private void click(int buttonId) {
        if (this.f_96541_ != null) {
            // Does nothing when f_96541_ is null; otherwise passes the menu's f_38840_ and the
            // button id to m_105208_.
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        List<ClientNpcManagerState.Entry> entries = ClientNpcManagerState.getEntries();
        int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
        // Moves one row per wheel event: a positive delta scrolls up, so delta 1 at scroll 3 gives
        // 2; the result is clamped to 0 through maxScroll and the event is always reported as
        // handled.
        listScroll = Math.max(0, Math.min(maxScroll, listScroll - (int) Math.signum(delta)));
        rebuild();
        return true;
    }

    private int guiLeft() {
        return (this.f_96543_ - this.f_97726_) / 2;
    }

    private int guiTop() {
        return (this.f_96544_ - this.f_97727_) / 2;
    }

    /**
     * Text that fits is returned unchanged; otherwise characters are added while the prefix plus
     * "..." still fits, measuring the whole prefix each time, so a width too small for even one
     * character yields "...".
     */
    private String fitText(String text, int maxWidthPx) {
        if (this.f_96547_.m_92895_(text) <= maxWidthPx) {
            return text;
        }
        String ellipsis = "...";
        int ellipsisWidth = this.f_96547_.m_92895_(ellipsis);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (this.f_96547_.m_92895_(sb.toString() + text.charAt(i)) + ellipsisWidth > maxWidthPx) {
                break;
            }
            sb.append(text.charAt(i));
        }
        return sb + ellipsis;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = guiLeft();
        int y = guiTop();
        // Paints an opaque dark rectangle over the panel's bounds.
        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // drawn manually in render() instead
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super runs first so the row text is drawn on top of the blank buttons.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        int x = guiLeft();
        int y = guiTop();

        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "NPC Mob Manager", x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);

        List<ClientNpcManagerState.Entry> entries = ClientNpcManagerState.getEntries();
        // With no entries, a two-line hint is drawn in place of the rows and the method returns.
        if (entries.isEmpty()) {
            GuiText.drawString(guiGraphics, this.f_96547_, "No mobs configured by this tool are currently", x + 4, y + LIST_TOP + 4, 0xA0A0A0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "loaded - shift-right-click a mob to configure one.", x + 4, y + LIST_TOP + 4 + this.f_96547_.f_92710_, 0xA0A0A0, false);
            return;
        }

        // Uses the same row count as rebuild so the text lines up with the buttons.
        int rowsShown = Math.min(VISIBLE_ROWS, entries.size() - listScroll);
        for (int i = 0; i < rowsShown; i++) {
            ClientNpcManagerState.Entry entry = entries.get(listScroll + i);
            int rowY = y + LIST_TOP + i * ROW_HEIGHT;

            // Four flag letters, one per property, with "-" when it is off: aggro plus respawn
            // gives "A--R".
            String flags = (entry.aggro() ? "A" : "-")
                    + (entry.fakeMelee() ? "M" : "-")
                    + (entry.rangedAttack() ? "T" : "-")
                    + (entry.hasRespawn() ? "R" : "-");

            String line1 = "[" + flags + "] " + entry.name();
            // 248 px of room leaves a 6 px margin on each side of the row.
            GuiText.drawString(guiGraphics, this.f_96547_, fitText(line1, PANEL_WIDTH - 12), x + 6, rowY + 1, 0xFFFFFF, false);

            String coords = entry.x() + ", " + entry.y() + ", " + entry.z();
            // The coordinates go on a second line one font height below the name.
            GuiText.drawString(guiGraphics, this.f_96547_, coords, x + 6, rowY + 1 + this.f_96547_.f_92710_, 0xA0A0A0, false);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
