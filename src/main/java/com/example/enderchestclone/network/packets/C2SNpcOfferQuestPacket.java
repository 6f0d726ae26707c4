/*
 * Decodes a request naming a quest, one of its objectives, an NPC entity UUID, a quest id to offer
 * and an add flag. On the server thread it adds that id to, or removes it from, the offerQuestIds
 * list of the matching NPC binding. The buffer constructor reads the fields in exactly the order
 * write puts them, so the two must change together. The request is dropped for a null sender, a
 * sender failing m_20310_(2), a blank offer id, or an unknown quest or objective.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreNpcBinding;
import com.example.enderchestclone.core.CoreObjective;
import com.example.enderchestclone.core.CoreQuest;
import com.example.enderchestclone.core.QuestRegistry;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Server-side add/remove for an NPC binding's list of offered quests. */
public class C2SNpcOfferQuestPacket {

    private final String questId;
    private final String objectiveId;
    private final UUID entityId;
    private final String offerQuestId;
    private final boolean add;

    public C2SNpcOfferQuestPacket(String questId, String objectiveId, UUID entityId, String offerQuestId, boolean add) {
        this.questId = questId; this.objectiveId = objectiveId; this.entityId = entityId;
        this.offerQuestId = offerQuestId; this.add = add;
    }

    /**
     * Reads in write's order: quest id, objective id, entity UUID, offer id, then the add flag.
     */
    public C2SNpcOfferQuestPacket(FriendlyByteBuf buf) {
        this.questId = buf.m_130277_(); this.objectiveId = buf.m_130277_(); this.entityId = buf.m_130259_();
        this.offerQuestId = buf.m_130277_(); this.add = buf.readBoolean();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(questId); buf.m_130070_(objectiveId); buf.m_130077_(entityId);
        buf.m_130070_(offerQuestId); buf.writeBoolean(add);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // The sender is captured before enqueueWork, but every check and every registry change
        // runs inside the queued task, on the server thread rather than the network thread.
        ctx.enqueueWork(() -> {
            if (sender == null || !sender.m_20310_(2) || offerQuestId.isBlank()) return;
            QuestRegistry registry = QuestRegistry.get(sender.m_284548_().m_7654_().m_129783_());
            CoreQuest quest = registry.getQuest(questId);
            CoreObjective obj = quest != null ? quest.getObjective(objectiveId) : null;
            if (obj == null) return;
            for (CoreNpcBinding b : obj.npcBindings) {
                if (b.entityId.equals(entityId)) {
                    if (add) {
                        // Adding is idempotent: a duplicate id leaves the list unchanged, and
                        // registry.m_77762_() is not called.
                        if (!b.offerQuestIds.contains(offerQuestId)) { b.offerQuestIds.add(offerQuestId); registry.m_77762_(); }
                    } else {
                        // remove returns true only when the id was present, so removing an absent
                        // id changes nothing and skips registry.m_77762_().
                        if (b.offerQuestIds.remove(offerQuestId)) registry.m_77762_();
                    }
                    // Returns after the first binding whose entityId matches, so any later binding
                    // with the same entityId is left as it is.
                    return;
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
