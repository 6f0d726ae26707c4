/*
 * Renames a team on a named map. handle forwards the map name and the old and new team names to
 * CoreCommands.renameTeam, which returns an error message or null. Only a non-null message is sent
 * back to the player, so a successful rename produces no reply here.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreCommands;
import com.example.enderchestclone.core.CoreMapsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: rename a team on a map. */
public class C2SRenameTeamPacket {
    private final String mapName;
    private final String oldTeamName;
    private final String newTeamName;

    public C2SRenameTeamPacket(String mapName, String oldTeamName, String newTeamName) {
        this.mapName = mapName;
        this.oldTeamName = oldTeamName;
        this.newTeamName = newTeamName;
    }

    /**
     * Reads map, old name and new name in the same order write sends them; swapping two would
     * rename the wrong team.
     */
    public C2SRenameTeamPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
        this.oldTeamName = buf.m_130277_();
        this.newTeamName = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
        buf.m_130070_(oldTeamName);
        buf.m_130070_(newTeamName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            if (!player.m_20310_(2)) return;

            CoreMapsSavedData data = CoreMapsSavedData.get(player.m_284548_().m_7654_().m_129783_());
            String error = CoreCommands.renameTeam(mapName, oldTeamName, newTeamName, data);
            // A null result means the rename went through and the player is told nothing; any
            // other string is shown to the player unchanged.
            if (error != null) {
                player.m_213846_(Component.m_237113_(error));
            }
        });
        ctx.setPacketHandled(true);
    }
}
