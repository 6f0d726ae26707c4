/*
 * Sends one map's gamemode settings from a client to the server, where CoreCommands.setMapConfig
 * checks and stores them in CoreMapsSavedData. Beyond the sender gate the handler checks nothing
 * itself. A non-null result from setMapConfig is shown to the sender as a literal chat message;
 * success gives no reply and no sync. Fields are written in declaration order, and the buffer
 * constructor reads them back in that same order.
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
 * Client → Server: set a per-map gamemode configuration. Validation runs
 * server-side; any error message is sent back to the requesting player.
 */
public class C2SSetMapConfigPacket {

    /**
     * How an unknown map name is handled is decided inside setMapConfig, not in this packet.
     */
    private final String mapName;
    private final String gamemode;
    /**
     * All the counts and second values below travel as ints with no local range check, so zero or
     * negative values reach setMapConfig unchanged.
     */
    private final int killLimit;
    private final int timerSeconds;
    private final int minPlayers;
    private final int maxPlayers;
    private final boolean allowTeamSwap;
    private final int roundsToWin;
    private final int maxRounds;
    private final int plantSeconds;
    private final int defuseSeconds;
    private final int bombFuseSeconds;
    private final int captureSeconds;
    private final int hardpointRotationSeconds;
    private final boolean parcoolEnabled;

    public C2SSetMapConfigPacket(String mapName, String gamemode, int killLimit, int timerSeconds,
                                   int minPlayers, int maxPlayers, boolean allowTeamSwap,
                                   int roundsToWin, int maxRounds,
                                   int plantSeconds, int defuseSeconds, int bombFuseSeconds,
                                   int captureSeconds, int hardpointRotationSeconds,
                                   boolean parcoolEnabled) {
        this.mapName = mapName;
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
        this.captureSeconds = captureSeconds;
        this.hardpointRotationSeconds = hardpointRotationSeconds;
        this.parcoolEnabled = parcoolEnabled;
    }

    /**
     * Two strings come first, then ints, with allowTeamSwap between maxPlayers and roundsToWin and
     * parcoolEnabled last, mirroring write.
     */
    public C2SSetMapConfigPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
        this.gamemode = buf.m_130277_();
        this.killLimit = buf.m_130242_();
        this.timerSeconds = buf.m_130242_();
        this.minPlayers = buf.m_130242_();
        this.maxPlayers = buf.m_130242_();
        this.allowTeamSwap = buf.readBoolean();
        this.roundsToWin = buf.m_130242_();
        this.maxRounds = buf.m_130242_();
        this.plantSeconds = buf.m_130242_();
        this.defuseSeconds = buf.m_130242_();
        this.bombFuseSeconds = buf.m_130242_();
        this.captureSeconds = buf.m_130242_();
        this.hardpointRotationSeconds = buf.m_130242_();
        this.parcoolEnabled = buf.readBoolean();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
        buf.m_130070_(gamemode);
        buf.m_130130_(killLimit);
        buf.m_130130_(timerSeconds);
        buf.m_130130_(minPlayers);
        buf.m_130130_(maxPlayers);
        buf.writeBoolean(allowTeamSwap);
        buf.m_130130_(roundsToWin);
        buf.m_130130_(maxRounds);
        buf.m_130130_(plantSeconds);
        buf.m_130130_(defuseSeconds);
        buf.m_130130_(bombFuseSeconds);
        buf.m_130130_(captureSeconds);
        buf.m_130130_(hardpointRotationSeconds);
        buf.writeBoolean(parcoolEnabled);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null || !player.m_20310_(2)) return;
            // The saved data is fetched here and handed to setMapConfig, which does the storing;
            // this handler never marks it dirty itself.
            CoreMapsSavedData data = CoreMapsSavedData.get(player.m_284548_().m_7654_().m_129783_());
            String err = CoreCommands.setMapConfig(mapName, gamemode, killLimit, timerSeconds,
                    minPlayers, maxPlayers, allowTeamSwap, roundsToWin, maxRounds,
                    plantSeconds, defuseSeconds, bombFuseSeconds, captureSeconds,
                    hardpointRotationSeconds, parcoolEnabled, data);
            // null means the config was accepted; any other value goes only to the requesting
            // player and is not broadcast.
            if (err != null) {
                player.m_213846_(Component.m_237113_(err));
            }
        });
        // Marked handled as soon as the work is queued, before validation has run.
        context.setPacketHandled(true);
    }
}
