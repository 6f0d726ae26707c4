/*
 * Sends every shop item to the client as id, name, side and price, with no filtering by loadout.
 * fullCatalog builds the list from ShopRegistry on the server, and write emits a count followed by
 * each entry. The buffer constructor reads them back in that order, and handle stores the list in
 * ClientShopCatalogState before refreshing the loadout screen.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientShopCatalogState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.core.ShopRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: full shop catalog (id + name + side + price).
 */
public class S2CSyncShopCatalogPacket {

    /**
     * side holds the enum constant's name as text, so client code compares strings rather than
     * ShopRegistry.Side values.
     */
    public static final class Entry {
        public final String id;
        public final String name;
        public final String side;
        public final int price;

        public Entry(String id, String name, String side, int price) {
            this.id = id;
            this.name = name;
            this.side = side;
            this.price = price;
        }
    }

    private final List<Entry> entries;

    public S2CSyncShopCatalogPacket(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * A count of zero yields an empty list, which is still passed to
     * ClientShopCatalogState.update.
     */
    public S2CSyncShopCatalogPacket(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<Entry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            String name = buf.m_130277_();
            String side = buf.m_130277_();
            int price = buf.m_130242_();
            list.add(new Entry(id, name, side, price));
        }
        this.entries = list;
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130070_(e.id);
            buf.m_130070_(e.name);
            buf.m_130070_(e.side);
            buf.m_130130_(e.price);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ClientShopCatalogState.update(entries);
            LoadoutChestScreen.refreshIfOpen();
        });
        c.setPacketHandled(true);
    }

    /** Full catalog with no loadout filtering. */
    public static List<Entry> fullCatalog(ShopRegistry shop) {
        List<Entry> out = new ArrayList<>();
        // The result follows the iteration order of the collection returned by
        // getItems().values(), so the client sees whatever order that map keeps.
        for (ShopRegistry.ShopItem item : shop.getItems().values()) {
            out.add(new Entry(item.id, item.name, item.side.name(), item.price));
        }
        return out;
    }
}
