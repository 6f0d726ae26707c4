// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.gui.narration;

/** Receives what a widget would have read out; narration is not rebuilt, so it has no members. */
public interface NarrationElementOutput {
}
