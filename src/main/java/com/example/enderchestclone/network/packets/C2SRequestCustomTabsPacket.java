package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.data.CustomTabsSavedData;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Asks for the custom tabs. Only the sender gets the reply, a S2CSyncCustomTabsPacket with the
 * tabs and the sender's op flag worked out as sendToAll does.
 */
public class C2SRequestCustomTabsPacket {

    public C2SRequestCustomTabsPacket() {}
    public C2SRequestCustomTabsPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            CustomTabsSavedData data = CustomTabsSavedData.get(sp.m_20194_().m_129783_());
            boolean isOp = sp.m_20203_().m_6761_(2); // permission level 2
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CSyncCustomTabsPacket(data.getTabs(), isOp));
        });
        ctx.setPacketHandled(true);
    }
}
