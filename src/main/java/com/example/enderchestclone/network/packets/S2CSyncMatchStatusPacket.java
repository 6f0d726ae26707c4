package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientMatchStatusState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C — Tells the client whether it is currently in a match.
 *
 * ENCODE: boolean inMatch → writeBoolean, String mapName → m_130070_(UTF-8)
 * DECODE: readBoolean, m_130277_
 * HANDLER: update ClientMatchStatusState, refresh LoadoutChestScreen
 */
public class S2CSyncMatchStatusPacket {

    private final boolean inMatch;
    private final String  mapName;

    /**
     * A null map name is stored as an empty string, so write never has to encode null.
     */
    public S2CSyncMatchStatusPacket(boolean inMatch, String mapName) {
        this.inMatch = inMatch;
        this.mapName = mapName != null ? mapName : "";
    }

    public S2CSyncMatchStatusPacket(FriendlyByteBuf buf) {
        this.inMatch = buf.readBoolean();
        this.mapName = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(inMatch);
        buf.m_130070_(mapName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // State is updated before the refresh so an open loadout screen redraws from the new
        // values.
        ctx.enqueueWork(() -> {
            ClientMatchStatusState.update(inMatch, mapName);
            LoadoutChestScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }
}
