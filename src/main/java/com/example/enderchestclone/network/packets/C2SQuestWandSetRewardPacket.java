/*
 * Records the item in the sender's main hand as the reward for the quest id the packet carries.
 * This runs on the server thread and only for a sender passing m_20310_(2).
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.QuestRegistry;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Sets the selected quest's reward to whatever the player is currently holding in their main hand. */
public class C2SQuestWandSetRewardPacket {

    private final String id;
    public C2SQuestWandSetRewardPacket(String id) { this.id = id; }
    public C2SQuestWandSetRewardPacket(FriendlyByteBuf buf) { this.id = buf.m_130277_(); }
    public void write(FriendlyByteBuf buf) { buf.m_130070_(id); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer p = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (p == null || !p.m_20310_(2)) return;
            ItemStack held = p.m_21205_();
            // An empty hand is refused with a chat message rather than saved as an empty reward.
            if (held.m_41619_()) {
                p.m_213846_(Component.m_237113_("You must hold the reward item."));
                return;
            }
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(held.m_41720_());
            // An item with no registry key is dropped without a message.
            if (rl == null) return;
            // The reward keeps the item's registry id as a string, the stack count, and the tag,
            // or null when the stack has no tag.
            CompoundTag nbt = held.m_41783_() != null ? held.m_41783_().m_6426_() : null;
            QuestRegistry.get(p.m_284548_().m_7654_().m_129783_()).setReward(id, rl.toString(), held.m_41613_(), nbt);
        });
        ctx.setPacketHandled(true);
    }
}
