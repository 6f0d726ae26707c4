// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

public class IntArrayTag implements Tag {
    final int[] data;

    /**
     * Package-private here, while the host's constructor is public.
     */
    IntArrayTag(int[] data) { this.data = data; }

    public byte m_7060_() { return TAG_INT_ARRAY; }
    public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }
    public String m_7916_() { return Arrays.stream(data).mapToObj(String::valueOf).collect(Collectors.joining(",", "[I;", "]")); }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag a && Arrays.equals(a.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
