package com.example.enderchestclone.core;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Bridge to AE2 storage cells for the loadout chest's cell tabs (list, deposit, withdraw).
 * Every method checks {@link #isLoaded()} first; without AE2 no item is a storage cell, a cell
 * lists nothing, takes nothing and gives nothing. Safe to call on either side.
 *
 * <p>Reaching real cells needs AE2's storage-cell API, which this build does not carry, so
 * with AE2 loaded the methods stay inert as well until that API is wired in.
 */
public final class Ae2Compat {

    /** One stored item type in a cell, as the cell browser lists it. */
    public static final class CellEntry {
        public final String itemId;
        @Nullable public final CompoundTag nbt;
        public final long count;
        public final String displayName;

        public CellEntry(String itemId, @Nullable CompoundTag nbt, long count, String displayName) {
            this.itemId = itemId;
            this.nbt = nbt;
            this.count = count;
            this.displayName = displayName;
        }
    }

    /**
     * Null means the mod list hasn't been checked yet. After the first call the answer is fixed
     * for the run.
     */
    private static Boolean loadedCache;

    private Ae2Compat() {}

    public static boolean isLoaded() {
        if (loadedCache == null) {
            loadedCache = ModList.get().isLoaded("ae2");
        }
        return loadedCache;
    }

    public static boolean isStorageCell(ItemStack stack) {
        if (!isLoaded()) return false;
        // Needs AE2's storage-cell API.
        return false;
    }

    /** The cell's contents; empty for anything that is not a cell. */
    public static List<CellEntry> listContents(ItemStack cell) {
        if (!isLoaded()) return List.of();
        // Needs AE2's storage-cell API.
        return List.of();
    }

    /** Puts the stack into the cell; returns how many items the cell took. The stack is not changed. */
    public static int insert(ItemStack cell, ItemStack stack, ServerPlayer player) {
        if (!isLoaded()) return 0;
        // Needs AE2's storage-cell API.
        return 0;
    }

    /** Takes up to amount of the item out of the cell; an empty stack when nothing came out. */
    public static ItemStack extract(ItemStack cell, String itemId, @Nullable CompoundTag nbt, long amount,
                                    ServerPlayer player) {
        if (!isLoaded()) return ItemStack.f_41583_;
        // Needs AE2's storage-cell API.
        return ItemStack.f_41583_;
    }
}
