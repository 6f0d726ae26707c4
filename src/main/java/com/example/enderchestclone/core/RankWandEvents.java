/*
 * Handles the Rank Wand for ops. Using it opens RankWandMenu, and using it on another player
 * records that player as the holder's target, or clears the target when sneaking. Targets live
 * only in memory in TARGET_PLAYER, keyed by the holder's UUID, until cleared or replaced. Each
 * change made by clicking is mirrored to the holder's client with S2CSyncRankWandTargetPacket,
 * carrying the target's name and current ELO. Other code reads the target with getTarget and
 * changes it with clearTarget and targetSelf.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.menu.RankWandMenu;
import com.example.enderchestclone.network.packets.S2CSyncRankWandTargetPacket;
import com.example.enderchestclone.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

/**
 * Wires the Rank Wand item: RMB opens the rank catalogue GUI, and RMB on a
 * player sets that player as the target. All gated behind op (permission
 * level 2).
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RankWandEvents {

    private RankWandEvents() {}

    /** Player UUID -> the target player they're currently applying a rank to via the Rank Wand GUI. */
    private static final Map<UUID, UUID> TARGET_PLAYER = new ConcurrentHashMap<>();

    @Nullable
    public static UUID getTarget(UUID admin) { return TARGET_PLAYER.get(admin); }

    public static void clearTarget(UUID admin) { TARGET_PLAYER.remove(admin); }

    /** Makes the admin their own Rank Wand target. */
    public static void targetSelf(ServerPlayer admin) {
        // Maps the admin to themselves. Unlike the entity click, this sends no sync packet to the
        // client.
        UUID id = admin.m_20148_();
        TARGET_PLAYER.put(id, id);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getItemStack().m_41720_() != ModItems.RANK_WAND.get()) return;
        // The use is cancelled before the permission check, so non-ops get neither the menu nor
        // the item's normal use.
        event.setCanceled(true);

        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use the Rank Wand."));
            return;
        }

        // Opens the menu with no extra data sent to the client.
        player.m_5893_(new MenuProvider() {
            @Override
            @NotNull
            public Component m_5446_() {
                return Component.m_237115_("item.enderchestclone.rank_wand");
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId,
                    @NotNull Inventory inv,
                    @NotNull Player p) {
                return new RankWandMenu(containerId);
            }
        });
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer admin)) return;
        if (event.getItemStack().m_41720_() != ModItems.RANK_WAND.get()) return;
        // Only player targets are handled; clicks on other entities are left alone.
        if (!(event.getTarget() instanceof ServerPlayer target)) return;
        event.setCanceled(true);

        if (!admin.m_20310_(2)) {
            admin.m_213846_(Component.m_237113_("You don't have permission to use the Rank Wand."));
            return;
        }

        // Sneak-right-click clears the current selection instead.
        if (admin.m_6144_()) {
            clearTarget(admin.m_20148_());
            admin.m_213846_(Component.m_237113_("Cleared the Rank Wand's target."));
            // false, "" and 0 tell the client there is no target.
            S2CSyncRankWandTargetPacket.sendTo(admin, false, "", 0);
            return;
        }
        // Replaces any earlier target for this admin.
        TARGET_PLAYER.put(admin.m_20148_(), target.m_20148_());
        admin.m_213846_(Component.m_237113_("Now targeting " + target.m_36316_().getName()
                + " - click a rank in the Rank Wand GUI to apply it, or sneak-right-click them again to clear."));
        // The current ELO is read from the overworld's progression data so the client can show it
        // next to the name.
        int elo = PlayerProgressionSavedData.get(admin.m_284548_().m_7654_().m_129783_()).getStats(target.m_20148_()).elo;
        S2CSyncRankWandTargetPacket.sendTo(admin, true, target.m_36316_().getName(), elo);
    }
}
