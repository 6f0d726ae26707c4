/*
 * Removes one custom tab by index from the server's CustomTabsSavedData and, only when removeTab
 * returns true, pushes the whole updated tab list to all players via S2CSyncCustomTabsPacket.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.data.CustomTabsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRemoveCustomTabPacket {
    /**
     * The level passed to m_6761_ on the sender's m_20203_() before any change is made.
     */
    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private final int index;

    public C2SRemoveCustomTabPacket(int index) {
        this.index = index;
    }

    public C2SRemoveCustomTabPacket(FriendlyByteBuf buf) {
        this.index = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(this.index);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;
            if (!sender.m_20203_().m_6761_(REQUIRED_PERMISSION_LEVEL)) return;

            CustomTabsSavedData data = CustomTabsSavedData.get(sender.m_20194_().m_129783_());
            // A false result from removeTab sends nothing, so clients keep their current list.
            if (data.removeTab(this.index)) {
                S2CSyncCustomTabsPacket.sendToAll(sender.m_20194_(), data.getTabs());
            }
        });
        ctx.setPacketHandled(true);
    }
}
