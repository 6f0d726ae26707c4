/*
 * Opens RegistryBenchMenu when an op right-clicks a Registry Bench block. The handler runs at
 * highest priority and cancels any click on the bench, whatever is held, on both client and
 * server, so no later handler or normal block or item use runs. Only the server side goes on to
 * check permission and open the menu.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.block.RegistryBenchBlock;
import com.example.enderchestclone.menu.RegistryBenchMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the Registry Bench block open a server-side container menu on
 * right-click for ops. Runs at {@link EventPriority#HIGHEST} so it handles
 * the click before other right-click-block handlers.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RegistryBenchEvents {

    private RegistryBenchEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Decides by the block state at the clicked position.
        if (!(event.getLevel().m_8055_(event.getPos()).m_60734_()
                instanceof RegistryBenchBlock)) return;

        event.setCanceled(true);
        // Reports the click as handled even though the event is cancelled.
        event.setCancellationResult(InteractionResult.CONSUME);

        // The client stops here, after cancelling, so it does not run the item or block use.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use the Registry Bench."));
            return;
        }

        player.m_5893_(new MenuProvider() {
            @Override
            @NotNull
            public Component m_5446_() {
                return Component.m_237115_("block.enderchestclone.registry_bench");
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId,
                    @NotNull Inventory playerInventory,
                    @NotNull Player p) {
                // A new two-slot handler is made at each opening, so its contents are not shared
                // between openings through this object.
                return new RegistryBenchMenu(
                        containerId, playerInventory, new ItemStackHandler(2));
            }
        });
    }
}
