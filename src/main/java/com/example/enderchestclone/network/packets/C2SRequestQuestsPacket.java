/*
 * Answers a client's quest request by walking every quest in the sender's QuestRegistry and
 * sending the result back to that player alone as one S2CSyncQuestsPacket. Each quest is paired
 * with the sender's own status, and its objectives, zones and NPC bindings are flattened into
 * summary records. The request carries no payload, so the buffer constructor and write do nothing,
 * and all the work happens in handle.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreNpcBinding;
import com.example.enderchestclone.core.CoreObjective;
import com.example.enderchestclone.core.CoreQuest;
import com.example.enderchestclone.core.QuestRegistry;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Client asks for all quests. Server replies with S2CSyncQuestsPacket (folds in NPC bindings). */
public class C2SRequestQuestsPacket {
    public C2SRequestQuestsPacket() {}
    public C2SRequestQuestsPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    /**
     * The body is queued with enqueueWork so the registry reads run on the server thread, and the
     * packet is marked handled as soon as that work is queued.
     */
    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            // The registry comes from m_129783_ of the sender's server, so every player reads the
            // same quest set, while the status below is looked up per player UUID.
            QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
            List<S2CSyncQuestsPacket.Entry> entries = new ArrayList<>();
            for (CoreQuest q : registry.getQuests().values()) {
                String status = registry.getStatus(player.m_20148_(), q.id);
                List<S2CSyncQuestsPacket.ObjectiveSummary> objectiveSummaries = new ArrayList<>();
                for (CoreObjective obj : q.objectives) {
                    List<S2CSyncQuestsPacket.NpcSummary> npcs = new ArrayList<>();
                    // offerQuestIds is copied into a new list, so the summary does not share the
                    // binding's own list.
                    for (CoreNpcBinding b : obj.npcBindings) npcs.add(new S2CSyncQuestsPacket.NpcSummary(b.entityId, b.role, new ArrayList<>(b.offerQuestIds)));
                    // A missing zone is sent as hasZone false with empty shape and dimension
                    // strings, so no null strings reach the packet.
                    objectiveSummaries.add(new S2CSyncQuestsPacket.ObjectiveSummary(obj.id, obj.name, obj.zone != null, obj.zone != null ? obj.zone.shape : "", obj.zone != null ? obj.zone.dimension : "", npcs));
                }
                // A quest with no reward item id gets an empty string instead of null.
                entries.add(new S2CSyncQuestsPacket.Entry(q.id, q.name, q.description, status, q.rewardItemId != null ? q.rewardItemId : "", q.rewardCount, objectiveSummaries));
            }
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CSyncQuestsPacket(entries));
        });
        ctx.setPacketHandled(true);
    }
}
