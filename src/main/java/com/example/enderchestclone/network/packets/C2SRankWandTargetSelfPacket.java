/*
 * Handles an empty request from the Rank Wand GUI for a sender passing m_20310_(2). It makes the
 * sender their own rank-wand target, says so in chat, and replies with a sync packet. That packet
 * carries the sender's name and current elo from PlayerProgressionSavedData. The sync is sent
 * after targetSelf, so it follows the target change.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.PlayerProgressionSavedData;
import com.example.enderchestclone.core.RankWandEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRankWandTargetSelfPacket {

    public C2SRankWandTargetSelfPacket() {}
    public C2SRankWandTargetSelfPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer admin = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (admin == null || !admin.m_20310_(2)) return;
            RankWandEvents.targetSelf(admin);
            admin.m_213846_(Component.m_237113_("Now targeting yourself - click a rank in the Rank Wand GUI to apply it."));
            int elo = PlayerProgressionSavedData.get(admin.m_284548_().m_7654_().m_129783_())
                    .getStats(admin.m_20148_()).elo;
            S2CSyncRankWandTargetPacket.sendTo(admin, true, admin.m_36316_().getName(), elo);
        });
        ctx.setPacketHandled(true);
    }
}
