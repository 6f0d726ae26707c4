/*
 * Sells an item from an NPC vendor bound through the quest system. The client names an entity UUID
 * and an item id. The server finds that entity's CoreNpcBinding, requires the role "vendor" and an
 * offer for that id, and resolves both the offered item and the binding's currency item. tryCharge
 * then removes the offer's price in currency items from the main inventory before the item is
 * given.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreNpcBinding;
import com.example.enderchestclone.core.QuestRegistry;
import com.example.enderchestclone.core.QuestRuntimeEvents;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class C2SBuyNpcItemPacket {
    private final UUID targetId;
    private final String itemId;

    public C2SBuyNpcItemPacket(UUID targetId, String itemId) {
        this.targetId = targetId;
        this.itemId = itemId;
    }

    public C2SBuyNpcItemPacket(FriendlyByteBuf buf) {
        // UUID then item id, matching write()'s order.
        this.targetId = buf.m_130259_();
        this.itemId = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130077_(this.targetId);
        buf.m_130070_(this.itemId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
            // A missing binding or one whose role is not "vendor" ends the request silently.
            CoreNpcBinding binding = QuestRuntimeEvents.findBindingForEntity(registry, this.targetId);
            if (binding == null || !"vendor".equals(binding.role)) return;

            CoreNpcBinding.VendorItem offer = null;
            // The first offer with a matching itemId wins, and later duplicates are never reached.
            for (CoreNpcBinding.VendorItem candidate : binding.vendorItems) {
                if (candidate.itemId.equals(this.itemId)) { offer = candidate; break; }
            }
            if (offer == null) return;
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(offer.itemId));
            // An unresolved item, or Items.f_41852_, stops the request before anything is charged.
            if (item == null || item == Items.f_41852_) return;
            Item currency = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(binding.currencyItemId));
            if (currency == null) {
                player.m_213846_(Component.m_237113_("This shop's currency item is misconfigured."));
                return;
            }
            // The price comes from the server-side offer, never from the packet.
            if (!tryCharge(player, currency, offer.price)) {
                player.m_213846_(Component.m_237113_("Not enough "
                        + new net.minecraft.world.item.ItemStack(currency).m_41786_().getString()
                        + " - costs " + offer.price + "."));
                return;
            }
            ItemStack stack = new ItemStack(item);
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            player.m_213846_(Component.m_237113_("Bought " + item.m_41466_().getString()
                    + " for " + offer.price + " "
                    + new net.minecraft.world.item.ItemStack(currency).m_41786_().getString() + "."));
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Charges in two passes so that nothing is removed when the player is short. The first pass
     * sums matching stacks in inv.f_35974_ and fails if the total is under price. The second
     * shrinks stacks in slot order until the price is covered. For example, a price of 10 with
     * stacks of 4 and 8 gives a total of 12, then takes 4 and 6, leaving 2. A price of zero or
     * below succeeds without touching the inventory.
     */
    private static boolean tryCharge(ServerPlayer player, Item currency, int price) {
        if (price <= 0) return true;
        Inventory inv = player.m_150109_();
        int total = 0;
        for (ItemStack stack : inv.f_35974_) if (stack.m_150930_(currency)) total += stack.m_41613_();
        if (total < price) return false;
        int remaining = price;
        // The loop also stops as soon as remaining reaches zero, so later currency stacks stay
        // untouched.
        for (int i = 0; i < inv.f_35974_.size() && remaining > 0; i++) {
            ItemStack stack = inv.f_35974_.get(i);
            if (!stack.m_150930_(currency)) continue;
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
        }
        return true;
    }
}
