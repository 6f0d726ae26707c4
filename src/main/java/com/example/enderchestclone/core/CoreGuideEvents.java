/*
 * Handles the right-click item event on the server. If the item is the Core Guide, it cancels the
 * event and opens a menu whose title is the item's translated name and whose contents come from
 * CoreGuideMenu.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.menu.CoreGuideMenu;
import com.example.enderchestclone.registry.ModItems;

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
 * Opens the Core Guide menu when a player right-clicks the Core Guide item.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class CoreGuideEvents {

    private CoreGuideEvents() {}

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only server-side players pass this check, so the menu is opened once, by the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getItemStack().m_41720_() != ModItems.CORE_GUIDE.get()) return;
        // Cancelling stops any further handling of this right-click.
        event.setCanceled(true);
        player.m_5893_(new MenuProvider() {
            @NotNull
            @Override
            public Component m_5446_() {
                // Uses the item's translation key, so the title follows the client's language.
                return Component.m_237115_("item.enderchestclone.core_guide");
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory inv,
                                                 @NotNull Player p) {
                // CoreGuideMenu receives only the container id, not the player or their inventory.
                return new CoreGuideMenu(containerId);
            }
        });
    }
}
