/*
 * Settings panel for one kill zone, built from the values in ClientKillZoneState and sending
 * KillZoneMenu action ids for each change. rebuild() lays out six rows with rowY(): mode toggle,
 * timer stepper, two read-only corner readouts, clear corners, and delete zone. Every button
 * caption reflects state at build time, so refreshIfOpen() must run after that state changes or
 * the captions go stale. Title and hint text are drawn in render() rather than as widgets.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientKillZoneState;
import com.example.enderchestclone.menu.KillZoneMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Settings GUI for a single kill zone, with a 16-wide stepper row per
 * numeric field. Corner selection itself is NOT here -- walk the player to
 * the desired spot and plain-right-click the ground with the tool.
 */
public class KillZoneScreen extends AbstractContainerScreen<KillZoneMenu> {
  private static final int PANEL_WIDTH = 220;

  private static final int PANEL_HEIGHT = 172;
  /**
   * Row n starts ROW_Y0 + n * ROW_HEIGHT below the panel top; the last row (5) ends at 4 + 100 +
   * 16 = 120.
   */
  private static final int ROW_Y0 = 4;
  private static final int ROW_HEIGHT = 20;

  /**
   * Hint lines start at 130, 140 and 150, below the last row and inside the 172-high panel.
   */
  private static final int HINT_Y = 130;

  public KillZoneScreen(KillZoneMenu menu, Inventory playerInventory, Component title) {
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
    // Rebuilt whenever the zone state changes, so widgets are cleared before being added again.
    m_169413_();
    int x = guiLeft();
    int y = guiTop();

    // Row 0: mode toggle.
    m_142416_(
        ThemedButton.themedBuilder(
                Component.m_237113_(
                    "Mode: "
                        + (ClientKillZoneState.isInstaKill()
                            ? "Insta Kill"
                            : "Timer (" + ClientKillZoneState.getTimerSeconds() + "s)")
                        + " (click to cycle)"),
                btn -> click(KillZoneMenu.ACTION_TOGGLE_MODE))
            .style(
                ClientKillZoneState.isInstaKill()
                    ? ThemedButton.ButtonStyle.DANGER
                    : ThemedButton.ButtonStyle.DEFAULT)
            .bounds(x + 2, rowY(y, 0), PANEL_WIDTH - 4, 16)
            .build());

    // Row 1: Timer Duration stepper.
    buildStepperRow(
        x,
        rowY(y, 1),
        "Timer Duration: " + ClientKillZoneState.getTimerSeconds() + "s",
        KillZoneMenu.ACTION_TIMER_DEC,
        KillZoneMenu.ACTION_TIMER_INC);

    // Row 2/3: corner coordinate readouts (display-only, set by right-clicking
    // with the tool).
    Button corner1 = ThemedButton.themedBuilder(
            Component.m_237113_("Corner 1: " + ClientKillZoneState.getCorner1Text()), btn -> {})
        .bounds(x + 2, rowY(y, 2), PANEL_WIDTH - 4, 16)
        .build();
    // The readout flag is set false and its handler does nothing; corners change only through the
    // tool in the world.
    corner1.f_93623_ = false;
    m_142416_(corner1);

    Button corner2 = ThemedButton.themedBuilder(
            Component.m_237113_("Corner 2: " + ClientKillZoneState.getCorner2Text()), btn -> {})
        .bounds(x + 2, rowY(y, 3), PANEL_WIDTH - 4, 16)
        .build();
    corner2.f_93623_ = false;
    m_142416_(corner2);

    // Row 4: clear both corners (then re-pick by walking).
    m_142416_(
        ThemedButton.themedBuilder(
                Component.m_237113_("Clear Corners"),
                btn -> click(KillZoneMenu.ACTION_CLEAR_CORNERS))
            .style(ThemedButton.ButtonStyle.DANGER)
            .bounds(x + 2, rowY(y, 4), PANEL_WIDTH - 4, 16)
            .build());

    // Row 5: delete.
    m_142416_(
        ThemedButton.themedBuilder(
                Component.m_237113_("Delete Zone"),
                btn -> click(KillZoneMenu.ACTION_DELETE_ZONE))
            .style(ThemedButton.ButtonStyle.DANGER)
            .bounds(x + 2, rowY(y, 5), PANEL_WIDTH - 4, 16)
            .build());
  }

  /**
   * With a 220 panel: the label spans x+2 to x+182 (180 wide), "-" spans x+184 to x+200, and "+"
   * spans x+202 to x+218, leaving 2 units between each.
   */
  private void buildStepperRow(int x, int rowY, String label, int decAction, int incAction) {
    int smallWidth = 16;

    Button labelBtn = ThemedButton.themedBuilder(Component.m_237113_(label), btn -> {})
        .bounds(x + 2, rowY, PANEL_WIDTH - 4 - (smallWidth + 2) * 2, 16)
        .build();
    labelBtn.f_93623_ = false; // Information-only; the +/- buttons sit on the same row
    m_142416_(labelBtn);

    // Dec and inc ids are passed in, so the same row layout serves any numeric field.
    Button decBtn = ThemedButton.themedBuilder(
            Component.m_237113_("-"),
            btn -> click(decAction))
        .bounds(x + PANEL_WIDTH - (smallWidth + 2) * 2, rowY, smallWidth, 16)
        .build();
    m_142416_(decBtn);

    Button incBtn = ThemedButton.themedBuilder(
            Component.m_237113_("+"),
            btn -> click(incAction))
        .bounds(x + PANEL_WIDTH - (smallWidth + 2), rowY, smallWidth, 16)
        .build();
    m_142416_(incBtn);
  }

  public static void refreshIfOpen() {
    // Does nothing unless this screen type is the one currently shown.
    if (Minecraft.m_91087_().f_91080_ instanceof KillZoneScreen screen) {
      screen.rebuild();
    }
  }

  private void click(int buttonId) {
    if (this.f_96541_ == null) return;
    // The action id is sent along with the menu's id field; what it does is decided by
    // KillZoneMenu's action constants.
    this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
  }

  private int guiLeft() {
    return (this.f_96543_ - this.f_97726_) / 2;
  }

  private int guiTop() {
    return (this.f_96544_ - this.f_97727_) / 2;
  }

  /**
   * Row 2 with guiTop 50 gives 50 + 4 + 40 = 94.
   */
  private int rowY(int guiTop, int row) {
    return guiTop + ROW_Y0 + row * ROW_HEIGHT;
  }

  @Override
  protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    int x = guiLeft();
    int y = guiTop();
    guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
  }

  @Override
  protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    // Intentionally blank - label drawn in m_88315_.
  }

  @Override
  public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    int x = guiLeft();
    int y = guiTop();

    // The title is drawn 12 units above the panel and prefixed with the zone id.
    GuiText.drawCenteredString(
        guiGraphics,
        this.f_96547_,
        ClientKillZoneState.getZoneId() + " Kill Zone",
        x + PANEL_WIDTH / 2,
        y - 12,
        0xFFFFFF);

    // Hint - 3 lines wrapping within the panel width.
    GuiText.drawString(
        guiGraphics,
        this.f_96547_,
        "Close menu, walk there, plain right-click the ground to",
        x + 2,
        y + HINT_Y,
        0xA0A0A0,
        false);
    GuiText.drawString(
        guiGraphics,
        this.f_96547_,
        "set corner 1, then corner 2. Shift-right-click empty air",
        x + 2,
        y + HINT_Y + 10,
        0xA0A0A0,
        false);
    GuiText.drawString(
        guiGraphics,
        this.f_96547_,
        "for the zone list. Insta Kill ignores the timer above.",
        x + 2,
        y + HINT_Y + 20,
        0xA0A0A0,
        false);
  }

  @Override
  public boolean m_7043_() {
    return false;
  }
}
