/*
 * Binds the sender's quest wand to one quest objective and a mode. The handler requires
 * m_20310_(2), a mode listed in QuestWandContextManager.MODES, and a quest and objective that both
 * exist in QuestRegistry. Only then does it write all three strings into the WandContext kept for
 * the sender's UUID and tell the player what to do next for that mode.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreQuest;
import com.example.enderchestclone.core.QuestRegistry;
import com.example.enderchestclone.core.QuestWandContextManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SArmQuestWandPacket {

    private final String questId;
    private final String objectiveId;
    private final String mode;

    public C2SArmQuestWandPacket(String questId, String objectiveId, String mode) {
        this.questId = questId;
        this.objectiveId = objectiveId;
        this.mode = mode;
    }

    public C2SArmQuestWandPacket(FriendlyByteBuf buf) {
        // The three strings are read in write()'s order: quest, objective, mode.
        this.questId = buf.m_130277_();
        this.objectiveId = buf.m_130277_();
        this.mode = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.questId);
        buf.m_130070_(this.objectiveId);
        buf.m_130070_(this.mode);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null || !player.m_20310_(2)) return;
            // Unknown modes are rejected before any registry lookup, and silently.
            if (!QuestWandContextManager.MODES.contains(this.mode)) return;

            QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
            CoreQuest quest = registry.getQuest(this.questId);
            if (quest == null || quest.getObjective(this.objectiveId) == null) return;

            QuestWandContextManager.WandContext context =
                    QuestWandContextManager.get(player.m_20148_());
            // All validation has passed by here, so the three context fields are updated together
            // and never left half-bound.
            context.questId = this.questId;
            context.objectiveId = this.objectiveId;
            context.mode = this.mode;
            player.m_213846_(Component.m_237113_(
                    "Wand bound to \"" + this.questId + "\" / \"" + this.objectiveId + "\" ("
                            + this.mode + " mode) - " + ("zone".equals(this.mode)
                                    ? "left/right-click to set corners, then /core wand zone confirm."
                                    : "npc".equals(this.mode) ? "right-click an entity to bind it." : "go ahead.")));
        });
        ctx.setPacketHandled(true);
    }
}
