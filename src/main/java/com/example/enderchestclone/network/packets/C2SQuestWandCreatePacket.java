/*
 * Asks the server to create a quest with the given id and an optional display name, for a sender
 * who passes m_20310_(2). A blank id is ignored, and a blank name is passed to createQuest as
 * null. A false result from createQuest is reported to the sender as an existing quest.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.QuestRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SQuestWandCreatePacket {

    private final String id;
    private final String name;
    public C2SQuestWandCreatePacket(String id, String name) { this.id = id; this.name = name; }
    /**
     * Reads id, then name, the order write uses.
     */
    public C2SQuestWandCreatePacket(FriendlyByteBuf buf) { this.id = buf.m_130277_(); this.name = buf.m_130277_(); }
    public void write(FriendlyByteBuf buf) { buf.m_130070_(id); buf.m_130070_(name); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer p = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (p == null || !p.m_20310_(2) || id.isBlank()) return;
            QuestRegistry reg = QuestRegistry.get(p.m_284548_().m_7654_().m_129783_());
            if (!reg.createQuest(id, name.isBlank() ? null : name))
                p.m_213846_(Component.m_237113_("A quest named \"" + id + "\" already exists."));
        });
        ctx.setPacketHandled(true);
    }
}
