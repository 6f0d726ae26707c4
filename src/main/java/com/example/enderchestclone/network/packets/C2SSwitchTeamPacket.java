/*
 * Asks the server to move the sender to a named team on a named map. The two names are written and
 * read as strings, map first and team second. On the queued task, handle loads CoreMapsSavedData
 * from the server's m_129783_ level. It then passes the sender, both names and that data to
 * CoreMatchManager.switchTeam, which handles all checking of the names.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.CoreMatchManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server. Moves the sender to another team of a map via
 * {@link CoreMatchManager#switchTeam(ServerPlayer, String, String, CoreMapsSavedData)}.
 */
public class C2SSwitchTeamPacket {

    private final String mapName;
    private final String teamName;

    public C2SSwitchTeamPacket(String mapName, String teamName) {
        this.mapName = mapName;
        this.teamName = teamName;
    }

    public C2SSwitchTeamPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
        this.teamName = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
        buf.m_130070_(teamName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The sender is taken on the calling thread before queuing; the lambda only uses this
        // captured value.
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            CoreMapsSavedData data =
                    CoreMapsSavedData.get(player.m_284548_().m_7654_().m_129783_());
            // The names are passed exactly as received, with no trimming or blank check in this
            // handler.
            CoreMatchManager
                    .switchTeam(player, mapName, teamName, data);
        });
        ctx.setPacketHandled(true);
    }
}
