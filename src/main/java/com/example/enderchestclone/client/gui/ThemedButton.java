/*
 * Draws buttons as a flat border rectangle with an inset fill and a centred label, taking colours
 * from a small palette keyed on button style and, for the default style, on the client's current
 * GUI theme. Buttons are made only through the nested builder, which collects bounds, style and an
 * optional tooltip and applies them in build.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientGuiThemeState;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** Flat, theme-aware button (no vanilla stone/sprites). */
public class ThemedButton extends Button {
    public enum ButtonStyle { DEFAULT, PRIMARY, DANGER }

    /**
     * Colours are ARGB ints; the border switches between idle and hover colours, while the fill
     * stays fixed.
     */
    private record Palette(int borderIdle, int borderHover, int fill) {}

    private static final Palette DEFAULT_DARK = new Palette(0xFF5A6B7A, 0xFF7FA0B8, 0xFF2E343A);
    private static final Palette DEFAULT_BORDERLANDS = new Palette(0xFFDCAA1E, 0xFFFFD447, 0xFF3A3E42);
    private static final Palette PRIMARY = new Palette(0xFF3FA34D, 0xFF56C767, 0xFF1F3D25);
    private static final Palette DANGER = new Palette(0xFFB33A3A, 0xFFE04F4F, 0xFF3D1F1F);

    private static final int BORDER_DISABLED = 0xFF5A5A5A;
    private static final int FILL_DISABLED = 0xFF2A2C2E;

    private final ButtonStyle style;

    private ThemedButton(int x, int y, int w, int h, Component msg, OnPress onPress, ButtonStyle style) {
        super(x, y, w, h, msg, onPress, Button.f_252438_);
        this.style = style;
    }

    private Palette palette() {
        return switch (style) {
            case PRIMARY -> PRIMARY;
            case DANGER -> DANGER;
            // Only the default style follows the theme, read on every draw, so a theme change
            // shows on the next frame without rebuilding the button; primary and danger look the
            // same in every theme.
            default -> ClientGuiThemeState.get() == ClientGuiThemeState.Theme.BORDERLANDS ? DEFAULT_BORDERLANDS : DEFAULT_DARK;
        };
    }

    @Override
    public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        int left = m_252754_(), top = m_252907_();
        int w = m_5711_(), h = m_93694_();
        Palette p = palette();

        // A disabled button ignores hover and uses the fixed grey border and fill whatever its
        // style.
        int border = !f_93623_ ? BORDER_DISABLED : (m_198029_() ? p.borderHover() : p.borderIdle());
        int fill = f_93623_ ? p.fill() : FILL_DISABLED;

        gfx.m_280509_(left, top, left + w, top + h, border);
        // The fill is drawn over the border rectangle, inset by two pixels on each side, leaving a
        // 2-pixel frame.
        gfx.m_280509_(left + 2, top + 2, left + w - 2, top + h - 2, fill);

        int textColor = f_93623_ ? 0xFFFFFF : 0xA0A0A0;
        // Centres an 8-pixel text line vertically: for a 20-pixel button the text starts at top +
        // 6.
        GuiText.drawCenteredString(gfx, Minecraft.m_91087_().f_91062_, m_6035_(), left + w / 2, top + (h - 8) / 2, textColor);
    }

    /** Consistent button factory. */
    public static Builder themedBuilder(Component label, OnPress onPress) {
        return new Builder(label, onPress);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        /**
         * With no bounds call, the button is 150 by 20 at 0, 0.
         */
        private int x, y, width = 150, height = 20;
        private ButtonStyle style = ButtonStyle.DEFAULT;
        @Nullable private Tooltip tooltip;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder style(ButtonStyle style) {
            this.style = style;
            return this;
        }

        public Builder tooltip(Component tooltipMessage) {
            this.tooltip = Tooltip.m_257550_(tooltipMessage);
            return this;
        }

        public ThemedButton build() {
            ThemedButton button = new ThemedButton(x, y, width, height, message, onPress, style);
            // A tooltip is attached only when one was given.
            if (tooltip != null) button.m_257544_(tooltip);
            return button;
        }
    }
}
