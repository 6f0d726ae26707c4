/*
 * Sends one player's shop view: whether shop mode is on, their side label, their money, whether
 * the buy window is open, the seconds left and a list of buyable entries. The server picks that
 * list with catalogFor, which takes a side's whole pool, or with catalogForPlayer, which keeps
 * only the shop items matching what the player placed in that side's loadout slots. write and the
 * buffer constructor share a fixed order, with the scalars first and then a counted list. handle
 * pushes everything into ClientShopState and then refreshes the loadout screen.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.capability.ClassicCsLoadout;
import com.example.enderchestclone.client.ClientShopState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.core.ShopRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server -> client: shop mode state + catalog for a given side.
 */
public class S2CSyncShopPacket {

    /**
     * Unlike the full-catalog entry, this one carries no side, because the whole packet already
     * concerns one side.
     */
    public static final class Entry {
        public final String id;
        public final String name;
        public final int price;

        public Entry(String id, String name, int price) {
            this.id = id;
            this.name = name;
            this.price = price;
        }
    }

    private final boolean active;
    private final String sideLabel;
    private final int money;
    private final boolean buyWindowOpen;
    private final int secondsLeft;
    /**
     * Holds whichever list the caller chose, filtered or not, as given.
     */
    private final List<Entry> catalog;

    public S2CSyncShopPacket(boolean active, String sideLabel, int money, boolean buyWindowOpen,
                             int secondsLeft, List<Entry> catalog) {
        this.active = active;
        this.sideLabel = sideLabel;
        this.money = money;
        this.buyWindowOpen = buyWindowOpen;
        this.secondsLeft = secondsLeft;
        this.catalog = catalog;
    }

    /**
     * The scalars are read in write order before the catalog count; a count of zero leaves an
     * empty catalog.
     */
    public S2CSyncShopPacket(FriendlyByteBuf buf) {
        this.active = buf.readBoolean();
        this.sideLabel = buf.m_130277_();
        this.money = buf.m_130242_();
        this.buyWindowOpen = buf.readBoolean();
        this.secondsLeft = buf.m_130242_();
        int size = buf.m_130242_();
        List<Entry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            String name = buf.m_130277_();
            int price = buf.m_130242_();
            list.add(new Entry(id, name, price));
        }
        this.catalog = list;
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.m_130070_(sideLabel);
        buf.m_130130_(money);
        buf.writeBoolean(buyWindowOpen);
        buf.m_130130_(secondsLeft);
        buf.m_130130_(catalog.size());
        for (Entry e : catalog) {
            buf.m_130070_(e.id);
            buf.m_130070_(e.name);
            buf.m_130130_(e.price);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ClientShopState.update(active, sideLabel, money, buyWindowOpen, secondsLeft, catalog);
            // Refresh the loadout screen if it is open.
            LoadoutChestScreen.refreshIfOpen();
        });
        c.setPacketHandled(true);
    }

    // ------------------------------------------------------------------------
    // Factories
    // ------------------------------------------------------------------------
    public static List<Entry> catalogFor(ShopRegistry shop, ShopRegistry.Side side) {
        // Keeps the order of poolFor and includes every item in that side's pool.
        List<Entry> out = new ArrayList<>();
        for (ShopRegistry.ShopItem item : shop.poolFor(side)) {
            out.add(new Entry(item.id, item.name, item.price));
        }
        return out;
    }

    /**
     * Returns the ShopItem entries that match the items currently placed in the
     * player's Loadout module slots. Matching uses both item registry name and
     * NBT equality so a player who put an enchanted or variant stack gets the
     * right shop entry (or none if no exact match exists).
     *
     * <p>Side selects which loadout slots are read and which subset of the shop
     * catalog is searched via {@link ShopRegistry#poolFor}.</p>
     */
    public static List<Entry> catalogForPlayer(ShopRegistry shop, ShopRegistry.Side side,
                                                ClassicCsLoadout loadout) {
        List<Entry> out = new ArrayList<>();
        Set<String> addedIds = new HashSet<>();
        // Any side other than T uses the CT slots. Each side reads three primary, two secondary
        // and one melee slot in that order, and that order also fixes the order of the result.
        ClassicCsLoadout.Slot[] slots = (side == ShopRegistry.Side.T) ? new ClassicCsLoadout.Slot[]{
                ClassicCsLoadout.Slot.T_PRIMARY_1, ClassicCsLoadout.Slot.T_PRIMARY_2, ClassicCsLoadout.Slot.T_PRIMARY_3,
                ClassicCsLoadout.Slot.T_SECONDARY_1, ClassicCsLoadout.Slot.T_SECONDARY_2, ClassicCsLoadout.Slot.T_MELEE
        } : new ClassicCsLoadout.Slot[]{
                ClassicCsLoadout.Slot.CT_PRIMARY_1, ClassicCsLoadout.Slot.CT_PRIMARY_2, ClassicCsLoadout.Slot.CT_PRIMARY_3,
                ClassicCsLoadout.Slot.CT_SECONDARY_1, ClassicCsLoadout.Slot.CT_SECONDARY_2, ClassicCsLoadout.Slot.CT_MELEE
        };

        for (ClassicCsLoadout.Slot slot : slots) {
            // Only slot 0 of each loadout handler is read.
            ItemStack placed = loadout.getHandler(slot).getStackInSlot(0);
            if (placed.m_41619_()) continue;
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(placed.m_41720_());
            // A stack whose item has no registry key is skipped, since matching needs its id
            // string.
            if (rl == null) continue;
            String itemId = rl.toString();
            CompoundTag nbt = placed.m_41783_();
            // A null tag and a tag for which m_128456_ holds are treated alike, so either state on
            // the stack matches either state on a shop item.
            boolean placedEmpty = nbt == null || nbt.m_128456_();

            for (ShopRegistry.ShopItem item : shop.poolFor(side)) {
                if (!item.itemId.equals(itemId)) continue;
                boolean shopEmpty = item.nbt == null || item.nbt.m_128456_();
                // Tags match when both are treated as empty, or when both are non-empty and equal.
                // For example, a stack with a null tag matches a shop item whose tag is treated as
                // empty, but a stack with a non-empty tag never matches a shop item with none.
                boolean nbtMatches = (placedEmpty && shopEmpty)
                        || (!placedEmpty && !shopEmpty && item.nbt.equals(nbt));
                if (!nbtMatches) continue;
                // addedIds keeps one shop item from being listed twice when two slots hold
                // matching stacks, such as the same stack in T_PRIMARY_1 and T_PRIMARY_2.
                if (addedIds.add(item.id)) {
                    out.add(new Entry(item.id, item.name, item.price));
                }
                // If this first match was already added for an earlier slot, this slot adds
                // nothing, because later items with the same id and tag are never tried.
                break; // first ShopItem per (itemId, NBT) wins
            }
        }
        return out;
    }
}
