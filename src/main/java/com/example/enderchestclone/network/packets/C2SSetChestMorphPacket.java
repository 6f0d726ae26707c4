/*
 * Lets a sender who passes the level-2 check choose which block a LoadoutChestBlockEntity at a
 * given position appears as, and its rotation. The server finds the chest in the sender's own
 * level, then calls setMorphBlockId and setMorphRotation. It echoes both the values it applied and
 * what the chest reads back, so any mismatch between them shows in chat. Each rejection also
 * reports its reason in chat.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.block.entity.LoadoutChestBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class C2SSetChestMorphPacket {
    private final BlockPos pos;
    private final String morphBlockId;
    private final int rotation;

    public C2SSetChestMorphPacket(BlockPos pos, String morphBlockId, int rotation) {
        this.pos = pos;
        this.morphBlockId = morphBlockId;
        this.rotation = rotation;
    }

    public C2SSetChestMorphPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.morphBlockId = buf.m_130277_();
        // The read order must mirror write: position, then block id string, then rotation int.
        this.rotation = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130070_(morphBlockId);
        buf.m_130130_(rotation);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            if (!player.m_20310_(2)) {
                player.m_213846_(Component.m_237113_("[Morph debug] Rejected - you need op permission (level 2)."));
                return;
            }
            BlockEntity be = player.m_9236_().m_7702_(pos);
            if (!(be instanceof LoadoutChestBlockEntity chest)) {
                player.m_213846_(Component.m_237113_("[Morph debug] No LoadoutChestBlockEntity found at " + pos.m_123344_() + " on the server."));
                return;
            }

            // A blank id is passed straight through; the report below prints it as (clear).
            chest.setMorphBlockId(morphBlockId);
            chest.setMorphRotation(rotation);

            // Debug: report exactly what the server ended up storing, so a wrong/empty block id is
            // visible in chat.
            player.m_213846_(Component.m_237113_("[Morph debug] Server applied block=" + (morphBlockId.isBlank() ? "(clear)" : morphBlockId)
                + " rotation=" + (rotation * 90) + "deg at " + pos.m_123344_()
                + " - now reads back as block=" + chest.getMorphBlockId() + " rotation=" + (chest.getMorphRotation() * 90) + "deg."));
        });
        ctx.setPacketHandled(true);
    }
}
