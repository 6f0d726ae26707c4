package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.GlobalMapButton;
import com.example.enderchestclone.core.GlobalMapSavedData;
import com.example.enderchestclone.menu.AdvancedMapEditorMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server request to append a button-hit command to a button
 * in the <em>Advanced Map Creator</em>'s shared global map set. OP-only
 * (checked server-side via {@link ServerPlayer#m_20310_(int)} with level 2).
 *
 * <p>Blank / whitespace-only commands are silently dropped. The map itself
 * is resolved server-side via
 * {@link AdvancedMapEditorMenu#resolveMapId(ServerPlayer)} rather than
 * taken from the client.
 */
public class C2SAddGlobalMapCommandPacket {

    private final int buttonId;
    private final String command;

    public C2SAddGlobalMapCommandPacket(int buttonId, String command) {
        this.buttonId = buttonId;
        this.command = command;
    }

    public C2SAddGlobalMapCommandPacket(FriendlyByteBuf buf) {
        this.buttonId = buf.m_130242_();
        // Short.MAX_VALUE is the cap on both the read and the write side. Keep the two equal.
        this.command = buf.m_130136_(Short.MAX_VALUE);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(this.buttonId);
        buf.m_130072_(this.command, Short.MAX_VALUE);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The sender is captured before queuing and used inside the lambda.
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            // A null or non-op sender returns before any map data is loaded.
            if (player == null || !player.m_20310_(2)) return;
            if (this.command.isBlank()) return;
            // Resolve the target map id server-side from the player's
            // advanced-creator session.
            String mapId = AdvancedMapEditorMenu.resolveMapId(player);
            ServerLevel overworld = player.m_284548_().m_7654_().m_129783_();
            GlobalMapSavedData data = GlobalMapSavedData.get(overworld, mapId);
            // buttonId comes from the client. An id with no button leaves the map unchanged and
            // sends no reply.
            GlobalMapButton btn = data.getButtons().get(this.buttonId);
            if (btn == null) return;
            // The command is stored trimmed. The blank check above guarantees it is non-empty
            // after trimming.
            btn.commands.add(this.command.trim());
            data.markDirty();

            // Echo the updated map back so the creator's preview
            // panel refreshes when a new command is added.
            S2CSyncGlobalMapPacket.sendTo(
                    player,
                    data.getButtons().values(),
                    mapId,
                    AdvancedMapEditorMenu.resolveCanGoBack(player)
            );
        });
        ctx.setPacketHandled(true);
    }
}
