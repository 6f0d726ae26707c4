/*
 * Renames one button of the global map chosen by the sender's resolved map id, then marks that
 * data dirty and resends the full button list to the sender alone. Unlike the description packet,
 * the name is written and read without an explicit length argument.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.GlobalMapButton;
import com.example.enderchestclone.core.GlobalMapSavedData;
import com.example.enderchestclone.menu.AdvancedMapEditorMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → Server: rename a Global map button. Op level 2 required. */
public class C2SSetGlobalMapNamePacket {

    private final int buttonId;
    private final String name;

    public C2SSetGlobalMapNamePacket(int buttonId, String name) {
        this.buttonId = buttonId;
        this.name = name;
    }

    public C2SSetGlobalMapNamePacket(FriendlyByteBuf buf) {
        this.buttonId = buf.m_130242_();
        this.name = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(buttonId);
        buf.m_130070_(name);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // This body runs after the packet is already marked handled, so the gate and the lookups
        // see server state at that later point.
        context.enqueueWork(() -> {
            if (player == null || !player.m_20310_(2)) return;
            String mapId = AdvancedMapEditorMenu.resolveMapId(player);
            GlobalMapSavedData global = GlobalMapSavedData.get(player.m_284548_().m_7654_().m_129783_(), mapId);
            GlobalMapButton b = global.getButtons().get(buttonId);
            // A buttonId missing from this map changes nothing and sends nothing back.
            if (b == null) return;
            b.name = name;
            global.markDirty();
            S2CSyncGlobalMapPacket.sendTo(player, global.getButtons().values(), mapId, AdvancedMapEditorMenu.resolveCanGoBack(player));
        });
        context.setPacketHandled(true);
    }
}
