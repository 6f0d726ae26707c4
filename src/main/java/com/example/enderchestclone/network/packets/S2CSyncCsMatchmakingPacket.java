/*
 * Sends the client a list of map names with player counts, which replaces
 * ClientCsMatchmakingState. write emits the entry count, then a name and a count for each entry,
 * and the buffer constructor reads them back in that order. handle stores the list, then refreshes
 * LoadoutChestScreen and WandScreen if either is open.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientCsMatchmakingState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.client.gui.WandScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CSyncCsMatchmakingPacket {

    public static final class Entry {
        public final String mapName;
        public final int playerCount;

        public Entry(String mapName, int playerCount) {
            this.mapName = mapName;
            this.playerCount = playerCount;
        }
    }

    private final List<Entry> entries;

    public S2CSyncCsMatchmakingPacket(List<Entry> entries) {
        // The caller's list is kept as given, not copied, so changes made to it before encoding go
        // out on the wire.
        this.entries = entries;
    }

    public S2CSyncCsMatchmakingPacket(FriendlyByteBuf buf) {
        // The count from the wire sets the list capacity; a count of zero gives an empty list and
        // reads nothing more.
        int n = buf.m_130242_();
        List<Entry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String name = buf.m_130277_();
            int count = buf.m_130242_();
            list.add(new Entry(name, count));
        }
        this.entries = list;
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
            ClientCsMatchmakingState.update(entries);
            LoadoutChestScreen.refreshIfOpen();
            WandScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }
}
