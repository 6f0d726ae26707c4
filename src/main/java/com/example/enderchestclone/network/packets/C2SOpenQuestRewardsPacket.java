/*
 * Sends a quest id to the server, where an operator gets a LootTableEditSession opened on that
 * quest's reward table.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.LootTableEditSession;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Opens the quest's own reward table ("main") for editing, from the quest wand's Edit Rewards. */
public class C2SOpenQuestRewardsPacket {

    private final String id;
    public C2SOpenQuestRewardsPacket(String id) { this.id = id; }
    /**
     * Decodes the id string in the order that write() sends it.
     */
    public C2SOpenQuestRewardsPacket(FriendlyByteBuf buf) { this.id = buf.m_130277_(); }
    public void write(FriendlyByteBuf buf) { buf.m_130070_(id); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer p = ctx.getSender();
        ctx.enqueueWork(() -> {
            // Non-operators and a missing sender are ignored with no reply.
            if (p == null || !p.m_20310_(2)) return;
            // The table name is fixed here, so the client cannot choose a different table.
            LootTableEditSession.open(p, id, "main");
        });
        ctx.setPacketHandled(true);
    }
}
