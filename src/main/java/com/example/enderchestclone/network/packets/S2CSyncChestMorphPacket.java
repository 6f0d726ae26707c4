/*
 * Carries one chest's morph state (position, morph block id and rotation) from the server to a
 * client and applies it there. The server calls sendTo for one player, or sendToAll, which calls
 * sendTo for each player in the server's list. The buffer constructor reads the fields in the same
 * order write emits them. On the client, handle stores the values in ClientChestMorphState, posts
 * a debug chat line and refreshes an open LoadoutChestScreen.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientChestMorphState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class S2CSyncChestMorphPacket {

    private final BlockPos pos;
    private final String morphBlockId;
    private final int rotation;

    public S2CSyncChestMorphPacket(BlockPos pos, @Nullable String morphBlockId, int rotation) {
        this.pos = pos;
        // Null becomes "" so write always has a string to emit, and the handler maps a blank id
        // back to null. A null from sendTo therefore reaches ClientChestMorphState as null and is
        // shown as "(clear)".
        this.morphBlockId = morphBlockId == null ? "" : morphBlockId;
        this.rotation = rotation;
    }

    public S2CSyncChestMorphPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.morphBlockId = buf.m_130277_();
        this.rotation = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130070_(morphBlockId);
        buf.m_130130_(rotation);
    }

    /**
     * The state change is queued with enqueueWork rather than done inline, and the packet is
     * marked handled at once. The lambda runs later, so it reads only this packet's final fields.
     */
    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ClientChestMorphState.update(pos, morphBlockId.isBlank() ? null : morphBlockId, rotation);
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                // Rotation is shown as quarter turns times 90: a rotation of 3 prints "270deg".
                // The line is skipped when mc.f_91074_ is null.
                mc.f_91074_.m_5661_(Component.m_237113_("[Morph debug] Client received sync for "
                    + pos.m_123344_() + ": block=" + (morphBlockId.isBlank() ? "(clear)" : morphBlockId)
                    + " rotation=" + (rotation * 90) + "deg"), false);
            }
            // Runs after update, so a refreshed screen reads the new morph state.
            LoadoutChestScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player, BlockPos pos, @Nullable String morphBlockId, int rotation) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new S2CSyncChestMorphPacket(pos, morphBlockId, rotation));
    }

    public static void sendToAll(MinecraftServer server, BlockPos pos, @Nullable String morphBlockId, int rotation) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendTo(player, pos, morphBlockId, rotation);
        }
    }
}
