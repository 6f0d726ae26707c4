/*
 * Carries a block position from the client to the server. For a sender passing the m_20310_(2)
 * check, the server looks up the block entity at that position in the sender's own level, and only
 * a CustomSpawnerBlockEntity gets a reply, sent through S2CSyncSpawnerConfigPacket.sendTo.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/** Client asks for the spawner's current config. Server replies with S2CSyncSpawnerConfigPacket. */
public class C2SRequestSpawnerConfigPacket {
    private final BlockPos pos;

    public C2SRequestSpawnerConfigPacket(BlockPos pos) { this.pos = pos; }
    /**
     * The position is the only field, so this read must match the single write below.
     */
    public C2SRequestSpawnerConfigPacket(FriendlyByteBuf buf) { this.pos = buf.m_130135_(); }
    public void write(FriendlyByteBuf buf) { buf.m_130064_(pos); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            // Each failed check here and below returns silently, so a client without permission or
            // asking about the wrong position gets no answer at all.
            if (!player.m_20310_(2)) return;
            BlockEntity be = player.m_9236_().m_7702_(pos);
            if (!(be instanceof CustomSpawnerBlockEntity spawner)) return;
            S2CSyncSpawnerConfigPacket.sendTo(player, spawner);
        });
        ctx.setPacketHandled(true);
    }
}
