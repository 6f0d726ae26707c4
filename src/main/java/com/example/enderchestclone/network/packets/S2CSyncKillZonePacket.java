/*
 * Sends the settings of a single kill zone to one player so that the client's kill-zone screen can
 * show them. sendTo flattens the zone's two corner positions into display text plus presence
 * flags. write and the buffer constructor move the seven fields in one fixed order. handle stores
 * them in ClientKillZoneState and refreshes the screen on the client thread.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientKillZoneState;
import com.example.enderchestclone.client.gui.KillZoneScreen;
import com.example.enderchestclone.core.KillZone;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class S2CSyncKillZonePacket {
    private final String zoneId;
    private final boolean hasCorner1;
    private final String corner1Text;
    private final boolean hasCorner2;
    private final String corner2Text;
    private final boolean instaKill;
    private final int timerSeconds;

    public S2CSyncKillZonePacket(
        String zoneId,
        boolean hasCorner1,
        String corner1Text,
        boolean hasCorner2,
        String corner2Text,
        boolean instaKill,
        int timerSeconds
    ) {
        this.zoneId = zoneId;
        this.hasCorner1 = hasCorner1;
        this.corner1Text = corner1Text;
        this.hasCorner2 = hasCorner2;
        this.corner2Text = corner2Text;
        this.instaKill = instaKill;
        this.timerSeconds = timerSeconds;
    }

    /**
     * Reads the fields in the exact order write emits them, so both methods must change together.
     */
    public S2CSyncKillZonePacket(FriendlyByteBuf buf) {
        this.zoneId = buf.m_130277_();
        this.hasCorner1 = buf.readBoolean();
        this.corner1Text = buf.m_130277_();
        this.hasCorner2 = buf.readBoolean();
        this.corner2Text = buf.m_130277_();
        this.instaKill = buf.readBoolean();
        this.timerSeconds = buf.m_130242_();
    }

    /**
     * The corner flags travel alongside the texts, so the client can tell an unset corner apart
     * without parsing the text.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(zoneId);
        buf.writeBoolean(hasCorner1);
        buf.m_130070_(corner1Text);
        buf.writeBoolean(hasCorner2);
        buf.m_130070_(corner2Text);
        buf.writeBoolean(instaKill);
        buf.m_130130_(timerSeconds);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The state is updated before the refresh so an open screen redraws with this zone's
        // values.
        ctx.enqueueWork(() -> {
            ClientKillZoneState.update(zoneId, hasCorner1, corner1Text, hasCorner2, corner2Text, instaKill, timerSeconds);
            KillZoneScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Corners are sent only as ready-made text, never as positions. An unset corner becomes "Not
     * set" with its flag false. A set corner becomes the three values read from the position,
     * joined with ", ", for example "10, 64, -3".
     */
    public static void sendTo(ServerPlayer player, KillZone zone) {
        BlockPos pos1 = zone.zone.pos1;
        BlockPos pos2 = zone.zone.pos2;
        String corner1Text = pos1 == null ? "Not set" : pos1.m_123341_() + ", " + pos1.m_123342_() + ", " + pos1.m_123343_();
        String corner2Text = pos2 == null ? "Not set" : pos2.m_123341_() + ", " + pos2.m_123342_() + ", " + pos2.m_123343_();
        ModNetworking.CHANNEL.send(
            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
            new S2CSyncKillZonePacket(zone.id, pos1 != null, corner1Text, pos2 != null, corner2Text, zone.instaKill, zone.timerSeconds)
        );
    }
}
