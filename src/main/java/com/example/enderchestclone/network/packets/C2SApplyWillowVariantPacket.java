/*
 * Changes the variant index on the RPG item a player holds in a given hand. The hand and index
 * come from the client, but the stack is read from the sender's hand when the task runs, so only
 * the item actually held is touched.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.RpgItemEvents;
import com.example.enderchestclone.core.RpgItemVariant;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class C2SApplyWillowVariantPacket {

    private final InteractionHand hand;
    private final int variant;

    public C2SApplyWillowVariantPacket(InteractionHand hand, int variant) {
        this.hand = hand;
        this.variant = variant;
    }

    public C2SApplyWillowVariantPacket(FriendlyByteBuf buf) {
        // Hand first, then variant, in the same order write() emits them, so reordering either
        // side breaks decoding.
        this.hand = buf.m_130066_(InteractionHand.class);
        this.variant = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130068_(this.hand);
        buf.m_130130_(this.variant);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            ItemStack stack = player.m_21120_(this.hand);
            // Empty stacks and items that RpgItemEvents does not count as RPG items are ignored
            // without a reply.
            if (stack.m_41619_() || !RpgItemEvents.isRpgItem(stack.m_41720_())) {
                return;
            }
            // The index is passed exactly as sent, and no bounds check happens in this class.
            RpgItemVariant.setVariantIndex(stack, this.variant);
        });
        ctx.setPacketHandled(true);
    }
}
