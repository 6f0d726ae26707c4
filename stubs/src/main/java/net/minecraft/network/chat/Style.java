// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

/** Colour (RGB, null = unset) and font (null = default). */
public class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null);

    final Integer color;
    final ResourceLocation font;

    Style(Integer color, ResourceLocation font) { this.color = color; this.font = font; }

    /** withFont */
    public Style m_131150_(ResourceLocation font) { return new Style(color, font); }
}
