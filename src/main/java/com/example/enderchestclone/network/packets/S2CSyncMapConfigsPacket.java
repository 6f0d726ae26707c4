/*
 * Sends the full set of map configurations from the server to the client. There they replace the
 * cached map configs and refresh the loadout chest and wand screens. Each MapEntry holds one map's
 * gamemode, match limits, objective timings and counts, payload speed, ammo settings and a nested
 * list of TeamEntry values. write emits a map count, then for each map its fields followed by a
 * team count and team pairs. The buffer constructor reads that same layout back, and handle
 * applies it on the client thread.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientMapConfigState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.client.gui.WandScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CSyncMapConfigsPacket {
    /**
     * The value constructor keeps the caller's list itself, not a copy, and handle passes this
     * same list to ClientMapConfigState.
     */
    private final List<MapEntry> maps;

    /**
     * One team within a map, sent as its name string followed by its spawnCount int.
     */
    public static final class TeamEntry {
        public final String name;
        public final int spawnCount;

        public TeamEntry(String name, int spawnCount) {
            this.name = name;
            this.spawnCount = spawnCount;
        }
    }

    /**
     * All fields are final, but teams holds whatever list was passed in. Field order here matches
     * the wire order used by write and the buffer constructor.
     */
    public static final class MapEntry {
        public final String name;
        public final String gamemode;
        public final int killLimit;
        public final int timerSeconds;
        public final int minPlayers;
        public final int maxPlayers;
        public final boolean allowTeamSwap;
        public final int roundsToWin;
        public final int maxRounds;
        public final int plantSeconds;
        public final int defuseSeconds;
        public final int bombFuseSeconds;
        public final int bombSiteCount;
        public final int captureSeconds;
        public final int hardpointRotationSeconds;
        public final int objectivePointCount;
        public final int payloadWaypointCount;
        public final double payloadSpeed;
        public final boolean parcoolEnabled;
        public final boolean infiniteAmmoEnabled;
        public final int ammoCountPrimary;
        public final int ammoCountSecondary;
        public final int ammoCountExplosive;
        public final List<TeamEntry> teams;

        /**
         * Positional constructor with 24 parameters, called by the buffer constructor with locals
         * in this exact order. Many neighbouring parameters are ints, so a misordered argument
         * compiles and silently swaps two settings.
         */
        public MapEntry(String name, String gamemode, int killLimit, int timerSeconds, int minPlayers, int maxPlayers,
                boolean allowTeamSwap, int roundsToWin, int maxRounds,
                int plantSeconds, int defuseSeconds, int bombFuseSeconds, int bombSiteCount,
                int captureSeconds, int hardpointRotationSeconds,
                int objectivePointCount, int payloadWaypointCount, double payloadSpeed,
                boolean parcoolEnabled, boolean infiniteAmmoEnabled,
                int ammoCountPrimary, int ammoCountSecondary, int ammoCountExplosive,
                List<TeamEntry> teams) {
            this.name = name;
            this.gamemode = gamemode;
            this.killLimit = killLimit;
            this.timerSeconds = timerSeconds;
            this.minPlayers = minPlayers;
            this.maxPlayers = maxPlayers;
            this.allowTeamSwap = allowTeamSwap;
            this.roundsToWin = roundsToWin;
            this.maxRounds = maxRounds;
            this.plantSeconds = plantSeconds;
            this.defuseSeconds = defuseSeconds;
            this.bombFuseSeconds = bombFuseSeconds;
            this.bombSiteCount = bombSiteCount;
            this.captureSeconds = captureSeconds;
            this.hardpointRotationSeconds = hardpointRotationSeconds;
            this.objectivePointCount = objectivePointCount;
            this.payloadWaypointCount = payloadWaypointCount;
            this.payloadSpeed = payloadSpeed;
            this.parcoolEnabled = parcoolEnabled;
            this.infiniteAmmoEnabled = infiniteAmmoEnabled;
            this.ammoCountPrimary = ammoCountPrimary;
            this.ammoCountSecondary = ammoCountSecondary;
            this.ammoCountExplosive = ammoCountExplosive;
            this.teams = teams;
        }
    }

    public S2CSyncMapConfigsPacket(List<MapEntry> maps) {
        this.maps = maps;
    }

    /**
     * Decodes the maps one by one. Each map's team list follows directly after its ammo counts, so
     * a team count always belongs to the map being read.
     */
    public S2CSyncMapConfigsPacket(FriendlyByteBuf buf) {
        int mapCount = buf.m_130242_();
        List<MapEntry> readMaps = new ArrayList<>(mapCount);
        for (int i = 0; i < mapCount; i++) {
            String name = buf.m_130277_();
            String gamemode = buf.m_130277_();
            int killLimit = buf.m_130242_();
            int timerSeconds = buf.m_130242_();
            int minPlayers = buf.m_130242_();
            int maxPlayers = buf.m_130242_();
            boolean allowTeamSwap = buf.readBoolean();
            int roundsToWin = buf.m_130242_();
            int maxRounds = buf.m_130242_();
            int plantSeconds = buf.m_130242_();
            int defuseSeconds = buf.m_130242_();
            int bombFuseSeconds = buf.m_130242_();
            int bombSiteCount = buf.m_130242_();
            int captureSeconds = buf.m_130242_();
            int hardpointRotationSeconds = buf.m_130242_();
            int objectivePointCount = buf.m_130242_();
            int payloadWaypointCount = buf.m_130242_();
            // The only double in the layout. It must stay paired with writeDouble in write, or
            // every later field of this map shifts.
            double payloadSpeed = buf.readDouble();
            boolean parcoolEnabled = buf.readBoolean();
            boolean infiniteAmmoEnabled = buf.readBoolean();
            int ammoCountPrimary = buf.m_130242_();
            int ammoCountSecondary = buf.m_130242_();
            int ammoCountExplosive = buf.m_130242_();
            // Nested count: a map with zero teams reads 0 here and gets an empty list, and the
            // next map's name follows immediately.
            int teamCount = buf.m_130242_();
            List<TeamEntry> teams = new ArrayList<>(teamCount);
            for (int t = 0; t < teamCount; t++) {
                // The name is read before the spawn count because constructor arguments are
                // evaluated left to right, matching write.
                teams.add(new TeamEntry(buf.m_130277_(), buf.m_130242_()));
            }
            readMaps.add(new MapEntry(name, gamemode, killLimit, timerSeconds, minPlayers, maxPlayers, allowTeamSwap,
                    roundsToWin, maxRounds, plantSeconds, defuseSeconds, bombFuseSeconds, bombSiteCount,
                    captureSeconds, hardpointRotationSeconds,
                    objectivePointCount, payloadWaypointCount, payloadSpeed,
                    parcoolEnabled,
                    infiniteAmmoEnabled, ammoCountPrimary, ammoCountSecondary, ammoCountExplosive,
                    teams));
        }
        this.maps = readMaps;
    }

    /**
     * Produces the layout the buffer constructor expects. For example, two maps, the first with
     * one team, give: count 2, the first map's scalar fields, team count 1, that team's name and
     * spawnCount, then the second map's block.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(maps.size());
        for (MapEntry map : maps) {
            buf.m_130070_(map.name);
            buf.m_130070_(map.gamemode);
            buf.m_130130_(map.killLimit);
            buf.m_130130_(map.timerSeconds);
            buf.m_130130_(map.minPlayers);
            buf.m_130130_(map.maxPlayers);
            buf.writeBoolean(map.allowTeamSwap);
            buf.m_130130_(map.roundsToWin);
            buf.m_130130_(map.maxRounds);
            buf.m_130130_(map.plantSeconds);
            buf.m_130130_(map.defuseSeconds);
            buf.m_130130_(map.bombFuseSeconds);
            buf.m_130130_(map.bombSiteCount);
            buf.m_130130_(map.captureSeconds);
            buf.m_130130_(map.hardpointRotationSeconds);
            buf.m_130130_(map.objectivePointCount);
            buf.m_130130_(map.payloadWaypointCount);
            buf.writeDouble(map.payloadSpeed);
            buf.writeBoolean(map.parcoolEnabled);
            buf.writeBoolean(map.infiniteAmmoEnabled);
            buf.m_130130_(map.ammoCountPrimary);
            buf.m_130130_(map.ammoCountSecondary);
            buf.m_130130_(map.ammoCountExplosive);
            // The team count precedes the team pairs so the reader knows where this map's block
            // ends.
            buf.m_130130_(map.teams.size());
            for (TeamEntry team : map.teams) {
                buf.m_130070_(team.name);
                buf.m_130130_(team.spawnCount);
            }
        }
    }

    /**
     * Replaces the cached configs on the client thread before refreshing both screens, so they
     * rebuild from the new list; the packet is marked handled immediately.
     */
    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ClientMapConfigState.update(maps);
            LoadoutChestScreen.refreshIfOpen();
            WandScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }
}
