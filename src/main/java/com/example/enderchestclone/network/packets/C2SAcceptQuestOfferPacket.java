package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreQuest;
import com.example.enderchestclone.core.QuestRegistry;
import com.example.enderchestclone.core.QuestRuntimeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent client → server when the player accepts a quest offer.
 * Carries the quest id; the server checks that the quest exists and
 * that the player hasn't started it yet, then runs the standard
 * accept path via {@link QuestRuntimeEvents#startQuestForPlayer}.
 */
public class C2SAcceptQuestOfferPacket {

    private final String questId;

    public C2SAcceptQuestOfferPacket(String questId) {
        this.questId = questId;
    }

    public C2SAcceptQuestOfferPacket(FriendlyByteBuf buf) {
        this.questId = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.questId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The work runs on the server thread, so registry reads and the quest start stay off the
        // network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            MinecraftServer server = player.m_20194_();
            if (server == null) return;
            // Goes through the server to the overworld, so every dimension shares one quest
            // registry.
            ServerLevel overworld = player.m_284548_().m_7654_().m_129783_();
            QuestRegistry reg = QuestRegistry.get(overworld);
            CoreQuest quest = reg.getQuest(this.questId);
            if (quest == null) {
                // Unknown quest id. Nothing to do.
                return;
            }
            // Don't double-start: only a player whose status is still
            // NOT_STARTED can accept; anything else is a silent no-op.
            String current = reg.getStatus(player.m_20148_(), this.questId);
            // A null status also fails this check, so a player with no recorded status cannot
            // accept.
            if (!"NOT_STARTED".equals(current)) return;
            QuestRuntimeEvents.startQuestForPlayer(server, player, quest);
            player.m_213846_(Component.m_237113_("Quest \"" + quest.name + "\" accepted."));
        });
        // Marked handled straight away. A rejection in the queued work sends nothing back to the
        // client.
        ctx.setPacketHandled(true);
    }
}
