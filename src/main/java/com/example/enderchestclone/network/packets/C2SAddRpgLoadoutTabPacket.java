package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.data.CustomTabsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S request to create a new <em>RPG Loadouts</em> tab with the given
 * name. Mirrors {@link C2SAddCustomTabPacket} in being gated to
 * server operators (permission level 2+); blank names are rejected
 * silently. The packet carries the name only, with no command row.
 */
public class C2SAddRpgLoadoutTabPacket {

    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private final String name;

    public C2SAddRpgLoadoutTabPacket(String name) {
        this.name = name;
    }

    public C2SAddRpgLoadoutTabPacket(FriendlyByteBuf buf) {
        // The 64 here must match the cap in write.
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
            // The permission is re-checked on the server whatever the client UI allowed.
            if (!player.m_20203_().m_6761_(REQUIRED_PERMISSION_LEVEL)) return;
            // Blank or whitespace-only names are ignored with no reply.
            if (this.name.isBlank()) return;
            CustomTabsSavedData data = CustomTabsSavedData.get(player.m_20194_().m_129783_());
            // The name is stored trimmed.
            data.addRpgLoadoutTab(this.name.trim());
            // Every online player receives the updated tab list.
            S2CSyncCustomTabsPacket.sendToAll(player.m_20194_(), data.getTabs());
        });
        ctx.setPacketHandled(true);
    }
}
