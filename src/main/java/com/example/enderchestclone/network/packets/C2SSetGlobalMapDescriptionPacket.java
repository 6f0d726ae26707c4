/*
 * Carries a button id and new description from the client to the server. There, the handler finds
 * the button in the GlobalMapSavedData picked by the sender's resolved map id and overwrites its
 * description. It then marks the data dirty and resends the whole button list to that sender only.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.GlobalMapButton;
import com.example.enderchestclone.core.GlobalMapSavedData;
import com.example.enderchestclone.menu.AdvancedMapEditorMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: set the description of a Global map button.
 * Requires op level 2. After mutating persistent state, re-sends the new
 * button list to the requesting player via {@link S2CSyncGlobalMapPacket}.
 */
public class C2SSetGlobalMapDescriptionPacket {

    private final int buttonId;
    private final String description;

    public C2SSetGlobalMapDescriptionPacket(int buttonId, String description) {
        this.buttonId = buttonId;
        this.description = description;
    }

    public C2SSetGlobalMapDescriptionPacket(FriendlyByteBuf buf) {
        this.buttonId = buf.m_130242_();
        // The 32767 limit here must match the one passed in write; if they differ, a description
        // accepted by the writer can fail to read on the server.
        this.description = buf.m_130136_(32767);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(buttonId);
        buf.m_130072_(description, 32767);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // The sender is captured on the network side, but the gate, lookup and edit run later as
        // queued work, after setPacketHandled below has already returned.
        context.enqueueWork(() -> {
            if (player == null || !player.m_20310_(2)) return;
            String mapId = AdvancedMapEditorMenu.resolveMapId(player);
            GlobalMapSavedData global = GlobalMapSavedData.get(player.m_284548_().m_7654_().m_129783_(), mapId);
            GlobalMapButton b = global.getButtons().get(buttonId);
            // An unknown buttonId ends the work silently: nothing is marked dirty and no resync is
            // sent.
            if (b == null) return;
            b.description = description;
            global.markDirty();
            S2CSyncGlobalMapPacket.sendTo(player, global.getButtons().values(), mapId, AdvancedMapEditorMenu.resolveCanGoBack(player));
        });
        context.setPacketHandled(true);
    }
}
