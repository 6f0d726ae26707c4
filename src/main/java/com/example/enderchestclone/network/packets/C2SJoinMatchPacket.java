/*
 * Carries a player's choice of map and team to the server, which calls CoreMatchManager.join with
 * the map data stored on the overworld. After the join call, the handler calls m_6915_ on the
 * sender.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.CoreMatchManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server. Player picks a map and, optionally, a team.
 * An empty teamName is passed on as no team.
 */
public class C2SJoinMatchPacket {

    private final String mapName;
    private final String teamName;

    /**
     * Delegates with an empty team, which is the same wire form as choosing no team.
     */
    public C2SJoinMatchPacket(String mapName) { this(mapName, ""); }

    public C2SJoinMatchPacket(String mapName, String teamName) {
        this.mapName = mapName;
        // A null team is stored as the empty string, so write always has a string to send.
        this.teamName = teamName == null ? "" : teamName;
    }

    /**
     * Reads the map and then the team, matching the order in write.
     */
    public C2SJoinMatchPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
        this.teamName = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.mapName);
        buf.m_130070_(this.teamName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sender == null) return;
            CoreMapsSavedData data = CoreMapsSavedData.get(sender.m_284548_().m_7654_().m_129783_());
            CoreMatchManager.join(sender, this.mapName,
                this.teamName.isEmpty() ? null : this.teamName, data);
            sender.m_6915_();
        });
        ctx.setPacketHandled(true);
    }
}
