// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** clamp(int) */
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    /** clamp(float) */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    /** clamp(double) */
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
}
