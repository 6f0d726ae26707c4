/*
 * Block without a block entity that opens TradeUpMenu from m_6227_. On the server side it gives
 * serverPlayer.m_5893_ a new anonymous MenuProvider, whose m_5446_ supplies a title key and whose
 * m_7208_ builds the menu from the container id alone. Nothing is stored on the block, and neither
 * pos nor the player's inventory is passed to the menu.
 */
package com.example.enderchestclone.block;

import com.example.enderchestclone.menu.TradeUpMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;

/**
 * The Trade Up block. Right-clicking it opens TradeUpMenu, which has no slots.
 */
public class TradeUpBlock extends Block
{
    public TradeUpBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // The menu opens only when level.f_46443_ is false. The other side just returns the
        // matching result.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer)
        {
            // A fresh provider per call; it keeps no fields, so openings share nothing.
            serverPlayer.m_5893_(new MenuProvider() {
                @Override
                @NotNull
                public Component m_5446_() {
                    return Component.m_237115_("block.enderchestclone.trade_up");
                }

                @Override
                public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory playerInventory, @NotNull Player p) {
                    // Unlike AdvancedCraftingBlock, the menu takes only the container id, so
                    // playerInventory and p go no further.
                    return new TradeUpMenu(containerId);
                }
            });
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
