// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the stand-in world offers, registered under their ids. */
public class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.m_284310_()) {
        @Override public boolean standinIsAir() { return true; }
    };

    public static BlockState standinAir() { return AIR.m_49966_(); }

    /**
     * Only these ten blocks are registered, each with default properties; any other vanilla id has
     * no block here, unlike the game's full registry.
     */
    public static void standinRegister() {
        ForgeRegistries.BLOCKS.register("minecraft:air", AIR);
        for (String id : new String[] {"stone", "dirt", "grass_block", "oak_planks", "glass", "chest", "redstone_block"})
            ForgeRegistries.BLOCKS.register("minecraft:" + id, new Block(BlockBehaviour.Properties.m_284310_()));
        ForgeRegistries.BLOCKS.register("minecraft:lever", new LeverBlock(BlockBehaviour.Properties.m_284310_()));
        ForgeRegistries.BLOCKS.register("minecraft:oak_fence_gate", new Block(BlockBehaviour.Properties.m_284310_()) {
            @Override protected Property<?>[] standinProperties() { return new Property<?>[] {BlockStateProperties.f_61446_}; }
        });
    }
}
