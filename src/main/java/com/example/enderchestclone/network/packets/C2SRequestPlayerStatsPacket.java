/*
 * Returns the sender's own progression stats. It looks up the Stats record by the sender's
 * m_20148_() value in the overworld's PlayerProgressionSavedData and sends five of its fields back
 * to that player.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.PlayerProgressionSavedData;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class C2SRequestPlayerStatsPacket {

    public C2SRequestPlayerStatsPacket() {}
    public C2SRequestPlayerStatsPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            ServerLevel overworld = sp.m_284548_().m_7654_().m_129783_();
            PlayerProgressionSavedData.Stats s =
                    PlayerProgressionSavedData.get(overworld).getStats(sp.m_20148_());
            // The fields go in this order: total XP, kills, deaths, headshots, elo. The
            // S2CSyncPlayerStatsPacket constructor must take them in the same order.
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CSyncPlayerStatsPacket(s.totalXp, s.kills, s.deaths, s.headshots, s.elo));
        });
        ctx.setPacketHandled(true);
    }
}
