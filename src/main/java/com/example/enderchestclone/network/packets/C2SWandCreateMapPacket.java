package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreCommands;
import com.example.enderchestclone.core.CoreMapsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: creates a map of the given name (chat error if it already exists).
 * Op-level gated — {@link #handle} bails silently for non-op senders so a forged
 * packet can't create maps.
 */
public class C2SWandCreateMapPacket {

    private final String mapName;

    public C2SWandCreateMapPacket(String mapName) {
        this.mapName = mapName;
    }

    public C2SWandCreateMapPacket(FriendlyByteBuf buf) {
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
            if (!player.m_20310_(2)) return;
            CoreMapsSavedData data = CoreMapsSavedData.get(
                    player.m_284548_().m_7654_().m_129783_());
            if (!CoreCommands.createMap(mapName, data)) {
                player.m_213846_(
                        Component.m_237113_(
                                "A map named \"" + mapName + "\" already exists."));
            }
        });
        ctx.setPacketHandled(true);
    }
}
