// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** A list of tags of one type. */
public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    final List<Tag> list = new ArrayList<>();
    byte type;

    public byte m_7060_() { return TAG_LIST; }

    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        copy.type = type;
        list.forEach(t -> copy.list.add(t.m_6426_()));
        return copy;
    }

    public String m_7916_() { return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
    @Override public String toString() { return m_7916_(); }

    private Tag checked(Tag t) {
        if (t.m_7060_() == TAG_END) throw new UnsupportedOperationException("Trying to add an end tag to a list");
        if (type == TAG_END || list.isEmpty()) type = t.m_7060_();
        else if (type != t.m_7060_()) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        return t;
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, checked(t)); }
    @Override public void add(int i, Tag t) { list.add(i, checked(t)); }
    @Override public Tag remove(int i) { return list.remove(i); }

    /** getCompound(index): the element, or a new empty compound when out of range or not a compound. */
    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getInt(index): 0 when out of range or not an int. */
    public int m_128763_(int i) { return i >= 0 && i < size() && list.get(i) instanceof IntTag n ? n.value.intValue() : 0; }
    /** getString(index): a string's text, another tag's SNBT, "" when out of range. */
    public String m_128778_(int i) { return i < 0 || i >= size() ? "" : list.get(i) instanceof StringTag s ? s.data : list.get(i).toString(); }
}
