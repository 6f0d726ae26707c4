/*
 * Moves one global map button by storing the x and y it carries, then marks the map data dirty and
 * resends the button list to the sender. The three ints travel in the order buttonId, x, y, and
 * write and the buffer constructor must keep that order.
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
 * C2S: set the persistent X and Y of a Global map button. Op-2 gated.
 */
public class C2SSetGlobalMapPositionPacket {
    private final int buttonId;
    private final int x;
    private final int y;

    public C2SSetGlobalMapPositionPacket(int buttonId, int x, int y) {
        this.buttonId = buttonId;
        this.x = x;
        this.y = y;
    }

    public C2SSetGlobalMapPositionPacket(FriendlyByteBuf buf) {
        this.buttonId = buf.m_130242_();
        this.x = buf.m_130242_();
        this.y = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(buttonId);
        buf.m_130130_(x);
        buf.m_130130_(y);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            // x and y are stored exactly as received, with no bounds check here, so a negative or
            // very large position is saved as is.
            if (player == null || !player.m_20310_(2)) return;
            String mapId = AdvancedMapEditorMenu.resolveMapId(player);
            GlobalMapSavedData global = GlobalMapSavedData.get(player.m_284548_().m_7654_().m_129783_(), mapId);
            GlobalMapButton b = global.getButtons().get(buttonId);
            if (b == null) return;
            b.x = x;
            b.y = y;
            // Marking dirty and the resync both follow the two assignments, so the list sent back
            // already holds the new x and y of the same button object.
            global.markDirty();
            S2CSyncGlobalMapPacket.sendTo(player, global.getButtons().values(), mapId, AdvancedMapEditorMenu.resolveCanGoBack(player));
        });
        context.setPacketHandled(true);
    }
}
