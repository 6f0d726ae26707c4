/*
 * Sends dialogue lines and an on-screen anchor position to one player. sendTo takes the anchor
 * from the DialogueBoxSavedData of the level reached from the player's server, so callers supply
 * only the lines and the editable flag. On the client, editable lines open a
 * DialogueBoxEditorScreen and all others go to ClientDialogueState.show. The wire layout is a line
 * count, then each line with a Short.MAX_VALUE limit, then the two anchor floats and the flag.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientDialogueState;
import com.example.enderchestclone.client.gui.DialogueBoxEditorScreen;
import com.example.enderchestclone.core.DialogueBoxSavedData;
import com.example.enderchestclone.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * S→C: shows dialogue lines on the client.
 * If editable=true, opens the editor screen; otherwise passes them to ClientDialogueState.
 */
public class S2CShowDialoguePacket {

    private final List<String> lines;
    private final float anchorX;
    private final float anchorY;
    private final boolean editable;

    public S2CShowDialoguePacket(List<String> lines, float anchorX, float anchorY, boolean editable) {
        this.lines = lines;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.editable = editable;
    }

    public S2CShowDialoguePacket(FriendlyByteBuf buf) {
        // The count read first fixes how many lines follow; the anchors and the flag come after
        // the whole list, so a wrong count would shift them.
        int size = buf.m_130242_();
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(buf.m_130136_(Short.MAX_VALUE));
        }
        this.lines = list;
        this.anchorX = buf.readFloat();
        this.anchorY = buf.readFloat();
        this.editable = buf.readBoolean();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(lines.size());
        for (String line : lines) {
            buf.m_130072_(line, Short.MAX_VALUE);
        }
        buf.writeFloat(anchorX);
        buf.writeFloat(anchorY);
        buf.writeBoolean(editable);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // Both branches get the same lines and anchor; only where they go differs, an editor
            // screen for editable packets or the passive dialogue state otherwise.
            if (editable) {
                Minecraft.m_91087_().m_91152_(
                        new DialogueBoxEditorScreen(lines, anchorX, anchorY)
                );
            } else {
                ClientDialogueState.show(lines, anchorX, anchorY);
            }
        });
        ctx.setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player, List<String> lines, boolean editable) {
        // The anchor is read when the packet is sent, so a later change to the saved anchor
        // affects only packets sent after it.
        DialogueBoxSavedData data = DialogueBoxSavedData.get(
                player.m_284548_().m_7654_().m_129783_()
        );
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CShowDialoguePacket(lines, data.getAnchorX(), data.getAnchorY(), editable)
        );
    }
}
