/*
 * Unbinds one NPC entity, identified by UUID, from one objective of one quest in QuestRegistry.
 * handle resolves the quest and then the objective, stopping silently if either is missing, and
 * drops every binding whose entityId equals the sent UUID. No reply is sent in any case.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreObjective;
import com.example.enderchestclone.core.CoreQuest;
import com.example.enderchestclone.core.QuestRegistry;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → Server: remove a specific NPC binding from a quest objective. */
public class C2SRemoveNpcBindingPacket {
    private final String questId;
    private final String objectiveId;
    private final UUID   entityId;

    public C2SRemoveNpcBindingPacket(String questId, String objectiveId, UUID entityId) {
        this.questId     = questId;
        this.objectiveId = objectiveId;
        this.entityId    = entityId;
    }

    public C2SRemoveNpcBindingPacket(FriendlyByteBuf buf) {
        this.questId     = buf.m_130277_();
        this.objectiveId = buf.m_130277_();
        // UUID is read last, matching its position in write.
        this.entityId    = buf.m_130259_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(questId);
        buf.m_130070_(objectiveId);
        buf.m_130077_(entityId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            if (!player.m_20310_(2)) return;

            QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
            CoreQuest quest = registry.getQuest(questId);
            // The objective lookup only runs when the quest exists, so a missing quest and a
            // missing objective both end at the next check.
            CoreObjective objective = quest != null ? quest.getObjective(objectiveId) : null;
            if (objective == null) return;

            // removeIf drops every matching binding, including duplicates of the same entity;
            // m_77762_ is only called when something was actually removed.
            boolean removed = objective.npcBindings.removeIf(b -> b.entityId.equals(entityId));
            if (removed) registry.m_77762_();
        });
        ctx.setPacketHandled(true);
    }
}
