/*
 * Sends a map's capture time and hardpoint rotation time to the server. The name and the two ints
 * are written and read in the same order. On the queued task, handle drops senders that fail
 * m_20310_(2). It sets the capture seconds first and the rotation seconds second, and sends the
 * first error to the sender's chat.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreCommands;
import com.example.enderchestclone.core.CoreMapsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → Server: sets a map's capture time and hardpoint rotation time. Op-level gated. */
public class C2SWandSetObjectiveTimingPacket {

    private final String mapName;
    private final int captureSeconds;
    private final int hardpointRotationSeconds;

    public C2SWandSetObjectiveTimingPacket(String mapName, int captureSeconds, int hardpointRotationSeconds) {
        this.mapName = mapName;
        this.captureSeconds = captureSeconds;
        this.hardpointRotationSeconds = hardpointRotationSeconds;
    }

    public C2SWandSetObjectiveTimingPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
        // Read in the same order as write: capture seconds first, then rotation seconds.
        this.captureSeconds = buf.m_130242_();
        this.hardpointRotationSeconds = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
        buf.m_130130_(captureSeconds);
        buf.m_130130_(hardpointRotationSeconds);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            // Senders that fail this check get no reply at all.
            if (!player.m_20310_(2)) return;
            CoreMapsSavedData data = CoreMapsSavedData.get(
                    player.m_284548_().m_7654_().m_129783_());
            String error = CoreCommands.setCaptureSeconds(
                    mapName, captureSeconds, data);
            // The rotation is set only if the capture value was accepted. If setCaptureSeconds
            // returns an error, the rotation value from the packet is never applied.
            if (error == null) {
                error = CoreCommands.setHardpointRotationSeconds(
                        mapName, hardpointRotationSeconds, data);
            }
            // At most one error reaches chat. If capture succeeds and rotation fails, the new
            // capture value stays set and only the rotation error is shown.
            if (error != null) {
                player.m_213846_(Component.m_237113_(error));
            }
        });
        ctx.setPacketHandled(true);
    }
}
