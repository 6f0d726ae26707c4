/*
 * Sends a map's infinite-ammo flag and three ammo counts to the server. The fields go on the wire
 * in this order: name, flag, primary, secondary, explosive, and the buffer constructor must read
 * them in the same order. On the queued task, handle drops senders that fail m_20310_(2). It then
 * calls the CoreCommands setters one after another and sends the first error, if any, to the
 * sender's chat.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreCommands;
import com.example.enderchestclone.core.CoreMapsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → Server: sets a map's infinite-ammo flag and ammo counts. Op-level gated. */
public class C2SWandSetAmmoConfigPacket {

    private final String mapName;
    private final boolean infiniteAmmo;
    private final int primaryCount;
    private final int secondaryCount;
    private final int explosiveCount;

    public C2SWandSetAmmoConfigPacket(String mapName, boolean infiniteAmmo,
                                      int primaryCount, int secondaryCount, int explosiveCount) {
        this.mapName = mapName;
        this.infiniteAmmo = infiniteAmmo;
        this.primaryCount = primaryCount;
        this.secondaryCount = secondaryCount;
        this.explosiveCount = explosiveCount;
    }

    public C2SWandSetAmmoConfigPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
        this.infiniteAmmo = buf.readBoolean();
        // The three counts are read in the same order write emits them, so reordering either side
        // would mix up primary, secondary and explosive.
        this.primaryCount = buf.m_130242_();
        this.secondaryCount = buf.m_130242_();
        this.explosiveCount = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
        buf.writeBoolean(infiniteAmmo);
        buf.m_130130_(primaryCount);
        buf.m_130130_(secondaryCount);
        buf.m_130130_(explosiveCount);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            if (!player.m_20310_(2)) return;
            CoreMapsSavedData data = CoreMapsSavedData.get(
                    player.m_284548_().m_7654_().m_129783_());
            // Stops at the first setter that reports an error.
            String error = CoreCommands.setInfiniteAmmo(
                    mapName, infiniteAmmo, data);
            // A later setter runs only while error is still null; null means the previous setter
            // succeeded.
            if (error == null) error = CoreCommands.setAmmoCount(
                    mapName, "primary", primaryCount, data);
            // If the primary count fails, the infinite-ammo flag set earlier stays applied and the
            // secondary and explosive counts are left unset.
            if (error == null) error = CoreCommands.setAmmoCount(
                    mapName, "secondary", secondaryCount, data);
            if (error == null) error = CoreCommands.setAmmoCount(
                    mapName, "explosive", explosiveCount, data);
            // Only one message is ever sent: the first non-null error, shown as it is.
            if (error != null) {
                player.m_213846_(Component.m_237113_(error));
            }
        });
        ctx.setPacketHandled(true);
    }
}
