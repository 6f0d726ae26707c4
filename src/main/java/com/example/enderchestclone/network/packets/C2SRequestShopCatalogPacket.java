/*
 * An operator's empty request for the shop catalog: the handler builds it with
 * S2CSyncShopCatalogPacket.fullCatalog from the ShopRegistry and sends it back as a
 * S2CSyncShopCatalogPacket.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.ShopRegistry;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Op-only request for the whole shop catalog, every side and price, for the Shop Prices editor.
 * The reply goes to the sender only.
 */
public class C2SRequestShopCatalogPacket {

    public C2SRequestShopCatalogPacket() {}
    /**
     * The packet carries no fields, so nothing is read.
     */
    public C2SRequestShopCatalogPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            // Unlike the class and loadout pool requests, this one requires the level-2 permission
            // check, and a sender who fails it gets no reply at all, so the editor receives
            // nothing.
            if (player == null || !player.m_20310_(2)) return;
            ShopRegistry shop = ShopRegistry.get(player.m_284548_().m_7654_().m_129783_());
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CSyncShopCatalogPacket(S2CSyncShopCatalogPacket.fullCatalog(shop)));
        });
        ctx.setPacketHandled(true);
    }
}
