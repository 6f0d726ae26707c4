package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.data.CustomTabsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S request to create a new command-bearing custom tab.
 * Server re-checks the sender's permission level and silently drops
 * the request if the sender isn't authorised, so a client can't
 * bypass client-side UI gating. Blank names or commands are also
 * rejected without error feedback.
 */
public class C2SAddCustomTabPacket {

    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private final String name;
    private final String command;

    public C2SAddCustomTabPacket(String name, String command) {
        this.name = name;
        this.command = command;
    }

    public C2SAddCustomTabPacket(FriendlyByteBuf buf) {
        this.name = buf.m_130136_(64);
        // Fields are read in the same order and with the same caps (64, 256) that write uses.
        // Changing one side alone breaks decoding.
        this.command = buf.m_130136_(256);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(this.name, 64);
        buf.m_130072_(this.command, 256);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            if (!player.m_20203_().m_6761_(REQUIRED_PERMISSION_LEVEL)) return;
            // isBlank also catches whitespace-only input, which the trim below would turn into an
            // empty string.
            if (this.name.isBlank() || this.command.isBlank()) return;
            CustomTabsSavedData data = CustomTabsSavedData.get(player.m_20194_().m_129783_());
            data.addTab(this.name.trim(), this.command.trim());
            // The whole tab list is broadcast to all players, not just the sender.
            S2CSyncCustomTabsPacket.sendToAll(player.m_20194_(), data.getTabs());
        });
        ctx.setPacketHandled(true);
    }
}
