/*
 * Asks the server to set a map's gamemode. The map name and the gamemode are written and read as
 * two strings, in that order. On the queued task, handle drops senders that fail m_20310_(2). It
 * then passes both strings unchanged to CoreCommands.setGamemode and sends any returned error to
 * the sender's chat.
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
 * Client → Server: assign (or change) a map's gamemode. Chat error if the change is
 * rejected. Op-level gated.
 */
public class C2SWandSetGamemodePacket {

    private final String mapName;
    private final String gamemode;

    public C2SWandSetGamemodePacket(String mapName, String gamemode) {
        this.mapName = mapName;
        this.gamemode = gamemode;
    }

    public C2SWandSetGamemodePacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
        this.gamemode = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
        buf.m_130070_(gamemode);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            // Senders that fail this check get no reply at all.
            if (!player.m_20310_(2)) return;
            CoreMapsSavedData data = CoreMapsSavedData.get(
                    player.m_284548_().m_7654_().m_129783_());
            // A null return means the change was accepted; any other string is the reason it was
            // rejected.
            String error = CoreCommands.setGamemode(
                    mapName, gamemode, data);
            // Success sends no confirmation; only a rejection produces a chat line.
            if (error != null) {
                player.m_213846_(Component.m_237113_(error));
            }
        });
        ctx.setPacketHandled(true);
    }
}
