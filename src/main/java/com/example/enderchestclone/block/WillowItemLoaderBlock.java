/*
 * Opens one of two client screens when the block is right-clicked, chosen by the held item. An RPG
 * item opens a variant picker for that item, whose choice is sent to the server as a packet. Any
 * other item, or an empty hand, opens the loader screen. The server does no work beyond returning
 * the interaction result.
 */
package com.example.enderchestclone.block;

import com.example.enderchestclone.client.gui.WillowItemLoaderScreen;
import com.example.enderchestclone.client.gui.WillowItemVariantScreen;
import com.example.enderchestclone.core.RpgItemEvents;
import com.example.enderchestclone.core.RpgItemVariant;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SApplyWillowVariantPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Willow Item Loader. Right-clicking it while holding an RPG item opens the Reskin screen for
 * that item; holding anything else opens the Willow Item Loader screen. The screens are opened on
 * the client only.
 */
public class WillowItemLoaderBlock extends Block
{
    public WillowItemLoaderBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // Screens exist only on the client, so both branches run only there.
        if (level.f_46443_)
        {
            ItemStack held = player.m_21120_(hand);
            // The choice depends only on the item type, not on any data stored in the stack.
            if (RpgItemEvents.isRpgItem(held.m_41720_()))
            {
                openReskinScreenClient(held.m_41720_(), hand);
            }
            else
            {
                openLoaderScreenClient();
            }
        }
        // The same sided result is returned on both sides, even though the server side does
        // nothing.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    private void openLoaderScreenClient()
    {
        Minecraft.m_91087_().m_91152_(new WillowItemLoaderScreen());
    }

    private void openReskinScreenClient(Item item, InteractionHand hand)
    {
        // The stack is read again from the local client player for the same hand, so the
        // preselected index comes from the client's copy of the item.
        int current = RpgItemVariant.getVariantIndex(Minecraft.m_91087_().f_91074_.m_21120_(hand));
        // The picker has no parent screen and starts on the current index; on confirm, the
        // callback sends a packet naming only the hand and the chosen index.
        Minecraft.m_91087_().m_91152_(
                new WillowItemVariantScreen(null, item, current,
                        index -> ModNetworking.CHANNEL.sendToServer(
                                new C2SApplyWillowVariantPacket(hand, index)),
                        "Apply"));
    }
}
