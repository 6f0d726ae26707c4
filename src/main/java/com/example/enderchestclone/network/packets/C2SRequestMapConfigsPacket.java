/*
 * Syncs every saved map's configuration to an admin client. After the sender passes the
 * m_20310_(2) check, the handler walks all CoreMap entries in the overworld's CoreMapsSavedData.
 * It flattens each one into a MapEntry carrying its settings and team summaries, then sends the
 * whole list to that player only.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreMap;
import com.example.enderchestclone.core.CoreMapsSavedData;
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
 * Ops-only request from an admin's client to sync all map configurations.
 * The server checks for permission level 2 and then replies with a
 * {@link S2CSyncMapConfigsPacket}.
 */
public class C2SRequestMapConfigsPacket {
    public C2SRequestMapConfigsPacket() {}
    public C2SRequestMapConfigsPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            // A sender who fails the check gets no reply at all, not an empty list.
            if (!sp.m_20310_(2)) return;
            ServerLevel overworld = sp.m_284548_().m_7654_().m_129783_();
            CoreMapsSavedData data = CoreMapsSavedData.get(overworld);
            List<S2CSyncMapConfigsPacket.MapEntry> entries = new ArrayList<>();
            for (CoreMap m : data.getMaps().values()) {
                // The team entries hold each team's name and its number of spawn points, not a
                // player count.
                List<S2CSyncMapConfigsPacket.TeamEntry> teamEntries = new ArrayList<>();
                for (String teamName : m.teamNames()) {
                    teamEntries.add(new S2CSyncMapConfigsPacket.TeamEntry(
                            teamName, m.spawnsFor(teamName).size()));
                }
                // Lists such as bombSites, objectivePoints and payloadWaypoints are reduced to
                // their sizes, so a map with 2 bomb sites sends just 2. The arguments are
                // positional and must follow the MapEntry constructor's order.
                entries.add(new S2CSyncMapConfigsPacket.MapEntry(
                        m.name, m.gamemode, m.killLimit, m.timerSeconds, m.minPlayers, m.maxPlayers,
                        m.allowTeamSwapDuringMatch,
                        m.roundsToWin, m.maxRounds, m.plantSeconds, m.defuseSeconds, m.bombFuseSeconds,
                        m.bombSites.size(), m.captureSeconds, m.hardpointRotationSeconds, m.objectivePoints.size(),
                        m.payloadWaypoints.size(), m.payloadSpeed, m.parcoolEnabled, m.infiniteAmmoEnabled,
                        m.ammoCountPrimary, m.ammoCountSecondary, m.ammoCountExplosive,
                        teamEntries));
            }
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CSyncMapConfigsPacket(entries));
        });
        // The packet is marked handled even when the permission check later drops the request.
        ctx.setPacketHandled(true);
    }
}
