/*
 * Carries a map name and a blocks-per-second speed from client to server, where the handler
 * applies them through CoreCommands.setPayloadSpeed against CoreMapsSavedData. The decoding
 * constructor must read the fields in the order write puts them: the name first, then the double.
 * handle queues the real work and marks the packet handled straight away.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreCommands;
import com.example.enderchestclone.core.CoreMapsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SWandSetPayloadSpeedPacket {
    private final String mapName;
    private final double blocksPerSecond;

    public C2SWandSetPayloadSpeedPacket(String mapName, double blocksPerSecond) {
        this.mapName = mapName;
        this.blocksPerSecond = blocksPerSecond;
    }

    public C2SWandSetPayloadSpeedPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
        this.blocksPerSecond = buf.readDouble();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
        buf.writeDouble(blocksPerSecond);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            // Returns silently, with no message to the player, unless the sender passes the
            // m_20310_(2) check.
            if (!player.m_20310_(2)) return;

            ServerLevel overworld = player.m_284548_().m_7654_().m_129783_();
            CoreMapsSavedData data = CoreMapsSavedData.get(overworld);
            String msg = CoreCommands.setPayloadSpeed(mapName, blocksPerSecond, data);
            // A null result from setPayloadSpeed means nothing is sent back to the player.
            if (msg != null) player.m_213846_(Component.m_237113_(msg));
        });
        ctx.setPacketHandled(true);
    }
}
