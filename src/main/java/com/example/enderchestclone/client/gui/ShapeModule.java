/*
 * Stores a color and an outline flag next to the position and size passed to GuiModule, and
 * renderContent draws one rectangle from 0,0 to width,height, with m_280637_ when isOutline is set
 * and m_280509_ otherwise.
 */
package com.example.enderchestclone.client.gui;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A simple colored rectangle module, drawn either filled or as an outline.
 */
public class ShapeModule extends GuiModule {
    private final int color;
    private final boolean isOutline;

    public ShapeModule(int x, int y, int w, int h, int color, boolean isOutline) {
        super(x, y, w, h);
        this.color = color;
        this.isOutline = isOutline;
    }

    @Override
    protected void renderContent(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        if (isOutline) {
            gg.m_280637_(0, 0, width, height, color);
        } else {
            gg.m_280509_(0, 0, width, height, color);
        }
    }
}
