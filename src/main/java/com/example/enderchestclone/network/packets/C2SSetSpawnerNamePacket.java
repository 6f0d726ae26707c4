/*
 * Asks the server to rename the CustomSpawnerBlockEntity at a position. The position and the name
 * are written and read in the same order. On the queued task, handle drops senders that fail
 * m_20310_(2) and looks up the block entity at pos in the sender's m_9236_ level. Only a
 * CustomSpawnerBlockEntity there gets the name and a config sync sent back.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class C2SSetSpawnerNamePacket {

    private final BlockPos pos;
    private final String name;

    public C2SSetSpawnerNamePacket(BlockPos pos, String name) {
        this.pos = pos;
        this.name = name;
    }

    public C2SSetSpawnerNamePacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.name = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130070_(name);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            if (!player.m_20310_(2)) return;
            BlockEntity be = player.m_9236_().m_7702_(pos);
            // If pos holds no block entity or a different kind, the packet has no effect and no
            // reply is sent.
            if (be instanceof CustomSpawnerBlockEntity spawner) {
                spawner.setCustomName(name);
                // The sync is sent after setCustomName, so it carries the new name to the sender.
                S2CSyncSpawnerConfigPacket.sendTo(player, spawner);
            }
        });
        ctx.setPacketHandled(true);
    }
}
