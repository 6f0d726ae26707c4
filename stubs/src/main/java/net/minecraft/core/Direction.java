// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
