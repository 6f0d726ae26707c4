/*
 * Creates a named map from a client request. Senders failing m_20310_(2) are ignored.
 * CoreCommands.createMap does the work against CoreMapsSavedData and returns false when the name
 * is taken, and only that case is reported back; success sends nothing.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreCommands;
import com.example.enderchestclone.core.CoreMapsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SCreateMapPacket {

    private final String mapName;

    public C2SCreateMapPacket(String mapName) {
        this.mapName = mapName;
    }

    public C2SCreateMapPacket(FriendlyByteBuf buf) {
        // Reads the one string write() puts on the buffer.
        this.mapName = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.mapName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null || !player.m_20310_(2)) {
                return;
            }
            CoreMapsSavedData data = CoreMapsSavedData.get(player.m_284548_().m_7654_().m_129783_());
            // The name is passed exactly as received, without trimming or a blank check.
            if (!CoreCommands.createMap(this.mapName, data)) {
                player.m_213846_(Component.m_237113_("A map named \"" + this.mapName + "\" already exists."));
            }
        });
        ctx.setPacketHandled(true);
    }
}
