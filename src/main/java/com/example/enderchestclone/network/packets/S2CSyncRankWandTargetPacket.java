/*
 * Tells one admin client what the rank wand's crosshair target is: whether there is one, its name
 * and its elo value. The server calls sendTo, which addresses only that player. The client decodes
 * the three fields in write order, stores them in ClientRankWandTargetState on the main thread,
 * and then refreshes RankWandScreen.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientRankWandTargetState;
import com.example.enderchestclone.client.gui.RankWandScreen;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server -> Client: status of the crosshair target for the admin rank wand.
 */
public class S2CSyncRankWandTargetPacket {

    private final boolean hasTarget;
    private final String targetName;
    private final int targetElo;

    public S2CSyncRankWandTargetPacket(boolean hasTarget, String targetName, int targetElo) {
        this.hasTarget = hasTarget;
        this.targetName = targetName;
        this.targetElo = targetElo;
    }

    /**
     * targetName and targetElo are read even when hasTarget is false, because write always emits
     * all three fields.
     */
    public S2CSyncRankWandTargetPacket(FriendlyByteBuf buf) {
        this.hasTarget = buf.readBoolean();
        this.targetName = buf.m_130277_();
        this.targetElo = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(hasTarget);
        buf.m_130070_(targetName);
        buf.m_130130_(targetElo);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ClientRankWandTargetState.update(hasTarget, targetName, targetElo);
            RankWandScreen.refreshIfOpen();
        });
        c.setPacketHandled(true);
    }

    /**
     * PacketDistributor.PLAYER, given a supplier of admin, sends to that one player's connection
     * only.
     */
    public static void sendTo(ServerPlayer admin, boolean hasTarget, String targetName, int targetElo) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new S2CSyncRankWandTargetPacket(hasTarget, targetName, targetElo));
    }
}
