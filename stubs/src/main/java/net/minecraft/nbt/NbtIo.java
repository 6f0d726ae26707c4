// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.nbt;

import java.io.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.annotation.Nullable;

/** Binary NBT: a type byte, a name (empty at the root) and the payload; files are gzipped. */
public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            standinWrite(tag, out);
        }
    }

    public static CompoundTag readCompressed(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            CompoundTag tag = standinRead(in);
            if (tag == null) throw new IOException("Root tag must be a compound tag");
            return tag;
        }
    }

    /** Writes a root compound, or a lone end byte for null. */
    public static void standinWrite(@Nullable CompoundTag tag, DataOutput out) throws IOException {
        if (tag == null) { out.writeByte(Tag.TAG_END); return; }
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        payload(tag, out);
    }

    /** Reads what standinWrite wrote: null for the end byte. */
    @Nullable public static CompoundTag standinRead(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id == Tag.TAG_END) return null;
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound tag, was " + id);
        in.readUTF();
        return (CompoundTag) payload(id, in);
    }

    private static void payload(Tag t, DataOutput out) throws IOException {
        switch (t.m_7060_()) {
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) t).value.byteValue());
            case Tag.TAG_SHORT -> out.writeShort(((NumericTag) t).value.shortValue());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) t).value.intValue());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) t).value.longValue());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) t).value.floatValue());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) t).value.doubleValue());
            case Tag.TAG_STRING -> out.writeUTF(((StringTag) t).data);
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) t).data;
                out.writeInt(a.length);
                for (int v : a) out.writeInt(v);
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) t;
                out.writeByte(list.isEmpty() ? Tag.TAG_END : list.type);
                out.writeInt(list.size());
                for (Tag e : list) payload(e, out);
            }
            default -> {
                for (var e : ((CompoundTag) t).tags.entrySet()) {
                    out.writeByte(e.getValue().m_7060_());
                    out.writeUTF(e.getKey());
                    payload(e.getValue(), out);
                }
                out.writeByte(Tag.TAG_END);
            }
        }
    }

    private static Tag payload(byte id, DataInput in) throws IOException {
        return switch (id) {
            case Tag.TAG_BYTE -> NumericTag.of(id, in.readByte());
            case Tag.TAG_SHORT -> NumericTag.of(id, in.readShort());
            case Tag.TAG_INT -> IntTag.m_128679_(in.readInt());
            case Tag.TAG_LONG -> NumericTag.of(id, in.readLong());
            case Tag.TAG_FLOAT -> NumericTag.of(id, in.readFloat());
            case Tag.TAG_DOUBLE -> NumericTag.of(id, in.readDouble());
            case Tag.TAG_STRING -> StringTag.m_129297_(in.readUTF());
            case Tag.TAG_INT_ARRAY -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                yield new IntArrayTag(a);
            }
            case Tag.TAG_LIST -> {
                byte type = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(payload(type, in));
                yield list;
            }
            // No nesting-depth check here, unlike the host, which throws once compounds or lists
            // nest deeper than 512.
            case Tag.TAG_COMPOUND -> {
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    tag.tags.put(key, payload(t, in));
                }
                yield tag;
            }
            // Byte-array and long-array tag ids land here and throw, unlike the host, which reads
            // both.
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
