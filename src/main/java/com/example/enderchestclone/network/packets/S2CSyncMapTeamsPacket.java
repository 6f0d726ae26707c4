/*
 * Sends the team list of one named map, with each team's player count, from the server to the
 * client, and refreshes the loadout chest and wand screens. write emits the map name, a team count
 * and name/count pairs. The buffer constructor reads them back in that order, and handle stores
 * them in ClientMapTeamsState on the client thread.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientMapTeamsState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.client.gui.WandScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CSyncMapTeamsPacket {
    private final String mapName;
    private final List<TeamEntry> teams;

    /**
     * A separate type from the TeamEntry in the map-config packet: this one carries playerCount
     * rather than spawnCount.
     */
    public static final class TeamEntry {
        public final String name;
        public final int playerCount;

        public TeamEntry(String name, int playerCount) {
            this.name = name;
            this.playerCount = playerCount;
        }
    }

    public S2CSyncMapTeamsPacket(String mapName, List<TeamEntry> teams) {
        this.mapName = mapName;
        this.teams = teams;
    }

    public S2CSyncMapTeamsPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
        // A count of 0 yields an empty team list for the map.
        int count = buf.m_130242_();
        List<TeamEntry> read = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            read.add(new TeamEntry(buf.m_130277_(), buf.m_130242_()));
        }
        this.teams = read;
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
        buf.m_130130_(teams.size());
        for (TeamEntry team : teams) {
            buf.m_130070_(team.name);
            buf.m_130130_(team.playerCount);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The state is updated before the two refreshes so both screens read the new teams for
        // mapName.
        ctx.enqueueWork(() -> {
            ClientMapTeamsState.update(mapName, teams);
            LoadoutChestScreen.refreshIfOpen();
            WandScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }
}
