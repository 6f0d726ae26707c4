/*
 * Adds a quest to the list of quests an NPC binding offers, then syncs the binding to the
 * requesting player. Both the binding, found by entity UUID, and the quest must already exist in
 * the overworld's quest registry.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreNpcBinding;
import com.example.enderchestclone.core.QuestRegistry;
import com.example.enderchestclone.core.QuestRuntimeEvents;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SDialogueMakerAddOfferQuestPacket {
    private final UUID targetId;
    private final String questId;

    public C2SDialogueMakerAddOfferQuestPacket(UUID targetId, String questId) {
        this.targetId = targetId;
        this.questId = questId;
    }

    public C2SDialogueMakerAddOfferQuestPacket(FriendlyByteBuf buf) {
        this.targetId = buf.m_130259_();
        this.questId = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130077_(this.targetId);
        buf.m_130070_(this.questId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // A blank quest id ends the request before any registry lookup.
            if (sender == null || !sender.m_20310_(2) || this.questId.isBlank()) return;
            ServerLevel overworld = sender.m_284548_().m_7654_().m_129783_();
            QuestRegistry registry = QuestRegistry.get(overworld);
            CoreNpcBinding binding = QuestRuntimeEvents.findBindingForEntity(registry, this.targetId);
            if (binding == null || registry.getQuest(this.questId) == null) return;
            // The contains check keeps offerQuestIds free of duplicates; a repeat request leaves
            // the list and the registry's marked state alone.
            if (!binding.offerQuestIds.contains(this.questId)) {
                binding.offerQuestIds.add(this.questId);
                registry.m_77762_();
            }
            // The sync is sent even when nothing was added, so the client's editor still shows the
            // server's list.
            S2CSyncDialogueMakerPacket.sendTo(sender, this.targetId, binding);
        });
        ctx.setPacketHandled(true);
    }
}
