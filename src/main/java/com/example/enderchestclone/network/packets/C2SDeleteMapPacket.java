/*
 * Forwards a map name to the server, which removes that map from the shared CoreMapsSavedData by
 * calling deleteMap once the sender is confirmed.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreMapsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Deletes a named map for senders with permission level 2. The sender is told when no map has
 * that name.
 */
public class C2SDeleteMapPacket {

    private final String mapName;

    public C2SDeleteMapPacket(String mapName) {
        this.mapName = mapName;
    }

    /**
     * Decodes the name in the same single-string layout that write() produces.
     */
    public C2SDeleteMapPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.mapName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            // Permission is checked inside the queued task, so it is evaluated on the server
            // thread against the sender captured above.
            if (player == null || !player.m_20310_(2)) {
                return;
            }
            CoreMapsSavedData data = CoreMapsSavedData.get(player.m_284548_().m_7654_().m_129783_());
            // A false return from deleteMap is treated as "no such map", and only then is the
            // sender told.
            if (!data.deleteMap(this.mapName)) {
                player.m_213846_(Component.m_237113_("No such map: " + this.mapName));
            }
        });
        ctx.setPacketHandled(true);
    }
}
