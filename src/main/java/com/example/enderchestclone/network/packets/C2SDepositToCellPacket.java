package com.example.enderchestclone.network.packets;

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
 * Client → Server. Player has an item in hand and wants to insert it into the
 * cell at the given tab index. On success, decrements the held stack and
 * sends a refreshed {@link S2CSyncCellContentsPacket} so the UI updates.
 *
 * <p>Quantity is "however much fits". Partial-fit deposits don't error —
 * the remainder stays in the player's hand.</p>
 */
public class C2SDepositToCellPacket {

    private final int tabIndex;

    public C2SDepositToCellPacket(int tabIndex) { this.tabIndex = tabIndex; }

    public C2SDepositToCellPacket(FriendlyByteBuf buf) {
        this.tabIndex = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) { buf.m_130130_(tabIndex); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sender == null) return;
            sender.getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(storage -> {
                if (tabIndex < 0 || tabIndex >= storage.getTabCount()) return;
                ItemStack held = sender.m_21205_();
                if (held.m_41619_()) return;

                IItemHandler cellHandler = storage.getCellHandler(tabIndex);
                ItemStack cellStack = cellHandler.getStackInSlot(0);
                if (cellStack.m_41619_() || !Ae2Compat.isStorageCell(cellStack)) return;

                int inserted = Ae2Compat.insert(cellStack, held, sender);
                if (inserted > 0) {
                    held.m_41774_(inserted);
                }
                // Always re-push the cell contents so the UI's quantity display
                // matches whatever the cell now holds.
                List<S2CSyncCellContentsPacket.Entry> entries = new ArrayList<>();
                for (Ae2Compat.CellEntry e : Ae2Compat.listContents(cellStack)) {
                    entries.add(new S2CSyncCellContentsPacket.Entry(e.itemId, e.nbt, e.count, e.displayName));
                }
                ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sender),
                    new S2CSyncCellContentsPacket(tabIndex, entries));
            });
        });
        ctx.setPacketHandled(true);
    }
}
