/*
 * Sends one node of an NPC conversation to a player and records, for each player, the last node
 * sent. sendTo first stores "entityId/nodeIndex" in OPEN_PAGES under the player's m_20148_() key
 * and then sends the packet. On the client, handle closes the conversation screen, updates the
 * open one in place, or opens a new one. On the wire come the UUID, the node index, the NPC text
 * with a 1024 limit and a response count, then each response with a 256 limit.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.gui.NpcDialogueConversationScreen;
import com.example.enderchestclone.network.ModNetworking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * S→C: show (or update) an NPC dialogue node.
 *
 * <p>The entity ID tells the client which NPC the conversation belongs to;
 * an open conversation screen is only updated in place if it matches.</p>
 *
 * <p>When nodeIndex is negative the packet is a close/end signal.</p>
 */
public class S2CShowNpcDialogueNodePacket {

    /** The NPC and node of the page last sent to each player, the only page a response may answer. */
    static final Map<UUID, String> OPEN_PAGES = new HashMap<>();

    private final UUID entityId;
    private final int nodeIndex;
    private final String npcText;
    private final String[] responseTexts;

    public S2CShowNpcDialogueNodePacket(UUID entityId, int nodeIndex, String npcText, String[] responseTexts) {
        this.entityId = entityId;
        this.nodeIndex = nodeIndex;
        this.npcText = npcText;
        this.responseTexts = responseTexts;
    }

    public S2CShowNpcDialogueNodePacket(FriendlyByteBuf buf) {
        this.entityId = buf.m_130259_();
        this.nodeIndex = buf.m_130242_();
        this.npcText = buf.m_130136_(1024);
        int count = buf.m_130242_();
        this.responseTexts = new String[count];
        for (int i = 0; i < count; i++) {
            responseTexts[i] = buf.m_130136_(256);
        }
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130077_(entityId);
        buf.m_130130_(nodeIndex);
        buf.m_130072_(npcText, 1024);
        buf.m_130130_(responseTexts.length);
        for (String text : responseTexts) {
            buf.m_130072_(text, 256);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // A negative index closes the screen only when a conversation screen is the current
            // one, so any other open screen is left alone.
            if (nodeIndex < 0) {
                var mc = Minecraft.m_91087_();
                if (mc.f_91080_ instanceof NpcDialogueConversationScreen) {
                    mc.m_91152_(null);
                }
                return;
            }

            var mc = Minecraft.m_91087_();
            var current = mc.f_91080_;

            // An in-place update needs both a conversation screen and a matching entity; a screen
            // for a different NPC is replaced by a new one opened at this node.
            if (current instanceof NpcDialogueConversationScreen convo
                    && convo.matches(entityId)) {
                convo.showNode(nodeIndex, npcText, responseTexts);
            } else {
                mc.m_91152_(new NpcDialogueConversationScreen(
                        entityId, nodeIndex, npcText, responseTexts));
            }
        });
        ctx.setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player, UUID entityId, int nodeIndex, String npcText, String[] responseTexts) {
        // The entry is overwritten on every send, close signals included: node 3 stores the entity
        // id followed by "/3", and a later node -1 replaces it with the id followed by "/-1".
        OPEN_PAGES.put(player.m_20148_(), entityId + "/" + nodeIndex);
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CShowNpcDialogueNodePacket(entityId, nodeIndex, npcText, responseTexts)
        );
    }
}
