package com.example.enderchestclone.core;

import com.example.enderchestclone.client.ClientLayoutEditState;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SOpenLoadoutPacket;
import com.example.enderchestclone.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class LayoutWandEvents {

    private LayoutWandEvents() {
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Runs on both the client and the server; both sides cancel, so the wand's own use never
        // runs on either.
        if (event.getItemStack().m_41720_() != ModItems.LAYOUT_WAND.get()) {
            return;
        }
        // Swallow the event so the item's own right-click never runs
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getEntity() instanceof ServerPlayer) {
            // Server half of the event: sending the packet below is a client-only
            // job, so stop here.
            return;
        }

        // Client-only from here on: arm this session as a "wand-opened" edit
        // and ask the server to open the loadout screen.
        ClientLayoutEditState.setActive(true);
        ModNetworking.CHANNEL.sendToServer(new C2SOpenLoadoutPacket());
    }
}
