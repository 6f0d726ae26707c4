package com.example.enderchestclone.client;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * Client-side store of the morph block id and rotation for each chest, keyed by block position.
 */
public final class ClientChestMorphState {

    /**
     * morphBlockId may be null. Rotation is stored as given.
     */
    public record Entry(@Nullable String morphBlockId, int rotation) {}

    private static final Map<BlockPos, Entry> ENTRIES = new HashMap<>();

    private ClientChestMorphState() {}

    public static void update(BlockPos pos, @Nullable String morphBlockId, int rotation) {
        // Entries are only added or overwritten, never removed. The key is the position returned
        // by this call, while get uses the caller's position as is.
        ENTRIES.put(pos.m_7949_(), new Entry(morphBlockId, rotation));
    }

    @Nullable
    public static Entry get(BlockPos pos) {
        return ENTRIES.get(pos);
    }
}
