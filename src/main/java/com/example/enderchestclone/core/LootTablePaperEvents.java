package com.example.enderchestclone.core;

import com.example.enderchestclone.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * When a player sneak-right-clicks with a Loot Table Paper, opens the loot
 * table editor GUI for that paper. Requires permission level 2.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class LootTablePaperEvents {

    private LootTablePaperEvents() {}

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only the server-side player continues. On the client the event passes through
        // uncancelled.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getItemStack().m_41720_() != ModItems.LOOT_TABLE_PAPER.get()) return;
        // Without sneaking, the paper keeps its normal right-click use.
        if (!player.m_6144_()) return;     // must be sneaking

        // The event is cancelled before the permission check, so a player without permission who
        // sneak-clicks only gets the message.
        event.setCanceled(true);

        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_(
                    "You don't have permission to use the Loot Table Paper."));
            return;
        }

        LootTableEditSession.openForPaper(player, event.getHand());
    }
}
