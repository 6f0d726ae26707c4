// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
