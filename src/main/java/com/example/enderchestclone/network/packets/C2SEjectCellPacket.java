package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.capability.LoadoutCapability;
import com.example.enderchestclone.core.Ae2Compat;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server. Player asks to pull the storage cell back out of the given
 * loadout tab. The cell is added to the player's inventory; if it doesn't fit,
 * it's dropped at their feet.
 */
public class C2SEjectCellPacket {

    private final int tabIndex;

    public C2SEjectCellPacket(int tabIndex) { this.tabIndex = tabIndex; }

    public C2SEjectCellPacket(FriendlyByteBuf buf) {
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

                IItemHandler cellHandler = storage.getCellHandler(tabIndex);
                ItemStack cellStack = cellHandler.getStackInSlot(0);
                if (cellStack.m_41619_() || !Ae2Compat.isStorageCell(cellStack)
                        || !(cellHandler instanceof IItemHandlerModifiable mod)) return;

                // Clear the slot
                mod.setStackInSlot(0, ItemStack.f_41583_);
                // Push into player inventory; spill to ground if no room.
                if (!sender.m_150109_().m_36054_(cellStack)) {
                    sender.m_36176_(cellStack, false);
                }
            });
        });
        ctx.setPacketHandled(true);
    }
}
