/*
 * Syncs the perk pool and a global enable flag to the client. write() sends the flag, the perk
 * count and, for each perk, its id, name and slot list; the buffer constructor rebuilds PerkEntry
 * objects from that. On the game thread, handle() reduces them to an id-to-slots map for
 * PerkRegistryCache and refreshes LoadoutChestScreen.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.core.PerkEntry;
import com.example.enderchestclone.core.PerkRegistryCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CSyncPerkPoolPacket {
    private final boolean perksEnabled;
    private final List<PerkEntry> perks;

    public S2CSyncPerkPoolPacket(boolean perksEnabled, List<PerkEntry> perks) {
        this.perksEnabled = perksEnabled;
        this.perks = perks;
    }

    public S2CSyncPerkPoolPacket(FriendlyByteBuf buf) {
        this.perksEnabled = buf.readBoolean();
        int size = buf.m_130242_();
        List<PerkEntry> tmp = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            String name = buf.m_130277_();
            int slotCount = buf.m_130242_();
            // A LinkedHashSet keeps the slots in the order they arrived and collapses repeats, so
            // slots 3, 1, 3 come back as 3, 1.
            Set<Integer> slots = new LinkedHashSet<>();
            for (int s = 0; s < slotCount; s++) {
                slots.add(buf.m_130242_());
            }
            tmp.add(new PerkEntry(id, name, slots));
        }
        this.perks = tmp;
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(perksEnabled);
        buf.m_130130_(perks.size());
        for (PerkEntry perk : perks) {
            buf.m_130070_(perk.id);
            buf.m_130070_(perk.name);
            buf.m_130130_(perk.slots.size());
            for (int slot : perk.slots) {
                buf.m_130130_(slot);
            }
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // Names are dropped here and only ids and slots reach the cache; if two perks share an
            // id, the later one's slots win because put() replaces the earlier value.
            Map<String, Set<Integer>> cache = new HashMap<>();
            for (PerkEntry perk : perks) {
                cache.put(perk.id, perk.slots);
            }
            PerkRegistryCache.update(perksEnabled, cache);
            LoadoutChestScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }
}
