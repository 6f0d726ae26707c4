package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreMatch;
import com.example.enderchestclone.core.CoreMatchManager;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Asks whether the sender is in a match. The reply is a S2CSyncMatchStatusPacket with the map of
 * the sender's match, or no map when they are in none.
 */
public class C2SRequestMatchStatusPacket {

    public C2SRequestMatchStatusPacket() {}
    public C2SRequestMatchStatusPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            CoreMatch match = CoreMatchManager.findMatchOf(sp.m_20148_());
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CSyncMatchStatusPacket(match != null, match != null ? match.mapName : null));
        });
        ctx.setPacketHandled(true);
    }
}
