/*
 * Sends a vendor's offers, the vendor's UUID and the currency item id to one player, whose client
 * opens an NpcShopScreen with them. sendTo builds the offer list from a CoreNpcBinding and keeps
 * the order of its vendorItems. On the wire the packet holds the UUID, the offer count, each
 * offer's item id and price, then the currency id. The decoding constructor must read them in that
 * same order.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.gui.NpcShopScreen;
import com.example.enderchestclone.core.CoreNpcBinding;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * S→C: send vendor offers to client to open shop UI.
 */
public class S2CNpcShopPacket {

    /**
     * One shop entry: an item id and its price as an int.
     */
    public record Offer(String itemId, int price) {}

    private final UUID targetId;
    private final List<Offer> offers;
    private final String currencyItemId;

    public S2CNpcShopPacket(UUID targetId, List<Offer> offers, String currencyItemId) {
        this.targetId = targetId;
        this.offers = offers;
        this.currencyItemId = currencyItemId;
    }

    public S2CNpcShopPacket(FriendlyByteBuf buf) {
        this.targetId = buf.m_130259_();
        int size = buf.m_130242_();
        // The list is sized from the count sent ahead of the offers, so the loop reads exactly as
        // many id and price pairs as write put out.
        List<Offer> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new Offer(buf.m_130277_(), buf.m_130242_()));
        }
        this.offers = list;
        this.currencyItemId = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130077_(targetId);
        buf.m_130130_(offers.size());
        for (Offer offer : offers) {
            buf.m_130070_(offer.itemId());
            buf.m_130130_(offer.price());
        }
        buf.m_130070_(currencyItemId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // An empty offer list opens no screen and leaves whatever the client shows untouched.
            if (offers.isEmpty()) return;
            Minecraft.m_91087_().m_91152_(
                    new NpcShopScreen(targetId, offers, currencyItemId)
            );
        });
        ctx.setPacketHandled(true);
    }

    /** Convenience: build from a CoreNpcBinding vendor list. */
    public static void sendTo(ServerPlayer player, UUID targetId, CoreNpcBinding binding) {
        List<Offer> offers = new ArrayList<>(binding.vendorItems.size());
        for (CoreNpcBinding.VendorItem vi : binding.vendorItems) {
            offers.add(new Offer(vi.itemId, vi.price));
        }
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CNpcShopPacket(targetId, offers, binding.currencyItemId)
        );
    }
}
