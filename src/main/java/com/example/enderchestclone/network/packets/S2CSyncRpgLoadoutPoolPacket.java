/*
 * Sends the RPG loadout names to the client, count first and then one string per name; on arrival
 * they go to ClientRpgLoadoutPoolState.update, after which an open LoadoutChestScreen is
 * refreshed.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientRpgLoadoutPoolState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: the RPG loadout names, stored in {@link ClientRpgLoadoutPoolState}.
 */
public class S2CSyncRpgLoadoutPoolPacket {

    private final List<String> names;

    public S2CSyncRpgLoadoutPoolPacket(List<String> names) {
        this.names = names;
    }

    /**
     * Reads the count, then that many names in write's order.
     */
    public S2CSyncRpgLoadoutPoolPacket(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // A count of 0, as for an empty pool, gives an empty list and skips the loop.
        List<String> tmp = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            tmp.add(buf.m_130277_());
        }
        this.names = tmp;
    }

    public void write(FriendlyByteBuf buf) {
        // Writing the size before the names is what lets the decoder size its loop.
        buf.m_130130_(names.size());
        for (String name : names) {
            buf.m_130070_(name);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Both steps run on the client's main thread through enqueueWork, with the state updated
        // first so the refreshed screen reads the new names.
        ctx.enqueueWork(() -> {
            ClientRpgLoadoutPoolState.update(names);
            LoadoutChestScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }
}
