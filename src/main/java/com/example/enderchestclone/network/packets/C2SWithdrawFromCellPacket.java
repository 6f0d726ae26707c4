/*
 * Asks the server to take an amount of one item, named by id and optional NBT, out of the storage
 * cell in a loadout tab and give it to the player. The handler checks the request and extracts
 * through Ae2Compat. It moves the result into the player's inventory in chunks and returns or
 * drops what does not fit. Finally it answers with an S2CSyncCellContentsPacket listing the cell's
 * new contents. write and the decoding constructor must keep the same field order: tab index, item
 * id, NBT, amount.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.capability.LoadoutCapability;
import com.example.enderchestclone.core.Ae2Compat;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class C2SWithdrawFromCellPacket {

    private final int tabIndex;
    private final String itemId;
    @Nullable
    private final CompoundTag nbt;
    private final long amount;

    public C2SWithdrawFromCellPacket(int tabIndex, String itemId, @Nullable CompoundTag nbt, long amount) {
        this.tabIndex = tabIndex;
        this.itemId = itemId;
        this.nbt = nbt;
        this.amount = amount;
    }

    public C2SWithdrawFromCellPacket(FriendlyByteBuf buf) {
        this.tabIndex = buf.m_130242_();
        this.itemId = buf.m_130277_();
        this.nbt = buf.m_130260_();
        this.amount = buf.m_130258_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(tabIndex);
        buf.m_130070_(itemId);
        buf.m_130079_(nbt);
        buf.m_130103_(amount);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();

        ctx.enqueueWork(() -> {
            // A zero or negative amount ends the request before any capability lookup, so nothing
            // is extracted or synced.
            if (player == null || amount <= 0) return;

            player.getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(storage -> {

                // Valid tabs run from 0 to getTabCount() minus one; an out-of-range index ends the
                // request with no sync reply.
                if (tabIndex < 0 || tabIndex >= storage.getTabCount()) return;

                IItemHandler cellHandler = storage.getCellHandler(tabIndex);
                ItemStack cell = cellHandler.getStackInSlot(0);
                // The cell is always read from slot 0 of the tab's cell handler; an empty slot, or
                // a stack Ae2Compat does not treat as a storage cell, stops here.
                if (cell.m_41619_() || !Ae2Compat.isStorageCell(cell)) return;

                // Extract the full requested amount from the cell
                ItemStack extracted = Ae2Compat.extract(cell, itemId, nbt, amount, player);

                // Give to player inventory, respecting stack size limits
                while (!extracted.m_41619_()) {
                    // Each pass takes min(m_41613_, m_41741_) from extracted, so values 150 and 64
                    // give chunks of 64, 64 and 22; the loop ends only once the m_41620_ splits
                    // have emptied extracted.
                    int giveCount = Math.min(extracted.m_41613_(), extracted.m_41741_());
                    ItemStack toGive = extracted.m_41620_(giveCount);
                    if (!player.m_150109_().m_36054_(toGive)) {
                        // Inventory full — put back into cell
                        int put = Ae2Compat.insert(cell, toGive, player);
                        // insert reports how many it took, and that many are removed from toGive
                        // so only the leftover is dropped.
                        if (put > 0) {
                            toGive.m_41774_(put);
                        }
                        if (!toGive.m_41619_()) {
                            // Can't fit anywhere — drop it
                            player.m_36176_(toGive, false);
                        }
                    }
                }

                // Sync updated contents
                List<S2CSyncCellContentsPacket.Entry> entries = new ArrayList<>();
                // The list is built after every transfer, so it reflects any items that were put
                // back into the cell.
                for (Ae2Compat.CellEntry e : Ae2Compat.listContents(cell)) {
                    entries.add(new S2CSyncCellContentsPacket.Entry(e.itemId, e.nbt, e.count, e.displayName));
                }
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new S2CSyncCellContentsPacket(tabIndex, entries)
                );
            });
        });
        ctx.setPacketHandled(true);
    }
}
