/*
 * Sends a kill-zone warning flag and a seconds count from the server to one player, whose client
 * stores them in ClientKillZoneWarningState. sendTo is the server-side entry point. The decoding
 * constructor reads the boolean and then the int, matching the order write uses.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientKillZoneWarningState;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * S→C: update the client-side kill-zone warning state.
 */
public class S2CKillZoneWarningPacket {

    private final boolean active;
    private final int secondsRemaining;

    public S2CKillZoneWarningPacket(boolean active, int secondsRemaining) {
        this.active = active;
        this.secondsRemaining = secondsRemaining;
    }

    public S2CKillZoneWarningPacket(FriendlyByteBuf buf) {
        this.active = buf.readBoolean();
        this.secondsRemaining = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.m_130130_(secondsRemaining);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The update is queued instead of done directly, so it runs on the client's main thread
        // and not on the network thread.
        ctx.enqueueWork(() -> ClientKillZoneWarningState.update(active, secondsRemaining));
        ctx.setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player, boolean active, int secondsRemaining) {
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CKillZoneWarningPacket(active, secondsRemaining)
        );
    }
}
