/*
 * Moves one list of map name and player count pairs from server to client. The same count-first
 * layout is shared by write() and the buffer constructor, and the decoded list replaces the
 * client's copy before the open screens redraw.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientPlayListState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C — Syncs the play-list to the client.
 * Contains entries of mapName + playerCount.
 *
 * ENCODE: VarInt listSize, then per entry: UTF mapName + VarInt playerCount
 * DECODE: read VarInt count, loop
 * HANDLER: update ClientPlayListState, refresh LoadoutChestScreen and WandScreen
 */
public class S2CSyncPlayListPacket {

    /**
     * An immutable pair whose fields are final and public, so write() reads them directly.
     */
    public static final class Entry {
        public final String mapName;
        public final int playerCount;
        public Entry(String mapName, int playerCount) {
            this.mapName = mapName;
            this.playerCount = playerCount;
        }
    }

    private final List<Entry> entries;

    public S2CSyncPlayListPacket(List<Entry> entries) {
        this.entries = entries;
    }

    public S2CSyncPlayListPacket(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<Entry> tmp = new ArrayList<>(count);
        // Reads one name and then one count per entry, in the order write() emits them; a count of
        // 0 leaves the list empty.
        for (int i = 0; i < count; i++) {
            String mapName     = buf.m_130277_();
            int    playerCount = buf.m_130242_();
            tmp.add(new Entry(mapName, playerCount));
        }
        this.entries = tmp;
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130070_(e.mapName);
            buf.m_130130_(e.playerCount);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // The state is updated before either screen refresh, so both screens read the new
            // list.
            ClientPlayListState.update(entries);
            LoadoutChestScreen.refreshIfOpen();
            com.example.enderchestclone.client.gui.WandScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }
}
