/*
 * Sends two slot-keyed maps to the client: the item ids allowed in each slot and each slot's
 * display name. write emits the pool map as a count followed by each slot's id list, then the name
 * map as a count followed by key/value pairs. The buffer constructor reads both sections back in
 * that order into LinkedHashMaps, so the client keeps the sender's iteration order. handle stores
 * both maps in ClientSlotPoolsState and refreshes the loadout screen.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientSlotPoolsState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: per-slot item pools and slot display-name mapping,
 * stored in {@link ClientSlotPoolsState}.
 */
public class S2CSyncSlotPoolsPacket {

    private final Map<String, List<String>> pools;   // slotId → list of item ids
    private final Map<String, String> names;         // slotId → display name

    public S2CSyncSlotPoolsPacket(Map<String, List<String>> pools, Map<String, String> names) {
        this.pools = pools;
        this.names = names;
    }

    /**
     * The two maps are decoded independently, so a slot may have a pool but no name, or the
     * reverse; nothing here checks that their keys agree.
     */
    public S2CSyncSlotPoolsPacket(FriendlyByteBuf buf) {
        int poolCount = buf.m_130242_();
        Map<String, List<String>> readPools = new LinkedHashMap<>();
        for (int i = 0; i < poolCount; i++) {
            String slot = buf.m_130277_();
            int n = buf.m_130242_();
            List<String> ids = new ArrayList<>(n);
            for (int j = 0; j < n; j++) ids.add(buf.m_130277_());
            readPools.put(slot, ids);
        }
        this.pools = readPools;

        // The name section starts right after the last pool list, so the pool section must be
        // consumed in full first.
        int nameCount = buf.m_130242_();
        Map<String, String> readNames = new LinkedHashMap<>();
        for (int i = 0; i < nameCount; i++) {
            String slot = buf.m_130277_();
            String name = buf.m_130277_();
            readNames.put(slot, name);
        }
        this.names = readNames;
    }

    /**
     * The order of pools.entrySet() becomes the order on the wire, and the reading side keeps it
     * through LinkedHashMap.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(pools.size());
        for (Map.Entry<String, List<String>> e : pools.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.m_130130_(e.getValue().size());
            for (String s : e.getValue()) buf.m_130070_(s);
        }
        buf.m_130130_(names.size());
        for (Map.Entry<String, String> e : names.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.m_130070_(e.getValue());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ClientSlotPoolsState.update(pools, names);
            // The loadout screen refreshes only after both maps are stored, so it never sees new
            // pools with old names.
            LoadoutChestScreen.refreshIfOpen();
        });
        c.setPacketHandled(true);
    }
}
