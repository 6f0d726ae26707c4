/*
 * Carries the listed contents of the storage cell in one loadout tab from server to client, as a
 * tab index and a list of entries. C2SWithdrawFromCellPacket sends it after a withdrawal. On the
 * client, handle stores the list in ClientCellContentsState and then asks LoadoutChestScreen to
 * refresh, so an open screen redraws from the new state.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientCellContentsState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CSyncCellContentsPacket {

    /**
     * One stored item kind: its id, an optional NBT tag, a long count and the name to display.
     */
    public static final class Entry {
        public final String itemId;
        @Nullable public final CompoundTag nbt;
        public final long count;
        public final String displayName;

        public Entry(String itemId, @Nullable CompoundTag nbt, long count, String displayName) {
            this.itemId = itemId;
            this.nbt = nbt;
            this.count = count;
            this.displayName = displayName;
        }
    }

    private final int tabIndex;
    private final List<Entry> entries;

    public S2CSyncCellContentsPacket(int tabIndex, List<Entry> entries) {
        this.tabIndex = tabIndex;
        this.entries = entries;
    }

    /**
     * For each entry the reads go id, NBT, count, name, the same order write uses; Entry allows
     * the NBT to be null.
     */
    public S2CSyncCellContentsPacket(FriendlyByteBuf buf) {
        this.tabIndex = buf.m_130242_();
        int size = buf.m_130242_();
        var list = new ArrayList<Entry>(size);
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            CompoundTag nbt = buf.m_130260_();
            long count = buf.m_130258_();
            String name = buf.m_130277_();
            list.add(new Entry(id, nbt, count, name));
        }
        this.entries = list;
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(tabIndex);
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130070_(e.itemId);
            buf.m_130079_(e.nbt);
            buf.m_130103_(e.count);
            buf.m_130070_(e.displayName);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // The state is updated before the refresh, so the screen reads the new entries.
            ClientCellContentsState.update(tabIndex, entries);
            LoadoutChestScreen.refreshIfOpen();
        });
        context.setPacketHandled(true);
    }
}
