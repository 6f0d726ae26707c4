package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.RpgItemStats;
import com.example.enderchestclone.menu.AdvancedCraftingMenu;
import com.example.enderchestclone.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkEvent;

/**
 * The client asks its open AdvancedCraftingMenu to socket the staged Riven or eject it. The
 * request is ignored when the sender has a different menu open.
 */
public class C2SAdvancedCraftingSocketPacket {

    public enum Action {
        SOCKET,       // socket riven into target item
        EJECT_RIVEN   // eject — return riven from staging to inventory
    }

    private final Action action;

    public C2SAdvancedCraftingSocketPacket(Action action) {
        this.action = action;
    }

    public C2SAdvancedCraftingSocketPacket(FriendlyByteBuf buf) {
        // The action travels as its ordinal. Reordering or inserting Action constants changes what
        // existing client packets mean.
        this.action = Action.values()[buf.m_130242_()];
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(this.action.ordinal());
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            AbstractContainerMenu menu = player.f_36096_;
            // Acts only on the menu the sender already has open. The client never names which menu
            // to use.
            if (!(menu instanceof AdvancedCraftingMenu ac)) return;

            switch (action) {
                case SOCKET       -> socket(player, ac);
                case EJECT_RIVEN  -> eject(player, ac);
            }
        });
        ctx.setPacketHandled(true);
    }

    // ── Socket: riven into target ─────────────────────────────────────────────

    /**
     * Merges the Riven's stats into the target item's RpgItemStats and
     * consumes one Riven from the staging slot.
     */
    private void socket(ServerPlayer player, AdvancedCraftingMenu ac) {
        ItemStack target = ac.getTargetStack();
        ItemStack riven  = ac.getRivenStack();

        if (target.m_41619_()) {
            player.m_213846_(Component.m_237113_("Put an item in the item slot first."));
            return;
        }
        // Anything in the Riven slot that is not RPG_RIVEN is refused with the same message as an
        // empty slot.
        if (riven.m_41619_() || riven.m_41720_() != ModItems.RPG_RIVEN.get()) {
            player.m_213846_(Component.m_237113_("Put a Riven in the Riven slot first."));
            return;
        }

        // Merge riven stats into target
        RpgItemStats targetStats = RpgItemStats.get(target);
        RpgItemStats rivenStats  = RpgItemStats.get(riven);
        // Stats from both stacks are merged and saved onto the target before the Riven is
        // consumed.
        targetStats.addStatsFrom(rivenStats);
        targetStats.save(target);

        // Consume the raw riven from staging slot 1
        ItemStackHandler handler = ac.getStagingHandler();
        // Exactly one item is taken from staging slot 1, so the rest of a stacked Riven stays in
        // the slot.
        handler.extractItem(1, 1, false);

        player.m_213846_(Component.m_237113_(
                "Socketed Riven into " + target.m_41786_().getString() + "."));
    }

    // ── Eject: return riven to inventory ─────────────────────────────────────

    /**
     * Moves the raw Riven from staging back to the player's inventory,
     * dropping it if the inventory is full. The target item is never modified.
     */
    private void eject(ServerPlayer player, AdvancedCraftingMenu ac) {
        ItemStackHandler handler = ac.getStagingHandler();
        // Extracting up to the slot limit empties the whole slot in a single call.
        ItemStack riven = handler.extractItem(
                1,
                handler.getSlotLimit(1),
                false);
        // An empty slot means there is nothing to return, and no message is sent.
        if (riven.m_41619_()) return;
        // Whatever the inventory can't accept is dropped at the player instead of being lost.
        if (!player.m_150109_().m_36054_(riven)) {
            player.m_36176_(riven, false);
        }
    }
}
