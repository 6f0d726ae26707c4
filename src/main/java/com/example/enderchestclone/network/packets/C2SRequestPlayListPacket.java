/*
 * Lists every saved map, whatever its gamemode, with the number of players CoreMatchManager
 * currently counts for it, and sends that list to the requesting player. Unlike the classic-CS
 * matchmaking request, nothing is filtered out.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.CoreMatchManager;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Asks for the list of maps. Replies with an
 * {@link S2CSyncPlayListPacket} describing every map and how many
 * players it currently has.
 */
public class C2SRequestPlayListPacket {
    public C2SRequestPlayListPacket() {}
    public C2SRequestPlayListPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            ServerLevel overworld = sp.m_284548_().m_7654_().m_129783_();
            CoreMapsSavedData data = CoreMapsSavedData.get(overworld);
            List<S2CSyncPlayListPacket.Entry> entries = new ArrayList<>();
            // Entries follow the key order of the map that getMaps returns; no sorting is done
            // here.
            for (String mapName : data.getMaps().keySet()) {
                // playerCountFor is queried per name while the list is built, so each count
                // reflects the moment of the request.
                entries.add(new S2CSyncPlayListPacket.Entry(mapName,
                        CoreMatchManager.playerCountFor(mapName)));
            }
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CSyncPlayListPacket(entries));
        });
        // The packet is handled as soon as the work is queued.
        ctx.setPacketHandled(true);
    }
}
