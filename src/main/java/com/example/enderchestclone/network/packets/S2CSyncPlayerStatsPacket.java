/*
 * Carries five integer player stats from server to client in one fixed order that write() and the
 * buffer constructor must share exactly. handle() stores them in ClientPlayerStatsState and then
 * refreshes LoadoutChestScreen on the game thread.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientPlayerStatsState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C — Syncs server-side player stats to the client.
 *
 * ENCODE: VarInt totalXp, kills, deaths, headshots, elo
 * DECODE: read VarInt x5
 * HANDLER: update ClientPlayerStatsState, refresh LoadoutChestScreen
 */
public class S2CSyncPlayerStatsPacket {

    private final int totalXp;
    private final int kills;
    private final int deaths;
    private final int headshots;
    private final int elo;

    public S2CSyncPlayerStatsPacket(int totalXp, int kills, int deaths, int headshots, int elo) {
        this.totalXp    = totalXp;
        this.kills      = kills;
        this.deaths     = deaths;
        this.headshots  = headshots;
        this.elo        = elo;
    }

    /**
     * The five reads follow write() position for position; swapping, say, kills and deaths on one
     * side only would show each player's kills as deaths with no error raised.
     */
    public S2CSyncPlayerStatsPacket(FriendlyByteBuf buf) {
        this.totalXp    = buf.m_130242_();
        this.kills      = buf.m_130242_();
        this.deaths     = buf.m_130242_();
        this.headshots  = buf.m_130242_();
        this.elo        = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(totalXp);
        buf.m_130130_(kills);
        buf.m_130130_(deaths);
        buf.m_130130_(headshots);
        buf.m_130130_(elo);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork runs the state and screen calls on the client game thread, and the refresh
        // follows the update so an open screen shows the new values.
        ctx.enqueueWork(() -> {
            ClientPlayerStatsState.update(totalXp, kills, deaths, headshots, elo);
            LoadoutChestScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }
}
