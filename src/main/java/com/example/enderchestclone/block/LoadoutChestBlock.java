package com.example.enderchestclone.block;

import com.example.enderchestclone.block.entity.LoadoutChestBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The Loadout Chest. Right-clicking it opens the player's own loadout storage; the block entity
 * keeps only the chest's disguise.
 */
public class LoadoutChestBlock extends Block implements EntityBlock
{
    public LoadoutChestBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // The menu opens only when level.f_46443_ is false. The other side just returns the
        // matching result.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof LoadoutChestBlockEntity chest)
        {
            // The LOADOUT_CHEST menu factory reads a true flag and then this position.
            NetworkHooks.openScreen(serverPlayer, chest, buf -> {
                buf.writeBoolean(true);
                buf.m_130064_(pos);
            });
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state)
    {
        return new LoadoutChestBlockEntity(pos, state);
    }
}
