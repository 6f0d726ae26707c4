/*
 * Ships the NPC manager's list to one client. sendTo() copies each NpcManagerMenu.Entry field for
 * field into a ClientNpcManagerState.Entry. write() puts the count and then nine fields per entry
 * on the buffer, and the buffer constructor reads them back in the same order. On the game thread,
 * handle() stores the list in ClientNpcManagerState and then refreshes NpcManagerScreen if it is
 * open.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientNpcManagerState;
import com.example.enderchestclone.client.gui.NpcManagerScreen;
import com.example.enderchestclone.menu.NpcManagerMenu;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CSyncNpcManagerPacket {
    private final List<ClientNpcManagerState.Entry> entries;

    public S2CSyncNpcManagerPacket(List<ClientNpcManagerState.Entry> entries) {
        this.entries = entries;
    }

    public S2CSyncNpcManagerPacket(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<ClientNpcManagerState.Entry> readEntries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates these arguments left to right, so the nine reads line up with the
            // Entry parameters only because write() emits id, name, the three integers and the
            // four flags in exactly this order.
            readEntries.add(new ClientNpcManagerState.Entry(
                    buf.m_130259_(),
                    buf.m_130277_(),
                    buf.m_130242_(),
                    buf.m_130242_(),
                    buf.m_130242_(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean()
            ));
        }
        entries = readEntries;
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(entries.size());
        for (ClientNpcManagerState.Entry entry : entries) {
            // The id goes out with m_130077_ and comes back with m_130259_ in the buffer
            // constructor; the two must stay paired.
            buf.m_130077_(entry.id());
            buf.m_130070_(entry.name());
            buf.m_130130_(entry.x());
            buf.m_130130_(entry.y());
            buf.m_130130_(entry.z());
            buf.writeBoolean(entry.aggro());
            buf.writeBoolean(entry.fakeMelee());
            buf.writeBoolean(entry.rangedAttack());
            buf.writeBoolean(entry.hasRespawn());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ClientNpcManagerState.update(entries);
            // The screen refresh comes after the state update so it reads the new list.
            NpcManagerScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }

    public static void sendTo(net.minecraft.server.level.ServerPlayer player,
                              List<NpcManagerMenu.Entry> entries) {
        // The menu's entry order is kept, so the client list matches the server's list index for
        // index.
        List<ClientNpcManagerState.Entry> mapped = new ArrayList<>(entries.size());
        for (NpcManagerMenu.Entry entry : entries) {
            mapped.add(new ClientNpcManagerState.Entry(
                    entry.id(),
                    entry.name(),
                    entry.x(),
                    entry.y(),
                    entry.z(),
                    entry.aggro(),
                    entry.fakeMelee(),
                    entry.rangedAttack(),
                    entry.hasRespawn()
            ));
        }
        ModNetworking.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncNpcManagerPacket(mapped)
        );
    }
}
