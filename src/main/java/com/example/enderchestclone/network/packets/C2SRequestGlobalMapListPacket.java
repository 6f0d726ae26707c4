/*
 * Carries a map id to the server, which loads that id's GlobalMapSavedData from the overworld
 * level and hands its buttons to S2CSyncGlobalMapListPacket.sendTo for the requesting player.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.GlobalMapSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client asks for the list of global buttons on a named map. */
public class C2SRequestGlobalMapListPacket {
    /**
     * Written and read as a string by the matching write and buffer constructor, and echoed back
     * with the reply.
     */
    private final String mapId;

    public C2SRequestGlobalMapListPacket(String mapId) { this.mapId = mapId; }
    public C2SRequestGlobalMapListPacket(FriendlyByteBuf buf) {
        this.mapId = buf.m_130277_();
    }
    public void write(FriendlyByteBuf buf) { buf.m_130070_(mapId); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            net.minecraft.server.level.ServerLevel overworld =
                    sp.m_284548_().m_7654_().m_129783_();
            GlobalMapSavedData data = GlobalMapSavedData.get(overworld, mapId);
            // Only the values of the button map are passed on; mapId goes along so the reply names
            // the map the buttons belong to.
            S2CSyncGlobalMapListPacket.sendTo(sp, data.getButtons().values(), mapId);
        });
        ctx.setPacketHandled(true);
    }
}
