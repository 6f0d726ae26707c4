/*
 * Lists the kill zones held in ClientKillZoneManagerState, six rows at a time, and turns clicks
 * into numeric button ids sent for the open KillZoneManagerMenu. rebuild() recreates every widget
 * from the current entries and scroll offset; it runs on init, on each arrow click or wheel step,
 * and through refreshIfOpen() when a new list arrives. Row buttons carry empty messages; render()
 * draws their labels afterwards with the same scroll offset, so both passes must agree on which
 * entries are visible.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientKillZoneManagerState;
import com.example.enderchestclone.menu.KillZoneManagerMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class KillZoneManagerScreen extends AbstractContainerScreen<KillZoneManagerMenu> {
  private static final int PANEL_WIDTH = 220;
  private static final int ROW_HEIGHT = 20;
  private static final int VISIBLE_ROWS = 6;
  private static final int LIST_TOP = 30; // top of the list widget (just below the Refresh button)
  private static final int PANEL_HEIGHT = 164;

  /**
   * Index of the first entry shown; rebuild() clamps it whenever the list shrinks.
   */
  private int listScroll = 0;

  private final List<Button> rowButtons = new ArrayList<>();

  public KillZoneManagerScreen(KillZoneManagerMenu menu, Inventory playerInventory, Component title) {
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
    // Called again on every refresh and scroll, so widgets are cleared first and the buttons below
    // do not pile up.
    m_169413_();
    rowButtons.clear();
    int x = guiLeft();
    int y = guiTop();

    // Top row: Refresh.
    m_142416_(
        ThemedButton.themedBuilder(
                Component.m_237113_("Refresh"),
                btn -> click(KillZoneManagerMenu.buttonIdForRefresh()))
            .style(ThemedButton.ButtonStyle.PRIMARY)
            .bounds(x + 2, y + 2, PANEL_WIDTH - 4, 14)
            .build());

    List<ClientKillZoneManagerState.Entry> entries = ClientKillZoneManagerState.getEntries();
    // With 10 entries and 6 visible rows the highest offset is 4; with 6 or fewer it is 0.
    int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
    // If the list shrank from 10 to 7 entries while the offset was 4, it drops to 1.
    listScroll = Math.min(listScroll, maxScroll);

    int listTop = y + LIST_TOP;
    // With 3 entries and offset 0, only 3 rows are built.
    int rowsShown = Math.min(VISIBLE_ROWS, entries.size() - listScroll);
    for (int i = 0; i < rowsShown; i++) {
      // The index is into the full entry list, not the visible row, and is captured per iteration
      // so each button selects its own entry.
      int entryIndex = listScroll + i;
      int rowY = listTop + i * ROW_HEIGHT;
      Button rowBtn = ThemedButton.themedBuilder(
              Component.m_237113_(""),
              btn -> click(KillZoneManagerMenu.buttonIdForSelect(entryIndex)))
          .bounds(x + 2, rowY, PANEL_WIDTH - 4, ROW_HEIGHT - 4)
          .build();
      m_142416_(rowBtn);
      rowButtons.add(rowBtn);
    }

    // Scroll arrows.
    if (maxScroll > 0) {
      Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), btn -> {
            // The handler rebuilds the whole screen, replacing this button as well.
            listScroll = Math.max(0, listScroll - 1);
            rebuild();
          })
          .bounds(x + PANEL_WIDTH - 16, listTop - 12, 12, 10)
          .build();
      // The flag is false at offset 0, where scrolling up is not possible.
      up.f_93623_ = listScroll > 0;
      m_142416_(up);

      Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), btn -> {
            listScroll = Math.min(maxScroll, listScroll + 1);
            rebuild();
          })
          .bounds(x + PANEL_WIDTH - 16, listTop + ROW_HEIGHT * VISIBLE_ROWS - 4, 12, 10)
          .build();
      // False once the offset reaches maxScroll.
      down.f_93623_ = listScroll < maxScroll;
      m_142416_(down);
    }
  }

  /** Rebuilds the open Kill Zone Manager, if any, so its rows follow the list that arrived. */
  public static void refreshIfOpen() {
    // Only acts when this screen type is the one currently shown; otherwise the new list is simply
    // read on the next init.
    if (Minecraft.m_91087_().f_91080_ instanceof KillZoneManagerScreen screen) screen.rebuild();
  }

  private void click(int buttonId) {
    if (this.f_96541_ == null) return;
    // The id comes from KillZoneManagerMenu's static helpers and is sent along with the menu's own
    // id field.
    this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
  }

  @Override
  public boolean m_6050_(double mouseX, double mouseY, double delta) {
    List<ClientKillZoneManagerState.Entry> entries = ClientKillZoneManagerState.getEntries();
    int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
    // Any positive delta steps one entry toward the top and any negative delta one toward the
    // bottom, whatever its size; the result is clamped to 0..maxScroll.
    listScroll = Math.max(0, Math.min(maxScroll, listScroll - (int) Math.signum(delta)));
    rebuild();
    // Returning true consumes wheel events anywhere on the screen.
    return true;
  }

  /**
   * Centers the panel: a screen 400 wide gives (400 - 220) / 2 = 90.
   */
  private int guiLeft() { return (this.f_96543_ - this.f_97726_) / 2; }
  private int guiTop() { return (this.f_96544_ - this.f_97727_) / 2; }

  @Override
  protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    int x = guiLeft();
    int y = guiTop();
    guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
  }

  @Override
  protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    // Suppress the default title and inventory labels.
  }

  @Override
  public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    int x = guiLeft();
    int y = guiTop();
    // Title sits 12 units above the panel, outside its filled area.
    GuiText.drawCenteredString(
        guiGraphics, this.f_96547_, "Kill Zone Manager", x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);

    List<ClientKillZoneManagerState.Entry> entries = ClientKillZoneManagerState.getEntries();
    // An empty list shows a two-line hint instead of rows and returns before the row loop.
    if (entries.isEmpty()) {
      GuiText.drawString(
          guiGraphics,
          this.f_96547_,
          "No zones created yet - shift-right-click a block",
          x + 4,
          y + LIST_TOP + 4,
          0xA0A0A0,
          false);
      // The second line is offset by the font's f_92710_ value.
      GuiText.drawString(
          guiGraphics,
          this.f_96547_,
          "with the Kill Zone Tool to create one.",
          x + 4,
          y + LIST_TOP + 4 + this.f_96547_.f_92710_,
          0xA0A0A0,
          false);
      return;
    }

    // Row labels are baked here - the Button widgets have empty messages so there's no double draw.
    int rowsShown = Math.min(VISIBLE_ROWS, entries.size() - listScroll);
    // Drawn after super.m_88315_, so labels land on top of the blank row buttons built by
    // rebuild().
    for (int i = 0; i < rowsShown; i++) {
      ClientKillZoneManagerState.Entry entry = entries.get(listScroll + i);
      int rowY = y + LIST_TOP + i * ROW_HEIGHT;
      // A zone without bounds shows "no bounds set"; otherwise insta-kill wins over the timer,
      // giving e.g. "arena  [30s timer]".
      String modeText = entry.hasBounds()
          ? (entry.instaKill() ? "Insta Kill" : entry.timerSeconds() + "s timer")
          : "no bounds set";
      GuiText.drawString(
          guiGraphics,
          this.f_96547_,
          entry.id() + "  [" + modeText + "]",
          x + 6,
          rowY + 4,
          0xFFFFFF,
          false);
    }
  }

  @Override
  public boolean m_7043_() {
    return false;
  }
}
