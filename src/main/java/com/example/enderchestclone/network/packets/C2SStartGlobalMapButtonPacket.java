/*
 * Runs one button of a global map on the server when the client asks. The map id travels as a
 * string and the button index as an int, and both are read back in that order. On the queued task,
 * handle loads the map's GlobalMapSavedData from the server's m_129783_ level and fetches the
 * button by index. It then passes the button and the sender to GlobalMapCommands.run.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.GlobalMapButton;
import com.example.enderchestclone.core.GlobalMapCommands;
import com.example.enderchestclone.core.GlobalMapSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server. Looks up a global map's button by (map, index) and runs it
 * server-side via {@link GlobalMapCommands}.
 */
public class C2SStartGlobalMapButtonPacket {

    private final String mapId;
    private final int buttonId;

    public C2SStartGlobalMapButtonPacket(String mapId, int buttonId) {
        this.mapId = mapId;
        this.buttonId = buttonId;
    }

    public C2SStartGlobalMapButtonPacket(FriendlyByteBuf buf) {
        this.mapId = buf.m_130277_();
        this.buttonId = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapId);
        buf.m_130130_(buttonId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            GlobalMapSavedData data = GlobalMapSavedData.get(
                    player.m_284548_().m_7654_().m_129783_(), mapId);
            // A null result ends the handler without any message to the player.
            GlobalMapButton btn = data.getButtons().get(buttonId);
            if (btn == null) return;
            // Runs only with a non-null sender and a found button; everything the button does is
            // left to GlobalMapCommands.
            GlobalMapCommands.run(player, btn);
        });
        ctx.setPacketHandled(true);
    }
}
