// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.level.storage;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data by name, read from and written to the level's data/ folder as NBT files. */
public class DimensionDataStorage {
    private final File folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File folder) { this.folder = folder; }

    /** computeIfAbsent: the cached instance, else the file's, else a new one. */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        @SuppressWarnings("unchecked") T cached = (T) cache.get(name);
        if (cached != null) return cached;
        File file = new File(folder, name + ".dat");
        T data;
        if (file.isFile()) {
            try {
                data = load.apply(NbtIo.readCompressed(file).m_128469_("data"));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException("Could not read saved data " + file, e);
            }
        } else {
            data = create.get();
        }
        cache.put(name, data);
        return data;
    }

    /** Writes each dirty saved data to its file. */
    public void standinSave() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().standinIsDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            folder.mkdirs();
            try {
                NbtIo.writeCompressed(root, new File(folder, e.getKey() + ".dat"));
            } catch (java.io.IOException ex) {
                throw new java.io.UncheckedIOException(ex);
            }
            e.getValue().standinClean();
        }
    }
}
