/*
 * A plain block with no behaviour beyond the properties passed in; it adds no interaction or block
 * entity.
 */
package com.example.enderchestclone.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class RegistryBenchBlock extends Block
{
    public RegistryBenchBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
