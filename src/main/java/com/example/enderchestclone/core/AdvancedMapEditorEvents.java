/*
 * Handles item right-click events for server players holding ADVANCED_MAP_EDITOR. The event is
 * cancelled first. A player below permission level 2 then gets a chat message and nothing else.
 * Any other player gets an anonymous MenuProvider whose m_7208_ builds an AdvancedMapEditorMenu
 * and runs rescan for that player before returning it.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.menu.AdvancedMapEditorMenu;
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
 * Opens the Advanced Map Editor menu when an operator (permission level 2) right-clicks the
 * Advanced Map Editor item.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class AdvancedMapEditorEvents {

    private AdvancedMapEditorEvents() {}

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Entities that are not a ServerPlayer, including the client's own player, fall through
        // here, so only the server acts.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getItemStack().m_41720_() != ModItems.ADVANCED_MAP_EDITOR.get()) return;
        // Cancelling before the permission check means the item's normal use is blocked for
        // refused players too.
        event.setCanceled(true);

        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use the Advanced Map Editor."));
            return;
        }

        player.m_5893_(new MenuProvider() {
            @Override
            @NotNull
            public Component m_5446_() {
                return Component.m_237115_("item.enderchestclone.advanced_map_editor");
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory inv,
                                                 @NotNull Player p) {
                // The root map's buttons go to the client before the screen opens on them.
                AdvancedMapEditorMenu menu = new AdvancedMapEditorMenu(containerId);
                // Takes the player captured from the event rather than the p parameter.
                menu.rescan(player);
                return menu;
            }
        });
    }
}
