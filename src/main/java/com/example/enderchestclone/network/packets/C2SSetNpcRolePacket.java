/*
 * Changes the role string of one NPC binding inside a quest objective held by the server's
 * QuestRegistry. The handler walks from quest to objective to the objective's bindings and stops
 * at the first binding whose entity UUID matches. It calls m_77762_ on the registry only when a
 * binding was changed, and it sends nothing back to the client.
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

public class C2SSetNpcRolePacket {

    private final String questId;
    private final String objectiveId;
    private final UUID entityId;
    private final String role;

    public C2SSetNpcRolePacket(String questId, String objectiveId, UUID entityId, String role) {
        this.questId = questId;
        this.objectiveId = objectiveId;
        this.entityId = entityId;
        this.role = role;
    }

    public C2SSetNpcRolePacket(FriendlyByteBuf buf) {
        this.questId = buf.m_130277_();
        this.objectiveId = buf.m_130277_();
        this.entityId = buf.m_130259_();
        this.role = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(questId);
        buf.m_130070_(objectiveId);
        buf.m_130077_(entityId);
        buf.m_130070_(role);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) return;
            if (!player.m_20310_(2)) return;
            QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
            CoreQuest q = registry.getQuest(questId);
            // A missing quest leaves obj null, the same as a missing objective, and either case
            // ends the request silently.
            CoreObjective obj = q != null ? q.getObjective(objectiveId) : null;
            if (obj == null) return;
            for (CoreNpcBinding b : obj.npcBindings) {
                // Only the first match is updated because of the break, so if two bindings share a
                // UUID the later ones keep their old role.
                if (b.entityId.equals(entityId)) {
                    // The role is stored exactly as sent, with no check against any known set of
                    // roles.
                    b.role = role;
                    registry.m_77762_();
                    break;
                }
            }
        });
        context.setPacketHandled(true);
    }
}
