/*
 * Clears the sender's Rank Wand target in RankWandEvents, with no permission check and no reply,
 * so a later C2SApplyRankToTargetPacket will ask them to pick a player again.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.RankWandEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SClearRankWandTargetPacket {

    /**
     * Carries no data: both the buffer constructor and write() do nothing, so the encoded packet
     * body is empty.
     */
    public C2SClearRankWandTargetPacket() {}

    public C2SClearRankWandTargetPacket(FriendlyByteBuf buf) {}

    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer admin = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (admin == null) return;
            RankWandEvents.clearTarget(admin.m_20148_());
        });
        ctx.setPacketHandled(true);
    }
}
