/*
 * Client-to-server request to add a team to a named map. The handler runs as queued work and
 * ignores the request unless the sender exists and passes m_20310_(2). It then loads
 * CoreMapsSavedData from the overworld and passes both strings to CoreCommands.addTeam. A non-null
 * return is treated as an error message and sent back to the sender as chat, while success sends
 * nothing.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreCommands;
import com.example.enderchestclone.core.CoreMapsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SAddTeamPacket {

    private final String mapName;
    private final String teamName;

    public C2SAddTeamPacket(String mapName, String teamName) {
        this.mapName  = mapName;
        this.teamName = teamName;
    }

    /**
     * Reads the fields in the same order write emits them, map name then team name; swapping
     * either side would mix up the two strings.
     */
    public C2SAddTeamPacket(FriendlyByteBuf buf) {
        this.mapName  = buf.m_130277_();
        this.teamName = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.mapName);
        buf.m_130070_(this.teamName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx    = ctxSupplier.get();
        ServerPlayer         player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null || !player.m_20310_(2)) return; // op only

            ServerLevel overworld = player.m_284548_().m_7654_().m_129783_();
            CoreMapsSavedData data = CoreMapsSavedData.get(overworld);

            // The strings are passed on untrimmed and unchecked, so any blank or duplicate
            // handling is left to addTeam.
            String error = CoreCommands.addTeam(this.mapName, this.teamName, data);
            if (error != null) {
                player.m_213846_(Component.m_237113_(error));
            }
        });
        ctx.setPacketHandled(true);
    }
}
