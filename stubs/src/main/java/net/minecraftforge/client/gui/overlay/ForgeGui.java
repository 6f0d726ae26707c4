// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.Gui;

/** Forge's HUD, which draws the registered overlays. */
public class ForgeGui extends Gui {
    public ForgeGui() {}
}
