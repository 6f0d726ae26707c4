/*
 * Turns a tab index sent by the client into a listing of the cell held in that tab. It goes
 * through the sender's loadout storage capability, lets Ae2Compat.listContents read the cell, and
 * copies each result field for field into a reply entry. The S2CSyncCellContentsPacket reply
 * carries the same tab index, so the client can tell which tab it belongs to.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.capability.ILoadoutStorage;
import com.example.enderchestclone.capability.LoadoutCapability;
import com.example.enderchestclone.core.Ae2Compat;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Asks the server for the contents of the cell in loadout tab {@code tabIndex}.
 * The cell is looked up on the server side (rather than taken from the client)
 * and the reply is a {@link S2CSyncCellContentsPacket}.
 */
public class C2SRequestCellContentsPacket {

    /**
     * This is the only value on the wire; the buffer constructor must read it with the encoding
     * write uses, so the two change together.
     */
    private final int tabIndex;

    public C2SRequestCellContentsPacket(int tabIndex) { this.tabIndex = tabIndex; }
    public C2SRequestCellContentsPacket(FriendlyByteBuf buf) { this.tabIndex = buf.m_130242_(); }
    public void write(FriendlyByteBuf buf) { buf.m_130130_(tabIndex); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            // If the player has no loadout capability, ifPresent skips the body and no reply is
            // sent.
            sp.getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent((ILoadoutStorage s) -> {
                // The bounds come from the player's own tab count. With 3 tabs, indices 0 to 2
                // pass, while -1 or 3 return quietly with no reply.
                if (tabIndex < 0 || tabIndex >= s.getTabCount()) return;
                IItemHandler cellSlot = s.getCellHandler(tabIndex);
                // The cell sits in slot 0 of the tab's cell handler; an empty stack is still
                // passed on to listContents.
                ItemStack cell = cellSlot.getStackInSlot(0);
                List<S2CSyncCellContentsPacket.Entry> entries = new ArrayList<>();
                for (Ae2Compat.CellEntry e : Ae2Compat.listContents(cell)) {
                    entries.add(new S2CSyncCellContentsPacket.Entry(
                            e.itemId, e.nbt, e.count, e.displayName));
                }
                ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new S2CSyncCellContentsPacket(tabIndex, entries));
            });
        });
        // The packet is marked handled at once, before the queued lookup has run.
        ctx.setPacketHandled(true);
    }
}
