/*
 * Removes a named team from a named map. After the sender check, handle loads CoreMapsSavedData
 * and hands both names to CoreCommands.removeTeam. That call's result isn't read, so this handler
 * sends the player no reply of its own.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreCommands;
import com.example.enderchestclone.core.CoreMapsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → Server: remove a named team from a map. */
public class C2SRemoveTeamPacket {
    private final String mapName;
    private final String teamName;

    public C2SRemoveTeamPacket(String mapName, String teamName) {
        this.mapName = mapName;
        this.teamName = teamName;
    }

    /**
     * Names are read in the same order write sends them: map first, then team.
     */
    public C2SRemoveTeamPacket(FriendlyByteBuf buf) {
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
            if (!player.m_20310_(2)) return;

            // The same stored map data is passed into CoreCommands.removeTeam, which does the
            // actual removal.
            CoreMapsSavedData data = CoreMapsSavedData.get(player.m_284548_().m_7654_().m_129783_());
            CoreCommands.removeTeam(mapName, teamName, data);
        });
        ctx.setPacketHandled(true);
    }
}
