/*
 * Handles Morph Tool right-clicks on blocks on the server. The check order is fixed: an item
 * mismatch returns silently, a player without permission level 2 is refused and the event is
 * cancelled, and a target that is not a Loadout Chest gets a message. Only a permitted click on a
 * Loadout Chest opens the menu keyed by the block position, then pushes that chest's morph state
 * to the player.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.block.entity.LoadoutChestBlockEntity;
import com.example.enderchestclone.menu.ChestMorphMenu;
import com.example.enderchestclone.network.packets.S2CSyncChestMorphPacket;
import com.example.enderchestclone.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

/**
 * Server-side handler that opens the Morph Chest GUI when a player with permission level 2
 * right-clicks a placed {@link LoadoutChestBlockEntity} while holding the Morph Tool, then sends
 * the chest's current morph state to that player.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class MorphToolEvents {

    private MorphToolEvents() {}

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getItemStack().m_41720_() != ModItems.MORPH_TOOL.get()) return;

        if (!player.m_20310_(2)) {
            player.m_213846_(
                    Component.m_237113_("You don't have permission to use the Morph Tool."));
            event.setCanceled(true);
            return;
        }

        // On a wrong target the event is left uncancelled, so the block's normal right-click
        // handling still goes ahead after the message.
        if (!(event.getLevel().m_7702_(event.getPos())
                instanceof LoadoutChestBlockEntity chest)) {
            player.m_213846_(
                    Component.m_237113_("The Morph Tool only works on a placed Loadout Chest."));
            return;
        }

        // Cancelling here stops the block's own interaction from running alongside the Morph Chest
        // screen.
        event.setCanceled(true);
        BlockPos pos = event.getPos();
        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override
            @NotNull
            public Component m_5446_() {
                return Component.m_237113_("Morph Chest");
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory inv,
                                                 @NotNull Player p) {
                return new ChestMorphMenu(containerId, pos);
            }
        }, buf -> buf.m_130064_(pos));
        // Sent after the screen is opened, carrying the chest's stored morph block id and rotation
        // for that position.
        S2CSyncChestMorphPacket.sendTo(player, pos, chest.getMorphBlockId(),
                chest.getMorphRotation());
    }
}
