// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/** A lever: using it flips it on and off. */
public class LeverBlock extends Block {
    /** POWERED */
    public static final BooleanProperty f_54622_ = BlockStateProperties.f_61448_;

    public LeverBlock(Properties properties) { super(properties); }

    @Override protected Property<?>[] standinProperties() { return new Property<?>[] {f_54622_}; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the powered value is flipped, while the game's lever also plays a sound and updates
        // neighbouring blocks.
        if (level instanceof ServerLevel sl) sl.standinSetBlockState(pos, state.standinWith(f_54622_, !state.m_61143_(f_54622_)));
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
