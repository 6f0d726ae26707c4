/*
 * Lets an operator clear every payload waypoint of one map: the client sends the name, and the
 * server's queued task checks permission, loads the map data and calls
 * CoreCommands.clearPayloadWaypoints.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreCommands;
import com.example.enderchestclone.core.CoreMapsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Op-only request to clear every payload waypoint of a named map.
 * The sender is told when no map has that name.
 */
public class C2SClearPayloadWaypointsPacket {

    private final String mapName;

    public C2SClearPayloadWaypointsPacket(String mapName) {
        this.mapName = mapName;
    }

    /**
     * Mirror of write(): one string, read in the same position.
     */
    public C2SClearPayloadWaypointsPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            // Senders failing the level-2 check get no feedback, and the request is dropped.
            if (player == null || !player.m_20310_(2)) return;
            CoreMapsSavedData data = CoreMapsSavedData.get(player.m_284548_().m_7654_().m_129783_());
            // Only a missing map produces a chat reply; success is silent.
            if (!CoreCommands.clearPayloadWaypoints(mapName, data)) {
                player.m_213846_(Component.m_237113_("No such map: " + mapName));
            }
        });
        // Marked handled whether or not the permission check in the queued task later passes.
        ctx.setPacketHandled(true);
    }
}
