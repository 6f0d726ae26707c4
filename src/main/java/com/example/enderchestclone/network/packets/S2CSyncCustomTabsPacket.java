/*
 * Sends each online player the list of custom tabs plus that player's own op flag. sendToAll
 * builds a separate packet per player because the flag can differ. write emits the tab count, each
 * tab through CustomTab.write, then the flag; reading mirrors this and relies on CustomTab.read
 * consuming exactly one tab's bytes. handle updates ClientCustomTabsState, then refreshes an open
 * LoadoutChestScreen.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientCustomTabsState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.data.CustomTab;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server → All clients: sync the list of custom tabs and player's op status.
 */
public class S2CSyncCustomTabsPacket {

    private final List<CustomTab> tabs;
    private final boolean isOp;

    public S2CSyncCustomTabsPacket(List<CustomTab> tabs, boolean isOp) {
        this.tabs = tabs;
        this.isOp = isOp;
    }

    public S2CSyncCustomTabsPacket(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<CustomTab> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(CustomTab.read(buf));
        }
        this.tabs = list;
        // The flag follows all tabs, matching its place at the end of write; reading it earlier
        // would misalign every tab.
        this.isOp = buf.readBoolean();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(tabs.size());
        for (CustomTab tab : tabs) {
            tab.write(buf);
        }
        buf.writeBoolean(isOp);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ClientCustomTabsState.update(tabs, isOp);
            LoadoutChestScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }

    public static void sendToAll(MinecraftServer server, List<CustomTab> tabs) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            boolean isOp = player.m_20203_().m_6761_(2); // permission level 2
            // Every packet shares the same tabs list; only isOp is computed per player.
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncCustomTabsPacket(tabs, isOp));
        }
    }
}
