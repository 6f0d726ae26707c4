package com.example.enderchestclone.client.render;

import com.example.enderchestclone.block.entity.LoadoutChestBlockEntity;
import com.example.enderchestclone.client.ClientChestMorphState;
import com.example.enderchestclone.client.ClientGlobalTogglesState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Draws a loadout chest's disguise: its morph block, turned by its rotation in quarter turns
 * about the block centre. A chest without a disguise gets nothing drawn here.
 */
public class LoadoutChestBlockEntityRenderer implements BlockEntityRenderer<LoadoutChestBlockEntity> {

    public LoadoutChestBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(LoadoutChestBlockEntity chest, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Morph changes reach the client through S2CSyncChestMorphPacket, so its entry wins over
        // the block entity's own fields, which are only read when the chunk's data arrives.
        ClientChestMorphState.Entry synced = ClientChestMorphState.get(chest.m_58899_());
        String blockId = synced != null ? synced.morphBlockId() : chest.getMorphBlockId();
        int rotation = synced != null ? synced.rotation() : chest.getMorphRotation();
        // Without its own (Singular) morph the chest shows the server-wide Morph All block.
        if (blockId == null) blockId = ClientGlobalTogglesState.getMorphBlockId();
        if (blockId == null) return;
        ResourceLocation id = ResourceLocation.m_135820_(blockId);
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) return;

        poseStack.m_85836_();
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation * 90.0F));
        poseStack.m_252880_(-0.5F, 0.0F, -0.5F);
        Minecraft.m_91087_().m_91289_().m_110912_(block.m_49966_(), poseStack, buffer, packedLight, packedOverlay);
        poseStack.m_85849_();
    }
}
