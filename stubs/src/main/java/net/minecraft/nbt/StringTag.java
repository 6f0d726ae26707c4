// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.nbt;

import java.util.Objects;

public class StringTag implements Tag {
    final String data;

    private StringTag(String data) { this.data = Objects.requireNonNull(data, "Null string not allowed"); }

    /** valueOf */
    public static StringTag m_129297_(String data) { return new StringTag(data); }

    public byte m_7060_() { return TAG_STRING; }
    public StringTag m_6426_() { return this; } // immutable
    public String m_7916_() { return data; }
    @Override public String toString() { return quote(data); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }

    /**
     * Always double-quotes, unlike the host, which may single-quote text containing double quotes.
     */
    static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
