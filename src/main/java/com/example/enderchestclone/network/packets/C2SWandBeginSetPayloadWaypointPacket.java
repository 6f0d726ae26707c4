/*
 * Starts wand capture of a payload waypoint for a named map. Only the map name is serialized. On
 * the queued task, handle drops senders that fail m_20310_(2). It replies in chat when the map is
 * missing or its gamemode fails isEscort. Otherwise it calls m_6915_ on the sender and hands over
 * to MatchmakingWandEvents.beginSetPayloadWaypoint.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreGamemodes;
import com.example.enderchestclone.core.CoreMap;
import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.MatchmakingWandEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: arms the wand to capture a payload waypoint of {@code mapName}.
 * Op-level gated.
 */
public class C2SWandBeginSetPayloadWaypointPacket {

    private final String mapName;

    public C2SWandBeginSetPayloadWaypointPacket(String mapName) {
        this.mapName = mapName;
    }

    public C2SWandBeginSetPayloadWaypointPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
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
            // An unknown name gets a chat line that quotes it back, and the wand stays unarmed.
            if (map == null) {
                player.m_213846_(
                        Component.m_237113_("No such map: " + mapName));
                return;
            }
            // The chat text says "Escort" by hand, so it must be kept in step with what isEscort
            // accepts.
            if (!CoreGamemodes.isEscort(map.gamemode)) {
                player.m_213846_(Component.m_237113_("\"" + mapName
                        + "\" isn't Escort - payload waypoints don't apply."));
                return;
            }
            // Close the open screen before the wand takes over.
            player.m_6915_();
            // Reached only for an existing map that passed isEscort.
            MatchmakingWandEvents.beginSetPayloadWaypoint(player, mapName);
        });
        ctx.setPacketHandled(true);
    }
}
