/*
 * Opens a nine-slot editor for a custom spawner's ranged hotbar. It first fills a new
 * ItemStackHandler with the stacks from spawner.getRangedHotbar. It then opens a screen whose
 * SpawnerHotbarMenu receives that handler and the spawner's position. The position is also written
 * into the extra buffer sent with the open request.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;
import com.example.enderchestclone.menu.SpawnerHotbarMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the ranged-mob hotbar editor for a custom spawner.
 */
public final class SpawnerHotbarEditSession {

    private SpawnerHotbarEditSession() {}

    public static void openForSpawner(ServerPlayer player, CustomSpawnerBlockEntity spawner) {
        // The handler is a separate nine-slot container, matching the nine indices copied below.
        ItemStackHandler handler = new ItemStackHandler(9);
        ItemHotbarData hotbar = spawner.getRangedHotbar();
        for (int i = 0; i < 9; i++) {
            // Copies slot by slot from the hotbar's getStack into the matching handler index.
            handler.setStackInSlot(i, hotbar.getStack(i));
        }

        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override
            public @NotNull Component m_5446_() {
                return Component.m_237113_("Spawner Ranged Hotbar");
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory inv, @NotNull Player p) {
                // The menu gets the same handler that was filled above, together with the
                // spawner's position.
                return new SpawnerHotbarMenu(containerId, inv, spawner.m_58899_(), handler);
            }
        }, buf -> buf.m_130064_(spawner.m_58899_()));
    }
}
