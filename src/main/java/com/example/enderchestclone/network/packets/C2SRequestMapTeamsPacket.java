/*
 * Looks up a map by name and reports its teams along with live player counts. The team names come
 * from the saved CoreMap, and the counts come from the running CoreMatch registered under the same
 * name, if there is one. The reply echoes mapName so the client can pair it with its request.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreMap;
import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.CoreMatch;
import com.example.enderchestclone.core.CoreMatchManager;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Asks for the teams of a map. The server responds with an
 * {@link S2CSyncMapTeamsPacket} so the client can render the team list plus
 * per-team player counts.
 */
public class C2SRequestMapTeamsPacket {
    /**
     * Sent as a string both ways; the buffer constructor must read what write writes.
     */
    private final String mapName;

    public C2SRequestMapTeamsPacket(String mapName) { this.mapName = mapName; }
    public C2SRequestMapTeamsPacket(FriendlyByteBuf buf) { this.mapName = buf.m_130277_(); }
    public void write(FriendlyByteBuf buf) { buf.m_130070_(mapName); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            ServerLevel overworld = sp.m_284548_().m_7654_().m_129783_();
            CoreMapsSavedData data = CoreMapsSavedData.get(overworld);
            CoreMap map = data.getMap(mapName);
            List<S2CSyncMapTeamsPacket.TeamEntry> entries = new ArrayList<>();
            // An unknown map name still gets a reply, just with an empty team list.
            if (map != null) {
                CoreMatch match = CoreMatchManager.getMatch(mapName);
                for (String teamName : map.teamNames()) {
                    // With no running match every team reports 0, and a team missing from
                    // teamPlayers also gives 0 through the empty set. For example, with teams A
                    // and B where A holds 3 players, the reply is A=3 and B=0.
                    int count = match == null ? 0
                            : match.teamPlayers.getOrDefault(teamName, Collections.emptySet()).size();
                    entries.add(new S2CSyncMapTeamsPacket.TeamEntry(teamName, count));
                }
            }
            // The reply is sent whether or not the map exists, so every request gets exactly one
            // answer.
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CSyncMapTeamsPacket(mapName, entries));
        });
        ctx.setPacketHandled(true);
    }
}
