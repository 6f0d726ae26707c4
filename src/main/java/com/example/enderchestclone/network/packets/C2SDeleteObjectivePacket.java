/*
 * Removes one objective from a quest in the server's quest registry when a client asks. The work
 * is queued, resolves the registry from the overworld, and changes nothing unless the sender
 * passes the m_20310_(2) check and the quest exists.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreQuest;
import com.example.enderchestclone.core.QuestRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SDeleteObjectivePacket {
    private final String questId;
    private final String objectiveId;

    public C2SDeleteObjectivePacket(String questId, String objectiveId) {
        this.questId = questId;
        this.objectiveId = objectiveId;
    }

    public C2SDeleteObjectivePacket(FriendlyByteBuf buf) {
        this.questId = buf.m_130277_();
        this.objectiveId = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.questId);
        buf.m_130070_(this.objectiveId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        ctx.enqueueWork(() -> {
            // A missing sender or a failed m_20310_(2) check drops the request silently, and no
            // reply packet is sent.
            if (sender == null || !sender.m_20310_(2)) return;
            ServerLevel overworld = sender.m_284548_().m_7654_().m_129783_();
            QuestRegistry registry = QuestRegistry.get(overworld);
            CoreQuest quest = registry.getQuest(this.questId);
            // removeObjective reports whether anything was removed, so m_77762_ runs only after a
            // real change; an unknown objective id leaves the registry untouched.
            if (quest != null && quest.removeObjective(this.objectiveId)) {
                registry.m_77762_();
            }
        });
        ctx.setPacketHandled(true);
    }
}
