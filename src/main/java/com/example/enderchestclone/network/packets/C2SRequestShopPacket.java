/*
 * Builds the buy-menu state for the sender and sends it back as an S2CSyncShopPacket. The sender
 * counts as shopping only when four things hold: CoreMatchManager finds their match, its map
 * resolves from CoreMapsSavedData, the map's gamemode is classic CS, and the match is RUNNING.
 * Otherwise a fixed empty reply goes out. Inside a match, the side, money, buy window and catalog
 * come from the match and the player's loadout capability.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.capability.LoadoutCapability;
import com.example.enderchestclone.core.CoreGamemodes;
import com.example.enderchestclone.core.CoreMap;
import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.CoreMatch;
import com.example.enderchestclone.core.CoreMatchManager;
import com.example.enderchestclone.core.ShopRegistry;
import com.example.enderchestclone.network.ModNetworking;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client asks what's in the shop for the match they're currently in (if any). Server replies
 * with {@link S2CSyncShopPacket}. The catalog is built per player from their side and their
 * classic CS loadout.
 */
public class C2SRequestShopPacket {
    public C2SRequestShopPacket() {}
    public C2SRequestShopPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            ShopRegistry shopRegistry = ShopRegistry.get(player.m_284548_().m_7654_().m_129783_());
            CoreMatch match = CoreMatchManager.findMatchOf(player.m_20148_());
            // The map lookup is skipped when there is no match, and a null map from getMap also
            // keeps inMatch false.
            CoreMap map = (match != null) ? CoreMapsSavedData.get(player.m_284548_().m_7654_().m_129783_()).getMap(match.mapName) : null;
            boolean inMatch = match != null && map != null && CoreGamemodes.isClassicCs(map.gamemode) && match.state == CoreMatch.State.RUNNING;

            S2CSyncShopPacket packet;
            if (inMatch) {
                String team = match.teamOf(player.m_20148_());
                // Only membership in match.attackingTeam makes the player T; no team, or any other
                // team, falls to CT.
                boolean isT = team != null && team.equals(match.attackingTeam);
                ShopRegistry.Side side = isT ? ShopRegistry.Side.T : ShopRegistry.Side.CT;
                // Without the loadout capability the catalog is empty, but the reply still reports
                // inMatch true.
                List<S2CSyncShopPacket.Entry> catalog = player.getCapability(LoadoutCapability.LOADOUT_STORAGE).map(storage -> S2CSyncShopPacket.catalogForPlayer(shopRegistry, side, storage.getClassicCsLoadout())).orElse(List.of());
                // Remaining buy time is sent in whole seconds at 20 ticks each, rounded down and
                // floored at zero: 90 ticks gives 4, and -40 gives 0 rather than -2.
                packet = new S2CSyncShopPacket(true, side.name(), match.moneyOf(player.m_20148_()), match.buyWindowOpen, Math.max(0, match.buyTicksRemaining / 20), catalog);
            } else {
                // The reply outside a match carries an empty side name, zero money, a closed
                // window, zero seconds and no items.
                packet = new S2CSyncShopPacket(false, "", 0, false, 0, List.of());
            }
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        });
        ctx.setPacketHandled(true);
    }
}
