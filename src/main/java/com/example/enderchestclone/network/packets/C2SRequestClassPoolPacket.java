/*
 * An empty request whose handler reads the class names from ClassPoolSavedData and answers with a
 * S2CSyncClassPoolPacket, which the client stores before refreshing an open loadout chest screen.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.ClassPoolSavedData;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Asks for the class names. The reply is a S2CSyncClassPoolPacket in classNames() order, sent
 * only to the requesting player.
 */
public class C2SRequestClassPoolPacket {

    public C2SRequestClassPoolPacket() {}
    /**
     * There is no payload to decode, matching the empty write().
     */
    public C2SRequestClassPoolPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            // Any connected player may ask; there is no permission check.
            if (sp == null) return;
            ClassPoolSavedData data = ClassPoolSavedData.get(sp.m_284548_().m_7654_().m_129783_());
            // The supplier returns the captured sender, so the reply goes back on that player's
            // connection.
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CSyncClassPoolPacket(data.classNames()));
        });
        ctx.setPacketHandled(true);
    }
}
