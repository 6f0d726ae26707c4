package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.core.GlobalMapButton;
import com.example.enderchestclone.core.GlobalMapIcons;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shared canvas math and rendering for the global map. World (0,0) sits at the
 * panel center shifted by the pan, and world units are scaled by the zoom.
 */
public final class GlobalMapCanvas {

    public static final float MIN_ZOOM = 0.25f;
    public static final float MAX_ZOOM = 4.0f;

    private static final int GRID_SPACING = 16;
    private static final int GRID_COLOR = 0xFF32363B;
    private static final int GRID_COLOR_AXIS = 0xFF454B52;

    private GlobalMapCanvas() {
    }

    /**
     * Example: 5.0 becomes 4.0 and 0.1 becomes 0.25.
     */
    public static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Screen x of a world x for the given canvas viewpoint. */
    public static int screenX(int panelX, int panelWidth, float panX, float zoom, int worldX) {
        // Example: panelX 10, panelWidth 200, panX 5, zoom 2 and worldX 15 give 10 + 100 + 20 =
        // 130.
        return panelX + panelWidth / 2 + Math.round((worldX - panX) * zoom);
    }

    /** Screen y of a world y for the given canvas viewpoint. */
    public static int screenY(int panelY, int panelHeight, float panY, float zoom, int worldY) {
        return panelY + panelHeight / 2 + Math.round((worldY - panY) * zoom);
    }

    /** World x under a screen x, inverse of {@link #screenX}. */
    public static int worldX(int panelX, int panelWidth, float panX, float zoom, double screenX) {
        // Uses panelWidth / 2f while screenX uses integer halving, so with odd widths the round
        // trip can be off by one after rounding. Example: 130 with the numbers above gives (130 -
        // 10 - 100) / 2 + 5 = 15.
        return Math.round((float) ((screenX - panelX - panelWidth / 2f) / zoom + panX));
    }

    /** World y under a screen y, inverse of {@link #screenY}. */
    public static int worldY(int panelY, int panelHeight, float panY, float zoom, double screenY) {
        return Math.round((float) ((screenY - panelY - panelHeight / 2f) / zoom + panY));
    }

    /**
     * Draw the canvas background, the world grid and the x/y axes. The grid is
     * drawn in world space so it pans and zooms with the canvas, and is skipped
     * when its lines would be closer than 4 pixels. When {@code showGrid} is
     * false only the background is drawn.
     */
    public static void drawGrid(GuiGraphics guiGraphics, int x, int y, int w, int h, float panX, float panY, float zoom,
                                boolean showGrid, int backgroundColor) {
        guiGraphics.m_280509_(x, y, x + w, y + h, backgroundColor);
        if (!showGrid) {
            return;
        }
        float spacing = GRID_SPACING * zoom;
        // At MIN_ZOOM the spacing is exactly 4, so the grid is skipped only for zooms below the
        // clamp range.
        if (spacing >= 4f) {
            // vertical lines (constant world x); origin relative to the panel
            float originX = w / 2f - panX * zoom;
            // Java % keeps the dividend's sign. An origin of -20 with spacing 16 gives -4, which
            // is shifted to 12, so the first line lies in [0, spacing).
            float startX = originX % spacing;
            if (startX < 0) {
                startX += spacing;
            }
            for (float gx = startX; gx < w; gx += spacing) {
                int lineX = x + Math.round(gx);
                guiGraphics.m_280509_(lineX, y, lineX + 1, y + h, GRID_COLOR);
            }
            // horizontal lines (constant world y); origin relative to the panel
            float originY = h / 2f - panY * zoom;
            float startY = originY % spacing;
            if (startY < 0) {
                startY += spacing;
            }
            for (float gy = startY; gy < h; gy += spacing) {
                int lineY = y + Math.round(gy);
                guiGraphics.m_280509_(x, lineY, x + w, lineY + 1, GRID_COLOR);
            }
        }
        // Axes are drawn even when the grid is skipped, over the grid lines, and only where they
        // fall inside the panel.
        int axisScreenX = screenX(x, w, panX, zoom, 0);
        if (axisScreenX >= x && axisScreenX < x + w) {
            guiGraphics.m_280509_(axisScreenX, y, axisScreenX + 1, y + h, GRID_COLOR_AXIS);
        }
        int axisScreenY = screenY(y, h, panY, zoom, 0);
        if (axisScreenY >= y && axisScreenY < y + h) {
            guiGraphics.m_280509_(x, axisScreenY, x + w, axisScreenY + 1, GRID_COLOR_AXIS);
        }
    }

    /** Half-width of the drawn icon at 1x zoom. */
    public static int iconHalfWidth(GlobalMapButton.IconSource source, int iconIndex) {
        if (source == GlobalMapButton.IconSource.CUSTOM) {
            int idx = GlobalMapIcons.customIndexFor(iconIndex);
            // Integer halving: an odd width of 15 gives 7.
            return GlobalMapIcons.CUSTOM_ICON_WIDTHS[idx] / 2;
        }
        // Matches the 16x16 item drawn at -8, -8 in drawIcon.
        return 8;
    }

    /** Half-height of the drawn icon at 1x zoom. */
    public static int iconHalfHeight(GlobalMapButton.IconSource source, int iconIndex) {
        if (source == GlobalMapButton.IconSource.CUSTOM) {
            int idx = GlobalMapIcons.customIndexFor(iconIndex);
            return GlobalMapIcons.CUSTOM_ICON_HEIGHTS[idx] / 2;
        }
        return 8;
    }

    /**
     * Draw an icon centered at the canvas pixel {@code (screenX, screenY)}, scaled
     * by {@code zoom} about its center. Custom textures are drawn at their own
     * pixel size; vanilla items as 16x16 item icons.
     */
    public static void drawIcon(GuiGraphics guiGraphics, GlobalMapButton.IconSource source, int iconIndex,
                                int screenX, int screenY, float zoom) {
        guiGraphics.m_280168_().m_85836_();
        // Translate comes before scale, so zoom scales about the icon center and the screen
        // position is not scaled. Each push is paired with the pop at the end.
        guiGraphics.m_280168_().m_252880_(screenX, screenY, 0f);
        guiGraphics.m_280168_().m_85841_(zoom, zoom, 1f);
        if (source == GlobalMapButton.IconSource.CUSTOM) {
            int idx = GlobalMapIcons.customIndexFor(iconIndex);
            ResourceLocation texture = ResourceLocation.m_135820_(GlobalMapIcons.CUSTOM_ICON_PATHS[idx]);
            int w = GlobalMapIcons.CUSTOM_ICON_WIDTHS[idx];
            int h = GlobalMapIcons.CUSTOM_ICON_HEIGHTS[idx];
            if (texture != null) {
                guiGraphics.m_280163_(texture, -w / 2, -h / 2, 0f, 0f, w, h, w, h);
            }
        } else {
            String itemId = GlobalMapIcons.vanillaIdFor(iconIndex);
            ResourceLocation rl = ResourceLocation.m_135820_(itemId);
            // An id that yields no location or no registered item draws nothing, and the pose is
            // still popped.
            Item item = (rl == null) ? null : ForgeRegistries.ITEMS.getValue(rl);
            if (item != null) {
                guiGraphics.m_280480_(new ItemStack(item), -8, -8);
            }
        }
        guiGraphics.m_280168_().m_85849_();
    }
}
