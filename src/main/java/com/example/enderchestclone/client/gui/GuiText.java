/*
 * Applies the user's chosen global font and text scale to text drawing: every public draw method
 * restyles its text through style(), then runs the actual draw inside withScale(). Both settings
 * are read from ClientGlobalTogglesState on every call, so a changed setting applies to the next
 * frame without any cache to clear.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientGlobalTogglesState;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * Drop-in replacement for GuiGraphics' text draws that (a) applies the
 * user-pickable global custom font and (b) applies the global text scale
 * percentage.
 */
public final class GuiText {

  private GuiText() {}

  private static Style style() {
    // A null or blank id means no custom font; the base style constant is returned.
    String fontId = ClientGlobalTogglesState.getTextFont();
    if (fontId == null || fontId.isBlank()) {
      return Style.f_131099_;
    }
    ResourceLocation fontLoc = ResourceLocation.m_135820_(fontId);
    // A font id that does not parse gives null here, and the code falls back to the base style.
    return fontLoc == null ? Style.f_131099_ : Style.f_131099_.m_131150_(fontLoc);
  }

  private static MutableComponent styled(String text) {
    return Component.m_237113_(text).m_130948_(style());
  }

  private static Component styled(Component text) {
    Style s = style();
    // Reference comparison works because style() returns the exact base constant whenever no font
    // applies; in that case the caller's component is passed through untouched.
    if (s == Style.f_131099_) return text;
    return text.m_6881_().m_130948_(s);
  }

  private static float scale() {
    // A setting of 150 gives 1.5, and 100 gives 1.0.
    return ClientGlobalTogglesState.getTextScalePercent() / 100.0f;
  }

  /** Runs {@code draw} with the global text scale matrix applied around (x,y). */
  private static void withScale(GuiGraphics g, int x, int y, Runnable draw) {
    float s = scale();
    // At exactly 100 percent no scale is pushed.
    if (s == 1.0f) {
      draw.run();
      return;
    }
    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(x, y, 0);
    g.m_280168_().m_85841_(s, s, 1.0f);
    // Moving to the anchor, scaling, then moving back keeps (x, y) fixed while offsets from it
    // shrink or grow; at 50 percent, text 20 units right of x lands 10 units right of it.
    g.m_280168_().m_252880_(-x, -y, 0);
    draw.run();
    g.m_280168_().m_85849_();
  }

  public static void drawString(
      GuiGraphics guiGraphics, Font font, String text, int x, int y, int color) {
    withScale(guiGraphics, x, y, () -> guiGraphics.m_280430_(font, styled(text), x, y, color));
  }

  public static void drawString(
      GuiGraphics guiGraphics,
      Font font,
      String text,
      int x,
      int y,
      int color,
      boolean dropShadow) {
    withScale(guiGraphics, x, y, () -> guiGraphics.m_280614_(font, styled(text), x, y, color, dropShadow));
  }

  public static void drawString(
      GuiGraphics guiGraphics,
      Font font,
      Component text,
      int x,
      int y,
      int color,
      boolean dropShadow) {
    withScale(guiGraphics, x, y, () -> guiGraphics.m_280614_(font, styled(text), x, y, color, dropShadow));
  }

  public static void drawCenteredString(
      GuiGraphics guiGraphics, Font font, String text, int centerX, int y, int color) {
    // Anchoring at centerX keeps centered text centered at any scale.
    withScale(guiGraphics, centerX, y, () -> guiGraphics.m_280653_(font, styled(text), centerX, y, color));
  }

  public static void drawCenteredString(
      GuiGraphics guiGraphics, Font font, Component text, int centerX, int y, int color) {
    withScale(guiGraphics, centerX, y, () -> guiGraphics.m_280653_(font, styled(text), centerX, y, color));
  }
}
