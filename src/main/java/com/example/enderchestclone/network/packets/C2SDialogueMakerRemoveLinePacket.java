/*
 * Deletes one dialogue line, chosen by its position, from an NPC binding's lines for a quest
 * state, then syncs the binding to the player. The binding is looked up by entity UUID through the
 * overworld's quest registry, and a missing binding ends the request with no reply.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreNpcBinding;
import com.example.enderchestclone.core.QuestRegistry;
import com.example.enderchestclone.core.QuestRuntimeEvents;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SDialogueMakerRemoveLinePacket {
    private final UUID targetId;
    private final String questState;
    private final int lineIndex;

    public C2SDialogueMakerRemoveLinePacket(UUID targetId, String questState, int lineIndex) {
        this.targetId = targetId;
        this.questState = questState;
        this.lineIndex = lineIndex;
    }

    public C2SDialogueMakerRemoveLinePacket(FriendlyByteBuf buf) {
        this.targetId = buf.m_130259_();
        this.questState = buf.m_130277_();
        // The index is sent as a bare int, and every range check happens in handle.
        this.lineIndex = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130077_(this.targetId);
        buf.m_130070_(this.questState);
        buf.m_130130_(this.lineIndex);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null || !sender.m_20310_(2)) return;
            ServerLevel overworld = sender.m_284548_().m_7654_().m_129783_();
            QuestRegistry registry = QuestRegistry.get(overworld);
            CoreNpcBinding binding = QuestRuntimeEvents.findBindingForEntity(registry, this.targetId);
            if (binding == null) return;
            List<String> lines = binding.dialogueByQuestState.get(this.questState);
            // Out-of-range indexes are ignored: with three lines, indexes 0 to 2 each remove a
            // line, while 3 or -1 change nothing. Because lineIndex is an int, lines.remove takes
            // the index overload, not removal by value.
            if (lines != null && this.lineIndex >= 0 && this.lineIndex < lines.size()) {
                lines.remove(this.lineIndex);
                registry.m_77762_();
            }
            // The reply goes out whether or not a line was removed; removing the last line leaves
            // an empty list under that quest state.
            S2CSyncDialogueMakerPacket.sendTo(sender, this.targetId, binding);
        });
        ctx.setPacketHandled(true);
    }
}
