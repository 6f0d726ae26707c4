/*
 * Replies to a request with no fields by reading the overworld's PerkPoolSavedData and sending its
 * enabled flag, plus the perks in orderedPerks order, to the requester only.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.PerkEntry;
import com.example.enderchestclone.core.PerkPoolSavedData;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class C2SRequestPerkPoolPacket {

    public C2SRequestPerkPoolPacket() {}
    public C2SRequestPerkPoolPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            ServerLevel overworld = sp.m_284548_().m_7654_().m_129783_();
            PerkPoolSavedData data = PerkPoolSavedData.get(overworld);
            // The ArrayList constructor copies the perks, so the packet holds its own list rather
            // than the saved data's collection.
            List<PerkEntry> list = new ArrayList<>(data.orderedPerks());
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CSyncPerkPoolPacket(data.isPerksEnabled(), list));
        });
        // The packet is marked handled right after queuing, before the perk lookup has run.
        ctx.setPacketHandled(true);
    }
}
