/*
 * Removes the zone from a quest objective. Senders failing m_20310_(2) are ignored. The handler
 * looks up the quest and then the objective in QuestRegistry, and nulls objective.zone. It calls
 * registry.m_77762_() only when a zone was actually there.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreObjective;
import com.example.enderchestclone.core.CoreQuest;
import com.example.enderchestclone.core.QuestRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SClearZonePacket {

    private final String questId;
    private final String objectiveId;

    public C2SClearZonePacket(String questId, String objectiveId) {
        this.questId = questId;
        this.objectiveId = objectiveId;
    }

    public C2SClearZonePacket(FriendlyByteBuf buf) {
        // Quest id then objective id, matching write()'s order.
        this.questId = buf.m_130277_();
        this.objectiveId = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.questId);
        buf.m_130070_(this.objectiveId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null || !player.m_20310_(2)) return;
            QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
            CoreQuest quest = registry.getQuest(this.questId);
            // A missing quest yields a null objective, so one check covers both a missing quest
            // and a missing objective.
            CoreObjective objective = quest != null ? quest.getObjective(this.objectiveId) : null;
            if (objective == null) return;
            // A second clear of the same objective finds no zone and does not call the registry
            // again.
            if (objective.zone != null) {
                objective.zone = null;
                registry.m_77762_();
            }
        });
        ctx.setPacketHandled(true);
    }
}
