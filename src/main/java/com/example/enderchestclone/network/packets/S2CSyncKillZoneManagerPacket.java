/*
 * Sends the list of kill zones from the server to one player and caches it on the client for the
 * kill-zone manager screen. Each entry carries an id, a bounds flag, an insta-kill flag and a
 * timer. sendTo converts menu entries into client entries, and write emits a count followed by the
 * four fields of each entry. The buffer constructor reads them back in the same order, and handle
 * stores them and refreshes the screen.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientKillZoneManagerState;
import com.example.enderchestclone.client.gui.KillZoneManagerScreen;
import com.example.enderchestclone.menu.KillZoneManagerMenu;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CSyncKillZoneManagerPacket {
    private final List<ClientKillZoneManagerState.Entry> entries;

    public S2CSyncKillZoneManagerPacket(List<ClientKillZoneManagerState.Entry> entries) {
        this.entries = entries;
    }

    public S2CSyncKillZoneManagerPacket(FriendlyByteBuf buf) {
        // The count written first says how many four-field entries follow; an empty list arrives
        // as count 0 and yields an empty list.
        int count = buf.m_130242_();
        List<ClientKillZoneManagerState.Entry> read = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, which matches the write order: id,
            // hasBounds, instaKill, timerSeconds.
            read.add(new ClientKillZoneManagerState.Entry(
                buf.m_130277_(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.m_130242_()
            ));
        }
        this.entries = read;
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(entries.size());
        for (ClientKillZoneManagerState.Entry entry : entries) {
            buf.m_130070_(entry.id());
            buf.writeBoolean(entry.hasBounds());
            buf.writeBoolean(entry.instaKill());
            buf.m_130130_(entry.timerSeconds());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Runs on the client main thread. The cached list is replaced before the refresh so the
        // screen shows the new entries.
        ctx.enqueueWork(() -> {
            ClientKillZoneManagerState.update(entries);
            KillZoneManagerScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Copies each menu entry field by field into the client record type, keeping list order,
     * because the packet only carries ClientKillZoneManagerState entries.
     */
    public static void sendTo(net.minecraft.server.level.ServerPlayer player, List<KillZoneManagerMenu.Entry> entries) {
        List<ClientKillZoneManagerState.Entry> mapped = new ArrayList<>(entries.size());
        for (KillZoneManagerMenu.Entry entry : entries) {
            mapped.add(new ClientKillZoneManagerState.Entry(
                entry.id(),
                entry.hasBounds(),
                entry.instaKill(),
                entry.timerSeconds()
            ));
        }
        ModNetworking.CHANNEL.send(
            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
            new S2CSyncKillZoneManagerPacket(mapped)
        );
    }
}
