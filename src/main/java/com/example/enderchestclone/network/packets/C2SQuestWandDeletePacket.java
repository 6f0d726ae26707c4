/*
 * Sends a quest id from the quest wand to the server, where QuestRegistry.deleteQuest removes it
 * for senders passing the level-2 check.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.QuestRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Deletes a quest from the quest wand's list. */
public class C2SQuestWandDeletePacket {

    private final String id;
    public C2SQuestWandDeletePacket(String id) { this.id = id; }
    /**
     * A single string, read as write() writes it.
     */
    public C2SQuestWandDeletePacket(FriendlyByteBuf buf) { this.id = buf.m_130277_(); }
    public void write(FriendlyByteBuf buf) { buf.m_130070_(id); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer p = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (p == null || !p.m_20310_(2)) return;
            // Nothing is sent back to the sender here, whether or not the id existed.
            QuestRegistry.get(p.m_284548_().m_7654_().m_129783_()).deleteQuest(id);
        });
        ctx.setPacketHandled(true);
    }
}
