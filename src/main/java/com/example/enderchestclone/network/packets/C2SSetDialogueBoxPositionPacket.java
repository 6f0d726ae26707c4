/*
 * Stores a screen anchor for the dialogue box in the server's DialogueBoxSavedData and confirms in
 * chat. The anchor arrives from the client as two floats, and only senders passing the level-2
 * m_20310_ check can set it.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.DialogueBoxSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SSetDialogueBoxPositionPacket {
    private final float anchorX;
    private final float anchorY;

    public C2SSetDialogueBoxPositionPacket(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public C2SSetDialogueBoxPositionPacket(FriendlyByteBuf buf) {
        // X is read before Y, matching the order in write.
        this.anchorX = buf.readFloat();
        this.anchorY = buf.readFloat();
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeFloat(anchorX);
        buf.writeFloat(anchorY);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Senders without permission get no message, unlike the chest morph packet, which
            // explains its rejection.
            if (player == null || !player.m_20310_(2)) return;
            // setAnchor takes no player, so this is one value for the whole server, taken from
            // m_129783_ of the sender's server rather than stored per player. The floats are
            // passed on without any range check here.
            DialogueBoxSavedData.get(player.m_284548_().m_7654_().m_129783_()).setAnchor(anchorX, anchorY);
            player.m_213846_(Component.m_237113_("Dialogue box position saved."));
        });
        ctx.setPacketHandled(true);
    }
}
