// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new HashMap<>();

    public byte m_7060_() { return TAG_COMPOUND; }

    /** copy (deep) */
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** getAsString: SNBT, keys sorted. */
    public String m_7916_() {
        return tags.keySet().stream().sorted().map(k -> (k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)) + ":" + tags.get(k))
                .collect(Collectors.joining(",", "{", "}"));
    }

    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o == this || o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    /** put: returns the tag it replaced. */
    @Nullable public Tag m_128365_(String key, Tag value) { return tags.put(key, java.util.Objects.requireNonNull(value, "Invalid null NBT value with key " + key)); }
    /** putInt */
    public void m_128405_(String key, int v) { tags.put(key, IntTag.m_128679_(v)); }
    /** putLong */
    public void m_128356_(String key, long v) { tags.put(key, NumericTag.of(TAG_LONG, v)); }
    /** putFloat */
    public void m_128350_(String key, float v) { tags.put(key, NumericTag.of(TAG_FLOAT, v)); }
    /** putDouble */
    public void m_128347_(String key, double v) { tags.put(key, NumericTag.of(TAG_DOUBLE, v)); }
    /** putBoolean: a byte 1 or 0. */
    public void m_128379_(String key, boolean v) { tags.put(key, NumericTag.of(TAG_BYTE, v ? 1 : 0)); }
    /** putString (null is rejected, as by the host) */
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    /** putUUID: an int array of 4. */
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    /** hasUUID */
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.data.length == 4; }

    /** getUUID: throws when the key holds no UUID. */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Tag to be an int array of 4, but found " + tags.get(key));
        int[] a = ((IntArrayTag) tags.get(key)).data;
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** get */
    @Nullable public Tag m_128423_(String key) { return tags.get(key); }
    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }
    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }
    /** remove */
    public void m_128473_(String key) { tags.remove(key); }
    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** contains(key, type): 99 matches any number type. */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.m_7060_() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }

    private Number num(String key) { return m_128425_(key, TAG_ANY_NUMERIC) ? ((NumericTag) tags.get(key)).value : 0; }

    /** getInt */
    public int m_128451_(String key) { return num(key).intValue(); }
    /** getLong */
    public long m_128454_(String key) { return num(key).longValue(); }
    /** getFloat */
    public float m_128457_(String key) { return num(key).floatValue(); }
    /** getDouble */
    public double m_128459_(String key) { return num(key).doubleValue(); }
    /** getBoolean: a non-zero byte. */
    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }
    /** getString: "" when missing or not a string. */
    public String m_128461_(String key) { return m_128425_(key, TAG_STRING) ? tags.get(key).m_7916_() : ""; }
    /** getCompound: the stored tag, or a new empty one (not attached). */
    public CompoundTag m_128469_(String key) { return m_128425_(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag(); }

    /** getList: the stored list, or a new empty one when missing or of another element type. */
    public ListTag m_128437_(String key, int type) {
        if (m_128425_(key, TAG_LIST)) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.type == type) return list;
        }
        return new ListTag();
    }

    /** merge: copies the other's entries in, merging nested compounds; returns this. */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }
}
