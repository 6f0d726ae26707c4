/*
 * Renames one mob entry of a custom spawner block. The handler finds the block entity at the
 * packet's position in the sender's current level and passes the index and name to
 * setMobEntryName. It then resends the spawner's egg list to that sender only.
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
 * C2SSetMobEntryNamePacket — server-side rename of a per-entry egg name on a
 * {@link com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity}.
 * Resyncs to the requesting client via {@link S2CSyncMobEggsPacket}.
 */
public class C2SSetMobEntryNamePacket {

    private final BlockPos pos;
    private final int index;
    private final String name;

    public C2SSetMobEntryNamePacket(BlockPos pos, int index, String name) {
        this.pos = pos;
        this.index = index;
        this.name = name;
    }

    public C2SSetMobEntryNamePacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.index = buf.m_130242_();
        this.name = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130130_(index);
        buf.m_130070_(name);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            // The position comes from the client and is looked up in whatever level the sender is
            // in now; a block that is not a CustomSpawnerBlockEntity ends the request with no
            // reply.
            if (player == null || !player.m_20310_(2)) return;
            BlockEntity be = player.m_9236_().m_7702_(pos);
            if (!(be instanceof CustomSpawnerBlockEntity spawner)) return;
            // index is not range-checked here; what an out-of-range index does is left to
            // setMobEntryName.
            spawner.setMobEntryName(index, name);
            S2CSyncMobEggsPacket.sendTo(player, spawner);
        });
        context.setPacketHandled(true);
    }
}
