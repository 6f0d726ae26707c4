package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.data.CustomTabsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S request to create a new <em>Map Canvas</em> tab with the given
 * name. Mirrors {@link C2SAddCustomTabPacket} in being gated to
 * server operators (permission level 2+); blank names are rejected
 * silently. Canvas tabs have no associated command row.
 */
public class C2SAddCanvasTabPacket {

    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private final String name;

    public C2SAddCanvasTabPacket(String name) {
        this.name = name;
    }

    public C2SAddCanvasTabPacket(FriendlyByteBuf buf) {
        // The 64 here must stay equal to the cap used in write, or names a client encodes could
        // fail to decode.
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
            // Checked on the server, so a client that skips its UI gating still gets nothing.
            if (!player.m_20203_().m_6761_(REQUIRED_PERMISSION_LEVEL)) return;
            if (this.name.isBlank()) return;
            CustomTabsSavedData data = CustomTabsSavedData.get(player.m_20194_().m_129783_());
            // Only the trimmed name is stored, so " Map " becomes "Map".
            data.addCanvasTab(this.name.trim());
            // Every online player receives the full tab list after each add.
            S2CSyncCustomTabsPacket.sendToAll(player.m_20194_(), data.getTabs());
        });
        ctx.setPacketHandled(true);
    }
}
