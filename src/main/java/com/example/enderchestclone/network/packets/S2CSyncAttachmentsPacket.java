/*
 * Ships the attachment list from server to client as a count followed by three strings per entry;
 * on arrival the client hands the list to ClientAttachmentsState.update and refreshes the loadout
 * chest screen if it is open.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientAttachmentsState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: every registered weapon attachment (id + name + type), stored in
 * {@link ClientAttachmentsState}.
 */
public class S2CSyncAttachmentsPacket {

    /**
     * A plain triple with final fields, each sent as one string.
     */
    public static final class Entry {
        public final String id;
        public final String name;
        public final String type;

        public Entry(String id, String name, String type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }
    }

    private final List<Entry> entries;

    public S2CSyncAttachmentsPacket(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * Field order id, name, type must match write().
     */
    public S2CSyncAttachmentsPacket(FriendlyByteBuf buf) {
        // Example: a count of 2 followed by six strings yields two entries, with strings one to
        // three forming the first entry and four to six the second.
        int size = buf.m_130242_();
        List<Entry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            String name = buf.m_130277_();
            String type = buf.m_130277_();
            list.add(new Entry(id, name, type));
        }
        this.entries = list;
    }

    public void write(FriendlyByteBuf buf) {
        // The count goes first so that the reader knows how many string triples follow.
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130070_(e.id);
            buf.m_130070_(e.name);
            buf.m_130070_(e.type);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // The state is updated before the refresh, so an open screen redraws with the new
            // entries.
            ClientAttachmentsState.update(entries);
            LoadoutChestScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }
}
