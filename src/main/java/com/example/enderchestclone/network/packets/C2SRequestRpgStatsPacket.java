/*
 * Replies to a request with no payload by reading the sender's totals from RpgProgressionSavedData
 * and sending them back to that player alone as an S2CSyncRpgStatsPacket of total XP, kills and
 * deaths.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.RpgProgressionSavedData;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Client asks for their own RPG stats. Server replies with S2CSyncRpgStatsPacket. */
public class C2SRequestRpgStatsPacket {
    public C2SRequestRpgStatsPacket() {}
    public C2SRequestRpgStatsPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            // A null sender ends the queued work with no reply.
            if (player == null) return;
            RpgProgressionSavedData progression = RpgProgressionSavedData.get(player.m_284548_().m_7654_().m_129783_());
            // Stats are keyed by m_20148_ of the player, the same key the quest and shop handlers
            // use for per-player lookups.
            RpgProgressionSavedData.Stats s = progression.getStats(player.m_20148_());
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CSyncRpgStatsPacket(s.totalXp, s.kills, s.deaths));
        });
        ctx.setPacketHandled(true);
    }
}
