/*
 * Sends a player's total XP and kill and death counts to the client. The client stores them in
 * ClientRpgStatsState and refreshes the loadout screen so it shows the new numbers. All three are
 * ints, read back in the order write puts them: XP, kills, deaths.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientRpgStatsState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client sync of RPG character progression (XP + kill/death tally).
 */
public class S2CSyncRpgStatsPacket {

    private final int totalXp;
    private final int kills;
    private final int deaths;

    public S2CSyncRpgStatsPacket(int totalXp, int kills, int deaths) {
        this.totalXp = totalXp;
        this.kills = kills;
        this.deaths = deaths;
    }

    /**
     * The read order must match write; swapping two lines here would silently show kills as deaths
     * and the reverse.
     */
    public S2CSyncRpgStatsPacket(FriendlyByteBuf buf) {
        this.totalXp = buf.m_130242_();
        this.kills = buf.m_130242_();
        this.deaths = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(totalXp);
        buf.m_130130_(kills);
        buf.m_130130_(deaths);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The update comes first on the main thread, so the refreshed screen reads the new totals.
        c.enqueueWork(() -> {
            ClientRpgStatsState.update(totalXp, kills, deaths);
            // Refresh the loadout screen if it is open.
            LoadoutChestScreen.refreshIfOpen();
        });
        c.setPacketHandled(true);
    }
}
