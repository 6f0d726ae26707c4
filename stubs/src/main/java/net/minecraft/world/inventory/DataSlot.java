// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    /** get, set */
    public abstract int m_6501_();
    public abstract void m_6422_(int value);
}
