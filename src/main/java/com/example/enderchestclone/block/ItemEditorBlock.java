package com.example.enderchestclone.block;

import com.example.enderchestclone.block.entity.ItemEditorBlockEntity;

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
 * The Item Editor bench. Right-clicking it opens the item editor on the bench's one slot.
 */
public class ItemEditorBlock extends Block implements EntityBlock
{
    public ItemEditorBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // The menu opens only when level.f_46443_ is false. The other side just returns the
        // matching result.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof ItemEditorBlockEntity bench)
        {
            // The ITEM_EDITOR_MENU factory reads no extra data, so none is written.
            serverPlayer.m_5893_(bench);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state)
    {
        return new ItemEditorBlockEntity(pos, state);
    }
}
