/*
 * Handles a purchase from the match shop. The request must pass in order: a RUNNING match, a map
 * whose gamemode isClassicCs accepts, an open buy window, a team, and a shop item usable by that
 * team's side. The price is taken through match.trySpend before the item id is resolved, and it is
 * refunded if the id does not resolve. On success the stack, carrying any configured NBT, is given
 * to the buyer, and a fresh S2CSyncShopPacket goes to the buyer alone.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreGamemodes;
import com.example.enderchestclone.core.CoreMap;
import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.CoreMatch;
import com.example.enderchestclone.core.CoreMatchManager;
import com.example.enderchestclone.core.ShopRegistry;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class C2SBuyItemPacket {

    private final String itemId;

    public C2SBuyItemPacket(String itemId) {
        this.itemId = itemId;
    }

    public C2SBuyItemPacket(FriendlyByteBuf buf) {
        this.itemId = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.itemId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;

            CoreMatch match = CoreMatchManager.findMatchOf(player.m_20148_());
            // A player in no match, or in one not RUNNING, is ignored without a message.
            if (match == null || match.state != CoreMatch.State.RUNNING) return;
            CoreMap map = CoreMapsSavedData.get(player.m_284548_().m_7654_().m_129783_()).getMap(match.mapName);
            if (map == null || !CoreGamemodes.isClassicCs(map.gamemode)) return;
            if (!match.buyWindowOpen) {
                player.m_213846_(Component.m_237113_("The buy window is closed."));
                return;
            }
            String team = match.teamOf(player.m_20148_());
            if (team == null) return;
            // The side follows from the team: the attacking team buys T items and any other team
            // buys CT items, so team "red" with attackingTeam "red" gets T.
            boolean isT = team.equals(match.attackingTeam);
            ShopRegistry.Side side = isT ? ShopRegistry.Side.T : ShopRegistry.Side.CT;

            ShopRegistry shop = ShopRegistry.get(player.m_284548_().m_7654_().m_129783_());
            ShopRegistry.ShopItem shopItem = shop.getItems().get(this.itemId);
            // BOTH items are open to every team, and an item for the other side is refused as
            // silently as an unknown id.
            if (shopItem == null || (shopItem.side != side && shopItem.side != ShopRegistry.Side.BOTH)) return;
            // Money is charged before the item is resolved, which is why the failure path below
            // has to refund.
            if (!match.trySpend(player.m_20148_(), shopItem.price)) {
                player.m_213846_(Component.m_237113_("Not enough money - " + shopItem.name + " costs $" + shopItem.price + "."));
                return;
            }

            ResourceLocation itemKey = ResourceLocation.m_135820_(shopItem.itemId);
            Item item = itemKey == null || !ForgeRegistries.ITEMS.containsKey(itemKey) ? null : ForgeRegistries.ITEMS.getValue(itemKey);
            if (item == null) {
                // The refund merges the price back onto the current balance, so 200 left after a
                // 300 purchase returns to 500, with no message to the player.
                match.money.merge(player.m_20148_(), shopItem.price, Integer::sum);
                return;
            }
            ItemStack stack = new ItemStack(item);
            CompoundTag nbt = shopItem.nbt;
            if (nbt != null) stack.m_41751_(nbt.m_6426_());
            // When m_36054_ returns false, the same stack is handed to m_36176_.
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);

            player.m_213846_(Component.m_237113_("Bought " + shopItem.name + " for $" + shopItem.price + " ($" + match.moneyOf(player.m_20148_()) + " left)."));
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CSyncShopPacket(true, side.name(), match.moneyOf(player.m_20148_()),
                            match.buyWindowOpen, Math.max(0, match.buyTicksRemaining / 20),
                            S2CSyncShopPacket.catalogFor(shop, side)));
        });
        ctx.setPacketHandled(true);
    }
}
