/*
 * Adds an objective to an existing quest. After the m_20310_(2) check, the handler looks up the
 * quest in QuestRegistry and calls createObjective. A null result means the objective id already
 * exists, which is reported to the sender. Otherwise the handler calls registry.m_77762_() once
 * the quest has changed.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreQuest;
import com.example.enderchestclone.core.QuestRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SCreateObjectivePacket {

    private final String questId;
    private final String objectiveId;
    private final String name;

    public C2SCreateObjectivePacket(String questId, String objectiveId, String name) {
        this.questId = questId;
        this.objectiveId = objectiveId;
        this.name = name;
    }

    public C2SCreateObjectivePacket(FriendlyByteBuf buf) {
        // Quest id, objective id, then display name, in write()'s order.
        this.questId = buf.m_130277_();
        this.objectiveId = buf.m_130277_();
        this.name = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.questId);
        buf.m_130070_(this.objectiveId);
        buf.m_130070_(this.name);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null || !player.m_20310_(2)) return;
            QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
            CoreQuest quest = registry.getQuest(this.questId);
            // An unknown quest is dropped silently, unlike a duplicate objective, which gets a
            // message.
            if (quest == null) return;
            if (quest.createObjective(this.objectiveId, this.name) == null) {
                player.m_213846_(Component.m_237113_("Objective \"" + this.objectiveId + "\" already exists."));
                return;
            }
            // Reached only when an objective was actually created, so a duplicate request leaves
            // the registry untouched.
            registry.m_77762_();
        });
        ctx.setPacketHandled(true);
    }
}
