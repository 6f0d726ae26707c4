/*
 * Sends a list of quest offers to one player and opens a QuestOfferScreen with them on the client.
 * A leading count comes first, then each offer as its id, name and description. The description is
 * written and read with a Short.MAX_VALUE (32767) limit on both sides, while the id and name use
 * the plain string calls.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.gui.QuestOfferScreen;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * S→C: opens the quest offer screen with the given quests.
 */
public class S2COfferQuestsPacket {

    public record Offer(String questId, String name, String description) {}

    private final List<Offer> offers;

    public S2COfferQuestsPacket(List<Offer> offers) {
        this.offers = offers;
    }

    public S2COfferQuestsPacket(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<Offer> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the three reads come out as id, name,
            // description, the order in which write sends them.
            list.add(new Offer(buf.m_130277_(), buf.m_130277_(), buf.m_130136_(Short.MAX_VALUE)));
        }
        this.offers = list;
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(offers.size());
        for (Offer offer : offers) {
            buf.m_130070_(offer.questId());
            buf.m_130070_(offer.name());
            buf.m_130072_(offer.description(), Short.MAX_VALUE);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // With no offers the screen is not opened at all.
            if (offers.isEmpty()) return;
            Minecraft.m_91087_().m_91152_(new QuestOfferScreen(offers));
        });
        ctx.setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player, List<Offer> offers) {
        ModNetworking.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new S2COfferQuestsPacket(offers));
    }
}
