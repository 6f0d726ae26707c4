/*
 * Lets a client request a new stack of a named item, tagged with a variant index, which the server
 * builds and hands to the sending player. The item id and the variant travel as a string and then
 * an int. handle resolves the id through the Forge item registry, turns away anything
 * RpgItemEvents does not accept, and stores the variant on the fresh stack before giving it out.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.RpgItemEvents;
import com.example.enderchestclone.core.RpgItemVariant;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class C2SCreateWillowItemPacket {
    private final String itemId;
    private final int variant;

    public C2SCreateWillowItemPacket(String itemId, int variant) {
        this.itemId = itemId;
        this.variant = variant;
    }

    /**
     * Reads the fields in the same order write emits them; swapping either side would misparse the
     * string and the int.
     */
    public C2SCreateWillowItemPacket(FriendlyByteBuf buf) {
        this.itemId = buf.m_130277_();
        this.variant = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.itemId);
        buf.m_130130_(this.variant);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        ctx.enqueueWork(() -> {
            // With no server player behind the packet, the queued work ends without making an
            // item.
            if (sender == null) return;
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(this.itemId));
            if (item == null || !RpgItemEvents.isRpgItem(item)) return;
            ItemStack stack = new ItemStack(item);
            RpgItemVariant.setVariantIndex(stack, this.variant);
            // Add directly to inventory; fall back to dropping at feet if full.
            if (!sender.m_150109_().m_36054_(stack)) {
                sender.m_36176_(stack, false);
            }
        });
        ctx.setPacketHandled(true);
    }
}
