package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreQuest;
import com.example.enderchestclone.core.NpcData;
import com.example.enderchestclone.core.NpcDialogueData;
import com.example.enderchestclone.core.QuestRegistry;
import com.example.enderchestclone.core.QuestRuntimeEvents;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.network.NetworkEvent;

/**
 * C -> S: the player picked a response in an open NPC-dialogue GUI.
 * Looks the entity up, runs the chosen response's configured effect server-side and - if it jumps to
 * another non-empty node - sends that node's S2C page; otherwise the conversation is closed.
 */
public class C2SPickNpcDialogueResponsePacket {

    private final UUID entityId;
    private final int nodeIndex;     // the node being answered
    private final int responseIndex; // which of the (up to 3) response slots was picked

    public C2SPickNpcDialogueResponsePacket(UUID entityId, int nodeIndex, int responseIndex) {
        this.entityId = entityId;
        this.nodeIndex = nodeIndex;
        this.responseIndex = responseIndex;
    }

    /**
     * Decoded in write() order: UUID, node index, response index. The indexes are taken as sent
     * and are range-checked only in handle().
     */
    public C2SPickNpcDialogueResponsePacket(FriendlyByteBuf buf) {
        this.entityId = buf.m_130259_();
        this.nodeIndex = buf.m_130242_();
        this.responseIndex = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130077_(entityId);
        buf.m_130130_(nodeIndex);
        buf.m_130130_(responseIndex);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;

            // Every server level is searched, so the NPC may be in a different level from the
            // sender.
            Entity e = findEntity(sender, entityId);
            // Valid ranges are nodes 0..5 and responses 0..2, matching the arrays indexed below. A
            // non-living entity, any out-of-range index or a page other than the one last sent to
            // the sender closes the GUI instead of running an effect.
            if (!(e instanceof LivingEntity npc)
                    || !(entityId + "/" + nodeIndex).equals(S2CShowNpcDialogueNodePacket.OPEN_PAGES.get(sender.m_20148_()))
                    || nodeIndex < 0 || nodeIndex >= 6
                    || responseIndex < 0 || responseIndex >= 3) {
                closeConversation(sender);
                return;
            }

            NpcDialogueData data = NpcDialogueData.get(npc);
            NpcDialogueData.Node node = data.nodes[nodeIndex];
            NpcDialogueData.Response resp = node.responses[responseIndex];
            if (resp.isEmpty()) { // empty response slot
                closeConversation(sender);
                return;
            }

            // The effect is applied even when the response leads nowhere. The next page or the
            // close follows it.
            applyEffect(sender, npc, resp);

            int next = resp.targetNode;
            // A targetNode outside 0..5, or one pointing at an empty node, ends the conversation.
            // For example, targetNode -1 closes after the effect.
            if (next >= 0 && next < 6 && !data.nodes[next].isEmpty()) {
                NpcDialogueData.Node target = data.nodes[next];
                // Always three labels, one per slot, copied even when a slot's text is empty.
                String[] labels = new String[3];
                for (int r = 0; r < 3; r++) labels[r] = target.responses[r].text;
                S2CShowNpcDialogueNodePacket.sendTo(sender, entityId, next, target.text, labels);
            } else {
                closeConversation(sender);
            }
        });
        ctx.setPacketHandled(true);
    }

    /** Runs a response's configured effect. */
    private static void applyEffect(ServerPlayer sender, LivingEntity npc, NpcDialogueData.Response resp) {
        switch (resp.effect) {
            case HOSTILE -> {
                NpcData d = NpcData.get(npc);
                d.passive = false;
                d.aggro = true;
                // Written back with save(npc) so the changed flags stay on the entity.
                d.save(npc);
            }
            case MOVE -> {
                BlockPos dest = resp.movePos;
                if (dest != null && npc instanceof Mob mob) {
                    // Adds 0.5 to x and z to aim at the block centre. For example, dest (10, 64,
                    // -3) becomes (10.5, 64, -2.5). Entities that aren't a Mob ignore MOVE.
                    mob.m_21573_().m_26519_(dest.m_123341_() + 0.5, dest.m_123342_(), dest.m_123343_() + 0.5, 1.0);
                }
            }
            case OBJECTIVE -> {
                // A blank quest or objective id, or an unknown quest, skips the objective without
                // a message.
                if (resp.questId.isBlank() || resp.objectiveId.isBlank()) break;
                QuestRegistry registry = QuestRegistry.get(sender.m_284548_().m_7654_().m_129783_());
                CoreQuest q = registry.getQuest(resp.questId);
                if (q != null) {
                    QuestRuntimeEvents.tryCompleteObjective(sender.m_20194_(), sender, q, resp.objectiveId);
                }
            }
            case COMMAND -> {
                if (resp.command.isBlank()) break;
                MinecraftServer server = sender.m_20194_();
                CommandSourceStack src = server.m_129893_().m_81325_(4)
                        .m_81329_(sender)             // real player (selectors like @p resolve sensibly)
                        .m_81348_(sender.m_20182_())  // at the player, not the NPC
                        .m_81327_(sender.m_284548_());
                // Every %player% is replaced with the sender's profile name before the command
                // runs.
                String cmd = resp.command.replace("%player%", sender.m_36316_().getName());
                // Only RuntimeException is caught. The sender sees the expanded command text with
                // the exception message.
                try {
                    server.m_129892_().m_230957_(src, cmd);
                } catch (RuntimeException ex) {
                    sender.m_213846_(Component.m_237113_("Dialogue command failed: " + cmd + " (" + ex.getMessage() + ")"));
                }
            }
            default -> { }
        }
    }

    /** Closes the GUI client-side by sending an empty node page. */
    private static void closeConversation(ServerPlayer sender) {
        S2CShowNpcDialogueNodePacket.sendTo(sender, new UUID(0L, 0L), -1, "", new String[0]);
    }

    /**
     * Returns the first match across levels, or null when no level returns one.
     */
    private static Entity findEntity(ServerPlayer sender, UUID id) {
        for (ServerLevel level : sender.m_20194_().m_129785_()) {
            Entity e = level.m_8791_(id);
            if (e != null) return e;
        }
        return null;
    }
}
