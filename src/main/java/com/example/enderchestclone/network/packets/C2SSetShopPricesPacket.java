/*
 * Carries a batch of shop price changes from client to server. The list constructor and write put
 * a count first and then one id/price pair per entry. The buffer constructor reads them back in
 * that same order, so the two sides must change together. On the server, handle queues the work,
 * drops any sender that fails m_20310_(2), and applies each entry to the ShopRegistry of the
 * server's m_129783_ level.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.ShopRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: sends the absolute price for every item id to change in one go.
 * Op-2 gated server-side; negative prices are clamped to 0.
 */
public class C2SSetShopPricesPacket {

    /**
     * Held in wire order; handle applies the entries in this same order, so a later entry for an
     * id is applied after an earlier one.
     */
    private final List<Entry> updates;

    public static final class Entry {
        public final String id;
        public final int price;

        public Entry(String id, int price) {
            this.id = id;
            this.price = price;
        }
    }

    public C2SSetShopPricesPacket(List<Entry> updates) {
        this.updates = updates;
    }

    public C2SSetShopPricesPacket(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // Every entry occupies at least one byte, so the remaining bytes bound the capacity.
        List<Entry> read = new ArrayList<>(Math.min(count, buf.readableBytes()));
        for (int i = 0; i < count; i++) {
            // The id is read before the price, matching the order in which write emits them.
            read.add(new Entry(buf.m_130277_(), buf.m_130242_()));
        }
        this.updates = read;
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(updates.size());
        for (Entry entry : updates) {
            buf.m_130070_(entry.id);
            buf.m_130130_(entry.price);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            // The sender is checked inside the queued task, so a non-op sender reaches no
            // ShopRegistry call at all.
            if (player == null || !player.m_20310_(2)) return;
            ShopRegistry shop = ShopRegistry.get(player.m_284548_().m_7654_().m_129783_());
            for (Entry entry : updates) {
                // Math.max turns a price of -5 into 0 and leaves 0 or 12 unchanged.
                shop.setPrice(entry.id, Math.max(0, entry.price));
            }
        });
        // The packet is marked handled right away, while the queued task still runs later.
        ctx.setPacketHandled(true);
    }
}
