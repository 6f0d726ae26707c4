/*
 * Client-to-server request to create a new Warps tab. The queued handler ignores a missing sender,
 * a sender below permission level 2, and a blank name. Otherwise it trims the name, adds the tab
 * to the overworld's CustomTabsSavedData, and sends the full tab list to every player so that all
 * clients see the new tab.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.data.CustomTabsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S request to create a new <em>Warps</em> tab with the given name.
 * Mirrors {@link C2SAddCustomTabPacket} in being gated to operators.
 */
public class C2SAddWarpTabPacket {

    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private final String name;

    public C2SAddWarpTabPacket(String name) {
        this.name = name;
    }

    public C2SAddWarpTabPacket(FriendlyByteBuf buf) {
        // Uses the same 64-character cap as write, so both sides agree on the string limit.
        this.name = buf.m_130136_(64);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(this.name, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            if (!player.m_20203_().m_6761_(REQUIRED_PERMISSION_LEVEL)) return;
            if (this.name.isBlank()) return;
            CustomTabsSavedData data = CustomTabsSavedData.get(player.m_20194_().m_129783_());
            data.addWarpTab(this.name.trim());
            // The broadcast carries every tab, not just the new one.
            S2CSyncCustomTabsPacket.sendToAll(player.m_20194_(), data.getTabs());
        });
        ctx.setPacketHandled(true);
    }
}
