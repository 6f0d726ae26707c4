/*
 * Starts wand capture of a team spawn on a named map. The map and team names are written and read
 * as two strings, in that order. On the queued task, handle drops senders that fail m_20310_(2).
 * It then replies in chat if the map is missing or has no team of that name. Otherwise it calls
 * m_6915_ on the sender and hands both names to MatchmakingWandEvents.beginSetSpawn.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreMap;
import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.MatchmakingWandEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: arms the wand to capture the spawn of {@code mapName}'s
 * {@code teamName}. Op-level gated; the capture itself happens in
 * {@link MatchmakingWandEvents}.
 */
public class C2SWandBeginSetSpawnPacket {

    private final String mapName;
    private final String teamName;

    public C2SWandBeginSetSpawnPacket(String mapName, String teamName) {
        this.mapName = mapName;
        this.teamName = teamName;
    }

    public C2SWandBeginSetSpawnPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
        this.teamName = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
        buf.m_130070_(teamName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            // Senders that fail this check get no chat reply at all.
            if (!player.m_20310_(2)) return;
            CoreMapsSavedData data = CoreMapsSavedData.get(
                    player.m_284548_().m_7654_().m_129783_());
            CoreMap map = data.getMap(mapName);
            // An unknown map name gets a chat line that quotes it back, and the team is never
            // checked.
            if (map == null) {
                player.m_213846_(
                        Component.m_237113_("No such map: " + mapName));
                return;
            }
            // The team name is passed to hasTeam exactly as sent, without trimming, so " Red" and
            // "Red" are different names here.
            if (!map.hasTeam(teamName)) {
                player.m_213846_(Component.m_237113_(
                        "\"" + mapName + "\" has no team named \"" + teamName + "\"."));
                return;
            }
            // Close the open screen before the wand takes over.
            player.m_6915_();
            // Reached only when both the map and the team were found, so beginSetSpawn always
            // receives names that passed both checks.
            MatchmakingWandEvents.beginSetSpawn(player, mapName, teamName);
        });
        ctx.setPacketHandled(true);
    }
}
