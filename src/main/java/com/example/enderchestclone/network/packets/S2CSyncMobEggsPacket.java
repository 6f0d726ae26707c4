/*
 * Sends a spawner's mob list to one player. sendTo() flattens the block entity's MobEntry records
 * into ClientMobEggsState.Entry values, and write() serializes the spawn mode, the active index
 * and each entry. The buffer constructor reads them back in the same order, and handle() passes
 * them to ClientMobEggsState.update on the game thread.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;
import com.example.enderchestclone.client.ClientMobEggsState;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * S2C — Syncs a spawner's mob entries, spawn mode and active mob index from server to client.
 */
public class S2CSyncMobEggsPacket {

    private final int mobSpawnMode;
    private final int activeMobIndex;
    private final List<ClientMobEggsState.Entry> entries;

    public S2CSyncMobEggsPacket(int mobSpawnMode, int activeMobIndex, List<ClientMobEggsState.Entry> entries) {
        this.mobSpawnMode = mobSpawnMode;
        this.activeMobIndex = activeMobIndex;
        this.entries = entries;
    }

    public S2CSyncMobEggsPacket(FriendlyByteBuf buf) {
        this.mobSpawnMode = buf.m_130242_();
        this.activeMobIndex = buf.m_130242_();
        // The entry count comes first so the loop knows how many six-field groups follow; a count
        // of 0 gives an empty list.
        int size = buf.m_130242_();
        this.entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // These six reads mirror the writes in write() one for one, so adding or moving a
            // field means changing both methods together.
            String entityTypeId = buf.m_130277_();
            int weight = buf.m_130242_();
            int durationTicks = buf.m_130242_();
            boolean hasLoot = buf.readBoolean();
            boolean boss = buf.readBoolean();
            String customName = buf.m_130277_();
            entries.add(new ClientMobEggsState.Entry(entityTypeId, weight, durationTicks, hasLoot, boss, customName));
        }
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(mobSpawnMode);
        buf.m_130130_(activeMobIndex);
        buf.m_130130_(entries.size());
        for (ClientMobEggsState.Entry entry : entries) {
            buf.m_130070_(entry.entityTypeId());
            buf.m_130130_(entry.weight());
            buf.m_130130_(entry.durationTicks());
            // Only whether a loot table exists crosses the wire, never the table itself.
            buf.writeBoolean(entry.hasLootTable());
            buf.writeBoolean(entry.boss());
            buf.m_130070_(entry.customName());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> ClientMobEggsState.update(mobSpawnMode, activeMobIndex, entries));
        ctx.setPacketHandled(true);
    }

    /**
     * Helper to send a sync packet to a specific player for a given spawner.
     */
    public static void sendTo(ServerPlayer player, CustomSpawnerBlockEntity be) {
        // Each MobEntry becomes one Entry, in getMobEntries() order; for example, an entry with a
        // loot table set and boss false becomes hasLoot true, boss false.
        List<ClientMobEggsState.Entry> entries = new ArrayList<>();
        for (CustomSpawnerBlockEntity.MobEntry me : be.getMobEntries()) {
            entries.add(new ClientMobEggsState.Entry(
                    me.entityTypeId, me.weight, me.durationTicks, me.lootTable != null, me.boss, me.customName));
        }
        // The mode and active index are read from the block entity at send time, so the client
        // holds a snapshot that changes only when sendTo runs again.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncMobEggsPacket(be.getMobSpawnMode(), be.getActiveMobIndex(), entries));
    }
}
