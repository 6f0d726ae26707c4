/*
 * A block that carries a custom spawner block entity and lets a player set its mob by
 * right-clicking with a spawn egg. The use handler asks the block entity to resolve the held item
 * into an entity id and spawn data. It then sets the spawner's mob type and appends the mob to its
 * list while the list holds fewer than 12 entries. On the server, the ticker forwards each tick to
 * the block entity's tick method; clients get no ticker.
 */
package com.example.enderchestclone.block;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;
import com.example.enderchestclone.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A spawner with a list of up to 12 mobs. Interact with it using a spawn egg to set what it
 * spawns: this sets the spawner's mob type and adds the mob to the spawn list.
 */
public class CustomSpawnerBlock extends Block implements EntityBlock
{
    /**
     * A full 0–16 cube, so the outline covers the whole block space.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 16, 16);

    public CustomSpawnerBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // Returning PASS when the block entity is missing or the item is not recognised lets the
        // game fall back to the held item's own use.
        if (!(level.m_7702_(pos) instanceof CustomSpawnerBlockEntity spawner)) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        CustomSpawnerBlockEntity.EggResolution resolution = CustomSpawnerBlockEntity.resolveEggItem(held);
        if (resolution == null) return InteractionResult.PASS;

        // All state changes, the chat message and egg consumption happen only on the server side;
        // the client just reports the result.
        if (!level.f_46443_)
        {
            // Set the spawner's mob type...
            spawner.setEntityTypeId(resolution.entityTypeId, resolution.spawnDataTag);
            // ...and add it to the spawn list.
            boolean added = spawner.getMobEntries().size() < 12;
            if (added) spawner.addMobEntry(resolution.entityTypeId, resolution.spawnDataTag);
            player.m_213846_(Component.m_237113_("Spawner set to spawn " + resolution.entityTypeId
                    + (added ? " (added to its mob list)." : " (mob list is already full).")));
            // Players with the instant-build ability keep the egg; everyone else loses one from
            // the held stack.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
        }
        // This yields SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state)
    {
        return new CustomSpawnerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type)
    {
        // A null ticker means no ticking on the client or for any other block entity type placed
        // with this block.
        if (level.f_46443_ || type != ModBlockEntities.CUSTOM_SPAWNER.get()) return null;
        return (lvl, pos, st, blockEntity) -> {
            // The ticker is generic over the block entity type, so this pattern check guards the
            // cast before calling tick.
            if (blockEntity instanceof CustomSpawnerBlockEntity spawner && lvl instanceof ServerLevel server)
            {
                spawner.tick(server, pos, st);
            }
        };
    }
}
