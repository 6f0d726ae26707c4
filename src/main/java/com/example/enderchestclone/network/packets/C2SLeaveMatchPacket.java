/*
 * Carries no data, so its arrival alone asks the server to take the sender out of their current
 * match through CoreMatchManager.leave, with the map data looked up through the sender's server.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.CoreMatchManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server. The player leaves the match they are in; CoreMatchManager.leave tells them
 * when they are in none.
 */
public class C2SLeaveMatchPacket {

    public C2SLeaveMatchPacket() {}
    /**
     * Nothing is read, matching the empty write() below.
     */
    public C2SLeaveMatchPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        ctx.enqueueWork(() -> {
            // There is no permission check: any connected player may send this.
            if (sender == null) return;
            CoreMapsSavedData data = CoreMapsSavedData.get(sender.m_284548_().m_7654_().m_129783_());
            CoreMatchManager.leave(sender, data);
        });
        ctx.setPacketHandled(true);
    }
}
