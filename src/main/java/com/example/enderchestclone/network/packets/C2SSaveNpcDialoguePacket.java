/*
 * Applies an edited dialogue config to a living entity found by UUID. The client sends the
 * entity's UUID and the dialogue as an NBT compound. For a sender passing the level-2 m_20310_
 * check, the server searches every level with findEntity, builds NpcDialogueData from the tag with
 * fromTag, and saves it onto the entity. A chat line reports either success or why nothing was
 * saved.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.NpcDialogueData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

/** Admin saves an edited dialogue config to a bound NPC. */
public class C2SSaveNpcDialoguePacket {
    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private final UUID entityId;
    private final CompoundTag dialogueTag;

    public C2SSaveNpcDialoguePacket(UUID entityId, CompoundTag dialogueTag) {
        this.entityId = entityId;
        this.dialogueTag = dialogueTag;
    }

    public C2SSaveNpcDialoguePacket(FriendlyByteBuf buf) {
        this.entityId = buf.m_130259_();
        // Fields are read in the same order write emits them: UUID first, then the tag.
        this.dialogueTag = buf.m_130260_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130077_(entityId);
        buf.m_130079_(dialogueTag);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || !player.m_20310_(REQUIRED_PERMISSION_LEVEL)) return;
            Entity entity = findEntity(player, entityId);
            // An entity that is not found, and one that is found but is not a LivingEntity, both
            // get the same not-saved message.
            if (!(entity instanceof LivingEntity living)) {
                player.m_213846_(Component.m_237113_("That NPC no longer exists (unloaded or removed) - dialogue not saved."));
                return;
            }
            NpcDialogueData.fromTag(dialogueTag).save(living);
            player.m_213846_(Component.m_237113_("Saved dialogue for " + living.m_7755_().getString() + "."));
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Walks each level from m_129785_ and returns the first entity matching the UUID, or null when
     * no level holds it.
     */
    private static Entity findEntity(ServerPlayer player, UUID entityId) {
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            Entity e = level.m_8791_(entityId);
            if (e != null) return e;
        }
        return null;
    }
}
