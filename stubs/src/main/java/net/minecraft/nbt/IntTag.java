// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int value) { super(TAG_INT, value); }

    /** valueOf */
    public static IntTag m_128679_(int value) { return new IntTag(value); }
}
