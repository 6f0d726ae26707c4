/*
 * Opens the NPC dialogue editor on one player's client for a given entity. The server passes the
 * entity's UUID, a name and the dialogue as a CompoundTag. The client turns the tag back into
 * NpcDialogueData with NpcDialogueData.fromTag only when the queued work runs. Fields travel in
 * the order UUID, name, tag, and the name uses the same limit of 64 on both sides.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.gui.NpcDialogueEditorScreen;
import com.example.enderchestclone.core.NpcDialogueData;
import com.example.enderchestclone.network.ModNetworking;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * S→C: opens the NPC dialogue editor on the client.
 */
public class S2COpenNpcDialogueEditorPacket {

    private final UUID entityId;
    private final String entityName;
    private final CompoundTag dialogueTag;

    public S2COpenNpcDialogueEditorPacket(UUID entityId, String entityName, CompoundTag dialogueTag) {
        this.entityId = entityId;
        this.entityName = entityName;
        this.dialogueTag = dialogueTag;
    }

    public S2COpenNpcDialogueEditorPacket(FriendlyByteBuf buf) {
        this.entityId = buf.m_130259_();
        // Uses the same limit of 64 as write; the two values have to be changed together.
        this.entityName = buf.m_130136_(64);
        this.dialogueTag = buf.m_130260_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130077_(entityId);
        buf.m_130072_(entityName, 64);
        buf.m_130079_(dialogueTag);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Unlike the shop and quest packets, this one opens its screen without checking what it
        // carries.
        ctx.enqueueWork(() -> Minecraft.m_91087_().m_91152_(
                new NpcDialogueEditorScreen(
                        entityId,
                        entityName,
                        NpcDialogueData.fromTag(dialogueTag)
                )
        ));
        ctx.setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player, UUID entityId, String entityName, CompoundTag dialogueTag) {
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2COpenNpcDialogueEditorPacket(entityId, entityName, dialogueTag)
        );
    }
}
