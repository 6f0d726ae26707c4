/*
 * Answers the client's request for the attachment list. On the server thread it reads every
 * attachment from the WeaponRegistry of the level held in overworld, copies each one's id, name
 * and type into an S2CSyncAttachmentsPacket entry, and sends that packet back to the requesting
 * player alone. The request carries no payload, so the buffer constructor and write have nothing
 * to do.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.WeaponRegistry;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class C2SRequestAttachmentsPacket {

    public C2SRequestAttachmentsPacket() {}
    public C2SRequestAttachmentsPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        // The sender is captured outside the lambda and checked for null inside it, so a missing
        // sender only turns the queued task into a no-op.
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            ServerLevel overworld = sp.m_284548_().m_7654_().m_129783_();
            WeaponRegistry wr = WeaponRegistry.get(overworld);
            List<S2CSyncAttachmentsPacket.Entry> entries = new ArrayList<>();
            for (WeaponRegistry.Attachment attachment : wr.getAttachments().values()) {
                entries.add(new S2CSyncAttachmentsPacket.Entry(attachment.id, attachment.name, attachment.type));
            }
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CSyncAttachmentsPacket(entries));
        });
        // This is set straight after queuing, so the packet counts as handled even when the queued
        // work later returns without replying.
        ctx.setPacketHandled(true);
    }
}
