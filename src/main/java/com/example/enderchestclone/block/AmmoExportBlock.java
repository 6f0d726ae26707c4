package com.example.enderchestclone.block;

import com.example.enderchestclone.block.entity.AmmoExportBlockEntity;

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

import org.jetbrains.annotations.Nullable;

/**
 * The Ammo Export bench. Right-clicking it opens the ammo export menu on the bench's stored items.
 */
public class AmmoExportBlock extends Block implements EntityBlock
{
    public AmmoExportBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // The menu opens only when level.f_46443_ is false. The other side just returns the
        // matching result.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof AmmoExportBlockEntity bench)
        {
            // The AMMO_EXPORT_MENU factory reads no extra data, so none is written.
            serverPlayer.m_5893_(bench);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state)
    {
        return new AmmoExportBlockEntity(pos, state);
    }
}
