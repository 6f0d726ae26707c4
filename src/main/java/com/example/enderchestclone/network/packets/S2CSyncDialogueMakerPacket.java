/*
 * Sends one player the dialogue data for a target UUID and opens or updates the
 * DialogueMakerScreen for it. sendTo flattens a CoreNpcBinding into a role, lines keyed by quest
 * state, and offered quest ids. write emits the UUID and role; then the state count, with a name,
 * a line count and the lines for each state; then the offer count and ids. The buffer constructor
 * reads them in that order. handle runs on the client work queue.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.gui.DialogueMakerScreen;
import com.example.enderchestclone.core.CoreNpcBinding;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Сервер → Клиент: синхронизация данных DialogueMaker.
 */
public class S2CSyncDialogueMakerPacket {

    private final UUID targetId;
    private final String role;
    private final Map<String, List<String>> linesByState;
    private final List<String> offerQuestIds;

    public S2CSyncDialogueMakerPacket(UUID targetId, String role, Map<String, List<String>> linesByState,
            List<String> offerQuestIds) {
        this.targetId = targetId;
        this.role = role;
        this.linesByState = linesByState;
        this.offerQuestIds = offerQuestIds;
    }

    public S2CSyncDialogueMakerPacket(FriendlyByteBuf buf) {
        this.targetId = buf.m_130259_();
        this.role = buf.m_130277_();

        // LinkedHashMap keeps states in wire order, so the screen gets them in the order sendTo
        // put them.
        Map<String, List<String>> readLinesByState = new LinkedHashMap<>();
        int stateCount = buf.m_130242_();
        for (int i = 0; i < stateCount; i++) {
            String stateName = buf.m_130277_();
            int lineCount = buf.m_130242_();
            List<String> lines = new ArrayList<>(lineCount);
            for (int j = 0; j < lineCount; j++) {
                // Lines pass 32767 on both read and write, while state names and quest ids use the
                // plain string calls. A change on one side must be matched on the other.
                lines.add(buf.m_130136_(32767));
            }
            readLinesByState.put(stateName, lines);
        }
        this.linesByState = readLinesByState;

        int offerCount = buf.m_130242_();
        List<String> offers = new ArrayList<>(offerCount);
        for (int i = 0; i < offerCount; i++) {
            offers.add(buf.m_130277_());
        }
        this.offerQuestIds = offers;
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130077_(targetId);
        buf.m_130070_(role);

        buf.m_130130_(linesByState.size());
        for (Map.Entry<String, List<String>> entry : linesByState.entrySet()) {
            buf.m_130070_(entry.getKey());
            buf.m_130130_(entry.getValue().size());
            for (String line : entry.getValue()) {
                buf.m_130072_(line, 32767);
            }
        }

        buf.m_130130_(offerQuestIds.size());
        for (String questId : offerQuestIds) {
            buf.m_130070_(questId);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            Screen currentScreen = Minecraft.m_91087_().f_91080_;
            // If the open screen is a DialogueMakerScreen for the same target, it is updated in
            // place. Any other screen, including one for a different target, is replaced by a new
            // DialogueMakerScreen.
            if (currentScreen instanceof DialogueMakerScreen screen
                    && screen.getTargetId().equals(targetId)) {
                screen.updateData(role, linesByState, offerQuestIds);
            } else {
                Minecraft.m_91087_().m_91152_(new DialogueMakerScreen(targetId, role, linesByState, offerQuestIds));
            }
        });
        ctx.setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player, UUID targetId, CoreNpcBinding binding) {
        // Exactly three states are sent, in a fixed order, and a missing state becomes an empty
        // list. Keys other than these three are not sent. For example, a binding with only
        // COMPLETED lines yields NOT_STARTED=[], IN_PROGRESS=[] and COMPLETED with its lines.
        Map<String, List<String>> linesByState = new LinkedHashMap<>();
        linesByState.put("NOT_STARTED", new ArrayList<>(binding.dialogueByQuestState.getOrDefault("NOT_STARTED", List.of())));
        linesByState.put("IN_PROGRESS", new ArrayList<>(binding.dialogueByQuestState.getOrDefault("IN_PROGRESS", List.of())));
        linesByState.put("COMPLETED", new ArrayList<>(binding.dialogueByQuestState.getOrDefault("COMPLETED", List.of())));

        // The offer ids, like each line list above, are copied into new lists, so the packet does
        // not hold the binding's own lists.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncDialogueMakerPacket(targetId, binding.role, linesByState, new ArrayList<>(binding.offerQuestIds)));
    }
}
