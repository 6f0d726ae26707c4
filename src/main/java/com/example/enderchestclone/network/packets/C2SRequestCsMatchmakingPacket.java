/*
 * Builds the classic-CS matchmaking list. It walks every map saved in the overworld's
 * CoreMapsSavedData and keeps only those whose gamemode CoreGamemodes.isClassicCs accepts. It
 * pairs each kept map's name with the current CoreMatchManager player count and sends the list to
 * the requester alone. The request itself has no fields.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreGamemodes;
import com.example.enderchestclone.core.CoreMap;
import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.CoreMatchManager;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Client requested the list of classic-CS maps with their player counts. */
public class C2SRequestCsMatchmakingPacket {
    public C2SRequestCsMatchmakingPacket() {}
    public C2SRequestCsMatchmakingPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            ServerLevel overworld = sp.m_284548_().m_7654_().m_129783_();
            CoreMapsSavedData data = CoreMapsSavedData.get(overworld);
            List<S2CSyncCsMatchmakingPacket.Entry> entries = new ArrayList<>();
            for (Map.Entry<String, CoreMap> e : data.getMaps().entrySet()) {
                // Filtering happens here, so other gamemodes never reach the client; if no map
                // qualifies, an empty list is still sent.
                if (!CoreGamemodes.isClassicCs(e.getValue().gamemode)) continue;
                // The saved-data key, not a field of CoreMap, names the entry and is also the key
                // used to look up the player count.
                entries.add(new S2CSyncCsMatchmakingPacket.Entry(e.getKey(),
                        CoreMatchManager.playerCountFor(e.getKey())));
            }
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CSyncCsMatchmakingPacket(entries));
        });
        // Handled is set whether or not the queued work ends up replying.
        ctx.setPacketHandled(true);
    }
}
