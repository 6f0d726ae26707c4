// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package com.mojang.blaze3d.systems;

/** Render state; nothing is drawn, so its setters change nothing. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void setShaderColor(float r, float g, float b, float a) {}
}
