/*
 * Turns a map's server-side buttons into client list entries and sends them to one player, adding
 * that map's grid flag and background colour from GlobalMapSavedData. On the client, handle
 * replaces ClientGlobalMapListState with the decoded values and refreshes an open
 * LoadoutChestScreen. The buffer constructor must read fields in exactly the order write emits
 * them: the entry count, the per-entry fields, then showGrid, backgroundColor and mapId.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientGlobalMapListState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.core.GlobalMapButton;
import com.example.enderchestclone.core.GlobalMapSavedData;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server → Client: sends the player a map's buttons plus grid settings.
 * Wire format per button matches {@link S2CSyncGlobalMapPacket} minus the
 * commands list.
 */
public class S2CSyncGlobalMapListPacket {

    private final List<ClientGlobalMapListState.Entry> entries;
    private final boolean showGrid;
    private final int backgroundColor;
    private final String mapId;

    public S2CSyncGlobalMapListPacket(List<ClientGlobalMapListState.Entry> entries,
                                      boolean showGrid, int backgroundColor, String mapId) {
        this.entries         = entries;
        this.showGrid        = showGrid;
        this.backgroundColor = backgroundColor;
        this.mapId           = mapId;
    }

    public S2CSyncGlobalMapListPacket(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<ClientGlobalMapListState.Entry> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int id = buf.m_130242_();
            // Icon source travels as one boolean: true reads as CUSTOM, false as VANILLA. write
            // sends true only for CUSTOM, so any other source arrives as VANILLA.
            GlobalMapButton.IconSource src = buf.readBoolean()
                    ? GlobalMapButton.IconSource.CUSTOM
                    : GlobalMapButton.IconSource.VANILLA;
            int iconIdx = buf.m_130242_();
            int x = buf.m_130242_();
            int y = buf.m_130242_();
            String name  = buf.m_130277_();
            // The description is the only per-entry string read with 32767, matching the argument
            // passed on write.
            String desc  = buf.m_130136_(32767);
            String nested = buf.m_130277_();
            list.add(new ClientGlobalMapListState.Entry(id, src, iconIdx, x, y, name, desc, nested));
        }
        this.entries         = list;
        this.showGrid        = buf.readBoolean();
        // The colour uses readInt and writeInt, a fixed four bytes, unlike the other int fields,
        // so both sides must use the same pair.
        this.backgroundColor = buf.readInt();
        this.mapId           = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(entries.size());
        for (ClientGlobalMapListState.Entry e : entries) {
            buf.m_130130_(e.id());
            buf.writeBoolean(e.iconSource() == GlobalMapButton.IconSource.CUSTOM);
            buf.m_130130_(e.iconIndex());
            buf.m_130130_(e.x());
            buf.m_130130_(e.y());
            buf.m_130070_(e.name());
            buf.m_130072_(e.description(), 32767);
            buf.m_130070_(e.nestedMapId());
        }
        buf.writeBoolean(showGrid);
        buf.writeInt(backgroundColor);
        buf.m_130070_(mapId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ClientGlobalMapListState.update(entries, showGrid, backgroundColor, mapId);
            LoadoutChestScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player, Collection<GlobalMapButton> buttons, String mapId) {
        // Entries keep the iteration order of the given collection.
        List<ClientGlobalMapListState.Entry> entries = new ArrayList<>(buttons.size());
        for (GlobalMapButton btn : buttons) {
            entries.add(new ClientGlobalMapListState.Entry(
                    btn.id, btn.iconSource, btn.iconIndex,
                    btn.x, btn.y, btn.name, btn.description, btn.nestedMapId));
        }
        // Grid and colour come from the saved data for mapId rather than from the buttons. The
        // caller supplies only the buttons and the id.
        GlobalMapSavedData data = GlobalMapSavedData.get(player.m_284548_().m_7654_().m_129783_(), mapId);
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncGlobalMapListPacket(entries, data.isShowGrid(), data.getBackgroundColor(), mapId));
    }
}
