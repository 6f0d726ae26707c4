/*
 * Deletes a named warp from the tab at tabIndex in CustomTabsSavedData. Only when
 * removeWarpFromTab returns true does it broadcast the updated tab list to all players through
 * S2CSyncCustomTabsPacket, the same path tab removal uses.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.data.CustomTabsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Removes a warp by name from a tab. Operators (permission level 2) only.
 */
public class C2SRemoveWarpPacket {
    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private final int tabIndex;
    private final String warpName;

    public C2SRemoveWarpPacket(int tabIndex, String warpName) {
        this.tabIndex = tabIndex;
        this.warpName = warpName;
    }

    public C2SRemoveWarpPacket(FriendlyByteBuf buf) {
        this.tabIndex = buf.m_130242_();
        // The 64 passed here matches the one passed in write, so both ends use the same argument
        // for the warp name.
        this.warpName = buf.m_130136_(64);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(this.tabIndex);
        buf.m_130072_(this.warpName, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // The sender is fetched inside the queued work; a null sender or a failed check ends
            // without changing anything.
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;
            if (!sender.m_20203_().m_6761_(REQUIRED_PERMISSION_LEVEL)) return;

            CustomTabsSavedData data = CustomTabsSavedData.get(sender.m_20194_().m_129783_());
            // When removeWarpFromTab returns false, no broadcast is sent.
            if (data.removeWarpFromTab(this.tabIndex, this.warpName)) {
                S2CSyncCustomTabsPacket.sendToAll(sender.m_20194_(), data.getTabs());
            }
        });
        ctx.setPacketHandled(true);
    }
}
