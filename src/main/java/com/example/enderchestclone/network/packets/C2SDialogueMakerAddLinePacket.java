/*
 * Appends one dialogue line to an NPC binding, filed under a quest state, then sends the updated
 * binding back to the editing player. The binding is found by entity UUID in the overworld's quest
 * registry. The change is made to the binding the registry holds, so the registry is marked with
 * m_77762_ afterwards.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreNpcBinding;
import com.example.enderchestclone.core.QuestRegistry;
import com.example.enderchestclone.core.QuestRuntimeEvents;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SDialogueMakerAddLinePacket {
    private final UUID targetId;
    private final String questState;
    private final String line;

    public C2SDialogueMakerAddLinePacket(UUID targetId, String questState, String line) {
        this.targetId = targetId;
        this.questState = questState;
        this.line = line;
    }

    public C2SDialogueMakerAddLinePacket(FriendlyByteBuf buf) {
        this.targetId = buf.m_130259_();
        this.questState = buf.m_130277_();
        // Both sides pass 32767 as the string cap, so read and write agree on the longest line
        // allowed.
        this.line = buf.m_130136_(32767);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130077_(this.targetId);
        buf.m_130070_(this.questState);
        buf.m_130072_(this.line, 32767);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // Blank or whitespace-only lines are rejected, but repeats are not: sending the same
            // text twice stores it twice.
            if (sender == null || !sender.m_20310_(2) || this.line.isBlank()) return;
            ServerLevel overworld = sender.m_284548_().m_7654_().m_129783_();
            QuestRegistry registry = QuestRegistry.get(overworld);
            CoreNpcBinding binding = QuestRuntimeEvents.findBindingForEntity(registry, this.targetId);
            if (binding == null) return;
            // A quest state with no entry yet gets a new list that holds just this line.
            binding.dialogueByQuestState.computeIfAbsent(this.questState, k -> new ArrayList<>()).add(this.line);
            registry.m_77762_();
            S2CSyncDialogueMakerPacket.sendTo(sender, this.targetId, binding);
        });
        ctx.setPacketHandled(true);
    }
}
