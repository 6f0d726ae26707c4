package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.RpgItemEvents;
import com.example.enderchestclone.core.RpgItemStats;
import com.example.enderchestclone.menu.RpgItemMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: set the trigger command for the RPG item the open {@link RpgItemMenu}
 * edits: the Item Editor bench's slot or the player's remembered hand. Op-level
 * gated. The command is stored as-is.
 */
public class C2SSetRpgItemTriggerCommandPacket {
    private final String command;

    public C2SSetRpgItemTriggerCommandPacket(String command) {
        this.command = command;
    }

    /**
     * Use the same 256 argument here and in write.
     */
    public C2SSetRpgItemTriggerCommandPacket(FriendlyByteBuf buf) {
        this.command = buf.m_130136_(256);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(command, 256);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // The sender is read inside the queued work, so the checks and the edit run together
            // on the server thread.
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_20310_(2)) return;
            // The item comes from the open menu (the bench's slot or the remembered hand), never
            // from the packet. If no RpgItemMenu is open, the request is dropped.
            AbstractContainerMenu open = player.f_36096_;
            if (!(open instanceof RpgItemMenu menu)) return;
            ItemStack itemStack = menu.currentStack();
            // Empty stacks and items that are not RPG items are ignored.
            if (itemStack.m_41619_() || !RpgItemEvents.isRpgItem(itemStack.m_41720_())) return;
            RpgItemStats stats = RpgItemStats.get(itemStack);
            stats.triggerCommand = command;
            // The new command reaches the stack through save. Nothing is resynced here; the bench's
            // slot is set again so its handler registers the change, as the menu's buttons do.
            stats.save(itemStack);
            if (menu.hasItemEditorSlots()) menu.m_38853_(0).m_5852_(itemStack);
        });
        context.setPacketHandled(true);
    }
}
