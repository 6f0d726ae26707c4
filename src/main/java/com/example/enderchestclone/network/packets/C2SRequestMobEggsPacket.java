/*
 * Fetches the block entity at the requested position in the sender's own level. If it is a
 * CustomSpawnerBlockEntity, S2CSyncMobEggsPacket.sendTo builds and sends the reply.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Asks for the egg list of the custom spawner at {@code pos}. The server
 * responds with a fresh {@link S2CSyncMobEggsPacket} for that spawner.
 */
public class C2SRequestMobEggsPacket {
    /**
     * The position is written and read with matching buffer calls and is looked up only in the
     * sender's current level.
     */
    private final BlockPos pos;

    public C2SRequestMobEggsPacket(BlockPos pos) { this.pos = pos; }
    public C2SRequestMobEggsPacket(FriendlyByteBuf buf) { this.pos = buf.m_130135_(); }
    public void write(FriendlyByteBuf buf) { buf.m_130064_(pos); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            // A missing sender or a failed m_20310_(2) check drops the request with no reply.
            if (sp == null || !sp.m_20310_(2)) return;
            BlockEntity be = sp.m_9236_().m_7702_(pos);
            // Any other block entity at that spot, or none at all, also produces no reply.
            if (be instanceof CustomSpawnerBlockEntity cs) {
                S2CSyncMobEggsPacket.sendTo(sp, cs);
            }
        });
        ctx.setPacketHandled(true);
    }
}
