// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.nbt;

/** The number tags (byte, short, int, long, float, double): a type id and a boxed value of that type. */
public class NumericTag implements Tag {
    final byte id;
    final Number value;

    NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    static NumericTag of(byte id, Number value) {
        switch (id) {
            case TAG_BYTE: return new NumericTag(id, value.byteValue());
            case TAG_SHORT: return new NumericTag(id, value.shortValue());
            case TAG_INT: return IntTag.m_128679_(value.intValue());
            case TAG_LONG: return new NumericTag(id, value.longValue());
            case TAG_FLOAT: return new NumericTag(id, value.floatValue());
            default: return new NumericTag(TAG_DOUBLE, value.doubleValue());
        }
    }

    public byte m_7060_() { return id; }
    public NumericTag m_6426_() { return this; } // immutable
    public String m_7916_() { return value + (id == TAG_BYTE ? "b" : id == TAG_SHORT ? "s" : id == TAG_LONG ? "L" : id == TAG_FLOAT ? "f" : id == TAG_DOUBLE ? "d" : ""); }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
