/*
 * Forwards a quest id and a description string to QuestRegistry.setDescription on the server
 * thread, for a sender who passes m_20310_(2). Unlike quest creation, neither string is checked
 * for blank here. An empty description goes to the registry as is, and any handling of an unknown
 * id is left to setDescription.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.QuestRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Sends the GUI's current description string for this quest. */
public class C2SQuestWandSetDescriptionPacket {

    private final String id;
    private final String description;
    public C2SQuestWandSetDescriptionPacket(String id, String description) { this.id = id; this.description = description; }
    public C2SQuestWandSetDescriptionPacket(FriendlyByteBuf buf) { this.id = buf.m_130277_(); this.description = buf.m_130277_(); }
    public void write(FriendlyByteBuf buf) { buf.m_130070_(id); buf.m_130070_(description); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer p = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (p == null || !p.m_20310_(2)) return;
            QuestRegistry.get(p.m_284548_().m_7654_().m_129783_()).setDescription(id, description);
        });
        ctx.setPacketHandled(true);
    }
}
