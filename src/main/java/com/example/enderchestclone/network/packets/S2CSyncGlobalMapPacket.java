/*
 * Sends one player a map's full button data, including each button's command list, plus the grid
 * settings, the map id and a canGoBack flag. sendTo copies GlobalMapButton fields into
 * ClientGlobalMapState entries and reads showGrid and backgroundColor from GlobalMapSavedData for
 * mapId. write and the buffer constructor share one field order. handle stores everything in
 * ClientGlobalMapState, then refreshes an open AdvancedMapEditorScreen.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientGlobalMapState;
import com.example.enderchestclone.client.gui.AdvancedMapEditorScreen;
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

public class S2CSyncGlobalMapPacket {

    private final List<ClientGlobalMapState.Entry> entries;
    private final boolean showGrid;
    private final int backgroundColor;
    private final String mapId;
    /**
     * Supplied by the caller of sendTo, not derived here; it is the last field on the wire.
     */
    private final boolean canGoBack;

    public S2CSyncGlobalMapPacket(List<ClientGlobalMapState.Entry> entries,
                                  boolean showGrid, int backgroundColor, String mapId, boolean canGoBack) {
        this.entries         = entries;
        this.showGrid        = showGrid;
        this.backgroundColor = backgroundColor;
        this.mapId           = mapId;
        this.canGoBack       = canGoBack;
    }

    public S2CSyncGlobalMapPacket(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<ClientGlobalMapState.Entry> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int id = buf.m_130242_();
            GlobalMapButton.IconSource src = buf.readBoolean()
                    ? GlobalMapButton.IconSource.CUSTOM
                    : GlobalMapButton.IconSource.VANILLA;
            int iconIdx = buf.m_130242_();
            int x = buf.m_130242_();
            int y = buf.m_130242_();
            String name = buf.m_130277_();
            String desc = buf.m_130136_(32767);
            // Commands sit between the description and nestedMapId as a count followed by each
            // command. With a count of zero the list is empty, and the reader moves straight on to
            // the nested id.
            int cmdCount = buf.m_130242_();
            List<String> cmds = new ArrayList<>(cmdCount);
            for (int j = 0; j < cmdCount; j++) cmds.add(buf.m_130136_(32767));
            String nested = buf.m_130277_();
            list.add(new ClientGlobalMapState.Entry(id, src, iconIdx, x, y, name, desc, cmds, nested));
        }
        this.entries         = list;
        this.showGrid        = buf.readBoolean();
        this.backgroundColor = buf.readInt();
        this.mapId           = buf.m_130277_();
        // Read last, after mapId, to match the end of write.
        this.canGoBack       = buf.readBoolean();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(entries.size());
        for (ClientGlobalMapState.Entry e : entries) {
            buf.m_130130_(e.id());
            // Only CUSTOM is written as true; every other source decodes as VANILLA.
            buf.writeBoolean(e.iconSource() == GlobalMapButton.IconSource.CUSTOM);
            buf.m_130130_(e.iconIndex());
            buf.m_130130_(e.x());
            buf.m_130130_(e.y());
            buf.m_130070_(e.name());
            buf.m_130072_(e.description(), 32767);
            buf.m_130130_(e.commands().size());
            for (String cmd : e.commands()) buf.m_130072_(cmd, 32767);
            buf.m_130070_(e.nestedMapId());
        }
        buf.writeBoolean(showGrid);
        buf.writeInt(backgroundColor);
        buf.m_130070_(mapId);
        buf.writeBoolean(canGoBack);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ClientGlobalMapState.update(entries, showGrid, backgroundColor, mapId, canGoBack);
            AdvancedMapEditorScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player, Collection<GlobalMapButton> buttons, String mapId, boolean canGoBack) {
        List<ClientGlobalMapState.Entry> entries = new ArrayList<>(buttons.size());
        for (GlobalMapButton btn : buttons) {
            // The command list is copied, so the entry does not share the button's list.
            entries.add(new ClientGlobalMapState.Entry(
                    btn.id, btn.iconSource, btn.iconIndex,
                    btn.x, btn.y, btn.name, btn.description,
                    new ArrayList<>(btn.commands), btn.nestedMapId));
        }
        // showGrid and backgroundColor come from the saved data for mapId, not from the buttons
        // passed in.
        GlobalMapSavedData data = GlobalMapSavedData.get(player.m_284548_().m_7654_().m_129783_(), mapId);
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncGlobalMapPacket(entries, data.isShowGrid(), data.getBackgroundColor(), mapId, canGoBack));
    }
}
