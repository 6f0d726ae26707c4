/*
 * Mirrors a player's three pools (ward, energy shield and shield) plus an evasion percentage onto
 * their client. Each pool pairs a float current value with an int maximum, so fractional points
 * survive the trip while caps stay whole. sendTo copies the fields out of a server RpgShieldState
 * and sends them to that single player. The client decodes them in the same order and passes them
 * to ClientRpgShieldState on the main thread.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientRpgShieldState;
import com.example.enderchestclone.core.RpgShieldState;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server -> client shield+evasion state sync.
 */
public class S2CSyncRpgShieldPacket {

    /**
     * Current values are floats and maxima are ints. Each current/max pair must stay in the same
     * position in write, in the buffer constructor and in the ClientRpgShieldState.update call.
     */
    private final float wardCurrent;
    private final int wardMax;
    private final float energyShieldCurrent;
    private final int energyShieldMax;
    private final float shieldCurrent;
    private final int shieldMax;
    private final int evasionPercent;

    public S2CSyncRpgShieldPacket(float wardCurrent, int wardMax,
                                   float energyShieldCurrent, int energyShieldMax,
                                   float shieldCurrent, int shieldMax,
                                   int evasionPercent) {
        this.wardCurrent = wardCurrent;
        this.wardMax = wardMax;
        this.energyShieldCurrent = energyShieldCurrent;
        this.energyShieldMax = energyShieldMax;
        this.shieldCurrent = shieldCurrent;
        this.shieldMax = shieldMax;
        this.evasionPercent = evasionPercent;
    }

    /**
     * Each pool is read as its current value then its maximum: ward, energy shield, shield, then
     * evasion. Because float and int reads alternate, moving any one of them shifts every later
     * field.
     */
    public S2CSyncRpgShieldPacket(FriendlyByteBuf buf) {
        this.wardCurrent = buf.readFloat();
        this.wardMax = buf.m_130242_();
        this.energyShieldCurrent = buf.readFloat();
        this.energyShieldMax = buf.m_130242_();
        this.shieldCurrent = buf.readFloat();
        this.shieldMax = buf.m_130242_();
        this.evasionPercent = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeFloat(wardCurrent);
        buf.m_130130_(wardMax);
        buf.writeFloat(energyShieldCurrent);
        buf.m_130130_(energyShieldMax);
        buf.writeFloat(shieldCurrent);
        buf.m_130130_(shieldMax);
        buf.m_130130_(evasionPercent);
    }

    /**
     * Only ClientRpgShieldState changes here, and no screen is refreshed, so anything drawing
     * these values must read that state itself.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() ->
                ClientRpgShieldState.update(wardCurrent, wardMax, energyShieldCurrent, energyShieldMax,
                        shieldCurrent, shieldMax, evasionPercent));
        c.setPacketHandled(true);
    }

    /**
     * Copies the primitive fields of s at call time, so later changes to s reach the client only
     * through another sendTo.
     */
    public static void sendTo(ServerPlayer player, RpgShieldState s) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncRpgShieldPacket(s.wardCurrent, s.wardMax,
                        s.energyShieldCurrent, s.energyShieldMax,
                        s.shieldCurrent, s.shieldMax,
                        s.evasionPercent));
    }
}
